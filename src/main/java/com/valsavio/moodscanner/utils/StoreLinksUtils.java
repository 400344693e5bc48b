/*
 * Holds store and share link constants and reads the share texts from string resources.
 * STORE_PREFIX and WEB_STORE_PREFIX only become full listing links once a package id is appended,
 * as OtherApp does with its appId.
 */
package com.valsavio.moodscanner.utils;

import android.content.Context;

import com.valsavio.moodscanner.R;

public class StoreLinksUtils {

    public static String RATE_APP_URL = "market://details?id=com.example.moodscanner";
    public static String STORE_PREFIX = "market://details?id=";
    public static String WEB_STORE_PREFIX = "https://play.google.com/store/apps/details?id=";
    public static String WEB_STORE_APP_URL = "http://bit.ly/MoodScannerApp";

    public static String getShareContent(Context context) {
        return context.getString(R.string.share_content);
    }

    public static String getShareContentFallback(Context context) {
        return context.getString(R.string.share_content_fallback);
    }

    public static boolean isFromGooglePlay() {

        return true;
    }
}
