/*
 * Counts app launches in private shared preferences and shows a rating dialog once both thresholds
 * are met. app_launched must run on each launch: it raises the count, records the first launch
 * time once, and calls showRateDialog when both limits hold. The rate and never buttons set a flag
 * that makes every later call return before counting, while later leaves it unset.
 */
package com.valsavio.moodscanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valsavio.moodscanner.utils.StoreLinksUtils;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater
{
    /**
     * Both limits must hold together, so a fifth launch on day one does not prompt, and neither
     * does day three with four launches.
     */
    public static final int LAUNCHES_UNTIL_PROMPT = 5;
    public static final int DAYS_UNTIL_PROMPT = 3;

    public static final String PREFS = "apprater";
    public static final String LAUNCH_COUNT = "launch_count";
    public static final String FIRST_LAUNCH = "date_firstlaunch";
    public static final String DONT_SHOW_AGAIN = "dontshowagain";

    public static void app_launched(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false))
            return;

        // The current launch counts itself, so the fifth call stores 5 and can already prompt.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // Zero means nothing was stored yet, so the days run from the first recorded launch and
        // never restart.
        if (firstLaunch == 0)
            firstLaunch = System.currentTimeMillis();
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).apply();

        // The long literal keeps the product in long arithmetic; three days add 259,200,000 ms to
        // the first launch time.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
            showRateDialog(context, prefs);
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs)
    {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String url = StoreLinksUtils.isFromGooglePlay()
                                ? StoreLinksUtils.RATE_APP_URL : StoreLinksUtils.WEB_STORE_APP_URL;
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                // "Later" only closes the dialog: the next launch asks again.
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
