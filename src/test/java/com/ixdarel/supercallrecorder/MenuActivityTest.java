/*
 * Walks every row of MenuActivity's list. click() builds the row's view, performs the click and
 * idles the main looper so posted work finishes. Each step then checks the preference, service
 * intent, dialog or started activity that the click produced. Rows 0 and 1 toggle shared
 * preferences read back through ContactHelper.prefs, so each is clicked twice to switch it off and
 * back on, and the order of clicks matters.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /** Each row of the menu screen switches its preference or opens its dialog, screen or store page. */
    @Test
    public void rowsSwitchAndOpen() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView rows = menu.findViewById(R.id.listView);
        ShadowActivity shadow = shadowOf(menu);
        assertEquals(10, rows.getAdapter().getCount());

        click(rows, 0);
        assertFalse(ContactHelper.prefs.getBoolean("recorderStatus", true));
        Intent stop = null;
        Intent started;
        // Started services are drained in order, and the last one aimed at CallRecorderService is
        // kept, since other services may also have been started.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(CallRecorderService.class.getName())) {
                stop = started;
            }
        }
        // Switching recording off sends the recorder start_command_id 3; if no such intent was
        // found, stop is null and this line throws.
        assertEquals(3, stop.getIntExtra("start_command_id", 0));
        click(rows, 0);
        assertTrue(ContactHelper.prefs.getBoolean("recorderStatus", false));

        // Switching notifications off first asks for confirmation, so the preference stays true
        // until the positive button is pressed.
        click(rows, 1);
        assertTrue(ContactHelper.prefs.getBoolean("notification", true));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ContactHelper.prefs.getBoolean("notification", true));
        // Switching notifications back on takes effect without a dialog.
        click(rows, 1);
        assertTrue(ContactHelper.prefs.getBoolean("notification", false));

        click(rows, 2);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(12, languages.getListView().getCount());
        shadowOf(languages).clickOnItem(2);
        // The language choice is stored on the click itself, before any looper idle.
        assertEquals(2, ContactHelper.prefs.getInt("locale", 0));

        click(rows, 4);
        AlertDialog skins = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(10, skins.getListView().getCount());
        shadowOf(skins).clickOnItem(7);
        // The default "5" differs from the expected value, so a missing preference cannot pass as
        // "7".
        assertEquals("7", ContactHelper.prefs.getString("savedTheme", "5"));

        // Each position here starts the screen at the same index of screens.
        int[] positions = {3, 5, 6, 7};
        Class<?>[] screens = {Settings.class, DeleteRecordings.class, IgnoreContactsActivity.class,
                RecordOnlyContactsActivity.class};
        for (int i = 0; i < positions.length; i++) {
            click(rows, positions[i]);
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        click(rows, 8);
        // Rows 8 and 9 are checked only by the data string of the intent they start.
        assertEquals("market://details?id=com.ixdarel.applock", shadow.getNextStartedActivity().getDataString());
        click(rows, 9);
        assertEquals("market://search?q=pub:Ixdarel", shadow.getNextStartedActivity().getDataString());
    }

    private static void click(ListView rows, int position) {
        // The position doubles as the row id passed to the click.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
