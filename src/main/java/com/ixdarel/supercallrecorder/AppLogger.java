/*
 * Sends every message to the debug log under one fixed tag; a null message is logged as "null".
 */
package com.ixdarel.supercallrecorder;

import android.util.Log;

public class AppLogger {

    private static final String TAG = "SuperCallRecorder";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
