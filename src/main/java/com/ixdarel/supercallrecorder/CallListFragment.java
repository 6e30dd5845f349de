package com.ixdarel.supercallrecorder;

import android.os.Bundle;
import android.os.Process;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the recordings in the recording folder, newest first, and asks to confirm deleting one
 * when it is tapped.
 */
public class CallListFragment extends android.support.v4.app.Fragment
    implements SwipeRefreshLayout.OnRefreshListener {

    private MainActivity mainActivity;
    private ContactHelper fileHelper;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView noDataView;
    public RecordingAdapter adapter;
    private ArrayList<CallRecord> recordings = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.all_calls, container, false);

        // When getActivity() is null no view fields are set, and a later reload would fail on them.
        if(getActivity() != null) {
            mainActivity = (MainActivity) getActivity();

            fileHelper = new ContactHelper(getActivity().getApplicationContext());

            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setColorSchemeResources(R.color.red_500);
            swipeRefresh.setOnRefreshListener(this);

            listView = (ListView) view.findViewById(R.id.listView);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            noDataView = (TextView) view.findViewById(R.id.noData);

            recordings = new ArrayList<>();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() != null){
            // Loading starts as soon as the view exists; a failed cast to FragmentHost only shows
            // a toast and does not stop it.
            reload();
            try
            {
                ((FragmentHost)getActivity()).onFragmentAttached(this);
            }
            catch (ClassCastException e)
            {
                ContactHelper.showShortToast(getActivity(),
                        e.getMessage());
            }
        }
    }

    @Override
    public void onRefresh() {
        clearRecordings();
        new Thread(new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                loadRecordings();
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Detaching the adapter ensures the list shows nothing while the worker thread fills
     * recordings again.
     */
    public void clearRecordings() {
        recordings.clear();
        if(adapter != null) adapter.notifyDataSetChanged();
        if(listView != null) listView.setAdapter(null);
    }

    private void reload() {
        clearRecordings();
        new Thread(new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                loadRecordings();
            }
        }).start();
    }

    /**
     * Runs on a worker thread; every view change is posted through mainActivity.runOnUiThread, and
     * none happen if mainActivity is null.
     */
    private void loadRecordings() {
        try {
            final File recordingPath = new File(ContactHelper.recordingPath);
            // mkdir creates only the last folder; if a parent is missing it fails and listFiles
            // below returns null, which ends in the catch block.
            if ( !recordingPath.exists() ) recordingPath.mkdir();

            // need sorting so use a tree
            Map<Date, File> fileMap = new TreeMap<>(
                    new Comparator<Date>() {
                        public int compare(Date object1, Date object2) {
                            // Arguments are swapped so later dates sort first, e.g. a Tuesday
                            // recording comes before Monday's. Equal dates never make one key,
                            // so two files of the same second are both kept.
                            int result = object2.compareTo(object1);
                            return result < 0 ? -1 : 1;
                        }
                    }
            );

            for ( final File recFile : recordingPath.listFiles() ) {
                if (recFile.isFile() && ContactHelper.isCallRecordingFile(recFile)) {
                    // Keyed by the date parsed from the file name.
                    fileMap.put(ContactHelper.parseDateFromFileName(recFile
                            .toString()), recFile);
                }
            }
            // assert: fileMap has a list of all the recording files
            // insert into the array adapter from the list order by date descending
            if ( fileMap.size() < 1 ) {
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            noDataView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
                return;
            } else {
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            noDataView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            // Each load fills its own list, which becomes recordings on the UI thread, so a load
            // that runs beside another one never shares a list with it.
            final ArrayList<CallRecord> loaded = new ArrayList<>();
            for ( Map.Entry<Date, File> mapEntry : fileMap.entrySet() ) {
                String path = mapEntry.getValue().toString();
                CallRecord rec = new CallRecord(path);
                // store the formatted date text with the record
                rec.setDateText(ContactHelper.formatDateTime(mapEntry.getKey()));
                loaded.add(rec);
            }
            if (mainActivity != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        recordings = loaded;
                        adapter = new RecordingAdapter(mainActivity, recordings);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position is the tapped row, which matches its index in recordings
                                // because the adapter is built from that list.
                                String path = recordings.get(position).getPath();
                                fileHelper.confirmDeleteFile(mainActivity, path);
                            }
                        });

                        progressBar.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                    }
                });
            }
        }
        catch (final Exception e)
        {
            if (mainActivity != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.setText(mainActivity.getString(R.string.error));
                        progressBar.setVisibility(View.GONE);
                        ContactHelper.showShortToast(mainActivity, e.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // reset the child fragment manager field after detaching
        try
        {
            Field childFragmentManager = android.support.v4.app.Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e)
        {
            // A missing field "mChildFragmentManager" or denied access is rethrown unchecked, so such a failure
            // surfaces at once.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }
}
