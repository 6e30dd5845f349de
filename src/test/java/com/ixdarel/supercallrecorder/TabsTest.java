/*
 * Robolectric tests of MainActivity's five tabs, driven by files written into the recording folder
 * through TestSupport.recording. Before each test the folder is emptied and a fake contacts
 * provider is installed; each test then opens the main screen with openMain, switches pages with
 * tab, and turns a list into a string with rows (flat lists) or groups (expandable lists) to
 * compare with the expected text. The static controller main and the folder at
 * ContactHelper.recordingPath are shared between tests, so tearDown closes the screen and empties
 * the folder again. TestSupport.settle follows every step that hands work to the app's threads, so
 * lists are filled before they are read.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ixdarel.adapters.CallRecord;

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
public class TabsTest {

    /**
     * Entry i is the fragment class shown at pager position i; tab relies on this order matching
     * the pager's.
     */
    static final Class<?>[] TABS = {CallListFragment.class, IncomingFragment.class, OutgoingFragment.class,
            DateRecordingsFragment.class, ContactRecordingsFragment.class};

    /** The system contacts, as PhoneLookup sees them: 5550100 is "Ann", other numbers are unknown. */
    public static class Contacts extends ContentProvider {
        static void install() {
            // Every query under the "com.android.contacts" authority during the test now reaches
            // this class.
            Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns; for any number but 5550100 it has no
            // rows, which the app sees as an unknown caller.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("5550100".equals(uri.getLastPathSegment())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // The display_name column gets "Ann", _id gets "1" and any other column null,
                    // so 5550100 groups as "Ann" in the by-name tab while 5550199 keeps its
                    // number.
                    row[i] = projection[i].equals("display_name") ? "Ann" : projection[i].equals("_id") ? "1" : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; the write methods below change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Empties the recording folder, which outlives the test (a static), and skips the first-run dialog. */
    static void freshFolder() {
        // listFiles gives null while the folder does not exist yet, hence the check.
        File[] files = new File(ContactHelper.recordingPath).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // commit writes synchronously, so the flag is stored before openMain reads it.
        ContactHelper.prefsEditor.putBoolean("firstTime", false).commit();
    }

    /**
     * Holds the open screen so closeMain can end it; null when no screen is open.
     */
    static ActivityController<MainActivity> main;

    static MainActivity openMain() throws Exception {
        // setup takes the activity through create, start and resume; settle then lets its first
        // loads finish.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        return main.get();
    }

    /** Closes the main screen, so it stops observing EventTracker, whose statics outlive the test. */
    static void closeMain() {
        if (main != null) {
            // The lifecycle runs in order; clearing main makes a second call do nothing.
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** Shows tab i and returns its fragment. */
    static Fragment tab(MainActivity activity, int i) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(i, false);
        // Lets the page switch and the fragment's load complete before searching.
        TestSupport.settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager may keep other fragments alive, so the class picks the one for position i
            // and the view check skips any whose view is gone.
            if (f.getClass() == TABS[i] && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no tab " + i);
    }

    private static String rows(Fragment tab) {
        ListView list = tab.getView().findViewById(R.id.listView);
        StringBuilder names = new StringBuilder();
        // A list with no adapter yet gives an empty string rather than failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Only the file name of each CallRecord is kept, in adapter order.
            names.append(new File(((CallRecord) list.getAdapter().getItem(i)).getPath()).getName()).append(' ');
        }
        // Trimming drops the trailing space; an empty list yields "".
        return names.toString().trim();
    }

    /** Group headers and the first letters of their children, e.g. "5550199: Out | Ann: Inc Inc". */
    private static String groups(Fragment tab) {
        // The adapter must be set here, or getGroupCount throws; the emptying test checks for a
        // null adapter directly instead.
        ExpandableListAdapter adapter = ((ExpandableListView) tab.getView().findViewById(R.id.listView)).getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            text.append(g > 0 ? " | " : "").append(adapter.getGroup(g)).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // The first three letters of a name are "Inc" or "Out", enough to show direction.
                text.append(' ').append(new File(((CallRecord) adapter.getChild(g, c)).getPath()).getName().substring(0, 3));
            }
        }
        return text.toString().trim();
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before as well as after, since the folder outlives any single test.
        freshFolder();
        Contacts.install();
    }

    @After
    public void tearDown() {
        closeMain();
        freshFolder();
    }

    /** Each tab lists and orders the recordings by its own rule. */
    @Test
    public void tabsListGroupAndOrderRecordings() throws Exception {
        // Names carry direction, number, date and time; notes.txt appears in no expected list,
        // showing non-recordings are left out.
        TestSupport.recording("Incoming_5550100_20250102_101500.wav");
        TestSupport.recording("Outgoing_5550199_20250103_090000.wav");
        TestSupport.recording("Incoming_5550100_20250103_120000.wav");
        TestSupport.recording("notes.txt");
        MainActivity activity = openMain();

        // All lists newest first: the 3rd at 12:00, the 3rd at 09:00, then the 2nd at 10:15.
        assertEquals("Incoming_5550100_20250103_120000.wav Outgoing_5550199_20250103_090000.wav "
                + "Incoming_5550100_20250102_101500.wav", rows(tab(activity, 0)));
        assertEquals("Incoming_5550100_20250103_120000.wav Incoming_5550100_20250102_101500.wav", rows(tab(activity, 1)));
        assertEquals("Outgoing_5550199_20250103_090000.wav", rows(tab(activity, 2)));
        String byDate = groups(tab(activity, 3));
        // The regex fixes only the day and year of each header, not the date format; the newest
        // day comes first, and within it the 12:00 incoming precedes the 09:00 outgoing.
        assertTrue(byDate, byDate.matches("[^|]*03 [^|]*2025: Inc Out \\| [^|]*02 [^|]*2025: Inc"));
        assertEquals("5550199: Out | Ann: Inc Inc", groups(tab(activity, 4)));
    }

    /** An empty folder shows the no-data text in every tab; a swipe lists what came since and stops the circle. */
    @Test
    public void emptyFolderShowsNoDataAndSwipeRefreshes() throws Exception {
        MainActivity activity = openMain();
        for (int i = 4; i >= 0; i--) {
            assertEquals("tab " + i, View.VISIBLE, tab(activity, i).getView().findViewById(R.id.noData).getVisibility());
        }

        // The file arrives after the screen has loaded, so only the refresh can list it.
        TestSupport.recording("Incoming_5550100_20250102_101500.wav");
        Fragment all = tab(activity, 0);
        SwipeRefreshLayout swipe = all.getView().findViewById(R.id.swipe_refresh_layout);
        // The circle is turned on by hand so the last assertion can show onRefresh turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) all).onRefresh();
        TestSupport.settle();
        assertEquals("Incoming_5550100_20250102_101500.wav", rows(all));
        assertEquals(View.GONE, all.getView().findViewById(R.id.noData).getVisibility());
        assertFalse(swipe.isRefreshing());
    }

    /** Two refreshes at once list each recording once; a refresh that finds the folder emptied leaves no rows to tap. */
    @Test
    public void overlappingAndEmptyingRefreshes() throws Exception {
        // Thirty files one second apart, named 101500 to 101529.
        for (int i = 0; i < 30; i++) {
            TestSupport.recording(String.format("Incoming_5550100_20250102_1015%02d.wav", i));
        }
        MainActivity activity = openMain();
        // Two refreshes start back to back with no settle between, so both loads overlap.
        for (int i : new int[] {0, 3, 4}) {
            Fragment tab = tab(activity, i);
            ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
            ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
            TestSupport.settle();
            // The leading space makes the first name match " Inc" too; rows start with "Incoming"
            // and group children with "Inc".
            String listed = " " + (i == 0 ? rows(tab) : groups(tab));
            // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
            // matches: " Inc Inc" gives three pieces, two matches; thirty means no recording was
            // listed twice.
            assertEquals("tab " + i, 30, listed.split(" Inc", -1).length - 1);
        }
        // Removes the files under the still-open screen.
        freshFolder();
        for (int i : new int[] {3, 4}) {
            Fragment tab = tab(activity, i);
            ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
            TestSupport.settle();
            // A null adapter leaves no row that could be tapped.
            assertEquals(null, ((ExpandableListView) tab.getView().findViewById(R.id.listView)).getExpandableListAdapter());
            assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.noData).getVisibility());
        }
    }

    /** A tap asks to delete in All, By date and By name; yes deletes and the lists refresh. Incoming/Outgoing open the options. */
    @Test
    public void tapAsksToDeleteOrOpensOptions() throws Exception {
        TestSupport.recording("Incoming_5550100_20250102_101500.wav");
        // The outgoing call on the 3rd is newest, so it is row 0 in All.
        File newest = TestSupport.recording("Outgoing_5550199_20250103_090000.wav");
        MainActivity activity = openMain();

        for (int i = 3; i <= 4; i++) {
            ExpandableListView list = tab(activity, i).getView().findViewById(R.id.listView);
            // After expanding, flat position 0 is the group header and 1 its first child.
            list.expandGroup(0);
            // Kept so assertNotSame proves the tap opened a new dialog.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            list.performItemClick(null, 1, 0);
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(activity.getString(R.string.delete_recording_text),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        for (int i = 1; i <= 2; i++) {
            ((ListView) tab(activity, i).getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
            // In Incoming and Outgoing the tap opens a dialog holding its own listView of seven
            // options.
            ListView options = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
            assertEquals(7, options.getAdapter().getCount());
            // Dismissed so it does not stay open behind the next tab's dialog.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }

        Fragment all = tab(activity, 0);
        ((ListView) all.getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Row 0 is the newest file; the positive button confirms its deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertFalse(newest.exists());
        assertEquals("Incoming_5550100_20250102_101500.wav", rows(tab(activity, 0)));
    }
}
