/*
 * An Activity that stages a timed "mood scan". Holding a finger on the thumb box for 5000 ms
 * starts vibration and a glow, then shows a progress dialog for 3000 ms. After that, the summary
 * view shows a mood taken from MoodManager. The summary's try-again button returns to the scanner
 * and may show an interstitial ad. Its share button draws the result onto a template image, saves
 * it as a PNG and offers it through a chooser, falling back to plain text when saving fails. The
 * analyzing flag, set when the hold completes and cleared in restartApp, makes the thumb box
 * ignore touches in between.
 */
package com.valsavio.moodscanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valsavio.moodscanner.utils.StoreLinksUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own touch listener for the thumb box and its own click listener for the share and
 * try-again buttons, so both callbacks compare the view argument against the fields.
 */
public class Scanner extends Activity implements View.OnTouchListener, View.OnClickListener
{
    /**
     * Always false here; it is only passed to MoodManager.getMood.
     */
    private final boolean _TEST_MODE = false;
    /**
     * Set when the summary appears; onClick subtracts it to get the seconds before try-again was
     * pressed.
     */
    private long showSummaryTime;

    private Vibrator vibrator;
    /**
     * Vibrator.vibrate reads this as alternating off and on durations, starting with a delay, so
     * one pass takes 5500 ms in total.
     */
    private long[] vibrationPattern = new long[] {1000, 100, 900, 100, 900, 100, 900, 100, 900, 500};

    /**
     * While true, onTouch ignores the thumb box; it stays true from the moment the hold completes
     * until restartApp.
     */
    private boolean analyzing;

    /**
     * Reloaded both after it is closed and right after it is shown, so a later try-again can find
     * a loaded ad.
     */
    private InterstitialAd adMobInterstitial;

    private View shareContent, scannerView, summaryView;
    private TextView title, placeThumb, entertainmentOnly, yourMoodTxt, moodTxt, shareViaTxt, otherAppsHeader;
    private Button tryAgainBtn;
    private ImageButton shareBtn;
    private View thumbBox;
    /**
     * Replaced on every ACTION_DOWN; the matching release removes the pending check from this same
     * handler.
     */
    private Handler thumbHandler;
    private ImageView thumbImg, thumbBoxGlow, moodIcon;
    private View moodBg;

    private Animation scannerBlinkAnimation, glowAnimation;

    private ProgressDialog analyzingDialog;

    /**
     * Runs only if the finger stays down for 5000 ms. It sets analyzing first so touches during
     * the dialog are ignored, then restores the idle blink and schedules the summary 3000 ms
     * later.
     */
    private Runnable checkFingerprintBox = new Runnable()
    {
        public void run()
        {
            analyzing = true;
            stopTouchAnimations();

            // Kept in a field so delayedShowSummaryTask can dismiss it.
            analyzingDialog = ProgressDialog.show(Scanner.this, "", getText(R.string.analyzing), true);

            new Handler().postDelayed(delayedShowSummaryTask, 3000);
        }
    };

    private Runnable delayedShowSummaryTask = new Runnable()
    {
        public void run()
        {
            // The summary is filled in and made visible before the dialog is dismissed, so the
            // scanner view never reappears between them.
            showSummary();
            analyzingDialog.dismiss();
        }
    };

    private MoodManager manager;
    private Mood mood;


