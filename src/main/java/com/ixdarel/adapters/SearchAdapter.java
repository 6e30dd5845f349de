/*
 * Wraps the recordings for the search screen and filters them through a Filter. performFiltering
 * scans allItems, and publishResults replaces filteredItems and builds a new RecordingAdapter over
 * it before notifying, so getCount, getItem and getView always read the same list. Both lists are
 * static and shared by every instance; the most recent constructor call sets them.
 */
package com.ixdarel.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.ixdarel.supercallrecorder.Search;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * Search's list. allItems holds every recording and filteredItems the ones matching the last query
 * by contact name, number or date text; the rows are drawn by a RecordingAdapter over
 * filteredItems (layout list_item).
 */
public class SearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Set only by the constructor; filtering reads it but never changes it, so every query
     * searches the full set.
     */
    public static ArrayList<CallRecord> allItems;
    public static ArrayList<CallRecord> filteredItems;

    private Search activity;
    private RecordingAdapter rows;

    public SearchAdapter(Search activity, ArrayList<CallRecord> recordings) {
        this.activity = activity;
        allItems = recordings;
        // Both fields point to the same list at first, so before any query the whole set is shown.
        filteredItems = recordings;
        rows = new RecordingAdapter(activity, filteredItems);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Drawing is delegated, so this adapter's rows look the same as the RecordingAdapter's
        // rows.
        return rows.getView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                ArrayList<CallRecord> matches = new ArrayList<>();
                for (CallRecord record : allItems) {
                    if (StringUtils.containsIgnoreCase(record.getContactName(), query)
                            || StringUtils.containsIgnoreCase(record.getContactNumber(), query)
                            || StringUtils.containsIgnoreCase(record.getDateText(), query)) {
                        matches.add(record);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                filteredItems = (ArrayList<CallRecord>) results.values;
                // The old RecordingAdapter was built over the previous list, so a new one is
                // needed for getView to draw the rows that now match.
                rows = new RecordingAdapter(activity, filteredItems);
                notifyDataSetChanged();
            }
        };
    }
}
