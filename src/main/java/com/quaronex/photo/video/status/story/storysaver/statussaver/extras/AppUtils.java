/*
 * Wraps one private SharedPreferences store for integer counters, plus helpers for the back
 * transition and for rating and sharing the app. The store sits in a static field that only init
 * assigns. After any instance has called init, the static getInt and putInt read and write it from
 * any screen; before that the field is null. rateApp and shareApp build the same store page link
 * from the running package name through storeLink.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.extras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.quaronex.photo.video.status.story.storysaver.statussaver.R;

/**
 * The counters every screen shares ("clickCount", "backPressCount", ...), kept in one preferences
 * store that init opens, and the rate, share and back-navigation helpers.
 */
public class AppUtils {
    private static final String PREFS_NAME = "AppPrefs";
    /**
     * Static, so every AppUtils instance and every static caller shares the one store opened by
     * the latest init.
     */
    private static SharedPreferences preferences;
    private final Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    /**
     * Must run before the first getInt or putInt. Running it again reopens the same named store,
     * so stored counters are kept.
     */
    public void init() {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context argument is ignored; the static store is used. A key never written reads as 0,
     * so every counter starts at zero.
     */
    public static int getInt(Context context, String key) {
        return preferences.getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory store at once and writes to disk later, so a getInt right
        // after sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Called right after a screen finishes on back: it slides out to the right.
     */
    public static void onBackNavigation(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Opens this app's store page; the context may be the application's, so a new task is asked.
     */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, storeLink(context));
        // Without this flag, starting an activity from a non-activity context fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + ": " + storeLink(context));
        // Wrapped in a chooser, so the user picks the target app each time.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    private static Uri storeLink(Context context) {
        // The tests build this same string, prefix plus package name, and compare it with the
        // intents' data and text.
        return Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }
}
