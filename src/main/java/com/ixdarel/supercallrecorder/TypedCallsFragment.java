/*
 * Lists the call recordings of one direction from ContactHelper.recordingPath and reloads them on
 * demand. onCreateView binds the views, then onViewCreated runs the first load and reports the
 * fragment to the hosting activity, and each swipe later calls onRefresh again. A load walks the
 * folder on a new thread and keeps the files that are recordings and that the subclass's listsFile
 * accepts. It orders them by the date in their names and hands the result to the UI thread, where
 * null means the folder could not be read.
 */
package com.ixdarel.supercallrecorder;

import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdarel.adapters.CallRecord;
import com.ixdarel.adapters.RecordingAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the Incoming and Outgoing tabs share: the recordings of one call direction, newest first,
 * with swipe refresh; a tap opens the recording options. Each tab is its own subclass, because
 * MainActivity tells the tabs apart by type.
 */
abstract class TypedCallsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null when the fragment had no activity in onCreateView; onViewCreated then skips
     * loading, and the view fields stay null as well.
     */
    private MainActivity mainActivity;
    private ContactHelper fileHelper;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView noDataView;
    /**
     * Public and replaced on every load; it is null after a failed load.
     */
    public RecordingAdapter adapter;

    /**
     * Whether this tab lists the recording with the given file name.
     */
    abstract boolean listsFile(String fileName);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_calls, container, false);

        if (getActivity() != null) {
            mainActivity = (MainActivity) getActivity();
            fileHelper = new ContactHelper(mainActivity.getApplicationContext());

            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setColorSchemeResources(R.color.red_500);
            swipeRefresh.setOnRefreshListener(this);

            listView = (ListView) view.findViewById(R.id.listView);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            noDataView = (TextView) view.findViewById(R.id.noData);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mainActivity != null) {
            // The first load starts before the host is told, so the host gets a fragment whose
            // views are already bound.
            onRefresh();
            ((FragmentHost) mainActivity).onFragmentAttached(this);
        }
    }

    /**
     * Reads the folder on a worker thread; the list, the no-data text and the refresh circle are
     * updated on the UI thread.
     */
    @Override
    public void onRefresh() {
        new Thread(new Runnable() {
            public void run() {
                // Raises the worker's priority so the folder scan is not starved while the UI is
                // busy.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                final ArrayList<CallRecord> recordings = loadRecordings();
                // Views may be touched only on the UI thread, so both the list update and stopping
                // the refresh circle are posted there.
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        showRecordings(recordings);
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the folder cannot be read.
     */
    private ArrayList<CallRecord> loadRecordings() {
        try {
            File recordingPath = new File(ContactHelper.recordingPath);
            // mkdir creates only the last folder level; if the parent is missing, the folder stays
            // absent and the listing below fails into the catch.
            if (!recordingPath.exists()) recordingPath.mkdir();

            // newest first, as in the All tab, and equal dates kept as two keys
            Map<Date, File> fileMap = new TreeMap<>(new Comparator<Date>() {
                public int compare(Date first, Date second) {
                    return second.compareTo(first) < 0 ? -1 : 1;
                }
            });
            // listFiles returns null when the path is not a readable directory, and iterating it
            // then throws into the catch, which reports an error.
            for (File recFile : recordingPath.listFiles()) {
                if (ContactHelper.isCallRecordingFile(recFile) && listsFile(recFile.getName())) {
                    fileMap.put(ContactHelper.parseDateFromFileName(recFile.getName()), recFile);
                }
            }

            ArrayList<CallRecord> recordings = new ArrayList<>();
            for (Map.Entry<Date, File> mapEntry : fileMap.entrySet()) {
                // The record keeps the full path (File.toString), and the click handler later
                // passes that path to the options dialog.
                CallRecord rec = new CallRecord(mapEntry.getValue().toString());
                rec.setDateText(ContactHelper.formatDateTime(mapEntry.getKey()));
                recordings.add(rec);
            }
            return recordings;
        } catch (Exception e) {
            ContactHelper.showShortToast(mainActivity, e.getMessage());
            return null;
        }
    }

    private void showRecordings(final ArrayList<CallRecord> recordings) {
        // The progress bar is shown only until the first load finishes; later swipes use the
        // refresh circle.
        progressBar.setVisibility(View.GONE);
        if (recordings == null) {
            // Only a failed load changes the text; an empty folder shows whatever noData already
            // holds.
            noDataView.setText(mainActivity.getString(R.string.error));
        }
        noDataView.setVisibility(recordings == null || recordings.isEmpty() ? View.VISIBLE : View.GONE);

        // A null adapter empties the list, so a failed load leaves nothing to tap.
        adapter = recordings == null ? null : new RecordingAdapter(mainActivity, recordings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener captures this load's list, which is the same list the adapter
                // shows, so positions match until the next load replaces both.
                fileHelper.showMainRecordingOptions(mainActivity, recordings.get(position).getPath());
            }
        });
    }
}
