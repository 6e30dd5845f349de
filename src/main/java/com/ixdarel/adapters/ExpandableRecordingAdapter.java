/*
 * Presents call recordings in an expandable list: each group is a header string, and its children
 * are the CallRecord list stored under that same string in childrenMap. Child rows show the
 * contact name, the number with an incoming or outgoing arrow, the date and an avatar. Any of
 * these that a record lacks is derived from its file path or from a contacts lookup, then written
 * back onto the record so later binds reuse it. Group rows show the header with an up or down
 * indicator. Both row kinds share one ViewHolder class and take their text color from the saved
 * theme.
 */
package com.ixdarel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdarel.supercallrecorder.AppLogger;
import com.ixdarel.supercallrecorder.ContactHelper;
import com.ixdarel.supercallrecorder.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ExpandableRecordingAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groups;
	
	/**
	 * Keyed by group header. Every string in groups must have a list here, or getChild and
	 * getChildrenCount fail on a null lookup.
	 */
	private HashMap<String,List<CallRecord>> childrenMap;
	private LayoutInflater inflater;

	private ContactHelper helper;

	private Drawable incomingIcon;
    private Drawable outgoingIcon;
    
    /**
     * Fallback avatar, used as the Picasso error image and as the base for letter avatars.
     */
    private Drawable avatar;
    private int avatarSize;
    
    private com.jalvotec.AvatarStyle avatarStyle;

    public ExpandableRecordingAdapter(Context _context, List<String> _groups, HashMap<String,List<CallRecord>> _children)
    {
    	this.context = _context;
        this.groups = _groups;
        this.childrenMap = _children;
        
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.avatar = ContextCompat.getDrawable(context, R.drawable.contact_avatar);
		this.avatarSize = this.context.getResources().getDimensionPixelSize(R.dimen.civ_picture_size);
		
		this.helper = new ContactHelper(this.context);
		
        this.incomingIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_call_incoming_holo_dark);
        this.outgoingIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_call_outgoing_holo_dark);
        
        this.avatarStyle = com.jalvotec.AvatarStyle.DEFAULT;
    }

	@Override
	public Object getChild(int groupPos, int childPos) {
		// Two-step lookup: the group position gives the header string, which then keys into
		// childrenMap for the child list.
		return childrenMap.get(groups.get(groupPos)).get(childPos);

	}

	@Override
	public long getChildId(int groupPos, int childPos) {
		return childPos;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild,
			View view, ViewGroup parent) {

		CallRecord recording = (CallRecord)getChild(groupPos, childPos);
		ViewHolder holder;

		if (view != null) {


			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.by_date_list_item, null);
			holder = new ViewHolder();
			holder.picture = (ImageView)view.findViewById(R.id.picture);
			holder.nameView = (TextView) view.findViewById(R.id.contactName);
			holder.numberView = (TextView) view.findViewById(R.id.phone_number);
			holder.dateView = (TextView)view.findViewById(R.id.call_dated);

			view.setTag(holder);
		}
		
		holder.position = childPos;
		
		String phone;
		String displayName = recording.getDisplayName();

		// checking if file name is null
		if (displayName == null) {
			// With no display name, the last component of the path is used; a path ending in
			// /rec/abc.amr gives abc.amr. The name is stored back on the record so later binds
			// skip this step.
			displayName = new File(recording.getPath()).getName();
			recording.setDisplayName(displayName);
		}

		// checking if file phone number is null
		phone = recording.getContactNumber();
		if (phone == null) {
			// The number is parsed from the display name, so the display name must be settled
			// first. The parsed value is cached on the record.
			phone = helper.parseNumberFromFileName(displayName);
			recording.setContactNumber(phone);
		}
		
		holder.numberView.setText(phone);
		
		// Call direction is also read from the display name and decides which arrow sits to the
		// left of the number.
		if(ContactHelper.isIncomingFileName(displayName)){
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(incomingIcon, null, null, null);
		}else{
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(outgoingIcon, null, null, null);
		}

		String contactName = recording.getContactName();
		String contactLabel = recording.getContactLabel();

		// The lookup runs once per record. The resolved name is stored even when it falls back to
		// the phone number, so a number with no matching contact is not queried again.
		if (contactName == null) {
			// first holds the contact name and second the label, which is later handed to Picasso
			// as the image source.
			Pair<String, String> contact = ContactHelper.getContactInfo(context, phone);
			if (contact != null) {
				contactName = contact.first;
				contactLabel = contact.second;
			}
			if (TextUtils.isEmpty(contactName)) {
				contactName = phone;
			}

			recording.setContactName(contactName);
			recording.setContactLabel(contactLabel);

		}
		holder.nameView.setText(contactName);

		String dateText = recording.getDateText();
		// Date text is parsed from the full path rather than the display name, then formatted and
		// cached like the other fields.
		if (dateText == null) {
			Date date = ContactHelper.parseDateFromFileName(recording.getPath());
			dateText = ContactHelper.formatDateTime(date);
			recording.setDateText(dateText);
		}

		holder.dateView.setText(dateText);

		// Loads the image at contactLabel, scaled and cropped to an avatarSize square. A letter
		// avatar built from the name and number shows while it loads, and the plain avatar shows
		// if loading fails. If building the request throws, the letter avatar is set directly and
		// the error is logged.
		try {
			Picasso.with(context)
			  .load(contactLabel)
			  .resize(avatarSize, avatarSize)
			  .centerCrop()
			  .placeholder(ContactHelper.createLetterAvatarFromName(contactName, phone,avatarStyle, avatarSize, avatar))
			  .error(avatar)
			  .into(holder.picture);	
			
		} catch (Exception e) {
			holder.picture.setImageDrawable(ContactHelper.createLetterAvatarFromName(contactName, phone,avatarStyle, avatarSize, avatar));
			e.printStackTrace();
			AppLogger.log(e.getMessage());
		}
		
		String theme = ContactHelper.prefs.getString("savedTheme", "5");
		int themeInt = Integer.parseInt(theme);
		
		if (themeInt == 7) {
			holder.nameView.setTextColor(Color.BLACK);
			holder.numberView.setTextColor(Color.BLACK);
			holder.dateView.setTextColor(Color.BLACK);
		}else{
			holder.nameView.setTextColor(Color.WHITE);
			holder.numberView.setTextColor(Color.WHITE);
			holder.dateView.setTextColor(Color.WHITE);
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPos) {
		return childrenMap.get(groups.get(groupPos)).size();
	}

	@Override
	public Object getGroup(int groupPos) {
		return groups.get(groupPos);
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPos) {
		return groupPos;
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View view,
			ViewGroup parent) {
		
		String headerTitle = (String) getGroup(groupPos);
		ViewHolder holder;

		if (view != null) {


			holder = (ViewHolder) view.getTag();
		} else {
			view = this.inflater.inflate(R.layout.list_group, null);
			holder = new ViewHolder();
			holder.headerView = (TextView) view.findViewById(R.id.lblListHeader);
			// The bold face is set only at inflation, since recycled group views keep it.
			holder.headerView.setTypeface(null, Typeface.BOLD);
			holder.indicator = (ImageView)view.findViewById(R.id.groupIndicator);

			view.setTag(holder);
		}

		holder.headerView.setText(headerTitle);
		
		if (isExpanded) {
			holder.indicator.setBackgroundResource(R.drawable.up);
		} else {
			holder.indicator.setBackgroundResource(R.drawable.down);
		}
		
		String theme = ContactHelper.prefs.getString("savedTheme", "5");
		int themeInt = Integer.parseInt(theme);
		
		if (themeInt == 7) {
			holder.headerView.setTextColor(Color.BLACK);
		}else{
			holder.headerView.setTextColor(Color.WHITE);
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		return true;
	}
	
	static class ViewHolder 
    {
    	int position;
    	ImageView picture;
    	TextView nameView;
    	TextView numberView;
    	TextView dateView;
    	TextView headerView;
    	ImageView indicator;
    }
	
}
