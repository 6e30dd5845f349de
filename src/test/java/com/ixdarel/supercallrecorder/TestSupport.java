/*
 * Helpers that stand in for the parts of Android a Robolectric test must drive itself: running the
 * main looper until the app's threads are done, starting services the app requested, sending
 * phone-call broadcasts and writing recording files into ContactHelper.recordingPath.
 */
package com.ixdarel.supercallrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the tests share: the host's part of Android that Robolectric leaves to the test. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the app's worker threads have posted all they had. */
    static void settle() throws InterruptedException {
        int quiet = 0;
        // Runs at most 200 rounds of 20 ms, about four seconds, and stops once ten rounds in a row
        // found the looper already idle; any posted work resets the count.
        for (int i = 0; i < 200 && quiet < 10; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** Starts each service the app asked for, as Android would, and returns how many ran. */
    @SuppressWarnings("unchecked")
    static int runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The service class is read from the intent's component, so only explicit intents work
            // here.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Start ids count up from 1 in the order the services were requested.
            Robolectric.buildService(type, intent).create().startCommand(0, ++count);
        }
        return count;
    }

    /** Sends a phone-state broadcast to the manifest's receivers and delivers it. */
    static void phoneState(String state, String number) throws Exception {
        Intent intent = new Intent("android.intent.action.PHONE_STATE");
        intent.putExtra("state", state);
        if (number != null) {
            intent.putExtra("incoming_number", number);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Delivers the broadcast to the receivers first, so the services they start are queued
        // before runStartedServices collects them.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /** Sends the broadcast of a call being placed. */
    static void outgoingCall(String number) {
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Unlike phoneState, this starts no services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a recording file (a few bytes) into the recording folder and returns it. */
    static File recording(String name) throws IOException {
        File folder = new File(ContactHelper.recordingPath);
        // Creates the folder if missing; an existing file of the same name is overwritten.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        return file;
    }
}
