/*
 * Shows call recordings grouped by contact in an expandable list with pull-to-refresh.
 * onCreateView binds the views, then onViewCreated and onRefresh each start a background thread
 * that runs loadRecordingsByContact. That method scans the recording folder and groups the files
 * by contact name or, when no name is found, by the parsed number. It then posts the finished
 * lists to the UI thread for a GroupedCallAdapter. Tapping a child row asks ContactHelper to
 * confirm deleting that file, and onDetach clears a support-library field by reflection.
 */
package com.ixdarel.supercallrecorder;

import android.annotation.SuppressLint;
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
import com.ixdarel.adapters.GroupedCallAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContactRecordingsFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ExpandableListView listView;
    /**
     * Public, and replaced by a new GroupedCallAdapter on every load that finds files.
     */
    public GroupedCallAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only in onCreateView; the loader checks it for null before each post to the UI thread.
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

        // Inflation happens either way, so a view is always returned.
        if (getActivity() != null) {
            activity = ((MainActivity) getActivity());
            recordingUtils = new ContactHelper(getActivity().getApplicationContext());
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.red_500);
            swipeRefreshLayout.setOnRefreshListener(this);

            listView = (ExpandableListView) rootView.findViewById(R.id.listView);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            emptyView = (TextView) rootView.findViewById(R.id.noData);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            Thread contactRecordingsLoadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Display-urgent priority for the scan, which also runs a contact lookup for
                    // each file.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                    loadRecordingsByContact();
                }
            });
            contactRecordingsLoadThread.start();

            // Loading has already started by now; a host that isn't a FragmentHost only produces a
            // toast with the cast error.
            try {
                ((FragmentHost) getActivity()).onFragmentAttached(this);
            } catch (ClassCastException e) {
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
                loadRecordingsByContact();
                // The spinner stops once the load returns, whether it found files, found none or
                // failed, since loadRecordingsByContact catches its own exceptions.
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

    private void loadRecordingsByContact()
    {
        try {
            // Both collections are new on every load, and the adapter and the click listener keep
            // the ones of their own load, so a load beside another one or a later reload leaves
            // them alone.
            final List<String> groupNames = new ArrayList<>();
            final HashMap<String, List<CallRecord>> recordingsByGroup = new HashMap<>();
            // mkdir creates only the last folder level; if the directory still can't be listed,
            // listFiles returns null and the loop's NullPointerException lands in the catch below,
            // which shows the error text.
            File directory = new File(ContactHelper.recordingPath);
            if (!directory.exists()) {
                directory.mkdir();
            }

            CallRecord currentRecord;
            Map<String, TreeMap<Date, File>> nestedTreeMap = new TreeMap<>();
            for (File file : directory.listFiles()) {
                if (file.isFile() && ContactHelper.isCallRecordingFile(file))
                {
                    Date key = ContactHelper.parseDateFromFileName(file.toString());
                    String number = recordingUtils.parseNumberFromFileName(file.toString());
                    // The lookup runs on this worker thread; a null or empty name falls back to
                    // the number, so unmatched calls are grouped by number.
                    String contactName = ContactHelper.getContactName(getActivity(), number);
                    if (contactName == null || contactName.length() <= 0)
                        contactName = number;

                    // The outer TreeMap sorts group names in String order, so numbers starting
                    // with a digit or '+' come before names, and upper-case names come before
                    // lower-case ones.
                    TreeMap<Date, File> fileTreeMap = nestedTreeMap.get(contactName);
                    if (fileTreeMap == null)
                    {
                        // The reversed comparator lists a contact's newest recording first. Equal
                        // dates never make one key, so files of the same second are all kept.
                        fileTreeMap = new TreeMap<>(new Comparator<Date>() {
                            public int compareDates(Date d1, Date d2) {
                                // Equal dates return 1, so a later file with the same date goes
                                // after the earlier one; since 0 is never returned, get or remove
                                // by date can't find a key.
                                return d2.compareTo(d1) < 0 ? -1 : 1; // to reverse the order
                            }
                            @Override
                            public int compare(Date o1, Date o2) {
                                return compareDates(o1, o2);
                            }
                        });
                        fileTreeMap.put( key,  file);
                        nestedTreeMap.put(contactName, fileTreeMap);
                    }
                    else
                    {
                        fileTreeMap.put(key, file);
                        nestedTreeMap.put(contactName, fileTreeMap);
                    }
                }
            }

            // With no matching files, the list is cleared, the empty view is shown and the method
            // returns before any grouping.
            if (nestedTreeMap.size() < 1)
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
                        // The progress bar shows only while the groups below are built.
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

            List<CallRecord> recordingsForGroup;
            String groupName;
            // Starts at -1 and rises with each added name, so groupNames.get(groupCtr) is always
            // the current groupName.
            int groupCtr = -1;
            for(Map.Entry<String, TreeMap<Date, File>> outerEntry : nestedTreeMap.entrySet()) {
                groupName = outerEntry.getKey();
                TreeMap<Date, File> innerTreeMap = outerEntry.getValue();
                groupNames.add(groupName);
                ++groupCtr;
                recordingsForGroup = new ArrayList<>();

                for(Map.Entry<Date, File> innerEntry : innerTreeMap.entrySet()) {
                    currentRecord = new CallRecord();
                    currentRecord.setContactName(groupName);
                    currentRecord.setDateText(ContactHelper.formatDateTime(innerEntry.getKey()));
                    currentRecord.setPath(innerEntry.getValue().toString());

                    recordingsForGroup.add(currentRecord);
                    // Put inside the inner loop, storing the same list each time; because every
                    // contact has at least one file, every group gets its entry.
                    recordingsByGroup.put(groupNames.get(groupCtr), recordingsForGroup);
                }
            }

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Built on the UI thread from this load's collections; group order follows
                        // the outer TreeMap and child order the newest-first inner map.
                        adapter = new GroupedCallAdapter(activity, groupNames, recordingsByGroup);
                        listView.setAdapter(adapter);
                        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                                // The positions index the same lists the adapter got, e.g. group
                                // 0, child 0 is the newest file of the first name in sort order.
                                CallRecord currentRecord = recordingsByGroup.get(groupNames.get(groupPosition)).get(childPosition);
                                recordingUtils.confirmDeleteFile(activity, currentRecord.getPath());

                                // Returning false leaves the click unconsumed.
                                return false;
                            }
                        });

                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                });
            }
        }
        catch (final Exception e)
        {
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);
                        // The exception message follows the localized error label.
                        emptyView.setText(activity.getString(R.string.error) + ": " + e.getMessage());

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
            // If the field is missing or can't be set, the RuntimeException makes detaching crash
            // instead of passing silently.
            Field childFragmentManager = android.support.v4.app.Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        }
        catch(NoSuchFieldException e) {
           throw new RuntimeException(e);

        }
        
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

}
