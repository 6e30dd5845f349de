/*
 * Shows call recordings grouped by calendar day in an expandable list with pull-to-refresh.
 * onViewCreated and onRefresh start background threads that run loadRecordings. That method puts
 * every recording file into one newest-first TreeMap keyed by the date parsed from its name, then
 * walks the map in order and opens a new group whenever the day changes. The group labels and
 * per-day lists go to an ExpandableRecordingAdapter on the UI thread, and tapping a row asks
 * ContactHelper to confirm deleting that file.
 */
package com.ixdarel.supercallrecorder;

import android.os.Bundle;
import android.os.Process;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdarel.adapters.CallRecord;
import com.ixdarel.adapters.ExpandableRecordingAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DateRecordingsFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ExpandableListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Public, and replaced by a new adapter on each load that finds files.
     */
    public ExpandableRecordingAdapter adapter;
    /**
     * Set only in onCreateView and checked for null before each post to the UI thread.
     */
    private MainActivity activity;
    private TextView emptyView;
    private ProgressBar progressBar;
    private ContactHelper recordingUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up only when getActivity() is non-null. If it is null, the load and UI callbacks
        // find these fields unset.
        View rootView = inflater.inflate(R.layout.sorted, container, false);
        if (getActivity() != null) {
            activity = ((MainActivity) getActivity());
            recordingUtils = new ContactHelper(getActivity().getApplicationContext());
            listView = (ExpandableListView) rootView.findViewById(R.id.listView);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.red_500);
            swipeRefreshLayout.setOnRefreshListener(this);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            emptyView = (TextView) rootView.findViewById(R.id.noData);
        }
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            Thread loadRecordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                    loadRecordings();
                }
            });
            loadRecordingThread.start();


            try {
                ((FragmentHost) getActivity()).onFragmentAttached(this);
            } catch (ClassCastException e) {
                // Loading is already running here; a host that isn't a FragmentHost only shows the
                // cast error as a toast.
                ContactHelper.showShortToast(getActivity(), e.getMessage());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads on a background thread, then on the UI thread calls setRefreshing(false) if
        // swipeRefreshLayout.isRefreshing() is true.
        Thread loadRecordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                loadRecordings();
                // Posted after loadRecordings returns, which catches its own exceptions, so the
                // spinner stops on success, on an empty folder and on error alike.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        loadRecordingThread.start();
    }

    private void loadRecordings()
    {
        try {
            // Both collections are new on every load, and the adapter and the click listener keep
            // the ones of their own load, so a load beside another one or a later reload leaves
            // them alone.
            final List<String> groupNames = new ArrayList<>();
            final HashMap<String, List<CallRecord>> recordingsByGroup = new HashMap<>();
            File directory = new File(ContactHelper.recordingPath);
            // Only the last folder level is created; a null listFiles result makes the loop throw,
            // and the outer catch shows the generic error.
            if (!directory.exists()) {
                directory.mkdir();
            }
            // The reversed comparator puts the newest date first. Equal dates never make one key, so
            // two files that parse to the same date are both kept.
            Map<Date, File> recordPathByDate = new TreeMap<>(new Comparator<Date>() {
                public int compareDates(Date d1, Date d2) {
                    return d2.compareTo(d1) < 0 ? -1 : 1; // to reverse the order
                }
                @Override
                public int compare(Date o1, Date o2) {
                    return compareDates(o1, o2);
                }
            });
            boolean fileSkipped;
            for (File file : directory.listFiles()) {
                if (file.isFile() && ContactHelper.isCallRecordingFile(file)) {
                    Date fileDate = ContactHelper.parseDateFromFileName(file.toString());
                    // No contact lookup here: each file is keyed only by the date parsed from its
                    // name.
                    recordPathByDate.put(fileDate, file);
                }
            }

            // With no matching files, the list is cleared, the empty view is shown and nothing is
            // grouped.
            if (recordPathByDate.size() < 1)
            {
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The rows of an earlier load go with it.
                            listView.setAdapter((ExpandableListAdapter) null);
                            emptyView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                return;
            }

            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

            List<CallRecord> recordings = null;
            // Starting at the epoch makes the first entry open a group unless it falls on that
            // same truncated day; in that case groupNames.get(-1) throws and the entry counts as
            // skipped.
            Date previousDate = new Date(0);
            // Index of the current group in groupNames, and -1 until the first group opens.
            int groupCtr = -1;
            CallRecord currentRecord;
            for (Map.Entry<Date, File> entry : recordPathByDate.entrySet())
            {
                fileSkipped = false;
                try
                {
                    String filePath = entry.getValue().toString();
                    Date fileDate = entry.getKey();

                    // Entries come newest first, so each day's files are contiguous: 18:00 and
                    // 09:00 on one day followed by 22:00 the day before give a group of two and
                    // then a group of one.
                    if (ContactHelper.truncateToDay(previousDate).compareTo(ContactHelper.truncateToDay(fileDate)) != 0)
                    {
                        ++groupCtr;
                        recordings = new ArrayList<>();
                        // The label uses the default locale and the full weekday name; because it
                        // includes the year, each day's label is a distinct key in
                        // recordingsByGroup.
                        groupNames.add(new SimpleDateFormat("EEEE,  dd MMM yyyy").format(fileDate));
                    }

                    // A file deleted since the scan is left out, but its day label and list are
                    // still added, so a day can appear with no rows.
                    if (new File(filePath).exists()) {

                        if (recordings != null)
                        {
                            currentRecord = new CallRecord();
                            currentRecord.setDateText(ContactHelper.formatDateTime(fileDate));
                            currentRecord.setPath(filePath);

                            recordings.add(currentRecord);
                        }
                    }

                    // Stores the same list again for each entry of the day, so the map always
                    // holds the list being filled.
                    recordingsByGroup.put(groupNames.get(groupCtr), recordings);
                    previousDate = fileDate;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    fileSkipped = true;
                }

                // The toast fires once for each failing entry inside the loop, not once for the
                // whole load.
                if (fileSkipped) {
                    ContactHelper.showLongToast(activity, "One or more files are not valid and are skipped at path : " + ContactHelper.recordingPath);
                }
            }

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Built from this load's collections: groups run newest day first, and
                        // rows within a day newest first.
                        adapter = new ExpandableRecordingAdapter(activity, groupNames, recordingsByGroup);
                        listView.setAdapter(adapter);
                        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                                // The positions map straight onto groupNames and the per-day list,
                                // e.g. group 0, child 0 is the newest recording that still existed
                                // during the load.
                                CallRecord currentRecord = recordingsByGroup.get(groupNames.get(groupPosition)).get(childPosition);
                                recordingUtils.confirmDeleteFile(activity, currentRecord.getPath());

                                return false;
                            }
                        });

                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                });
            }
        }
        catch (Exception e)
        {
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);
                        // Only the localized error label is shown; the exception message is
                        // dropped.
                        emptyView.setText(activity.getString(R.string.error));

                        progressBar.setVisibility(View.GONE);
                    }
                });

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clear the fragment's internal field "mChildFragmentManager" through reflection
        try {
            // A missing field or failed access is rethrown, so detaching crashes instead of
            // silently skipping the reset.
            Field childFragmentManager = android.support.v4.app.Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
