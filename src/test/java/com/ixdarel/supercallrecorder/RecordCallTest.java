/*
 * Drives whole calls through simulated phone-state broadcasts and checks what lands in the
 * recording folder, the unread count, notifications and the call list. Each test sets the static
 * recording path in setUp, then sends RINGING or an outgoing call, then OFFHOOK and IDLE through
 * TestSupport, and asserts CallRecorder.active after each step. The private helpers chain in a
 * fixed order: incomingCall or outgoingCall start a call, talk ends it, and names reduces the
 * folder to sorted name prefixes for comparison. hangUp always ends on IDLE, so a test that fails
 * mid-call does not leave the recorder running for the next one.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RecordCallTest {

    private Application app;
    private ActivityController<?> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The path is a static that outlives a test, so each test points it back at the same
        // folder under external storage.
        ContactHelper.recordingPath = new File(Environment.getExternalStorageDirectory(), "SuperCallRecorder").getPath();
        CallRecorderTest.pacedSource();
    }

    @After
    public void hangUp() throws Exception {
        // Sending IDLE first stops any recording a failed assertion left running before the
        // activity is torn down.
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** An answered call with MainActivity open gives a named WAV, a notification, the count and a list refresh. */
    @Test
    public void answeredIncomingCallIsRecorded() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screen = main;
        TestSupport.settle();
        // Truncated to whole seconds because the file name only carries seconds: a start at
        // 12:00:00.750 gives 12:00:00.000, so a name stamped 12:00:00 still passes the lower
        // bound.
        long before = new Date().getTime() / 1000 * 1000;
        incomingCall("555-0100", true);
        // Not truncated, because a stamp parsed from the name is never later than the real time.
        long after = new Date().getTime();
        TestSupport.settle();
        // The dashes in the dialled number do not appear in the name: "555-0100" becomes 5550100.
        assertEquals("[Incoming_5550100]", names());
        File wav = new File(ContactHelper.recordingPath).listFiles((dir, n) -> n.endsWith(".wav"))[0];
        String name = wav.getName();
        // Characters 17 to 32 are the timestamp: "Incoming_5550100_" is 8 + 1 + 7 + 1 = 17
        // characters, followed by the 15-character yyyyMMdd_HHmmss part.
        long stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).parse(name.substring(17, 32)).getTime();
        assertTrue(name, stamp >= before && stamp <= after);
        CallRecorderTest.assertWav(wav, 44100);
        assertEquals(1, ContactHelper.prefs.getInt("notViewedRecordingCount", 0));
        assertEquals(1, notifications().size());
        // The notification's tap target must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        ListView all = null;
        // The list fragment is found by type among the attached fragments, so the check does not
        // depend on tab order.
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallListFragment) {
                all = (ListView) fragment.getView().findViewById(R.id.listView);
            }
        }
        assertNotNull(all.getAdapter());
        assertEquals(1, all.getAdapter().getCount());
    }

    /** Outgoing and unknown callers get their prefixes; with notifications off none is posted but the count still rises. */
    @Test
    public void outgoingAndUnknownCallsAreNamed() throws Exception {
        // Notifications are switched off, but the unread count asserted below still rises to 3.
        ContactHelper.prefsEditor.putBoolean("notification", false).commit();
        outgoingCall("555-0199");
        incomingCall(null, true);
        outgoingCall(null);
        // A null number yields "Unknown", and TreeSet ordering puts Incoming before Outgoing.
        assertEquals("[Incoming_Unknown, Outgoing_5550199, Outgoing_Unknown]", names());
        assertEquals(3, ContactHelper.prefs.getInt("notViewedRecordingCount", 0));
        assertEquals(0, notifications().size());
    }

    /** Ringing alone records nothing; a number in a repeated ringing broadcast is kept; off-hook starts (speaker on), idle stops. */
    @Test
    public void callEventsStartAndStopRecording() throws Exception {
        ContactHelper.prefsEditor.putBoolean("speakerONOrOFF", true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555-0100");
        assertFalse(CallRecorder.active);
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(0, files().length);
        // The first RINGING broadcast has no number and the second carries it; the name asserted
        // at the end shows the number from the later broadcast is used.
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555-0123");
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(CallRecorder.active);
        assertTrue(audio.isSpeakerphoneOn());
        // Gives the recorder time to capture audio before the folder is inspected.
        Thread.sleep(100);
        // While recording is active, no .wav name is expected in the folder yet.
        assertEquals("[]", names());
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse(CallRecorder.active);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals("[Incoming_5550123]", names());
    }

    /** Mode 1 records none, 2 skips the ignore list, 4 records only the record list, 0 records all. */
    @Test
    public void recordingModesPickTheCalls() throws Exception {
        ContactHelper helper = new ContactHelper(app);
        // The ignore number is stored with a space, yet "555-0101" is still matched below, so
        // stored and dialled numbers are compared without separators.
        helper.addIgnoreNumber(app, "555 0101");
        helper.addRecordNumber(app, "5550102");
        // Trace: mode 1 skips 5550100; mode 2 skips 5550101 (ignored) but records 5550100; mode 4
        // skips 5550101 and records 5550102 (record list); mode 0 records 5550101 despite the
        // ignore list.
        ContactHelper.prefsEditor.putString("recordingMode", "1").commit();
        incomingCall("555-0100", false);
        ContactHelper.prefsEditor.putString("recordingMode", "2").commit();
        incomingCall("555-0101", false);
        incomingCall("555-0100", true);
        ContactHelper.prefsEditor.putString("recordingMode", "4").commit();
        incomingCall("555-0101", false);
        incomingCall("555-0102", true);
        ContactHelper.prefsEditor.putString("recordingMode", "0").commit();
        incomingCall("555-0101", true);
        assertEquals("[Incoming_5550100, Incoming_5550101, Incoming_5550102]", names());
    }

    /** Mode 3: MessageDialog asks; yes records, no does not, hanging up closes it unanswered. */
    @Test
    public void alwaysAskModeAsks() throws Exception {
        ContactHelper.prefsEditor.putString("recordingMode", "3").commit();
        // In mode 3, OFFHOOK does not start recording; the answer to the dialog decides.
        answer(askedCall("555-0100"), DialogInterface.BUTTON_POSITIVE);
        talk();
        assertEquals("[Incoming_5550100]", names());
        answer(askedCall("555-0101"), DialogInterface.BUTTON_NEGATIVE);
        talk();
        ActivityController<MessageDialog> dialog = askedCall("555-0102");
        // Hanging up while the question is still open must close the dialog and finish
        // MessageDialog without recording.
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse(MessageDialog.callDialog.isShowing());
        assertTrue(dialog.get().isFinishing());
        assertEquals("[Incoming_5550100]", names());
        dialog.destroy();
    }

    /** Switching recording off in MenuActivity stops the recording in progress, and later calls are not recorded. */
    @Test
    public void switchingRecordingOffStopsIt() throws Exception {
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555-0100");
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Thread.sleep(100);
        // MenuActivity is opened while a call is being recorded, so switching recording off has to
        // stop the active recorder.
        screen = Robolectric.buildActivity(MenuActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.listView);
        // Row 0 of the menu list is the recording on/off switch.
        list.performItemClick(null, 0, 0);
        TestSupport.runStartedServices();
        assertFalse(CallRecorder.active);
        assertEquals("[Incoming_5550100]", names());
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        incomingCall("555-0101", false);
        // After the switch, a new call is not recorded; incomingCall also asserts that it never
        // became active.
        assertEquals("[Incoming_5550100]", names());
    }

    private void incomingCall(String number, boolean recorded) throws Exception {
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // Checked right after OFFHOOK, where the decision to record has already been made.
        assertEquals(recorded, CallRecorder.active);
        talk();
    }

    private void outgoingCall(String number) throws Exception {
        TestSupport.outgoingCall(number);
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(CallRecorder.active);
        talk();
    }

    private void talk() throws Exception {
        // The wait happens only when recording, so unrecorded calls do not slow the tests.
        if (CallRecorder.active) {
            Thread.sleep(100);
        }
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private ActivityController<MessageDialog> askedCall(String number) throws Exception {
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // The question screen is started as an activity, so it is taken from the app's
        // started-activity queue and built by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDialog.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MessageDialog.class, intent).setup();
    }

    private void answer(ActivityController<MessageDialog> dialog, int button) throws Exception {
        assertTrue(MessageDialog.callDialog.isShowing());
        ((AlertDialog) MessageDialog.callDialog).getButton(button).performClick();
        TestSupport.settle();
        assertTrue(dialog.get().isFinishing());
        TestSupport.runStartedServices();
    }

    private File[] files() {
        File[] files = new File(ContactHelper.recordingPath).listFiles();
        // listFiles returns null when the folder does not exist yet, so callers get an empty array
        // instead.
        return files == null ? new File[0] : files;
    }

    /** The WAV files' names without date, time and extension, sorted. */
    private String names() {
        TreeSet<String> names = new TreeSet<>();
        for (File file : files()) {
            if (file.getName().endsWith(".wav")) {
                // Only the trailing _yyyyMMdd_HHmmss.wav is removed, and the set drops duplicates,
                // so two recordings of the same caller show as one name.
                names.add(file.getName().replaceAll("_\\d{8}_\\d{6}\\.wav$", ""));
            }
        }
        return names.toString();
    }

    private List<Notification> notifications() {
        // Reads every notification posted through the shadowed NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