    /**
     * Builds the UI, applies fonts, wires the listeners and starts loading the banner and
     * interstitial ads, all as non-personalized requests.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner);

        // The mask pulls only the size bits out of screenLayout, so only extra-large screens are
        // locked to landscape.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        // SETUP FONT
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Rochester-Regular.otf");
        Typeface signikaFont = Typeface.createFromAsset(getAssets(), "fonts/Signika-Regular.ttf");

        scannerView = findViewById(R.id.scannerView);
        summaryView = findViewById(R.id.summaryView);

        title = (TextView) findViewById(R.id.titleTxt);
        title.setTypeface(custom_font);

        placeThumb = (TextView) findViewById(R.id.placeThumbTxt);
        placeThumb.setTypeface(signikaFont);

        thumbBox = findViewById(R.id.thumbBox);
        // onTouch returns true, so this view receives the whole gesture, from down through up or
        // cancel.
        thumbBox.setLongClickable(true);
        thumbBox.setOnTouchListener(this);

        thumbBoxGlow = (ImageView) findViewById(R.id.thumbBoxGlow);
        glowAnimation = AnimationUtils.loadAnimation(this, R.anim.glow);

        thumbImg = (ImageView) findViewById(R.id.thumbImg);
        scannerBlinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);

        entertainmentOnly = (TextView) findViewById(R.id.entertainmentOnlyTxt);
        entertainmentOnly.setTypeface(signikaFont);

        shareContent = findViewById(R.id.shareContent);

        yourMoodTxt = (TextView) findViewById(R.id.yourMoodTxt);
        yourMoodTxt.setTypeface(signikaFont);
        moodTxt = (TextView) findViewById(R.id.moodTxt);
        moodTxt.setTypeface(signikaFont);
        moodBg = findViewById(R.id.moodBg);
        moodIcon = (ImageView) findViewById(R.id.moodIcon);

        shareViaTxt = (TextView) findViewById(R.id.shareViaTxt);
        shareViaTxt.setTypeface(signikaFont);
        shareBtn = (ImageButton) findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);

        tryAgainBtn = (Button) findViewById(R.id.tryAgainBtn);
        tryAgainBtn.setTypeface(signikaFont);
        tryAgainBtn.setOnClickListener(this);

        otherAppsHeader = (TextView) findViewById(R.id.otherAppsHeader);
        otherAppsHeader.setTypeface(signikaFont);


        analyzing = false;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        manager = new MoodManager();

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = createNonPersonalizedAdRequest();
        adView.loadAd(adRequest);

        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.banner_admob_fullscreen));
        // Reloading on close keeps one interstitial ready for the next try-again.
        adMobInterstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                loadAdMobInterstitial();
            }
        });
        loadAdMobInterstitial();

        Tracker tracker = ((ScannerApp) getApplication()).getTracker();
        tracker.send(new HitBuilders.AppViewBuilder().build());

        AppRater.app_launched(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The blink runs only while the Activity is in the foreground; onPause clears it.
        thumbImg.startAnimation(scannerBlinkAnimation);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        thumbImg.clearAnimation();
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        System.out.println("action: " + action);
        // Touches on the thumb box while analyzing fall through and are still consumed.
        if (v == thumbBox && analyzing == false)
        {
            if (action == MotionEvent.ACTION_DOWN)
            {
                // The -1 repeat index plays the pattern once.
                vibrator.vibrate(vibrationPattern, -1);
                startTouchAnimations();
                thumbHandler = new Handler();

                // This delay sets how long the finger must stay down before the scan counts.
                thumbHandler.postDelayed(checkFingerprintBox, 5000);

                // Stops parent layouts from taking over the gesture, which would otherwise end the
                // hold early with a cancel.
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {
                stopTouchAnimations();
                // Releasing, or the system cancelling the gesture, before 5000 ms cancels the
                // pending check. After it has run, this does nothing.
                thumbHandler.removeCallbacks(checkFingerprintBox);
                vibrator.cancel();
            }
        }

        // Consumes every event it receives, including those ignored above.
        return true;
    }

    /**
     * Swaps the idle blink for the glow; stopTouchAnimations reverses this on release and when the
     * check fires.
     */
    private void startTouchAnimations()
    {
        thumbImg.clearAnimation();
        thumbBoxGlow.setVisibility(View.VISIBLE);
        thumbBoxGlow.startAnimation(glowAnimation);
    }

    private void stopTouchAnimations()
    {
        thumbImg.startAnimation(scannerBlinkAnimation);
        thumbBoxGlow.setVisibility(View.INVISIBLE);
        thumbBoxGlow.clearAnimation();
    }

