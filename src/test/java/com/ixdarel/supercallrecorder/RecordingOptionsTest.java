/*
 * Checks each entry of the options dialog that opens when a recording in the call list is tapped,
 * using one fixed incoming recording. setUp empties the folder, creates the file and opens
 * MainActivity through TabsTest, and tearDown closes it and empties the folder again. The option
 * helper taps the first row of the Incoming tab, picks an option row and returns the next activity
 * the screen started, so each assertion reads that returned Intent. Option rows: 0 play, 1 delete,
 * 2 save, 3 call, 4 SMS, 5 share, 6 contact history.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordingOptionsTest {

    private File recording;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TabsTest.freshFolder();
        recording = TestSupport.recording("Incoming_5550100_20250102_101500.wav");
        activity = TabsTest.openMain();
    }

    @After
    public void tearDown() {
        TabsTest.closeMain();
        TabsTest.freshFolder();
    }

    /** Taps the recording in the Incoming tab, picks option i and returns what it started. */
    private Intent option(int i) throws Exception {
        ((ListView) TabsTest.tab(activity, 1).getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView)).performItemClick(null, i, i);
        // Returns null when the option started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Play in the external player, call, SMS, share and contact history start their screens for the number. */
    @Test
    public void optionsStartPlayerCallSmsShareAndHistory() throws Exception {
        Intent play = option(0);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Playback passes a file URI with the WAV type so an outside player can be chosen.
        assertEquals(Uri.parse("file://" + recording.getPath()), play.getData());
        assertEquals("audio/wav", play.getType());

        Intent call = option(3);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number comes from the file name, with no separators.
        assertEquals("tel:5550100", call.getDataString());

        assertEquals("sms:5550100", option(4).getDataString());

        // Share is wrapped in a chooser, so the real send intent sits in its EXTRA_INTENT.
        Intent share = option(5).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(recording), share.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent history = option(6);
        assertEquals(HistoryContactActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("5550100", history.getStringExtra("phoneNumber"));
    }

    /** Play uses PlayMedia when no player answers and when "externalPlayer" is off. */
    @Test
    public void playFallsBackToPlayMedia() throws Exception {
        // With activity checking on, no installed player resolves the view intent, which forces
        // the fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent play = option(0);
        assertEquals(PlayMedia.class.getName(), play.getComponent().getClassName());
        assertEquals(recording.getPath(), play.getStringExtra("filePath"));

        // Resets checking, so in the second case only the externalPlayer preference chooses
        // PlayMedia.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ContactHelper.prefsEditor.putBoolean("externalPlayer", false).commit();
        play = option(0);
        assertEquals(PlayMedia.class.getName(), play.getComponent().getClassName());
        // The two fallback paths are told apart here by the extra they carry: filePath in the
        // first case, fileName in the second.
        assertEquals(recording.getName(), play.getStringExtra("fileName"));
    }

    /** Save copies the recording into the folder FolderChooser returns, across a restart; delete asks, then removes the file. */
    @Test
    public void saveCopiesToChosenFolderAndDeleteRemoves() throws Exception {
        option(2);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FolderChooser.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(ContactHelper.recordingPath, chooser.intent.getStringExtra("default_folder"));
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "copies");
        folder.mkdirs();
        // The screen restarts while the chooser is open, as on a rotation.
        activity = TabsTest.main.recreate().get();
        TestSupport.settle();
        // The result code is CANCELED, yet the copy is expected; the result is handled through the
        // selected_folder extra.
        activity.onActivityResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("selected_folder", folder.getPath()));
        File copy = new File(folder, recording.getName());
        // The copy must hold the same four bytes as the source recording.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
        assertEquals(activity.getString(R.string.file_save_heading_dialog),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        option(1);
        // Delete asks first; only the positive button removes the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertFalse(recording.exists());
    }
}
