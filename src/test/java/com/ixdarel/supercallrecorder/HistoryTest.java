/*
 * Checks the per-number history screen. setUp empties the recording folder and installs contact
 * data through TabsTest.Contacts, and open() starts HistoryContactActivity with a phoneNumber
 * extra and waits for its loads. The tests then read the CallRecord list and the action bar title.
 * Only files whose names carry the requested number are expected in the list.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.ixdarel.adapters.CallRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @After
    public void tearDown() {
        TabsTest.freshFolder();
    }

    @Before
    public void setUp() {
        TabsTest.freshFolder();
        // The installed contacts supply the name "Ann" that the title assertions below expect for
        // this number.
        TabsTest.Contacts.install();
    }

    private static HistoryContactActivity open(String number) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryContactActivity.class).putExtra("phoneNumber", number);
        HistoryContactActivity activity = Robolectric.buildActivity(HistoryContactActivity.class, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** The number's recordings newest first, titled "name (count)"; deleting one from the options updates both. */
    @Test
    public void historyListsTheNumbersRecordingsAndDeletes() throws Exception {
        File old = TestSupport.recording("Incoming_5550100_20250102_101500.wav");
        // This file carries another number and must be left out, so the count below is 2, not 3.
        TestSupport.recording("Outgoing_5550199_20250103_090000.wav");
        File newest = TestSupport.recording("Outgoing_5550100_20250103_120000.wav");
        HistoryContactActivity activity = open("5550100");

        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(newest.getPath(), ((CallRecord) list.getAdapter().getItem(0)).getPath());
        assertEquals(old.getPath(), ((CallRecord) list.getAdapter().getItem(1)).getPath());
        assertEquals("Ann (2)", activity.getSupportActionBar().getTitle());

        list.performItemClick(null, 0, 0);
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling lets the list and title reload before they are read again.
        TestSupport.settle();
        assertFalse(newest.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(old.getPath(), ((CallRecord) list.getAdapter().getItem(0)).getPath());
        // The count in the title follows the remaining CallRecord rows, here dropping from 2 to 1.
        assertEquals("Ann (1)", activity.getSupportActionBar().getTitle());
    }

    /** A number without recordings shows a toast and closes the screen. */
    @Test
    public void numberWithoutRecordingsToastsAndCloses() throws Exception {
        // Only a recording for a different number exists, so the requested number has none.
        TestSupport.recording("Outgoing_5550199_20250103_090000.wav");
        HistoryContactActivity activity = open("5550100");
        assertEquals(activity.getString(R.string.nothing_to_display_text), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
