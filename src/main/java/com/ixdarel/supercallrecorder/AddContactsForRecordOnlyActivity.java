/*
 * Shows the phone's contacts as a checkable list and saves the chosen numbers into the
 * "recordNumbers" JSON preference. onCreate wires the select-all box, then setupList shows a wait
 * dialog and loads contacts on a background thread. That thread queries the phone data rows, drops
 * duplicates, sorts by name, and hands the list to the adapter on the UI thread. Each Contact's
 * selected flag holds the selection state, and updateSelectionCount keeps the button label and the
 * select-all box in step with it. onAddContacts asks for confirmation and then saves on another
 * thread before closing.
 */
package com.ixdarel.supercallrecorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ixdarel.adapters.Contact;
import com.ixdarel.adapters.RecordOnlyContactsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class AddContactsForRecordOnlyActivity extends AppCompatActivity {
    /**
     * Replaced as a whole by loadContacts on the background thread and then shared with the
     * adapter. Each Contact's selected flag is the only record of what the user picked.
     */
    public ArrayList<Contact> contacts = new ArrayList<>();
    public RecordOnlyContactsAdapter adapter;

    /**
     * Set to true just before updateSelectionCount changes the select-all box, so the box's
     * listener skips its check-all or uncheck-all pass. The listener sets it back to false at the
     * end of each call.
     */
    private boolean ignoreCheckChange=false;

    private NativeExpressAdView adView = null;

    private TextView selectAllText;
    private CheckBox selectAllCheckBox;
    private RelativeLayout listLayout;
    private ListView listView;
    private Button addButton;

    /**
     * Shows and dismisses the wait dialog around both loading and saving.
     */
    private ContactHelper progress = null;

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            setContentView(R.layout.add_contacts);
            progress = new ContactHelper(this);
            actionBar = getSupportActionBar();
            listLayout = (RelativeLayout) findViewById(R.id.add_list_layout);
            selectAllText = (TextView)findViewById(R.id.textSelectAll);
            selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
            // When the user taps the box, every contact is set to its new state and the rows are
            // redrawn. A change made by updateSelectionCount under the ignore flag leaves the
            // selections alone.
            selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!ignoreCheckChange == true) {
                        if (buttonView.isChecked() == true) {
                            if (contacts != null) {
                                for (int i = 0; i < contacts.size(); i++) {
                                    Contact selected = contacts.get(i);
                                    selected.setSelected(true);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            for (int i = 0; i < contacts.size(); i++) {
                                Contact selected = contacts.get(i);
                                selected.setSelected(false);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Runs even for a suppressed change. Example: with all 3 contacts selected,
                    // unchecking one row makes updateSelectionCount set the flag and uncheck this
                    // box. The listener then skips the bulk pass, calls back here, finds the box
                    // already unchecked and changes nothing, and the flag is cleared.
                    updateSelectionCount();
                    ignoreCheckChange = false;
                }
            });
            setupList();
            loadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the home button does anything here, and it closes the screen. Any other item is
        // reported as handled without any action.
        if (itemId != android.R.id.home) {
            return true;
        }
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is applied again on each resume.
        applyTheme();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The ad view is made visible only after an ad loads. Any failure is caught and printed, and
     * the screen carries on without an ad.
     */
    private void loadAds() {
        try {
            adView = (NativeExpressAdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B5B7BB0428E97EAF8010AD783C7F11B4")
                .build();
            AdListener listener = new AdListener() {
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            };
            adView.setAdListener(listener);
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyTheme() {
        ContactHelper.applyButtonActionBarTheme(this, actionBar, listLayout);

        // The theme is stored as a string with a default of "5". A value that is not a number
        // makes parseInt throw. Theme 7 gets black select-all text, and every other theme gets
        // white.
        int theme = Integer.parseInt(ContactHelper.prefs.getString("savedTheme", "5"));

        if (theme == 7) {
            selectAllText.setTextColor(Color.BLACK);
        } else {
            selectAllText.setTextColor(Color.WHITE);
        }

        // Redraws the rows in the new theme once the list has loaded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupList() {
        // The list view is looked up inside add_list_layout.
        listView = (ListView) findViewById(R.id.add_list_layout).findViewById(R.id.list_view);
        addButton = (Button) findViewById(R.id.btn_add);

        // The dialog opens before the thread starts. It is closed by loadContacts' UI-thread step,
        // or by the catch below if loading throws.
        progress.showProgressDialog(AddContactsForRecordOnlyActivity.this, getString(R.string.please_wait_text));

        Thread loadThread = new Thread(new Runnable() {
            public void run() {
                try {
                    loadContacts();
                } catch (Exception e) {
                    progress.dismissProgressDialog();
                    Log.i("SuperCallRecorder", getString(R.string.error_text) + e.getMessage());
                }
            }
        });
        loadThread.start();
    }

    private void loadContacts() {
        contacts = new ArrayList<Contact>();

        String contactName = "";
        String contactNumber = "";

        Contact contact = null;

        Uri contactUri = Phone.CONTENT_URI;
        String[] projection = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};

        // Each phone data row gives one name and number pair. A contact with several numbers
        // therefore yields several rows.
        Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
        if (cursor != null) {
            // The cursor is closed however the loop ends.
            try {
                int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(Phone.NUMBER);

                if (cursor.moveToFirst()) {
                    do  {
                        contactName = cursor.getString(nameIndex);
                        contactNumber = cursor.getString(numberIndex);
                        // A row without a number has nothing to record and is skipped.
                        if (contactNumber == null) {
                            continue;
                        }
                        // Strips all whitespace, so "+1 555 123" becomes "+1555123" before the
                        // duplicate checks.
                        contactNumber = contactNumber.replaceAll("\\s+", "");

                        contact = new Contact(contactName, contactNumber);

                        // Duplicate checks rely on Contact's equality. A row is skipped if the
                        // list already holds either (name, number) or (number, number). Otherwise
                        // it is added with its name, or with the number as its name when the name
                        // is null or empty.
                        if (!contacts.contains(contact)) {
                            contact = new Contact(contactNumber, contactNumber);
                            if (!contacts.contains(contact)) {
                                if (contactName != null && !contactName.equalsIgnoreCase("")) {
                                    contact = new Contact(contactName, contactNumber);
                                    contacts.add(contact);
                                } else {
                                    contact = new Contact(contactNumber, contactNumber);
                                    contacts.add(contact);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        // Sorts with String.compareTo, which is case-sensitive. For example, "Zed" sorts before
        // "bob" because upper-case letters have lower code points.
        Collections.sort(contacts, new Comparator() {
            public int compare(Object first, Object second) {
                return compareContacts((Contact) first, (Contact) second);
            }

            public int compareContacts(Contact first, Contact second) {
                return first.getName().compareTo(second.getName());
            }
        });

        // The adapter and the click handling are set up on the UI thread, because the list was
        // built off it.
        runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            public void run() {
                try {
                    adapter = new RecordOnlyContactsAdapter(AddContactsForRecordOnlyActivity.this, contacts);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping anywhere on a row toggles its check box and copies the new
                            // state into the matching contact.
                            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
                            if (checkBox != null) {
                                checkBox.toggle();
                                Contact selected = (Contact) adapter.getItem(position);
                                if (selected != null) {
                                    selected.setSelected(checkBox.isChecked());
                                }
                                updateSelectionCount();
                            }
                        }
                    });
                    // The label starts at a count of zero. updateSelectionCount rewrites it after
                    // each change.
                    addButton.setText(getString(R.string.add_selected_contacts_text) + ": 0");
                    // With nothing to show, a toast is posted, the wait dialog is closed, and the
                    // screen finishes.
                    if (listView.getCount() <= 0) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(AddContactsForRecordOnlyActivity.this, getString(R.string.nothing_to_add_text), Toast.LENGTH_LONG).show();
                            }
                        });
                        progress.dismissProgressDialog();
                        finish();
                    } else {
                        progress.dismissProgressDialog();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void updateSelectionCount() {
        // Returns early when addButton is not yet assigned, before setupList has run.
        if (addButton == null) return;

        int count = contacts.size();
        int selected = 0;

        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            if (contact.isSelected()) {
                selected = selected + 1;
            }
        }

        // Keeps the select-all box in step with the count. The box is checked only when every
        // contact is selected, and it is unchecked under the ignore flag so that the listener does
        // not deselect everyone.
        if (count > 0) {
            if (selectAllCheckBox.isChecked() == true) {
                if (selected == 0) {
                    ignoreCheckChange = true;
                    selectAllCheckBox.setChecked(false);
                } else if (selected != count) {
                    if (ignoreCheckChange == false) {
                        ignoreCheckChange = true;
                        selectAllCheckBox.setChecked(false);
                    }
                } else if (selected == count) {
                    // The box is already checked here. setChecked(true) does not change the state
                    // and so fires no listener, and this step only clears the flag.
                    ignoreCheckChange = false;
                    selectAllCheckBox.setChecked(true);
                }
            } else {
                if (selected == count) {
                    ignoreCheckChange = true;
                    selectAllCheckBox.setChecked(true);
                }
            }
        }

        // For example, 2 of 5 selected gives the label text followed by " : 2".
        addButton.setText(getString(R.string.add_selected_contacts_text) + " : " + selected);
    }

    public void onAddContacts(View view) {
        // An empty list and a list with nothing selected each show a toast instead of the dialog.
        if (contacts.size() > 0) {
            if (!hasSelection()) {
                Toast.makeText(AddContactsForRecordOnlyActivity.this, getString(R.string.select_contact_to_add_text), Toast.LENGTH_LONG).show();
            } else {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonId) {
                        // Only the positive button acts. Cancel falls through the switch, and the
                        // dialog simply closes.
                        switch (buttonId) {
                            case DialogInterface.BUTTON_POSITIVE:
                                try {
                                    progress.showProgressDialog(AddContactsForRecordOnlyActivity.this, getString(R.string.please_wait_text));

                                    // Saving runs off the UI thread. The dialog is then closed and
                                    // the screen finished, whether the save succeeds or throws.
                                    Thread saveThread = new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                saveSelectedContacts();

                                                runOnUiThread(new Runnable() { //run on ui thread
                                                    public void run() {
                                                        try {
                                                            progress.dismissProgressDialog();
                                                            finish();
                                                        } catch (Exception e) {
                                                            progress.dismissProgressDialog();
                                                            finish();
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                progress.dismissProgressDialog();
                                                finish();
                                            }
                                        }
                                    });
                                    saveThread.start();
                                } catch (Exception e) {
                                    progress.dismissProgressDialog();
                                    finish();
                                }
                                break;
                        }
                    }
                };
                // The dialog uses the Theme_Dim style and its window gets the
                // Animations_SmileWindow animation, when it has a window.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AddContactsForRecordOnlyActivity.this, R.style.Theme_Dim));
                builder.setTitle(getString(R.string.record_contact_dialog_text)).setMessage(getString(R.string.alert_text))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getString(R.string.record_selected), dialogClickListener)
                        .setNegativeButton(getString(R.string.cancel), dialogClickListener);

                Dialog dialog = builder.create();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                }
                dialog.show();
            }
        } else {
            Toast.makeText(AddContactsForRecordOnlyActivity.this, getString(R.string.nothing_to_delete_text), Toast.LENGTH_LONG).show();
        }
    }

    private void saveSelectedContacts() {
        try {
            // Merges into the stored object. Both the key and the value are the normalized number,
            // so adding a number that is already there overwrites the same key. Example:
            // {"111":"111"} with "222" selected becomes {"111":"111","222":"222"}.
            String jsonNumbers = ContactHelper.prefs.getString("recordNumbers", "{}");
            JSONObject jObject = new JSONObject(jsonNumbers);
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                if (contact.isSelected()) {
                    String phoneNumber = contact.getNumber();
                    if (phoneNumber != null) {
                        // Null or empty numbers are skipped.
                        if (phoneNumber.length() > 0) {
                            phoneNumber = ContactHelper.normalizePhoneNumber(phoneNumber);

                            jObject.put(phoneNumber, phoneNumber);
                            AppLogger.log("Added contact # " + phoneNumber);
                        }
                    }
                }
            }
            jsonNumbers = jObject.toString();

            // commit writes synchronously on this background thread. The event is sent only after
            // the write.
            ContactHelper.prefsEditor.putString("recordNumbers", jsonNumbers).commit();
            EventTracker.getInstance().send(5);
        } catch (Exception e) {
            // A JSON or save error is shown in an error dialog, and nothing is written.
            ContactHelper.showErrorDialog(this, getString(R.string.error), e.getMessage());
        }
    }

    private boolean hasSelection() {
        // Stops at the first selected contact it finds, scanning from the end.
        for (int i = contacts.size() - 1; i >= 0; i--) {
            Contact contact = contacts.get(i);
            if (contact.isSelected()) {
                return true;
            }
        }

        return false;
    }

    public void onPause() {
        // Forwards the pause and destroy lifecycle events to the ad view, if one was found.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Gives the window a 32-bit RGBA pixel format.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
