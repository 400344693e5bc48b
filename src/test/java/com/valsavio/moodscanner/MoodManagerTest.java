/*
 * Walks MoodManager's test mode through one full round and checks that every mood names real
 * resources. It checks that no mood repeats before the round ends, and that the round holds at
 * least six moods over three backgrounds.
 */
package com.valsavio.moodscanner;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MoodManagerTest
{
    @Test
    public void testModeGivesEveryMoodOncePerRoundAndEachResolves()
    {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        MoodManager manager = new MoodManager();
        Mood first = manager.getMood(true);
        Set<String> names = new HashSet<>();
        Set<String> categories = new HashSet<>();
        Mood mood = first;
        // The loop stops when the first mood object comes back, which relies on test mode cycling
        // through the same objects in turn.
        do
        {
            // getIdentifier returns 0 when no resource has that name and type, and the mood's name
            // is the assertion's message.
            assertNotEquals(mood.getName(), 0, res.getIdentifier(mood.getName(), "string", pkg));
            assertNotEquals(mood.getCategory(), 0, res.getIdentifier(mood.getCategory(), "drawable", pkg));
            assertNotEquals(mood.getIcon(), 0, res.getIdentifier(mood.getIcon(), "drawable", pkg));
            assertTrue("repeated before the round ended", names.add(mood.getName()));
            categories.add(mood.getCategory());
            mood = manager.getMood(true);
        }
        while (mood != first);

        assertTrue(names.size() >= 6);
        assertTrue(categories.size() >= 3);
    }
}
