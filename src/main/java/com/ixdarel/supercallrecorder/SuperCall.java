/*
 * Bare started service: onStartCommand returns START_STICKY, so the system recreates it after
 * killing it, and onBind returns null, so it cannot be bound.
 */
package com.ixdarel.supercallrecorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SuperCall extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