    private void showSummary()
    {
        scannerView.setVisibility(View.GONE);

        // The name, category and icon strings are looked up below as resource names, so they must
        // match string and drawable resources in this package.
        mood = manager.getMood(_TEST_MODE);

        moodTxt.setText(getString(getResources().getIdentifier(mood.getName(), "string", getPackageName())));
        moodBg.setBackgroundResource(getResources().getIdentifier(mood.getCategory(), "drawable", getPackageName()));
        moodIcon.setImageResource(getResources().getIdentifier(mood.getIcon(), "drawable", getPackageName()));

        summaryView.setVisibility(View.VISIBLE);

        showSummaryTime = System.currentTimeMillis();

        ((ScannerApp) getApplication()).sendAnalyticsEvent("ui_action", "summary_displayed", mood.getName());
    }

    /**
     * Returns to the scanner and clears the mood, so the next hold starts a new scan.
     */
    private void restartApp()
    {
        summaryView.setVisibility(View.GONE);

        analyzing = false;
        scannerView.setVisibility(View.VISIBLE);

        mood = null;

        // The interstitial appears only if one has finished loading; the next load starts at once.
        if (adMobInterstitial.isLoaded() == true)
        {
            adMobInterstitial.show();
            loadAdMobInterstitial();
        }
    }

    /**
     * The "npa" extra set to "1" asks AdMob for non-personalized ads.
     */
    private AdRequest createNonPersonalizedAdRequest()
    {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    private void loadAdMobInterstitial()
    {
        AdRequest adRequest = createNonPersonalizedAdRequest();
        adMobInterstitial.loadAd(adRequest);
    }

    public void onClick(View v)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Mood", getString(getResources().getIdentifier(mood.getName(), "string", getPackageName())));

        if (v == tryAgainBtn)
        {
            restartApp();
            // The long division truncates before rounding, so 4999 ms becomes 4.
            long clickDelay = System.currentTimeMillis() - showSummaryTime;
            clickDelay = Math.round(clickDelay / 1000);

            params.put("ClickDelay", String.valueOf(clickDelay));
            ((ScannerApp) getApplication()).sendAnalyticsEvent("ui_action", "button_press", "try_again_button");
        }
        else if (v == shareBtn)
        {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            // A null path means the image could not be written, which selects the text-only
            // branch.
            String filePath = saveResultImage();
            String shareContent;

            // if image successfully saved, share with image
            if (filePath != null)
            {
                Uri uri = Uri.fromFile(new File(filePath));
                shareContent = StoreLinksUtils.getShareContent(this);
                // The %mood% placeholder in the store text is replaced by the localized mood name.
                shareContent = shareContent.replace("%mood%",
                        getString(getResources().getIdentifier(mood.getName(), "string", getPackageName())));

                i.setType("image/*");
                i.putExtra(Intent.EXTRA_STREAM, uri);
                i.putExtra(Intent.EXTRA_TEXT, shareContent);

                ((ScannerApp) getApplication())
                        .sendAnalyticsEvent("ui_action", "button_press", "share_button_with_image");
            }
            else
            // share only text
            {
                shareContent = StoreLinksUtils.getShareContentFallback(this);
                shareContent = shareContent.replace("%mood%",
                        getString(getResources().getIdentifier(mood.getName(), "string", getPackageName())));

                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                i.putExtra(Intent.EXTRA_TEXT, shareContent);

                ((ScannerApp) getApplication()).sendAnalyticsEvent("ui_action", "button_press", "share_button");
            }

            startActivity(Intent.createChooser(i, getString(R.string.share_chooser)));
        }
    }

    /**
     * Decodes the template as mutable so a Canvas can draw into it, then renders shareContent into
     * an ARGB bitmap of the view's own size. That bitmap is centred in the template area below a
     * 100 px top band, shrunk if it doesn't fit. Returns the saved path or null.
     */
    private String saveResultImage()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap sharePicTemplate = BitmapFactory.decodeResource(getResources(), R.drawable.share_mood_bg, options);
        Canvas canvas = new Canvas(sharePicTemplate);

