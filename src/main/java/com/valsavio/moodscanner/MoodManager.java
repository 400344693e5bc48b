package com.valsavio.moodscanner;

import java.util.Random;

public class MoodManager
{
    private final Mood[] moods = new Mood[] {
            new Mood("mood_happy", "mood_bg_positive", "mood_icon_happy"),
            new Mood("mood_excited", "mood_bg_positive", "mood_icon_excited"),
            new Mood("mood_calm", "mood_bg_neutral", "mood_icon_calm"),
            new Mood("mood_thoughtful", "mood_bg_neutral", "mood_icon_thoughtful"),
            new Mood("mood_sad", "mood_bg_negative", "mood_icon_sad"),
            new Mood("mood_grumpy", "mood_bg_negative", "mood_icon_grumpy")
    };

    private final Random random = new Random();
    private int next;

    /**
     * In test mode the moods come in turn, wrapping around, so each can be checked on screen;
     * otherwise one is picked at random.
     */
    public Mood getMood(boolean testMode)
    {
        if (!testMode)
            return moods[random.nextInt(moods.length)];

        Mood mood = moods[next];
        next = (next + 1) % moods.length;
        return mood;
    }
}
