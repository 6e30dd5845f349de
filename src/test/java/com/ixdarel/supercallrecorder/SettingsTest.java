/*
 * Walks the Settings screen through every preference in one pass and asserts the stored value,
 * side effect or screen each one produces. click finds a preference row by key in the fragment's
 * list and idles the main looper, and answer presses a button on the latest AlertDialog; every
 * change goes through one of these. An EventTracker observer records events, and the finally block
 * removes it and restores the static recording path, because both outlive this test.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private PreferenceFragment fragment;

    /** Each setting stores, warns, summarises, moves the folder, hides it, mails or restores. */
    @Test
    public void settingsTakeEffect() throws Exception {
        String oldPath = ContactHelper.recordingPath;
        List<Object> events = new ArrayList<>();
        // Collects every event sent through EventTracker while the test runs.
        Observer observer = (o, event) -> events.add(event);
        EventTracker.getInstance().addObserver(observer);
        try {
            // Set before Settings opens, so the mode summary shows the stored value.
            ContactHelper.prefsEditor.putString("recordingMode", "3").commit();
            Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
            ShadowActivity shadow = shadowOf(settings);
            fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

            // The first click only asks; the value stays true until the positive answer turns it
            // off.
            click("notificationStatus");
            assertTrue(ContactHelper.prefs.getBoolean("notification", true));
            answer(DialogInterface.BUTTON_POSITIVE);
            assertFalse(ContactHelper.prefs.getBoolean("notification", true));
            // Turning notifications back on takes a single click, with no dialog.
            click("notificationStatus");
            assertTrue(ContactHelper.prefs.getBoolean("notification", false));

            click("audioSource");
            // The source is changed twice, but the warning dialog must appear only once.
            click("audioSource");
            String warning = settings.getString(R.string.change_audio_source_message);
            assertEquals(1, ShadowDialog.getShownDialogs().stream()
                    .filter(d -> warning.equals(shadowOf((AlertDialog) d).getMessage())).count());

            Preference mode = fragment.findPreference("recordingMode");
            assertEquals(settings.getString(R.string.always_ask), mode.getSummary());
            click("recordingMode");
            // List item 4 selects the contacts-only mode, stored as "4" and shown as the summary.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(settings.getString(R.string.record_contacts), mode.getSummary());
            assertEquals("4", ContactHelper.prefs.getString("recordingMode", ""));

            click("recordingPath");
            ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
            assertEquals(FolderChooser.class.getName(), chooser.intent.getComponent().getClassName());
            // The chooser starts at the current recording folder.
            assertEquals(oldPath, chooser.intent.getStringExtra("default_folder"));
            File folder = new File(Environment.getExternalStorageDirectory(), "Calls");
            folder.mkdirs();
            // Delivered with CANCELED: the chosen folder comes from the selected_folder extra
            // alone.
            shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED,
                    new Intent().putExtra("selected_folder", folder.getPath()));
            assertEquals(folder.getPath(), ContactHelper.recordingPath);
            assertEquals(folder.getPath(), ContactHelper.prefs.getString("recordingPath", ""));
            assertEquals(folder.getPath(), fragment.findPreference("recordingPath").getSummary());
            // Changing the folder must post event 2 to observers.
            assertTrue(events.contains(2));
            File noMedia = new File(folder, ".nomedia");
            // With hideCall at its default, the new folder gets a .nomedia file.
            assertTrue(noMedia.exists());

            // The first click turns hideCall off and removes .nomedia; the second turns it on and
            // recreates it.
            click("hideCall");
            assertFalse(noMedia.exists());
            assertFalse(ContactHelper.prefs.getBoolean("hideCall", true));
            click("hideCall");
            assertTrue(noMedia.exists());

            // The preference keyed "language" opens a mail chooser wrapping a SENDTO mailto
            // intent.
            click("language");
            Intent mail = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
            Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, send.getAction());
            assertEquals("mailto", send.getData().getScheme());

            // Set to false beforehand so the reset can be seen restoring it to true.
            ContactHelper.prefsEditor.putBoolean("recorderStatus", false).commit();
            click("resetDefaults");
            answer(DialogInterface.BUTTON_POSITIVE);
            // After confirming, mode, recorder status and folder are back at their defaults, and
            // Settings finishes and starts itself again.
            assertEquals("2", ContactHelper.prefs.getString("recordingMode", ""));
            assertTrue(ContactHelper.prefs.getBoolean("recorderStatus", false));
            assertEquals(ContactHelper.defaultRecordingPath, ContactHelper.prefs.getString("recordingPath", ""));
            assertTrue(settings.isFinishing());
            assertEquals(Settings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        } finally {
            EventTracker.getInstance().deleteObserver(observer);
            ContactHelper.recordingPath = oldPath;
        }
    }

    private void click(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row with a matching key is clicked.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        // Idling runs the posted work, so preference changes and dialogs are in place before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
