/*
 * Covers the Search screen over three recordings and one installed contact: listing, live
 * filtering, deleting from results, and saving across a restart. setUp creates the files, installs
 * contacts through TabsTest, builds Search and waits with TestSupport.settle before reading the
 * list. The type helper sets the query without submitting it and settles, so filtering is expected
 * to follow each change of text. rows renders the current adapter as space-separated numbers, and
 * assertions compare that string.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixdarel.adapters.CallRecord;
import com.ixdarel.adapters.SearchAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private File newest;
    private Search search;
    private ListView list;

    @After
    public void tearDown() {
        TabsTest.freshFolder();
    }

    @Before
    public void setUp() throws Exception {
        TabsTest.freshFolder();
        TabsTest.Contacts.install();
        TestSupport.recording("Incoming_5550100_20250102_101500.wav");
        TestSupport.recording("Outgoing_5550199_20250103_090000.wav");
        newest = TestSupport.recording("Incoming_5550100_20250103_120000.wav");
        // Search is built only after the files exist, because the list is filled when the screen
        // opens.
        search = Robolectric.buildActivity(Search.class).setup().get();
        TestSupport.settle();
        list = search.findViewById(R.id.listView);
    }

    /** The listed numbers, e.g. "5550100 5550199". */
    private String rows() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(' ').append(((CallRecord) list.getAdapter().getItem(i)).getContactNumber());
        }
        // Joins the numbers with spaces and trims the leading one, so an empty list gives "".
        return text.toString().trim();
    }

    private String type(String query) throws Exception {
        // Passing false sets the text without submitting, so the list must narrow on text change
        // alone.
        search.searchView.setQuery(query, false);
        TestSupport.settle();
        return rows();
    }

    /** All recordings newest first; typing narrows by number, contact name or date; a tap opens the options. */
    @Test
    public void searchListsAllAndFiltersAsTyped() throws Exception {
        assertEquals(newest.getPath(), ((CallRecord) list.getAdapter().getItem(0)).getPath());
        // Newest first by the timestamp in the name: the latest 5550100 call, then the 5550199
        // call, then the oldest 5550100 call.
        assertEquals("5550100 5550199 5550100", rows());
        // Matches a fragment of the number, not only the whole number.
        assertEquals("5550199", type("50199"));
        // No number contains "ann", so both 5550100 rows come from matching the contact name
        // installed for that number.
        assertEquals("5550100 5550100", type("ann"));
        // A dashed date query matches the compact date in the file name and keeps only that day's
        // recording.
        assertEquals("5550100", type("2025-01-02"));
        assertEquals("5550100 5550199 5550100", type(""));

        ListAdapter adapter = list.getAdapter();
        // Row 1 is the outgoing 5550199 recording; option 1 is delete, confirmed with the positive
        // button.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        ListView options = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        options.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertFalse(new File(ContactHelper.recordingPath, "Outgoing_5550199_20250103_090000.wav").exists());
        assertEquals("5550100 5550100", rows());
        // The unfiltered backing list also loses the file, so clearing the filter does not bring
        // it back.
        assertEquals(2, SearchAdapter.allItems.size());
    }

    /** Two recordings of the same second are both listed; saving the second copies it even when the screen restarts meanwhile. */
    @Test
    public void sameSecondRecordingsAndSaveAcrossRestart() throws Exception {
        // This file has the same date and time as the newest one, so the list must hold both
        // rather than merge them.
        TestSupport.recording("Outgoing_5550199_20250103_120000.wav");
        ActivityController<Search> controller = Robolectric.buildActivity(Search.class).setup();
        TestSupport.settle();
        list = controller.get().findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        File second = new File(((CallRecord) list.getAdapter().getItem(1)).getPath());
        // Option 2 is save, which opens the folder chooser.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView)).performItemClick(null, 2, 2);

        Search restarted = controller.recreate().get();
        File folder = new File(restarted.getFilesDir(), "copies");
        folder.mkdirs();
        // The result goes to the recreated screen, which must still know that the second row was
        // the one being saved.
        restarted.onActivityResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("selected_folder", folder.getPath()));
        assertTrue(new File(folder, second.getName()).exists());
        controller.destroy();
    }
}
