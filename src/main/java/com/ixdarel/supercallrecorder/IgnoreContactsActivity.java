/*
 * Shows the numbers the user chose not to record, sorted by name, each with a contact name and
 * avatar where a lookup finds one. loadContactsInBackground shows a progress dialog and runs
 * loadContacts on a worker thread. That method builds a new list from ContactHelper's ignore
 * numbers and installs a fresh adapter on the UI thread. Numbers are added through a single
 * contact picker or through AddContactsActivity, and a confirmed Clear All empties the store and
 * reloads. The activity registers with EventTracker in onCreate and unregisters in onDestroy.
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
import com.ixdarel.adapters.IgnoreContactsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

/**
 * This activity lists ignored numbers with contact names where found, and reloads when EventTracker
 * notifies the value 5.
 */
public class IgnoreContactsActivity extends android.support.v7.app.AppCompatActivity implements Observer {

	private ListView listView;
	/**
	 * adapter and contacts are replaced together on the UI thread after each load.
	 * onActivityResult appends to contacts directly.
	 */
	public IgnoreContactsAdapter adapter;
	public ArrayList<Contact> contacts;
	private ContactHelper helper;
	private android.support.v7.app.ActionBar actionBar;
	private RelativeLayout rootLayout;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure during setup is only printed, so the screen can open without a list or
		// without the observer registration.
		try {
			super.onCreate(savedInstanceState);
			overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			setContentView(R.layout.ignore_contacts);
			rootLayout = (RelativeLayout) findViewById(R.id.ignore_list_layout);
			actionBar = getSupportActionBar();
			helper = new ContactHelper(this);
			listView = (ListView) rootLayout.findViewById(R.id.listView);
			loadContactsInBackground();
			// Paired with deleteObserver in onDestroy. update() reaches this activity only through
			// this registration.
			EventTracker.getInstance().addObserver(this);
			loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();		
		switch (menuId) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}		

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		if (adView != null) {
			adView.resume();
		}
	}
	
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

	private void refresh() {
		ContactHelper.applyButtonActionBarTheme(this, actionBar, rootLayout);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadContactsInBackground() {
		// The progress dialog is closed by the UI runnable at the end of loadContacts, or by
		// hideProgress if loading throws.
		helper.showProgressDialog(this, getString(R.string.please_wait_text));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				try {
					loadContacts(IgnoreContactsActivity.this);
				} catch (Exception e) {
					hideProgress();
					AppLogger.log(e.getMessage());
				}
			}
		});
		t.start();
	}

	private void loadContacts(Context context) {
		// Each load fills its own list, which becomes contacts on the UI thread, so a reload that
		// runs beside the first load never shares a list with it.
		final ArrayList<Contact> contacts = new ArrayList<Contact>();
		// The old adapter is detached before the new list fills. A new adapter is attached once
		// loading ends.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (listView != null) {
					listView.setAdapter(null);
				}
			}
		});
		// Each ignored number is looked up in the contacts. A null Pair means no match, and both
		// name and avatar stay null.
		for (String phone : helper.getIgnoreNumbers()) {
			String contactName = null;
			String avatar = null;
			android.support.v4.util.Pair<String, String> contact = ContactHelper.getContactInfo(context, phone);
			if (contact != null) {
				contactName = contact.first;
				avatar = contact.second;
			}
			// Without a found name, the number itself becomes the name. The next test is then true
			// only when the number is null or empty; for example, "" yields Contact("", "",
			// avatar).
			if (contactName == null || contactName.length() <= 0) {
				contactName = phone;
			}
			if (contactName == null || contactName.equalsIgnoreCase("")) {
				contacts.add(new Contact(phone, "", avatar));
			} else {
				contacts.add(new Contact(contactName, phone, avatar));
			}
		}
		// Sorted by name with String.compareTo, which is case-sensitive. Uppercase sorts first, so
		// "B" comes before "a".
		Collections.sort(contacts, new Comparator<Contact>() {
			public int compare(Contact p1, Contact p2) {
				return p1.getName().compareTo(p2.getName());
			}
		});
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					IgnoreContactsActivity.this.contacts = contacts;
					adapter = new IgnoreContactsAdapter(IgnoreContactsActivity.this, contacts);
					listView.setAdapter(adapter);
					hideProgress();
				} catch (Exception ex) {
					hideProgress();
				}
			}
		});
	}
	
	/**
	 * Offers either a single-contact pick or the multi-select screen. The dialog is dismissed
	 * right after a choice.
	 */
	public void OnAddMoreContacts(View view) {
		final CharSequence[] items = { " " + getString(R.string.pick_single_contact_text) + " ",
				" " + getString(R.string.pick_multiple_contacts_text) + " " };
		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
		builder.setTitle(getString(R.string.add_contacts_selection_heading));
		// -1 leaves neither option checked when the dialog opens.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
					// 1342 is the request code that onActivityResult matches to handle the picked
					// contact.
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
		if (alert.getWindow() != null) {
			alert.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		}
		alert.show();
	}

	private void openAddContacts() {
		Intent intent = new Intent(this, AddContactsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1342) {
			try {
				// The last path segment of the returned URI is used as the phone row _ID in the
				// query below. A cancelled pick gives null data, which throws and is printed by
				// the catch.
				String id = data.getData().getLastPathSegment();
				String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
				String where = ContactsContract.CommonDataKinds.Phone._ID
						+ " = ?";
				Cursor cursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
						where, new String[] { String.valueOf(id) }, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						if (number == null) {
							continue;
						}
						String contactName = null;
						String avatar = null;
						android.support.v4.util.Pair<String, String> contact = ContactHelper.getContactInfo(this, number);
						if (contact != null) {
							contactName = contact.first;
							avatar = contact.second;
						}
						// Separators are stripped before storing; for example, "555-010 0100"
						// becomes "5550100100". The contact lookup above used the unstripped
						// number.
						String phone = PhoneNumberUtils.stripSeparators(number);
						helper.addIgnoreNumber(this, phone);
						// The row is appended to contacts without rebuilding the adapter. onResume
						// runs after this callback, and its refresh calls notifyDataSetChanged.
						if (contactName == null || contactName.equalsIgnoreCase("")) {
							contacts.add(new Contact(phone, "", avatar));
						} else {
							contacts.add(new Contact(contactName, phone, avatar));
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	public void OnRecordAllContacts(View v) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Only the positive button clears. The negative button, or dismissing the
					// dialog, does nothing.
					clearAllIgnored();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
		builder.setTitle(getString(R.string.ignore_context_dialog_text))
			.setMessage(getString(R.string.alert_text))
			.setIcon(android.R.drawable.ic_delete)
			.setPositiveButton(getString(R.string.clear_all),
		dialogClickListener)
			.setNegativeButton(getString(R.string.cancel), dialogClickListener);
		Dialog dialog = builder.create();
		if (dialog.getWindow() != null) {
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		}
		dialog.show();
	}

	private void clearAllIgnored() {
		helper.showProgressDialog(this, getString(R.string.please_wait_text));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				try {
					// The progress dialog is dismissed before the reload because
					// loadContactsInBackground shows its own.
					helper.clearIgnoreNumbers();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							helper.dismissProgressDialog();
							loadContactsInBackground();
						}
					});
				} catch (final Exception e) {
					// If clearing throws, the dialog is closed and the list is not reloaded.
					hideProgress();
					Log.i("SuperCallRecorder", getString(R.string.error_text) + e.getMessage());
				}
			}
		});
		t.start();
	}
	
	/**
	 * Posts the dismissal to the UI thread so that worker threads can call it.
	 */
	private void hideProgress() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				helper.dismissProgressDialog();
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
		window.setFormat(PixelFormat.RGBA_8888);
	}	

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Removing the observer means EventTracker no longer calls update() on this finished
		// activity.
		EventTracker.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// data is cast to Integer, and only 5 triggers a reload. That reload runs loadContacts on
		// the notifying thread, without a progress dialog.
		int value = (Integer) data;
		switch (value) {
		case 5:
			loadContacts(this);
			AppLogger.log("LOAD_RECORDINGS in " + IgnoreContactsActivity.class.getName());
			break;
		}
	}
}
