/*
 * At app start it builds a ContactHelper with the application, runs AppStarter on a new thread,
 * and loads AsyncTask on the main thread, ignoring any exception.
 */
package com.ixdarel.supercallrecorder;

import android.app.Application;

public class CallRecorderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            new ContactHelper(this);
            Thread starterThread = new Thread(new AppStarter(this));
            starterThread.start();
            // Loads the AsyncTask class on the main thread
            try {
                Class.forName("android.os.AsyncTask");
            } catch (Throwable ignore) {
            }
        } catch (Exception e) {
        }
    }
}
