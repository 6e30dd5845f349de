/*
 * Builds the full list of runtime permissions and asks for all of them in one ActivityCompat
 * request. The answers go to the activity's permission result callback.
 */
package com.ixdarel.supercallrecorder;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions that recording, contacts, calls, storage and notifications
 * need.
 */
public class StartupHelper {

    public static void init(Activity activity) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.READ_CALL_LOG);
        permissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.CALL_PHONE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on, so it is
        // requested only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        // Request code 1 comes back with the results; permissions already granted are reported as
        // granted without a prompt.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 1);
    }
}
