/*
 * Lists the call recordings for one phone number, newest first, and lets the user save a copy of
 * one into another folder. onCreate takes phoneNumber from the intent and sets the action bar
 * title and icon from a contact lookup. It then starts a background thread that scans
 * ContactHelper.recordingPath, keeps the files whose parsed number matches, orders them by parsed
 * date and hands CallRecord rows to a HistoryAdapter on the UI thread. Tapping a row opens
 * ContactHelper's recording options. chooseFolder stores the source path and file name and starts
 * FolderChooser, and onActivityResult copies the file into the returned folder.
 */
package com.ixdarel.supercallrecorder;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixdarel.adapters.CallRecord;
import com.ixdarel.adapters.HistoryAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class HistoryContactActivity extends android.support.v7.app.AppCompatActivity {

	public ListView listView;
	private ContactHelper helper;
	public ArrayList<CallRecord> records;
	public HistoryAdapter adapter;
	private android.support.v7.app.ActionBar actionBar;
	private RelativeLayout rootLayout;
	public String contactName;
	private String phoneNumber;
	private AdView adView;
	/**
	 * Points at this instance. onActivityResult passes it to the dialog helpers, and chooseFolder
	 * writes the pending save fields through it.
	 */
	private HistoryContactActivity activity;
	/**
	 * Set by chooseFolder and read by onActivityResult, so they must hold the pending recording's
	 * path and target file name before FolderChooser returns.
	 */
	private String sourcePath, fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		try {
			setContentView(R.layout.history_contact);
			rootLayout = (RelativeLayout) findViewById(R.id.historyLayout);
			helper = new ContactHelper(this);
			activity = this;
			actionBar = getSupportActionBar();
			phoneNumber = getIntent().getStringExtra("phoneNumber");
			String nameOrNumber = phoneNumber;
			String lookedUpName = ContactHelper.getContactName(this, phoneNumber);
			// A blank or missing contact name makes the title fall back to the raw number.
			if (lookedUpName != null && !lookedUpName.equalsIgnoreCase("")) {
				nameOrNumber = lookedUpName;
				actionBar.setTitle(nameOrNumber);
			} else {
				actionBar.setTitle(phoneNumber);
			}
			Drawable avatar = ContactHelper.loadContactAvatar(this, nameOrNumber, phoneNumber);
			actionBar.setIcon(avatar);
			try {
				// contactName keeps the title text chosen above. After loading it becomes the
				// prefix of the count shown in the title.
				contactName = (String) actionBar.getTitle();
			} catch (Exception ex) {
				contactName = "";
			}
			// Records load off the UI thread behind a progress dialog, and the ad request starts
			// at once without waiting for them.
			loadRecordsInBackground();
			loadAd();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.error) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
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
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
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

	private void loadRecordsInBackground() {
		listView = (ListView) findViewById(R.id.listView);
		// The dialog is dismissed on the UI thread, either by loadRecords' final runnable or by
		// the catch block below when loading throws.
		helper.showProgressDialog(this, getString(R.string.please_wait_text));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				try {
					loadRecords();
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							helper.dismissProgressDialog();
						}
					});
					// On failure only the dialog is removed and a log line written. The list gets
					// no adapter, so it shows nothing.
					Log.i("SuperCallRecorder", getString(R.string.error_text) + e.getMessage());
				}
			}
		});
		t.start();
	}

	private void loadRecords() {
		// A fresh list for each load. The adapter built at the end receives this same list, and
		// row taps index into it.
		records = new ArrayList<CallRecord>();
		File recordingFolder = new File(ContactHelper.recordingPath);
		if (!recordingFolder.exists()) {
			recordingFolder.mkdir();
		}
		// newest recordings first; equal dates never make one key, so each recording is kept
		Map<Date, File> map = new TreeMap<Date, File>(new Comparator<Date>() {
			public int compare(Date o1, Date o2) {
				return compareDates(o1, o2);
			}

			public int compareDates(Date d1, Date d2) {
				// Returns -1 when d1 is later, so later dates sort first. For example, 10:05
				// against 09:00 gives -1, and 10:05 comes first.
				return d2.compareTo(d1) < 0 ? -1 : 1;
			}
		});
		File filesInDirectory[] = recordingFolder.listFiles();
		for (File fileEntry : filesInDirectory) {
			if (fileEntry.isFile() && ContactHelper.isCallRecordingFile(fileEntry)) {
				// Both the number as passed and the number with all whitespace removed are
				// accepted, compared ignoring case. For example, "555 0100" also matches a file
				// whose name parses to "5550100".
				String numberWithoutSpaces = this.phoneNumber.replaceAll("\\s+", "");
				String number = helper.parseNumberFromFileName(fileEntry.getName());
				if (number.equalsIgnoreCase(this.phoneNumber) || number.equalsIgnoreCase(numberWithoutSpaces)) {
					map.put(ContactHelper.parseDateFromFileName(fileEntry.toString()), fileEntry);
				}
			}
		}
		if (map.size() > 0) {
			for (Map.Entry<Date, File> entry : map.entrySet()) {
				String filePath = entry.getValue().toString();
				try {
					Date recordingDate = null;
					File recordingFile = null;
					Drawable callTypeIcon = null;
					String fileName = new File(filePath).getName();
					// The icon follows the file name: incoming, outgoing, or null when neither
					// test matches.
					if (ContactHelper.isIncomingFileName(fileName)) {
						callTypeIcon = android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_call_incoming_holo_dark);
					} else if (ContactHelper.isOutgoingFileName(fileName)) {
						callTypeIcon = android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_call_outgoing_holo_dark);
					}
					// The file is checked again before its row is built, so a file that vanished
					// in between is skipped. Any exception for one file drops only that row.
					recordingFile = new File(filePath);
					if (recordingFile.exists()) {
						recordingDate = ContactHelper.parseDateFromFileName(recordingFile.toString());
						String dateText = ContactHelper.formatDateTime(recordingDate);
						records.add(new CallRecord(callTypeIcon, filePath, dateText));
					}
				} catch (Exception e1) {
				}
			}
		} else {
			// With no matching files the toast is posted to the main thread and the activity
			// finishes. The adapter runnable below still runs, with the empty list.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HistoryContactActivity.this, getString(R.string.nothing_to_display_text), Toast.LENGTH_LONG).show();
				}
			});
			this.finish();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					adapter = new HistoryAdapter(HistoryContactActivity.this, records);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
							// The path is read from records at the tapped position, which lines up
							// because the adapter was built from the same list.
							final String path = records.get(pos).getPath();
							helper.showRecordingOptions(HistoryContactActivity.this, actionBar, path, pos);

						}
					});
					helper.dismissProgressDialog();
					// The title becomes the contact name plus the row count. For example, three
					// recordings give "Name (3)".
					actionBar.setTitle(contactName + " (" + listView.getCount() + ")");
				} catch (Exception ex) {
					helper.dismissProgressDialog();
				}
			}
		});
	}

	/**
	 * Stores what to save, then opens FolderChooser at the recording folder. Its result comes back
	 * to onActivityResult with request code 0.
	 */
	public void chooseFolder(String path, String saveFileName) {
		activity.fileName = saveFileName;
		activity.sourcePath = path;
		Intent newActivity = new Intent(this, FolderChooser.class);
		newActivity.putExtra("result_class_name", HistoryContactActivity.class.getName());
		newActivity.putExtra("default_folder", ContactHelper.recordingPath);
		startActivityForResult(newActivity, 0);
	}

	/**
	 * The recording to save outlives a restart of this screen while FolderChooser is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
		outState.putString("sourcePath", sourcePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fileName = savedInstanceState.getString("fileName");
		sourcePath = savedInstanceState.getString("sourcePath");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 with data is handled. The result code is not read, so any result intent
		// carrying selected_folder triggers the save.
		if (requestCode == 0 && data != null) {
			String folderSelected = data.getStringExtra("selected_folder");
			if (folderSelected != null && folderSelected.length() > 0) {
				// The destination is the chosen folder plus the stored file name. For example,
				// "/sdcard/Calls" and "rec.amr" give "/sdcard/Calls/rec.amr".
				String destinationPath = folderSelected + "/" + this.fileName;
				File sourceFile = new File(sourcePath);
				File destinationFile = new File(destinationPath);
				try {
					// When the destination equals the source, ignoring case, no copy is made, but
					// the saved dialog is still shown.
					if (!sourcePath.equalsIgnoreCase(destinationPath)) {
						ContactHelper.copyFile(sourceFile, destinationFile);
					}
					ContactHelper.showInfoDialog(this.activity, getString(R.string.file_save_heading_dialog),
						getString(R.string.file_save_heading_dialog_message) + " " + destinationPath);
				} catch (IOException e) {
					e.printStackTrace();
					ContactHelper.showErrorDialog(this.activity, getString(R.string.file_not_save_error_occurred_heading),
						getString(R.string.file_not_save_error_occurred_message) + ": " + e.getMessage());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
		super.onDestroy();
	}	
}
