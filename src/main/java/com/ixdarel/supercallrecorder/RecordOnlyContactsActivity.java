/*
 * Shows the phone numbers chosen for record-only mode as a sorted contact list and lets the user
 * add or clear them. A worker thread reads the stored numbers from ContactHelper, looks up each
 * number's name and photo, and hands a finished list to the UI thread. That list becomes both
 * `contacts` and the adapter's data. Numbers can be added with the system phone picker (handled in
 * onActivityResult) or with AddContactsForRecordOnlyActivity. The activity also observes the
 * shared EventTracker, rebuilding the list on event 5 until onDestroy unregisters it.
 */
package com.ixdarel.supercallrecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixdarel.adapters.Contact;
import com.ixdarel.adapters.RemoveRecordOnlyContactsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

public class RecordOnlyContactsActivity extends AppCompatActivity implements Observer {

    private ListView listView;
    /**
     * Created only when a load finishes on the UI thread, so it stays null while the first load is
     * still running; each reload replaces it.
     */
    public RemoveRecordOnlyContactsAdapter contactAdapter;
    private ActionBar actionBar;
    private RelativeLayout listLayout;
    /**
     * Null until the first load finishes; onActivityResult appends picked numbers to it directly.
     */
    public ArrayList<Contact> contacts;
    private ContactHelper recordManager;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            setContentView(R.layout.record_only_contacts);
            listLayout = (RelativeLayout) findViewById(R.id.record_only_list_layout);
            actionBar = getSupportActionBar();
            recordManager = new ContactHelper(RecordOnlyContactsActivity.this);
            listView = (ListView) listLayout.findViewById(R.id.listView);
            // The list fills asynchronously; registration as an observer and the ad request both
            // happen before any contacts are shown.
            loadContactsInBackground();
            EventTracker.getInstance().addObserver(this);
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // respond to menu item selection
        switch (mi.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so no item falls through to the default handling.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is applied again on every resume, so a theme changed on another screen shows
        // here when the user comes back.
        applyTheme();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The ad view is made visible only from onAdLoaded, so a failed request leaves it at its
     * layout visibility.
     */
    private void loadAd() {
        try {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            };
            adView.setAdListener(adListener);
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyTheme() {
        ContactHelper.applyButtonActionBarTheme(this, actionBar, listLayout);
        if (contactAdapter != null) {
            // Rows are redrawn so they pick up the newly applied theme.
            contactAdapter.notifyDataSetChanged();
        }
    }

    private void loadContactsInBackground() {
        // The dialog is shown on the calling thread, which must be the UI thread; the worker
        // thread only dismisses it, through dismissProgress.
        recordManager.showProgressDialog(this, getString(R.string.please_wait_text));
        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
                try {
                    populateContacts(RecordOnlyContactsActivity.this);
                } catch (Exception e) {
                    dismissProgress();
                    // On failure the progress dialog is closed and the error is only logged,
                    // leaving whatever list was shown before.
                    Log.i("SuperCallRecorder", getString(R.string.error_text) + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Runs on whichever thread calls it (the loader thread or the thread that notifies the
     * observer) and does the contact lookups there, posting only view changes to the UI thread.
     */
    private void populateContacts(final Context context) {
        // Each load fills its own list, which becomes contacts on the UI thread, so a reload that
        // runs beside the first load never shares a list with it.
        final ArrayList<Contact> contacts = new ArrayList<Contact>();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
                if (listView != null) {
                    // The old adapter is detached while the new list is built, so the screen is
                    // empty until the second UI post attaches the new adapter.
                    listView.setAdapter(null);
                }
            }
        });
        for (String number : recordManager.getRecordNumbers()) {
            String name = null, photoUri = null;
            Pair<String, String> result = ContactHelper.getContactInfo(context, number);
            if (result != null) {
                name = result.first;
                photoUri = result.second;
            }
            // A number with no contact name shows the number as its name; for example, 12345
            // becomes Contact("12345", "12345", photoUri).
            if (name == null || name.length() <= 0) {
                name = number;
            }
            // After the fallback above, this branch is reached only when the number itself is
            // empty or null.
            if (name == null || name.equalsIgnoreCase("")) {
                contacts.add(new Contact(number, "", photoUri));
            } else {
                contacts.add(new Contact(name, number, photoUri));
            }
        }
        // sort by name asc
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact first, Contact second) {
                // String.compareTo compares character codes, so the order is case-sensitive: "Zoe"
                // sorts before "adam".
                return first.getName().compareTo(second.getName());
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    RecordOnlyContactsActivity.this.contacts = contacts;
                    contactAdapter = new RemoveRecordOnlyContactsAdapter(RecordOnlyContactsActivity.this, contacts);
                    listView.setAdapter(contactAdapter);
                    // The progress dialog is closed on both success and failure, so it never stays
                    // open after a load.
                    dismissProgress();
                } catch (Exception e) {
                    dismissProgress();
                }
            }
        });
    }

    public void OnAddMoreContacts(View view) {
        // The padding spaces only pad the text of each choice in the dialog.
        final CharSequence[] items = {" " + getString(R.string.pick_single_contact_text) + " ", " " + getString(R.string.pick_multiple_contacts_text) + " "};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
        builder.setTitle(getString(R.string.add_contacts_selection_heading));
        // A checked index of -1 preselects no item, so the first tap decides. Item 0 opens the
        // system phone picker with request code 1342, and item 1 opens
        // AddContactsForRecordOnlyActivity. The dialog closes after either choice.
        builder.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                // With the phone content type the picker returns a phone-data URI,
                                // whose last segment is a Phone._ID; onActivityResult relies on
                                // this.
                                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                startActivityForResult(intent, 1342);
                                break;
                            case 1:
                                openAddContacts();
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        if (alert.getWindow() != null)
            alert.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow; //style id
        alert.show();
    }

    private void openAddContacts() {
        Intent addContactsIntent = new Intent(this, AddContactsForRecordOnlyActivity.class);
        startActivity(addContactsIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A cancelled pick has no data, so it throws here and ends in
        // the catch, leaving the list unchanged.
        if (requestCode == 1342) {
            try {
                Cursor cursor = null;
                String id = data.getData().getLastPathSegment();
                cursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{id}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String phone = cursor.getString(0);
                        if (phone == null)
                            continue;
                        String name = null, photoUri = null;
                        // The lookup uses the number as the picker returned it, before its
                        // separators are stripped.
                        Pair<String, String> result = ContactHelper.getContactInfo(RecordOnlyContactsActivity.this, phone);
                        if (result != null) {
                            name = result.first;
                            photoUri = result.second;
                        }
                        // Separators are removed before storing, e.g. "(555) 123-4567" becomes
                        // "5551234567".
                        phone = PhoneNumberUtils.stripSeparators(phone);
                        recordManager.addRecordNumber(RecordOnlyContactsActivity.this, phone);
                        if (name == null || name.equalsIgnoreCase(""))
                            contacts.add(new Contact(phone, "", photoUri));
                        else
                            contacts.add(new Contact(name, phone, photoUri));
                    }
                    cursor.close();
                }
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void OnRecordAllContacts(View view) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only the positive button clears anything; the negative button just lets
                        // the dialog close.
                        clearAllContacts();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
        builder.setTitle(getString(R.string.record_contact_dialog_text)).setMessage(getString(R.string.alert_text)).setIcon(android.R.drawable.ic_delete)
                .setPositiveButton(getString(R.string.clear_all), dialogClickListener)
                .setNegativeButton(getString(R.string.cancel), dialogClickListener);
        AlertDialog alert = builder.create();
        if (alert.getWindow() != null)
            alert.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow; //style id
        alert.show();
    }

    private void clearAllContacts() {
        // do background work
        recordManager.showProgressDialog(RecordOnlyContactsActivity.this, getString(R.string.please_wait_text));
        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
                try {
                    recordManager.clearRecordNumbers();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This dialog is dismissed before loadContactsInBackground opens its
                            // own, and the reload then reads the now empty store.
                            recordManager.dismissProgressDialog();
                            loadContactsInBackground();
                        }
                    });
                } catch (Exception e) {
                    dismissProgress();
                    Log.i("SuperCallRecorder", getString(R.string.error_text) + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Posting the dismissal lets worker threads close the dialog, which must be touched on the UI
     * thread.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordManager.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA surface for the window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Without this the shared EventTracker would keep a reference to the finished activity and
        // keep calling update on it.
        EventTracker.getInstance().deleteObserver(this);  //important to delete observer
        super.onDestroy();
    }

    // Implemented method of Observer
    @Override
    public void update(Observable obj, Object arg) {
        // arg must be a non-null Integer; any other value throws from the cast or the unboxing.
        final int type = (Integer) arg;
        // 5 is the LOAD_RECORDINGS event
        if (type == 5) {
            // The rebuild runs on the notifying thread, and populateContacts posts its view
            // changes to the UI thread itself.
            populateContacts(this);
            AppLogger.log("LOAD_RECORDINGS in " + RecordOnlyContactsActivity.class.getName());
        }
    }

}
