/*
 * Sends command 3 to CallRecorderService through startService; it needs only a Context and carries
 * no call details.
 */
package com.ixdarel.supercallrecorder;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the recorder that recording was switched off, so a recording in progress stops.
 */
public class OngoingCallObserver {

    public static void sendObserverBroadcast(Context context) {
        Intent intent = new Intent(context, CallRecorderService.class);
        intent.putExtra("start_command_id", 3);
        context.startService(intent);
    }
}