        Bitmap bmShareContent = Bitmap.createBitmap(shareContent.getWidth(), shareContent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bmShareContentCanvas = new Canvas(bmShareContent);
        shareContent.draw(bmShareContentCanvas);

        int availableSpaceWidth = sharePicTemplate.getWidth();
        int availableSpaceHeight = sharePicTemplate.getHeight() - 100;

        // Example: a 1000x1100 template leaves 1000x1000. A 500x800 view gives min(2.0, 1.25) =
        // 1.25, so it is drawn unscaled at (250, 200). A 2000x1000 view gives 0.5 and is scaled to
        // 1000x500 at (0, 350).
        float scaleRatio = Math.min(((float) availableSpaceWidth / bmShareContent.getWidth()),
                ((float) availableSpaceHeight / bmShareContent.getHeight()));

        // If the original picture fits into the available space, we don't scale it
        if (scaleRatio >= 1)
        {
            canvas.drawBitmap(bmShareContent,
                    (availableSpaceWidth - bmShareContent.getWidth()) / 2,
                    (availableSpaceHeight - bmShareContent.getHeight()) / 2 + 100,
                    null);
        }
        else
        {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmShareContent,
                    (int) (bmShareContent.getWidth() * scaleRatio),
                    (int) (bmShareContent.getHeight() * scaleRatio),
                    true);

            canvas.drawBitmap(scaledBitmap,
                    (availableSpaceWidth - scaledBitmap.getWidth()) / 2,
                    (availableSpaceHeight - scaledBitmap.getHeight()) / 2 + 100,
                    null);

            // The scaled copy has already been drawn into the template, so it can be freed here.
            scaledBitmap.recycle();
        }

        // The template must be written out before it is recycled below.
        String filePath = saveToFile(sharePicTemplate);

        Log.d("IMAGE_SAVE", "File saved as " + filePath);

        // release the bitmaps that were created
        sharePicTemplate.recycle();
        bmShareContent.recycle();

        return filePath;
    }

    /**
     * Writes the bitmap as a PNG into Pictures/MoodScanner on external storage and returns its
     * path, or null on any failure. The mkdirs result is not checked; if the directory is missing,
     * opening the stream throws FileNotFoundException, which ends in null.
     */
    private String saveToFile(Bitmap pic)
    {
        String baseDirPath =
                Environment.getExternalStorageDirectory().toString() + "/Pictures";
        String dirPath = baseDirPath + "/MoodScanner";

        File dir = new File(dirPath);

        // make dir, if not exists
        dir.mkdirs();

        // get date and time
        SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyyMMdd_kkmmss");
        // "kk" is hour of day from 1 to 24, so midnight shows as 24. Two saves within the same
        // second produce the same name and the second overwrites the first.
        String timestamp = datetimeFormat.format(Calendar.getInstance().getTime());

        // generate filename
        String filename = "MoodScanner_" + timestamp + ".png";
        File file = new File(dirPath, filename);

        try
        {
            FileOutputStream out = new FileOutputStream(file);
            // The inner finally closes the stream even when compress fails or flush throws.
            try
            {
                // compress returns false, and throws nothing, when the stream cannot be written.
                if (!pic.compress(Bitmap.CompressFormat.PNG, 100, out))
                    throw new IOException("the image could not be written");
                out.flush();
            }
            finally
            {
                out.close();
            }

            // Reached only after a successful write; every caught exception falls through to
            // return null.
            return file.getPath();
        }
        catch (FileNotFoundException e)
        {
            Log.e("IMAGE_SAVE", "File not found: " + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("IMAGE_SAVE", "Error accessing file: " + e.getMessage());
        }
        catch (Exception e)
        {
            // do nothing and return null
        }

        return null;
    }
}
