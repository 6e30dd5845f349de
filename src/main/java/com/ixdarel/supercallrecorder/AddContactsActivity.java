/*
 * Reads every phone number from the contacts provider on a worker thread, then shows them in a
 * ContactsAdapter whose rows the user ticks. Each tick lives in the Contact's selected flag; row
 * taps, the select-all box and updateSelectionCount keep the box and the count on the button in
 * step with those flags. The add button asks for confirmation, then a second worker thread writes
 * each ticked number, normalised, to the ignore list before the screen closes.
 */
package com.ixdarel.supercallrecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.adapters.Contact;
import com.ixdarel.adapters.ContactsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adds several phone contacts to the ignore list at once: the ignore-list twin of
 * AddContactsForRecordOnlyActivity, on the same layout.
 */
public class AddContactsActivity extends AppCompatActivity {
    /**
     * Starts empty, so a tap on select-all before loading finishes changes nothing; the UI thread
     * replaces it wholesale once loading ends.
     */
    public ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Null until loading finishes, which is why every use outside the load callback checks it
     * first.
     */
    public ContactsAdapter adapter;

    private TextView selectAllText;
    private CheckBox selectAllCheckBox;
    private RelativeLayout listLayout;
    private ListView listView;
    private Button addButton;
    private ContactHelper helper;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        setContentView(R.layout.add_contacts);
        helper = new ContactHelper(this);
        actionBar = getSupportActionBar();
        listLayout = (RelativeLayout) findViewById(R.id.add_list_layout);
        listView = (ListView) listLayout.findViewById(R.id.list_view);
        addButton = (Button) findViewById(R.id.btn_add);
        selectAllText = (TextView) findViewById(R.id.textSelectAll);
        selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
        // Only a tap on the box selects or clears every contact; when updateSelectionCount ticks
        // or unticks it in code, the picks stay as they are.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (Contact contact : contacts) {
                    contact.setSelected(selectAllCheckBox.isChecked());
                }
                // The box can be tapped before loading has finished, when no adapter exists yet.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateSelectionCount();
            }
        });

        // The progress dialog is dismissed either in the UI-thread post at the end of loadContacts
        // or in the catch below, so it never stays up after a failure.
        helper.showProgressDialog(this, getString(R.string.please_wait_text));
        new Thread(new Runnable() {
            public void run() {
                try {
                    loadContacts();
                } catch (Exception e) {
                    // After a failure the list stays empty and no adapter is set, so the screen
                    // shows no rows.
                    helper.dismissProgressDialog();
                    AppLogger.log(getString(R.string.error_text) + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu item is passed on to other handlers.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ContactHelper.applyButtonActionBarTheme(this, actionBar, listLayout);
        // Only theme 7 has a light background, so it gets black text.
        int theme = Integer.parseInt(ContactHelper.prefs.getString("savedTheme", "5"));
        selectAllText.setTextColor(theme == 7 ? Color.BLACK : Color.WHITE);
        if (adapter != null) {
            // Existing rows are drawn again so they take on the theme just applied.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on a worker thread; the adapter is bound on the UI thread. Every phone number is listed
     * once, under its contact name or, without one, under the number itself.
     */
    private void loadContacts() {
        final ArrayList<Contact> phoneContacts = new ArrayList<>();
        // The projection fixes the column order: index 0 is the display name and index 1 is the
        // number.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String contactName = cursor.getString(0);
                    String contactNumber = cursor.getString(1);
                    // A row without a number has nothing to record and is skipped.
                    if (contactNumber == null) {
                        continue;
                    }
                    // All whitespace is removed, so "555 123 4567" becomes "5551234567" and
                    // differently spaced copies of a number give the same string.
                    contactNumber = contactNumber.replaceAll("\\s+", "");
                    if (contactName == null || contactName.equalsIgnoreCase("")) {
                        contactName = contactNumber;
                    }
                    Contact contact = new Contact(contactName, contactNumber);
                    // A contact is skipped when the list already holds a Contact equal to it, or
                    // one equal to a Contact named by this same number.
                    if (!phoneContacts.contains(contact)
                            && !phoneContacts.contains(new Contact(contactNumber, contactNumber))) {
                        phoneContacts.add(contact);
                    }
                }
            } finally {
                // The cursor is closed even when reading a row throws.
                cursor.close();
            }
        }
        Collections.sort(phoneContacts, new Comparator<Contact>() {
            public int compare(Contact first, Contact second) {
                // Names are never null here, since an empty name was replaced by the number.
                // String.compareTo is case-sensitive, so "Zoe" sorts before "adam", and
                // number-named entries starting with "+" or a digit come before letters.
                return first.getName().compareTo(second.getName());
            }
        });

        runOnUiThread(new Runnable() {
            public void run() {
                // The list is swapped on the UI thread, before the adapter is built over it, so
                // the adapter and the click handler share one list.
                contacts = phoneContacts;
                adapter = new ContactsAdapter(AddContactsActivity.this, contacts);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the list directly, which holds because the ListView
                        // has no header rows.
                        Contact selected = contacts.get(position);
                        selected.setSelected(!selected.isSelected());
                        adapter.notifyDataSetChanged();
                        updateSelectionCount();
                    }
                });
                updateSelectionCount();
                helper.dismissProgressDialog();
                // With no phone numbers at all the user is told so and the screen closes instead
                // of showing an empty list.
                if (contacts.isEmpty()) {
                    Toast.makeText(AddContactsActivity.this, getString(R.string.nothing_to_add_text), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * Shows the number of picked contacts on the add button and ticks the select-all box exactly
     * when every contact is picked.
     */
    public void updateSelectionCount() {
        int selected = countSelected();
        // The selected > 0 check keeps the box unticked on an empty list, where 0 == 0 would tick
        // it; with 3 of 3 picked it is ticked, and with 2 of 3 it is not.
        selectAllCheckBox.setChecked(selected > 0 && selected == contacts.size());
        // The button shows its label followed by " : " and the count, so three picks show the
        // label then " : 3".
        addButton.setText(getString(R.string.add_selected_contacts_text) + " : " + selected);
    }

    private int countSelected() {
        int selected = 0;
        for (Contact contact : contacts) {
            if (contact.isSelected()) {
                selected++;
            }
        }
        return selected;
    }

    /**
     * Asks for confirmation when something is picked; yes saves on a worker thread and closes the
     * screen.
     */
    public void onAddContacts(View view) {
        // An empty list and a list with nothing ticked get different messages; the dialog opens
        // only when at least one contact is ticked.
        if (contacts.isEmpty()) {
            Toast.makeText(this, getString(R.string.nothing_to_add_text), Toast.LENGTH_LONG).show();
        } else if (countSelected() == 0) {
            Toast.makeText(this, getString(R.string.select_contact_to_add_text), Toast.LENGTH_LONG).show();
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                        helper.showProgressDialog(AddContactsActivity.this, getString(R.string.please_wait_text));
                        // Saving runs off the UI thread; finish happens in a UI-thread post only
                        // after every number has been written.
                        new Thread(new Runnable() {
                            public void run() {
                                saveSelectedContacts();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        helper.dismissProgressDialog();
                                        finish();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
            builder.setTitle(getString(R.string.ignore_contacts_lable)).setMessage(getString(R.string.alert_text))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(R.string.ignore_selected), dialogClickListener)
                    .setNegativeButton(getString(R.string.cancel), dialogClickListener);

            Dialog dialog = builder.create();
            // getWindow can be null, so the animation is set only when a window exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
            }
            dialog.show();
        }
    }

    /**
     * Adds the picked numbers to the ignore list, then tells the ignore list screen to reload
     * (event 5).
     */
    private void saveSelectedContacts() {
        for (Contact contact : contacts) {
            String phoneNumber = contact.getNumber();
            // Numbers that are null or empty are skipped even when their contact is ticked.
            if (contact.isSelected() && phoneNumber != null && phoneNumber.length() > 0) {
                // The stored form is the normalised number, which may differ from the text shown
                // in the row.
                phoneNumber = ContactHelper.normalizePhoneNumber(phoneNumber);
                helper.addIgnoreNumber(this, phoneNumber);
                AppLogger.log("Added contact # " + phoneNumber);
            }
        }
        EventTracker.getInstance().send(5);
    }
}
