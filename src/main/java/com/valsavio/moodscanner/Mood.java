package com.valsavio.moodscanner;

/**
 * A mood as resource names: the name is a string, the category a background drawable and the
 * icon a drawable.
 */
public class Mood
{
    private final String name, category, icon;

    public Mood(String name, String category, String icon)
    {
        this.name = name;
        this.category = category;
        this.icon = icon;
    }

    public String getName()
    {
        return name;
    }

    public String getCategory()
    {
        return category;
    }

    public String getIcon()
    {
        return icon;
    }
}
