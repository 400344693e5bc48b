/*
 * Drives AppRater through real activity starts under Robolectric and seeds its preferences before
 * each start to set the launch count and first launch time. The tests check that the prompt needs
 * both limits, that rating opens the store and ends prompts, and that later asks again while never
 * does not. If the latest dialog is still the same object, no new prompt appeared.
 */
package com.valsavio.moodscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.valsavio.moodscanner.utils.StoreLinksUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest
{
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(AppRater.PREFS, Context.MODE_PRIVATE);

    /**
     * launchesBefore is the count before this start, since starting Scanner is relied on to count
     * one launch: LAUNCHES_UNTIL_PROMPT - 1 reaches the limit.
     */
    private Scanner launch(long launchesBefore, long daysSinceFirst)
    {
        // commit writes synchronously, so the values are in place before the activity reads them.
        prefs.edit().putLong(AppRater.LAUNCH_COUNT, launchesBefore)
                .putLong(AppRater.FIRST_LAUNCH, System.currentTimeMillis() - daysSinceFirst * DAY).commit();
        return Robolectric.setupActivity(Scanner.class);
    }

    @Test
    public void promptsOnlyOnceBothThresholdsAreMet()
    {
        // Four launches after four days: the count falls short.
        launch(AppRater.LAUNCHES_UNTIL_PROMPT - 2, AppRater.DAYS_UNTIL_PROMPT + 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Six launches after only two days: the days fall short.
        launch(AppRater.LAUNCHES_UNTIL_PROMPT, AppRater.DAYS_UNTIL_PROMPT - 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The fifth launch on the third day meets both limits.
        launch(AppRater.LAUNCHES_UNTIL_PROMPT - 1, AppRater.DAYS_UNTIL_PROMPT);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void rateOpensTheStoreAndNeverAsksAgain()
    {
        Scanner scanner = launch(AppRater.LAUNCHES_UNTIL_PROMPT, AppRater.DAYS_UNTIL_PROMPT);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // the dialog hands the click on through the looper
        assertEquals(StoreLinksUtils.RATE_APP_URL,
                shadowOf(scanner).getNextStartedActivity().getDataString());

        // Reseeding with the stored count keeps it and only sets the days, so only the flag can
        // hold the prompt back.
        launch(prefs.getLong(AppRater.LAUNCH_COUNT, 0), AppRater.DAYS_UNTIL_PROMPT);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterAsksAgainAndNoThanksNeverDoes()
    {
        launch(AppRater.LAUNCHES_UNTIL_PROMPT, AppRater.DAYS_UNTIL_PROMPT);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper(); // the dialog hands the click on through the looper

        // No reseeding is needed here: the stored count of 5 rises to 6 and three days still have
        // passed.
        Robolectric.setupActivity(Scanner.class);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != prompt && again.isShowing());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        Robolectric.setupActivity(Scanner.class);
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
