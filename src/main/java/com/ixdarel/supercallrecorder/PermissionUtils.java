/*
 * Wraps two capability checks and three rate-dialog values kept in the app's default
 * SharedPreferences. Each getter supplies a fallback for a key never written (0 or false), and
 * each setter writes one key with commit, which blocks until the write is done. Nothing is cached,
 * so every call reads the preferences again.
 */
package com.ixdarel.supercallrecorder;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

/**
 * Permission and notification checks, and the rate dialog's state kept in the preferences.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context) {
        // Checks only RECORD_AUDIO; the other permissions StartupHelper asks for are not looked at
        // here.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNotificationEnabled(Context context) {
        // Reflects the user's app-level notification switch, not whether any single channel is
        // enabled.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static long getLaunchCount(Context context) {
        return prefs(context).getLong("launchCount", 0);
    }

    public static void setLaunchCount(Context context, long launchCount) {
        prefs(context).edit().putLong("launchCount", launchCount).commit();
    }

    /**
     * Returns 0, boxed, when no first launch time has been stored yet.
     */
    public static Long getFirstLaunchTime(Context context) {
        return prefs(context).getLong("firstLaunchTime", 0);
    }

    public static void setFirstLaunchTime(Context context, Long firstLaunchTime) {
        // firstLaunchTime must not be null: putLong takes a primitive, so the Long is unboxed.
        prefs(context).edit().putLong("firstLaunchTime", firstLaunchTime).commit();
    }

    public static boolean isRateDialogDisabled(Context context) {
        return prefs(context).getBoolean("rateDialogDisabled", false);
    }

    public static void setRateDialogDisabled(Context context, boolean disabled) {
        prefs(context).edit().putBoolean("rateDialogDisabled", disabled).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
