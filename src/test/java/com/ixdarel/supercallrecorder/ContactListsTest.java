/*
 * Drives the ignore-list and record-list screens end to end under Robolectric against a fake
 * contacts provider. walk seeds two numbers and then runs the same scenario for either list: show
 * names, clear all, add one contact through the system picker, add several through the app's add
 * screen, and remove rows until the screen closes. It reads the stored lists through ContactHelper
 * after each step, so both the screen and the preferences are checked. @After destroys the list
 * screen so no screen is left listening for reloads, even after a failed run.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.ListView;

import com.ixdarel.adapters.Contact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {

    /** The phone's contacts: id, name, number (a duplicate row and one without a name). */
    public static class FakeContacts extends ContentProvider {
        /**
         * Row 4 repeats Alice's number to test that duplicates collapse, and row 3's empty name
         * tests the fallback to showing the number.
         */
        static final String[][] ROWS = {{"1", "Alice", "555-0101"}, {"2", "Bob", "555 0102"},
                {"3", "", "5550103"}, {"4", "Alice", "555-0101"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Phone lookups match by digits only, so "5550101" matches "555-0101" in rows 1 and 4.
            // Other queries filter by id when selection args are given, and return every row when
            // they are not.
            boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
            for (String[] row : ROWS) {
                if (lookup ? !row[2].replaceAll("\\D", "").equals(uri.getLastPathSegment().replaceAll("\\D", ""))
                        : args != null && !row[0].equals(args[0])) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Only _id, display_name and data1 are filled in; any other requested column
                    // is null.
                    values[i] = projection[i].equals("_id") ? row[0] : projection[i].equals("display_name") ? row[1]
                            : projection[i].equals("data1") ? row[2] : null;
                }
                cursor.addRow(values);
            }
            // An empty cursor, never null, when no row matches.
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityController<? extends Activity> controller;

    /** The ignore list with names, clear all, the contact picker, several contacts at once, removal. */
    @Test
    public void ignoreList() throws Exception {
        walk(IgnoreContactsActivity.class, AddContactsActivity.class, ContactHelper::getIgnoreNumbers, true);
    }

    /** The record list, the same steps with its own screens and numbers. */
    @Test
    public void recordList() throws Exception {
        walk(RecordOnlyContactsActivity.class, AddContactsForRecordOnlyActivity.class, ContactHelper::getRecordNumbers, false);
    }

    private void walk(Class<? extends Activity> listType, Class<? extends Activity> addType,
                      Function<ContactHelper, List<String>> stored, boolean ignore) throws Exception {
        // Registers the fake under the contacts authority, so every ContactsContract query in the
        // screens reaches FakeContacts.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        ContactHelper helper = new ContactHelper(RuntimeEnvironment.getApplication());
        // 5550101 belongs to Alice and 5550199 to no contact, so the first list shows a name and a
        // bare number.
        for (String number : new String[] {"5550101", "5550199"}) {
            if (ignore) {
                helper.addIgnoreNumber(RuntimeEnvironment.getApplication(), number);
            } else {
                helper.addRecordNumber(RuntimeEnvironment.getApplication(), number);
            }
        }
        controller = Robolectric.buildActivity(listType).setup();
        Activity screen = controller.get();
        ShadowActivity shadow = shadowOf(screen);
        settle();
        ListView list = screen.findViewById(R.id.listView);
        // The duplicate Alice row still yields one entry, and the unknown number is shown as
        // itself.
        assertEquals(Arrays.asList("5550199", "Alice"), names(list));

        // Button 1 clears the whole list after the confirm dialog; both the store and the adapter
        // must end up empty.
        button(screen, 1).performClick();
        positive();
        settle();
        assertTrue(stored.apply(helper).isEmpty());
        assertEquals(0, list.getAdapter().getCount());

        button(screen, 0).performClick();
        // Item 0 of the add chooser starts the system contact picker for phone numbers, and the
        // screen waits for its result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());
        // Pausing and resuming around the result mimics leaving for the picker and coming back,
        // which is when the screen reloads.
        controller.pause();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/2")));
        controller.resume();
        settle();
        assertEquals(Arrays.asList("5550102"), stored.apply(helper));
        assertEquals(Arrays.asList("Bob"), names(list));

        button(screen, 0).performClick();
        // Item 1 opens the app's own add screen, identified here by class name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent open = shadow.getNextStartedActivity();
        assertEquals(addType.getName(), open.getComponent().getClassName());
        // The list screen is paused while the add screen covers it, and resumed after the add
        // screen finishes.
        controller.pause();
        Activity add = Robolectric.buildActivity(addType, open).setup().get();
        settle();
        ListView choices = add.findViewById(R.id.list_view);
        Button addButton = add.findViewById(R.id.btn_add);
        // Four provider rows give three choices, because Alice's duplicate row collapses and the
        // nameless row shows its number.
        assertEquals(Arrays.asList("5550103", "Alice", "Bob"), names(choices));
        // Position 1 is Alice; the button label ends with the selected count.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertTrue(addButton.getText().toString().endsWith(" : 1"));
        add.findViewById(R.id.selectAllCheckBox).performClick();
        // Select all checks all three, Bob included, though Bob is already stored.
        assertTrue(addButton.getText().toString().endsWith(" : 3"));
        addButton.performClick();
        positive();
        settle();
        assertTrue(add.isFinishing());
        controller.resume();
        settle();
        // Adding Alice, Bob and 5550103 to the stored Bob gives three numbers, because Bob is kept
        // once.
        assertEquals(new HashSet<>(Arrays.asList("5550101", "5550102", "5550103")), new HashSet<>(stored.apply(helper)));
        assertEquals(Arrays.asList("5550103", "Alice", "Bob"), names(list));

        // Removes the top row three times; the screen finishes once the list is empty.
        for (int left = 2; left >= 0; left--) {
            list.getChildAt(0).findViewById(R.id.remove).performClick();
            // Idles a full second so delayed work after a removal runs before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(left, stored.apply(helper).size());
            assertEquals(left, list.getAdapter().getCount());
            assertEquals(left == 0, screen.isFinishing());
        }
        // The top row, 5550103, is the first one removed.
        assertFalse(stored.apply(helper).contains("5550103"));
    }

    /** Leaves no list screen listening for reloads, even after a failure. */
    @After
    public void close() {
        controller.destroy();
    }

    /**
     * After TestSupport.settle, the main looper runs 100 ms of posted UI work so adapters reflect
     * the latest load.
     */
    private static void settle() throws InterruptedException {
        TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Button button(Activity screen, int index) {
        // Buttons are taken by position inside R.id.buttons, so reordering them in the layout
        // changes which one a test presses.
        return (Button) ((android.view.ViewGroup) screen.findViewById(R.id.buttons)).getChildAt(index);
    }

    private static void positive() {
        // Always the most recently shown dialog, so call it right after the click that opens the
        // confirm dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the names from the adapter's items, not from the views, so rows off screen are
            // counted too.
            names.add(((Contact) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
