/*
 * Drives the recording-deletion screen under Robolectric. Each test seeds files into the recording
 * folder through TestSupport.recording and opens the activity with open(). It then ticks rows and
 * confirms through deleteAndConfirm, and checks which files remain on disk, what the list shows
 * and whether the screen closed. setUp and tearDown both reset the folder through
 * TabsTest.freshFolder, because that folder outlives any single activity and files from one test
 * would otherwise leak into the next.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.ixdarel.adapters.RecordingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class DeleteRecordingsTest {

    @After
    public void tearDown() {
        // Cleaning after as well as before keeps the shared folder empty for test classes that run
        // later and expect no leftovers.
        TabsTest.freshFolder();
    }

    @Before
    public void setUp() {
        TabsTest.freshFolder();
    }

    private static DeleteRecordings open() throws Exception {
        DeleteRecordings activity = Robolectric.buildActivity(DeleteRecordings.class).setup().get();
        // Settling after setup lets the activity's background loads fill the list; reading the
        // adapter earlier could see it empty.
        TestSupport.settle();
        return activity;
    }

    private static void deleteAndConfirm(DeleteRecordings activity) {
        activity.findViewById(R.id.btn_delete).performClick();
        // The delete button only raises a confirmation dialog; its positive button performs the
        // deletion. Idling the main looper then runs any work it posted before the test reads
        // files and adapter.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Only the ticked recordings are deleted after confirming; the lists are told to refresh (event 2). */
    @Test
    public void deletesJustTheTickedRecordings() throws Exception {
        File old = TestSupport.recording("Incoming_5550100_20250102_101500.wav");
        File middle = TestSupport.recording("Outgoing_5550199_20250103_090000.wav");
        File newest = TestSupport.recording("Incoming_5550100_20250103_120000.wav");
        DeleteRecordings activity = open();
        ListView list = activity.findViewById(R.id.listView);
        // The list is newest first, so position 0 holds newest and position 2 holds old; ticking 0
        // and 2 below leaves only middle.
        assertEquals(newest.getPath(), ((RecordingItem) list.getAdapter().getItem(0)).getPath());

        List<Object> events = new ArrayList<>();
        // The observer records every event EventTracker broadcasts during the delete; it is
        // removed in finally because the EventTracker instance is shared with later tests.
        Observer observer = (o, event) -> events.add(event);
        EventTracker.getInstance().addObserver(observer);
        try {
            list.performItemClick(null, 0, 0);
            list.performItemClick(null, 2, 2);
            deleteAndConfirm(activity);
        } finally {
            EventTracker.getInstance().deleteObserver(observer);
        }
        assertFalse(newest.exists());
        assertFalse(old.exists());
        assertTrue(middle.exists());
        // One row left matches the one surviving file, so the adapter was refreshed and not just
        // the files removed.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(events.contains(2));
    }

    /** Nothing ticked only asks to select; select all deletes everything and closes; an empty folder closes at once. */
    @Test
    public void selectAllNothingTickedAndEmptyFolder() throws Exception {
        File one = TestSupport.recording("Incoming_5550100_20250102_101500.wav");
        File two = TestSupport.recording("Outgoing_5550199_20250103_090000.wav");
        DeleteRecordings activity = open();

        // With nothing ticked, delete must not raise a new dialog, so the latest dialog has to
        // stay this same object.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.btn_delete).performClick();
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.select_recording_to_delete_text), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.selectAllCheckBox).performClick();
        deleteAndConfirm(activity);
        assertFalse(one.exists());
        assertFalse(two.exists());
        // Deleting every recording leaves nothing to show, so the screen finishes itself.
        assertTrue(activity.isFinishing());

        // The folder is now empty, so a second open toasts and finishes at once.
        DeleteRecordings empty = open();
        assertEquals(activity.getString(R.string.nothing_to_delete_text), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }
}
