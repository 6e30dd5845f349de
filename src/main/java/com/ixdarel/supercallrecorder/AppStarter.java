/*
 * A Runnable that asks Android to start the SuperCall service using the context it was built with.
 * Any exception from the start is printed and swallowed, so the thread ends quietly.
 */
package com.ixdarel.supercallrecorder;

import android.content.Context;
import android.content.Intent;

/**
 * Run by CallRecorderApplication on its own thread: starts the keep-alive SuperCall service.
 */
public class AppStarter implements Runnable {

    private final Context context;

    public AppStarter(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            context.startService(new Intent(context, SuperCall.class));
        } catch (Exception e) {
            // Android refuses the start while the app is in the background.
            e.printStackTrace();
        }
    }
}
