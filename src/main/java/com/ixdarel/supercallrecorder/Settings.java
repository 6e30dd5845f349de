/*
 * Settings screen: the activity places SettingsFragment in its content view, and the fragment
 * binds each preference from R.xml.settings to listeners that write through
 * ContactHelper.prefsEditor and static ContactHelper fields. Changing the recording folder is a
 * round trip. Clicking the path preference starts FolderChooser through the activity with request
 * code 0. onActivityResult then reads the chosen folder and updates the summary, the static path
 * and the stored value. callHelper is static and assigned in onCreate before the fragment is
 * added, so the fragment's listeners can reach it. Restoring defaults rewrites a fixed set of keys
 * and relaunches the activity.
 */
package com.ixdarel.supercallrecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class Settings extends android.support.v7.app.AppCompatActivity{

    /**
     * Static so the static nested SettingsFragment's listeners can use it without a reference to
     * this activity instance.
     */
    private static ContactHelper callHelper;
    /**
     * Kept so onActivityResult can update the fragment's recordingPathPreference summary.
     */
    private SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        // Any setup failure is caught and shown as a long toast with its message, leaving the
        // activity open with whatever was set up before it.
        try {
            callHelper = new ContactHelper(this);
            settingsFragment = new SettingsFragment();
            // android.R.id.content refers to the content
            // view of the activity
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, settingsFragment)
                    .commit();
            final android.support.v7.app.ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setDisplayShowHomeEnabled(true);
            }
            ContactHelper.applyActionBarTheme(this, actionbar);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the one used when the path preference starts FolderChooser; a
        // null result Intent is ignored.
        if (requestCode == 0 && data != null)  {
            String newRecordingPath = data.getStringExtra("selected_folder");
            // A missing or empty "selected_folder" leaves the path unchanged.
            if (newRecordingPath != null && newRecordingPath.length() > 0) {
                // recordingPathPreference is only set once the fragment's onCreate has run, hence
                // the null check.
                if (settingsFragment.recordingPathPreference != null) {
                    settingsFragment.recordingPathPreference.setSummary(newRecordingPath);
                }
                // The static field is updated before the value is saved under "recordingPath", so
                // code reading ContactHelper.recordingPath sees the new folder at once.
                ContactHelper.recordingPath = newRecordingPath;
                ContactHelper.prefsEditor.putString("recordingPath", ContactHelper.recordingPath).commit();
                EventTracker.getInstance().send(2);

                // hide it
                if (ContactHelper.prefs.getBoolean("hideCall", true)) {
                    // "hideCall" counts as on when unset, so the new folder gets a no-media file
                    // unless hiding was turned off. A failure is shown as a toast, but the path
                    // change is kept.
                    try {
                        callHelper.createNoMediaFile(this);
                    }
                    catch (Exception e) {
                        Toast.makeText(this, getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // The superclass sees every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button just finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The listeners below do not rely on the preference framework's own saving; they write their
     * keys through ContactHelper.prefsEditor themselves.
     */
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * The host activity is used as the context for toasts and dialogs. It also starts
         * FolderChooser for a result, so that result reaches Settings.onActivityResult rather than
         * this fragment.
         */
        private Settings activity;
        /**
         * Public so Settings.onActivityResult can set its summary after a folder is chosen.
         */
        public Preference recordingPathPreference;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.settings);

            // This fragment assumes it is hosted by Settings; any other host fails this cast.
            activity = (Settings) getActivity();

            // Notification Status
            boolean isNotificationSet = PermissionUtils.isNotificationEnabled(activity);
            // The checkbox starts from PermissionUtils.isNotificationEnabled, not from the
            // preference's own stored value.
            final CheckBoxPreference notificationPreference = (CheckBoxPreference) findPreference("notificationStatus");
            notificationPreference.setChecked(isNotificationSet);
            notificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning on saves "notification" as true at once. Turning off only opens a
                    // confirmation dialog, and the listener still returns true, so the box shows
                    // cleared while the dialog is open.
                    if ((Boolean) newValue) {
                        ContactHelper.prefsEditor.putBoolean("notification", true).commit();
                        Toast.makeText(activity, getString(R.string.notification_enabled), Toast.LENGTH_LONG).show();
                    }
                    else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        try {
                                            // Yes confirms the change: "notification" is saved as
                                            // false, and any error is ignored.
                                            ContactHelper.prefsEditor.putBoolean("notification", false);
                                            ContactHelper.prefsEditor.commit();
                                            Toast.makeText(activity, getString(R.string.notification_disabled), Toast.LENGTH_LONG).show();
                                        } catch (Exception ignored) { }
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // No undoes the change: the box is re-checked and
                                        // "notification" saved as true again.
                                        notificationPreference.setChecked(true);
                                        ContactHelper.prefsEditor.putBoolean("notification", true);
                                        ContactHelper.prefsEditor.commit();
                                        Toast.makeText(activity, getString(R.string.notification_enabled), Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                new ContextThemeWrapper(activity, R.style.Theme_Dim));
                        builder.setTitle(getString(R.string.warning_crash))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(getString(R.string.crash_message))
                                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
                    }
                    return true;
                }
            });

            // Audio Source
            Preference audioSourcePreference = this.findPreference("audioSource");
            audioSourcePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The warning shows only on the first click. "isMessageDelivered" is then
                    // saved as true, so later clicks skip the dialog.
                    boolean isMessageDelivered = ContactHelper.prefs.getBoolean("isMessageDelivered", false);
                    if (!isMessageDelivered) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                new ContextThemeWrapper(activity, R.style.Theme_Dim));
                        builder.setTitle(getString(R.string.warning))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(getString(R.string.change_audio_source_message))
                                .setNeutralButton(getString(R.string.got_it), null).show();

                        ContactHelper.prefsEditor.putBoolean("isMessageDelivered", true).commit();
                    }
                    // Returning false leaves the click unhandled, so the preference's own click
                    // behaviour still runs after the warning.
                    return false;
                }
            });
            // Recording Mode
            final ListPreference recordingModePreference = (ListPreference) this.findPreference("recordingMode");
            // "2" is the default when no mode is stored.
            String recordingMode = ContactHelper.prefs.getString("recordingMode", "2");
            // Values "0" through "3" each map to their own summary string; any other value, such
            // as "4" or "", falls through to record_contacts.
            String summary = recordingMode.equalsIgnoreCase("0") ? getString(R.string.record_all) : recordingMode.equalsIgnoreCase("1") ? getString(R.string.ignore_all)
                    : recordingMode.equalsIgnoreCase("2") ? getString(R.string.ignore_contacts) :
                    recordingMode.equalsIgnoreCase("3") ? getString(R.string.always_ask) : getString(R.string.record_contacts);
            recordingModePreference.setSummary(summary);

            recordingModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is used because the preference has not yet stored the new value
                    // when this listener runs; returning true lets it be saved.
                    String recordingMode = (String) newValue;
                    String summary = recordingMode .equalsIgnoreCase("0") ? getString(R.string.record_all) : recordingMode.equalsIgnoreCase("1") ? getString(R.string.ignore_all)
                            : recordingMode.equalsIgnoreCase("2") ? getString(R.string.ignore_contacts) :
                            recordingMode.equalsIgnoreCase("3") ? getString(R.string.always_ask) : getString(R.string.record_contacts);
                    recordingModePreference.setSummary(summary);
                    return true;
                }
            });

            // Change recording path
            recordingPathPreference = this.findPreference("recordingPath");
            // Shows the saved path, falling back to the in-memory ContactHelper.recordingPath when
            // none is stored.
            String currRecPath = ContactHelper.prefs.getString("recordingPath",
                    ContactHelper.recordingPath);
            recordingPathPreference.setSummary(currRecPath);
            recordingPathPreference.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // FolderChooser gets this class name and the current folder as its
                            // default. It is launched with request code 0, which onActivityResult
                            // checks for.
                            Intent intent = new Intent(activity, FolderChooser.class);
                            intent.putExtra("result_class_name",
                                    Settings.class.getName());
                            intent.putExtra("default_folder", ContactHelper.recordingPath);
                            activity.startActivityForResult(intent, 0);
                            return true;
                        }
                    });

            // Call Visibility
            CheckBoxPreference hideCallPreference = (CheckBoxPreference) this.findPreference("hideCall");
            hideCallPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        try
                        {
                            // The "hideCall" flag is saved only if the no-media file was created;
                            // on failure the error is shown as a toast and the box stays clear.
                            callHelper.createNoMediaFile(activity);
                            ContactHelper.prefsEditor.putBoolean("hideCall", true).commit();
                        } catch (Exception e) {
                            Toast.makeText(activity, getString(R.string.error)+ ": " + e.getMessage(), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    } else {
                        // Unchecking removes the no-media file and saves "hideCall" as false.
                        callHelper.deleteNoMediaFile(activity);
                        ContactHelper.prefsEditor.putBoolean("hideCall", false).commit();
                    }
                    // Returning true lets the checkbox take the new value.
                    return true;
                }
            });

            // Restore defaults
            Preference resetDefaultsPreference = this.findPreference("resetDefaults");
            resetDefaultsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    try {
                                        // Yes writes a fixed default to each key, committing after
                                        // every write.
                                        ContactHelper.prefsEditor.putBoolean("recorderStatus", true).commit();
                                        ContactHelper.prefsEditor.putBoolean("soundFx", true).commit();
                                        ContactHelper.prefsEditor.putBoolean("notification", true).commit();
                                        ContactHelper.prefsEditor.putBoolean("notificationStatus", true).commit();
                                        ContactHelper.prefsEditor.putBoolean("lightStatus", true).commit();
                                        ContactHelper.prefsEditor.putBoolean("vibrateStatus", false).commit();
                                        ContactHelper.prefsEditor.putBoolean("showNewRecordingNotification", true).commit();
                                        ContactHelper.prefsEditor.putBoolean("showImageNotification", true).commit();

                                        ContactHelper.prefsEditor.putString("audioSource", "1").commit();
                                        ContactHelper.prefsEditor.putString("encodingStyle", "MP3").commit();
                                        ContactHelper.prefsEditor.putString("quality", "44100").commit();
                                        // The stored recording path is reset only when a non-empty
                                        // default path is known; otherwise the current one stays.
                                        if(ContactHelper.defaultRecordingPath != null && !ContactHelper.defaultRecordingPath.equalsIgnoreCase(""))
                                            ContactHelper.prefsEditor.putString("recordingPath", ContactHelper.defaultRecordingPath).commit();

                                        ContactHelper.prefsEditor.putBoolean("externalPlayer", true).commit();
                                        // "hideCall" is set to true only if the no-media file
                                        // could be created. On failure it keeps its old value, and
                                        // the reset continues without a message.
                                        try
                                        {
                                            callHelper.createNoMediaFile(activity);

                                            ContactHelper.prefsEditor.putBoolean("hideCall", true).commit();
                                        } catch (Exception ignore) {}

                                        ContactHelper.prefsEditor.putString("recordingMode", "2").commit();
                                        ContactHelper.prefsEditor.putBoolean("speakerONOrOFF", false).commit();
                                        ContactHelper.prefsEditor.putBoolean("increaseVolume", true).commit();
                                        ContactHelper.prefsEditor.putBoolean("playingVolume", true).commit();
                                        ContactHelper.prefsEditor.putBoolean("showPlayingVolumeUI", false).commit();
                                        ContactHelper.prefsEditor.putBoolean("exitPrompt", true).commit();

                                        Toast.makeText(activity, getString(R.string.success_restore_message), Toast.LENGTH_LONG).show();
                                        // The activity finishes and restarts with its own Intent,
                                        // so the fragment is rebuilt and shows the new values.
                                        Intent intent = activity.getIntent();
                                        activity.finish();
                                        startActivity(intent);
                                    } catch (Exception ignored) { }

                                    break;

                                // No closes the dialog without changing anything.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;

                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(activity, R.style.Theme_Dim));
                    builder.setTitle(getString(R.string.restore_defaults))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(getString(R.string.restore_message))
                            .setPositiveButton(getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getString(R.string.no), dialogClickListener).show();

                    return true;
                }
            });

            // The preference keyed "language" opens a feedback email through
            // ContactHelper.sendFeedbackEmail.
            Preference bugReport = this.findPreference("language");
            bugReport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ContactHelper.sendFeedbackEmail(activity);
                    return true;
                }
            });
        }
    }
}
