/*
 * Binds recording items to selectable rows that show the contact name, the phone number with a
 * call direction icon, the recording date, an avatar and a checkbox. On first bind, most shown
 * values are derived from the recording's file path and cached on the RecordingItem: file name,
 * the number parsed from it, direction icon, contact name and label, and date text. Later binds of
 * the same item read the cached values and skip the parsing and the contact lookup.
 */
package com.ixdarel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdarel.supercallrecorder.AppLogger;
import com.ixdarel.supercallrecorder.ContactHelper;
import com.ixdarel.supercallrecorder.DeleteRecordings;
import com.ixdarel.supercallrecorder.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class RecordingsAdapter extends BaseAdapter {

	private ArrayList<RecordingItem> recordings;
	private DeleteRecordings activity;
	private ContactHelper contactHelper;
	private LayoutInflater inflater;
	private Drawable defaultAvatar;
	private Drawable incomingIcon;
	private Drawable outgoingIcon;
	private com.jalvotec.AvatarStyle avatarStyle;

	private int avatarSize;

	public RecordingsAdapter(DeleteRecordings activity, ArrayList<RecordingItem> recordings) {
		this.activity = activity;
		this.recordings = recordings;
		this.contactHelper = new ContactHelper(activity);

		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultAvatar = ContextCompat.getDrawable(this.activity, R.drawable.contact_avatar);

		// Used both to resize the loaded photo and to size the letter avatar placeholder.
		avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.civ_picture_size);

		this.incomingIcon = ContextCompat.getDrawable(this.activity, R.drawable.ic_call_incoming_holo_dark);
		this.outgoingIcon = ContextCompat.getDrawable(this.activity, R.drawable.ic_call_outgoing_holo_dark);
		avatarStyle = com.jalvotec.AvatarStyle.DEFAULT;
	}

	@Override
	public int getCount() {
		return recordings.size();
	}

	@Override
	public Object getItem(int position) {
		return recordings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordingViewHolder holder;
		View rowView = convertView;

		if (convertView == null) {
			rowView = this.inflater.inflate(R.layout.delete_recordings_list_item, null);

			holder = new RecordingViewHolder();
			holder.picture = (ImageView) rowView.findViewById(R.id.picture);
			holder.dated = (TextView) rowView.findViewById(R.id.dated);
			holder.name = (TextView) rowView.findViewById(R.id.name);
			holder.number = (TextView) rowView.findViewById(R.id.phone_number);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);

			rowView.setTag(holder);

		} else {
			holder = (RecordingViewHolder) convertView.getTag();

		}

		holder.position = position;
		RecordingItem recording = recordings.get(position);
		// Each cached field counts as unset while it is null, so the order of steps matters: the
		// file name feeds the number and the icon, and the number feeds the contact lookup.
		String text = recording.getName();
		if (text == null) {
			File file = new File(recording.getPath());
			text = file.getName();
			recording.setName(text);
		}

		// The number parsed from the file name is cached in the display name field.
		String number = recording.getDisplayName();
		if (number == null) {
			number = this.contactHelper.parseNumberFromFileName(text);
			recording.setDisplayName(number);
		}

		holder.number.setText(number);

		Drawable icon = recording.getIcon();
		if (icon == null) {

			// Direction comes from ContactHelper.isIncomingFileName on the file name; anything not
			// judged incoming gets the outgoing icon.
			icon = ContactHelper.isIncomingFileName(text) ? this.incomingIcon : this.outgoingIcon;
			recording.setIcon(icon);
		}
		// The icon is drawn to the left of the number text rather than in its own view.
		holder.number.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

		String name = recording.getContactName();
		String label = recording.getContactLabel();
		if (name == null) {
			Pair<String, String> pair = ContactHelper.getContactInfo(activity, number);

			if (pair != null) {
				name = pair.first;
				label = pair.second;

			}

			// Without a matching contact, or with an empty name, the number doubles as the name;
			// for example, no match for "555" shows "555" on both lines.
			if (name == null || (name != null && name.length() <= 0))
				name = number;

			recording.setContactName(name);
			recording.setContactLabel(label);
		}
		holder.name.setText(name);

		String dated = recording.getDateText();
		if (dated == null) {
			// The date is parsed from the full path, not only the file name, and is formatted for
			// display once.
			dated = ContactHelper.formatDisplayDate(ContactHelper.parseDateFromFileName(recording.getPath()));

			recording.setDateText(dated);
		}

		holder.dated.setText(dated);

		// The checkbox only mirrors isSelected; this adapter attaches no listener, so selection
		// changes have to be made on the item and the list refreshed.
		holder.checkBox.setChecked(recording.isSelected());

		if (Integer.parseInt(ContactHelper.prefs.getString("savedTheme", "5")) == 7) {

			holder.name.setTextColor(Color.BLACK);
			holder.number.setTextColor(Color.BLACK);
		} else {
			holder.name.setTextColor(Color.WHITE);
			holder.number.setTextColor(Color.WHITE);

		}

		try {
			// The label serves as the image source. The letter avatar shows while the image loads
			// and the default avatar shows on failure; if building the request throws, the letter
			// avatar is set directly.
			Picasso.with(this.activity).load(label).resize(avatarSize, avatarSize).centerCrop()
					.placeholder(ContactHelper.createLetterAvatarFromName(name, number, avatarStyle, avatarSize, defaultAvatar))
					.error(defaultAvatar).into(holder.picture);
		} catch (Exception e) {

			holder.picture
					.setImageDrawable(ContactHelper.createLetterAvatarFromName(name, number, avatarStyle, avatarSize, defaultAvatar));

			e.printStackTrace();
			AppLogger.log(e.getMessage());
		}

		return rowView;
	}

	static class RecordingViewHolder {
		int position;
		TextView name;
		TextView number;
		TextView dated;
		CheckBox checkBox;
		ImageView picture;
	}
}
