/*
 * Shows call recordings in expandable groups. Each group header is a name from groupNames, and its
 * children are the CallRecords stored under that same name in childrenByGroup. Group and child
 * lookups both go from position to name to list, so every name in groupNames needs a list in the
 * map. Child rows fill in a missing display name and icon from the record's file path on first
 * bind and store them on the record, so later binds reuse them.
 */
package com.ixdarel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.supercallrecorder.ContactHelper;
import com.ixdarel.supercallrecorder.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class GroupedCallAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * Keyed by the strings in groupNames and held by reference, so changes to these lists show
     * only after notifyDataSetChanged.
     */
    private HashMap<String, List<CallRecord>> childrenByGroup;
    private List<String> groupNames;
    private Drawable incomingIcon;
    private Drawable outgoingIcon;

    public GroupedCallAdapter(Context context, List<String> groupNames,
                              HashMap<String, List<CallRecord>> childrenByGroup) {
        this.groupNames = groupNames;
        this.childrenByGroup = childrenByGroup;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loaded once here and shared by every child row whose record has no icon yet.
        this.incomingIcon = ContextCompat.getDrawable(context, R.drawable.ic_call_incoming_holo_dark);
        this.outgoingIcon = ContextCompat.getDrawable(context, R.drawable.ic_call_outgoing_holo_dark);

    }

    /**
     * Example: groupPosition 1 with groupNames ["Alice", "Bob"] returns
     * childrenByGroup.get("Bob").get(childPosition).
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.childrenByGroup.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        CallRecord child = (CallRecord) getChild(groupPosition, childPosition);
        final ExpandableViewHolder holder;

        View rowView = convertView;

        // Only the icon and dated views are looked up here; the header and indicator fields of
        // this shared holder class stay null on child rows.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.by_name_list_item, null);
            holder = new ExpandableViewHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.icon);
            holder.dated = (TextView) rowView.findViewById(R.id.call_dated);
            rowView.setTag(holder);
        } else {
            holder = (ExpandableViewHolder) convertView.getTag();

        }

        holder.position = childPosition;

        // The display name defaults to the file's last path segment and is cached on the record.
        // For example, "/rec/incoming_1.amr" gives "incoming_1.amr".
        String text = child.getDisplayName();
        if (text == null) {
            File file = new File(child.getPath());
            text = file.getName();
            child.setDisplayName(text);
        }

        Drawable icon = child.getIcon();
        if (icon == null) {

            // The icon is picked from the display name without regard to case. "Incoming_1.amr"
            // upper-cases to a string containing "INCOMING" and gets the incoming icon; any other
            // name gets the outgoing one.
            icon = (text.toUpperCase().contains("INCOMING")) ? incomingIcon
                    : outgoingIcon;
            child.setIcon(icon);
        }
        holder.icon.setImageDrawable(icon);

        // The row shows only the date text; the display name serves just to choose the icon.
        text = child.getDateText();

        holder.dated.setText(text);

        // A theme value of 7 gives black text and any other value white; header rows below run the
        // same check.
        if (Integer.parseInt(ContactHelper.prefs.getString("savedTheme", "5")) == 7) {
            holder.dated.setTextColor(Color.BLACK);
        } else {
            holder.dated.setTextColor(Color.WHITE);
        }

        return rowView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childrenByGroup.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        ExpandableViewHolder holder;
        View rowView = convertView;

        if (convertView == null) {
            holder = new ExpandableViewHolder();
            rowView = inflater.inflate(R.layout.list_group, null);
            holder.header = (TextView) rowView.findViewById(R.id.lblListHeader);
            holder.header.setTypeface(null, Typeface.BOLD);
            holder.indicator = (ImageView) rowView
                    .findViewById(R.id.groupIndicator);
            rowView.setTag(holder);
        } else {
            holder = (ExpandableViewHolder) convertView.getTag();
        }

        // The indicator is reset on every bind, because a recycled header may still show the other
        // expanded state.
        holder.header.setText(headerTitle);
        if (isExpanded) {
            holder.indicator.setBackgroundResource(R.drawable.up);
        } else {
            holder.indicator.setBackgroundResource(R.drawable.down);
        }

        if (Integer.parseInt(ContactHelper.prefs.getString("savedTheme", "5")) == 7) {
            holder.header.setTextColor(Color.BLACK);
        } else {
            holder.header.setTextColor(Color.WHITE);
        }

        return rowView;
    }

    /**
     * Ids are plain positions, so they do not stay stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ExpandableViewHolder {
        TextView header;
        ImageView indicator;
        int position;
        TextView dated;
        ImageView icon;

    }

}
