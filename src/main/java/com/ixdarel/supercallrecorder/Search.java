/*
 * Lists every call recording in ContactHelper.recordingPath, newest first, in a list that the text
 * in a search view can filter. A worker thread started from onCreate builds one CallRecord per
 * recording file. It takes the number from the file name, finds the contact name and photo, and
 * takes the date text from the date parsed from the file name. It then creates the SearchAdapter
 * on the UI thread. Tapping a row hands the recording to ContactHelper's options menu. Copying
 * goes through chooseSaveFolder, FolderChooser and onActivityResult, which share the fileName and
 * filePath fields.
 */
package com.ixdarel.supercallrecorder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixdarel.adapters.CallRecord;
import com.ixdarel.adapters.SearchAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class Search extends AppCompatActivity {

    public SearchAdapter searchAdapter;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView noDataView;
    private ActionBar actionBar;
    private ViewGroup actionBarView;
    private RelativeLayout layout;
    public SearchView searchView;
    private ContactHelper recordManager;
    private AdView adView;
    /**
     * Cleared and filled on the loader thread, then passed to the adapter on the UI thread; the
     * adapter filters over this list.
     */
    public ArrayList<CallRecord> recordings = new ArrayList<CallRecord>();
    /**
     * fileName and filePath remember which recording to copy while FolderChooser is open, kept
     * across a restart in the saved state, and are read back in onActivityResult.
     */
    private String fileName;
    private String filePath;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        try {
            setContentView(R.layout.search);
            // The helper gets the application context, while dialogs it shows are given this
            // activity explicitly.
            recordManager = new ContactHelper(getApplicationContext());
            layout = (RelativeLayout) findViewById(R.id.searchLayout);
            actionBar = getSupportActionBar();
            listView = (ListView) findViewById(R.id.listView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            noDataView = (TextView) findViewById(R.id.noData);
            // Inflated with no parent, which is why InflateParams is suppressed; the view is
            // passed to applyFullActionBarTheme on every resume.
            actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.search_action_bar, null);
            searchView = (SearchView) actionBarView.findViewById(R.id.search_view);
            setupSearchView();
            // do background
            new Thread(new Runnable() {
                public void run() {
                    try {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
                        loadRecordings();
                    } catch (Exception e) {
                    }
                }
            }).start();
            loadAd();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void setupSearchView() {
        try {
            // Expands the search view at once, so the text field is open without a tap.
            searchView.onActionViewExpanded();
            searchView.setQueryHint(getResources().getString(R.string.search));
            if (searchView == null)
                return;
            // Submit and every text change both filter, so the list narrows as the user types.
            // Until the loader has created the adapter, queries are ignored and only the next
            // change applies.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (searchAdapter != null) {
                        if (query != null) {
                            searchAdapter.getFilter().filter(query);
                        }
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (searchAdapter != null) {
                        if (query != null) {
                            searchAdapter.getFilter().filter(query);
                        }
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // The second block walks SearchView's internal child views by index (0, then 2, then
            // 1, then 0) to reach the edit text. If the layout differs, the cast or lookup throws
            // and the catch keeps the default colours.
            searchView.setSubmitButtonEnabled(true);
            LinearLayout searchBar = (LinearLayout) searchView.getChildAt(0);
            LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
            LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
            SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchPlate.getChildAt(0);
            // The saved theme is stored as a string and defaults to "5"; a value that is not a
            // number throws here and is swallowed. Theme 7 gets black text and every other theme
            // white.
            int theme = Integer.parseInt(ContactHelper.prefs.getString("savedTheme", "5"));
            if (theme == 7) {
                searchEditText.setHintTextColor(Color.BLACK);
                searchEditText.setTextColor(Color.BLACK);
            } else {
                searchEditText.setHintTextColor(Color.WHITE);
                searchEditText.setTextColor(Color.WHITE);
            }
        } catch (Exception ex) { }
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
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyTheme();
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

    @SuppressLint("InflateParams")
    private void applyTheme() {
        ContactHelper.applyFullActionBarTheme(this, actionBar, layout, actionBarView);
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the worker thread; every view change is posted with runOnUiThread.
     */
    private void loadRecordings() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noDataView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            recordings.clear();
            File recordedFilesDirectory = new File(ContactHelper.recordingPath);
            // mkdir creates only the last directory of the path, and its result is ignored; the
            // empty case below then handles a directory that is still missing.
            if (!recordedFilesDirectory.exists())
                recordedFilesDirectory.mkdir();
            // The reversed comparator makes iteration run newest first. Equal dates never make one
            // key, so two files that parse to the same date are both kept.
            TreeMap<Date, File> dateSortedCalls = new TreeMap<Date, File>(new Comparator<Date>() {
                public int compare(Date date1, Date date2) {
                    // compare never returns 0, and it returns -1 when date1 is later, so later
                    // dates come first. For example, with date1 a day after date2,
                    // date2.compareTo(date1) is negative and the result is -1.
                    return date2.compareTo(date1) < 0 ? -1 : 1;
                }
            });
            // If listFiles returns null (the path is not a directory, or an I/O error occurs),
            // this throws and the catch shows the error text.
            for (File file : recordedFilesDirectory.listFiles()) {
                if (file.isFile() && ContactHelper.isCallRecordingFile(file)) {
                    dateSortedCalls.put(ContactHelper.parseDateFromFileName(file.toString()), file);
                }
            }
            // With no recordings no adapter is created, so the search field has nothing to filter.
            if (dateSortedCalls.size() < 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noDataView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
                return;
            }
            for (Map.Entry<Date, File> entry : dateSortedCalls.entrySet()) {
                File file = entry.getValue();
                String fullPath = file.toString();
                CallRecord record = new CallRecord(fullPath);
                String fileName = file.getName();
                record.setDisplayName(fileName);
                // The contact name falls back to the number parsed from the file name when no
                // contact matches or the name is empty.
                String phoneNumber = recordManager.parseNumberFromFileName(fileName);
                record.setContactNumber(phoneNumber);
                String name = null, photoUri = null;
                String displayName = phoneNumber;
                Pair<String, String> result = ContactHelper.getContactInfo(this, phoneNumber);
                if (result != null) {
                    name = result.first;
                    photoUri = result.second;
                }
                if (name != null && name.length() > 0) {
                    displayName = name;
                }
                record.setContactName(displayName);
                // The contact's photo URI, which may be null, is stored through setContactLabel.
                record.setContactLabel(photoUri);
                // The date text comes from the same parsed date that set the sort order.
                record.setDateText(ContactHelper.formatDateTime(entry.getKey()));
                recordings.add(record);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each load replaces the adapter, and the click listener reads the adapter
                    // that is current when a row is tapped.
                    searchAdapter = new SearchAdapter(Search.this, recordings);
                    listView.setAdapter(searchAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // A tapped row is identified by its position in the filtered list,
                            // since two recordings can show the same date text.
                            CallRecord record = (CallRecord) searchAdapter.getItem(position);
                            if (record != null) {
                                String path = record.getPath();
                                recordManager.showSearchRecordingOptions(Search.this, actionBar, path, record);
                            }
                        }
                    });
                    progressBar.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noDataView.setVisibility(View.VISIBLE);
                    // The no-data view shows the generic error text instead of its usual message.
                    noDataView.setText(getString(R.string.error));
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Scans the adapter's current, possibly filtered, items and returns the first one whose date
     * text matches, or null. searchAdapter must already exist.
     */
    private CallRecord findRecording(String dateToFind) {
        for (int i = 0; i < searchAdapter.getCount(); i++) {
            if (((CallRecord) searchAdapter.getItem(i)).getDateText().equals(dateToFind)) {
                return (CallRecord) searchAdapter.getItem(i);
            }
        }
        return null;
    }

    /**
     * Stores the source before starting FolderChooser with request code 0, since the result
     * arrives later in onActivityResult. The chooser is given this class name and the recording
     * folder as its starting folder.
     */
    public void chooseSaveFolder(String filePath, String fileName) {
        this.fileName = fileName;
        this.filePath = filePath;
        Intent openFolderChooserIntent = new Intent(this, FolderChooser.class);
        openFolderChooserIntent.putExtra("result_class_name", Search.class.getName());
        openFolderChooserIntent.putExtra("default_folder", ContactHelper.recordingPath);
        startActivityForResult(openFolderChooserIntent, 0);
    }

    /**
     * The recording to copy outlives a restart of this screen while FolderChooser is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
        outState.putString("filePath", filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this only when saved state exists, so the bundle is non-null here.
        super.onRestoreInstanceState(savedInstanceState);
        fileName = savedInstanceState.getString("fileName");
        filePath = savedInstanceState.getString("filePath");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a result with no data or an empty folder is ignored.
        if (requestCode == 0) {
            if (data != null) {
                String destination = data.getStringExtra("selected_folder");
                if (destination != null && destination.length() > 0) {
                    // The stored name is joined to the chosen folder; folder "/x" and name "a.3gp"
                    // give "/x/a.3gp".
                    destination = destination + "/" + fileName;
                    File source = new File(filePath);
                    File dest = new File(destination);
                    try {
                        // The paths are compared ignoring case, so choosing the source's own
                        // folder skips the copy and still shows the success dialog.
                        if (!filePath.equalsIgnoreCase(destination)) {
                            ContactHelper.copyFile(source, dest);
                        }
                        ContactHelper.showInfoDialog(Search.this, getString(R.string.file_save_heading_dialog), getString(R.string.file_save_heading_dialog_message) + " " + destination);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ContactHelper.showErrorDialog(Search.this, getString(R.string.file_not_save_error_occurred_heading), getString(R.string.file_not_save_error_occurred_message) + ": " + e.getMessage());
                    }
                }
            }
        }
        // Every result, including request 0, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Pausing the ad here pairs with adView.resume in onResume.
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
