/*
 * Exercises the Scanner activity under Robolectric, using simulated touches on the thumb box and a
 * simulated clock. A scan is a five-second hold that brings up a dialog and then a mood summary.
 * The tests cover early release, trying again, sharing as a picture or as text, the other-app tile
 * and its store links, and the ad and analytics requests. Analytics is checked by searching the
 * log under the "Tracker" tag.
 */
package com.valsavio.moodscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.valsavio.moodscanner.controls.OtherApp;
import com.valsavio.moodscanner.utils.StoreLinksUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest
{
    /**
     * The visible mood texts; a scan's result must show one of them.
     */
    private static final List<String> MOOD_TEXTS =
            Arrays.asList("Happy", "Excited", "Calm", "Thoughtful", "Sad", "Grumpy");

    private Scanner scanner;

    @Before
    public void launch()
    {
        scanner = Robolectric.setupActivity(Scanner.class);
    }

    @Test
    public void launchShowsScannerAndAsksForNonPersonalizedAds()
    {
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.scannerView).getVisibility());
        assertEquals(View.GONE, scanner.findViewById(R.id.summaryView).getVisibility());
        AdView banner = scanner.findViewById(R.id.adView);
        // The AdMob extras bundle with npa set to "1" asks for non-personalized ads.
        assertEquals("1", banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertTrue(tracked("&t=screenview"));
    }

    @Test
    public void holdingFiveSecondsShowsAMood()
    {
        scan();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.summaryView).getVisibility());
        assertEquals(View.GONE, scanner.findViewById(R.id.scannerView).getVisibility());
        assertTrue(MOOD_TEXTS.contains(moodText()));
        // The dialog shown during the hold must be gone once the summary is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tracked("&ea=summary_displayed"));

        // touches on the result are ignored
        touch(MotionEvent.ACTION_DOWN);
        // Waiting longer than a full scan shows that a new hold on the result starts nothing.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(View.GONE, scanner.findViewById(R.id.scannerView).getVisibility());
    }

    @Test
    public void releasingEarlyOrACancelledTouchAnalysesNothing()
    {
        for (int end : new int[] {MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL})
        {
            touch(MotionEvent.ACTION_DOWN);
            // Two seconds is short of the five-second hold that scan uses.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            touch(end);
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);

            // No dialog ever appeared, and the glow and vibration were stopped.
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(View.GONE, scanner.findViewById(R.id.summaryView).getVisibility());
            assertEquals(View.INVISIBLE, scanner.findViewById(R.id.thumbBoxGlow).getVisibility());
            assertTrue(shadowOf((Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
        }
    }

    @Test
    public void tryAgainBringsTheScannerBack()
    {
        scan();
        scanner.findViewById(R.id.tryAgainBtn).performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.scannerView).getVisibility());
        assertEquals(View.GONE, scanner.findViewById(R.id.summaryView).getVisibility());

        scan();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.summaryView).getVisibility());
    }

    @Test
    public void shareSendsThePictureAndTheMood() throws Exception
    {
        scan();
        Intent send = share();

        assertEquals("image/*", send.getType());
        // The stream URI's path is read as a file; in any PNG, bytes 1 to 3 spell PNG.
        byte[] png = Files.readAllBytes(Paths.get(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        assertTextHoldsTheMood(send);
    }

    @Test
    public void shareFallsBackToTextWhenThePictureCannotBeSaved() throws Exception
    {
        // The test puts a plain file at the Pictures path and expects saving the picture to fail,
        // so sharing falls back to text.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.getParentFile().mkdirs();
        assertTrue(pictures.createNewFile());

        scan();
        Intent send = share();

        assertEquals("text/plain", send.getType());
        assertEquals(scanner.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTextHoldsTheMood(send);
    }

    @Test
    public void otherAppShowsItselfAndOpensItsMarketLinkElseTheWebStore()
    {
        OtherApp tile = scanner.findViewById(R.id.otherApp1);
        // The tile must show the label and icon set for it.
        assertEquals("Example One", ((TextView) tile.findViewById(R.id.appName)).getText().toString());
        assertNotNull(((ImageView) tile.findViewById(R.id.appIcon)).getDrawable());

        tile.performClick();
        assertEquals(StoreLinksUtils.STORE_PREFIX + "com.example.moodapp.one",
                shadowOf(scanner).getNextStartedActivity().getDataString());

        // no app takes market links, a browser takes the web store page
        shadowOf(scanner.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse(StoreLinksUtils.WEB_STORE_PREFIX + "com.example.moodapp.one"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(scanner.getPackageManager()).addResolveInfoForIntent(web, browser);
        tile.performClick();
        assertEquals(web.getDataString(), shadowOf(scanner).getNextStartedActivity().getDataString());
    }

    private Intent share()
    {
        ShadowLooper.idleMainLooper(); // lays out the summary
        scanner.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(scanner).getNextStartedActivity();
        // The share goes through a chooser that wraps the send intent, and the chooser carries its
        // own title.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(scanner.getString(R.string.share_chooser), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private void assertTextHoldsTheMood(Intent send)
    {
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(moodText()));
        // The placeholder must have been replaced by the mood's text.
        assertFalse(text.contains("%mood%"));
    }

    private void scan()
    {
        touch(MotionEvent.ACTION_DOWN);
        // After five seconds of holding the dialog must be showing, and three more seconds let the
        // summary appear.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private void touch(int action)
    {
        // The event has down and event times of 0, sits at 10,10 inside the view, and has no meta
        // state.
        scanner.findViewById(R.id.thumbBox).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private String moodText()
    {
        return ((TextView) scanner.findViewById(R.id.moodTxt)).getText().toString();
    }

    private static boolean tracked(String part)
    {
        // A hit logs its parameter map, so "&t=screenview" or "&ea=summary_displayed" matches one
        // entry of the map's text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
            if (item.msg.contains(part))
                return true;
        return false;
    }
}
