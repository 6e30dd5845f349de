/*
 * Binds a flat list of CallRecord entries to rows showing the contact name, the number with a
 * call-direction arrow, the date and an avatar. It mirrors the child rows of
 * ExpandableRecordingAdapter: fields a record lacks are derived from its path or a contacts lookup
 * and cached back on the record, so each costly step runs once per record. The adapter holds the
 * caller's list directly. The drawables and sizes it needs are loaded once in the constructor.
 */
package com.ixdarel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdarel.supercallrecorder.AppLogger;
import com.ixdarel.supercallrecorder.ContactHelper;
import com.ixdarel.supercallrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class RecordingAdapter extends BaseAdapter 
{
	private Context context;
	private ArrayList<CallRecord> recordings;

	private ContactHelper helper;

	private LayoutInflater inflater;
	
	private Drawable incomingIcon;
    private Drawable outgoingIcon;
    
    private Drawable avatar;
    private int avatarSize;
    
    private com.jalvotec.AvatarStyle avatarStyle;
	
	/**
	 * Drawables, the inflater and the avatar size are fetched once here, so getView does no
	 * resource lookups per row.
	 */
	public RecordingAdapter(Context mContext,
			ArrayList<CallRecord> mRecordings) {
		super();
		this.context = mContext;
		this.recordings = mRecordings;

		this.helper = new ContactHelper(context);
		
		this.incomingIcon = ContextCompat.getDrawable(context, R.drawable.ic_call_incoming_holo_dark);
		this.outgoingIcon = ContextCompat.getDrawable(context, R.drawable.ic_call_outgoing_holo_dark);
		
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.avatar = ContextCompat.getDrawable(context, R.drawable.contact_avatar);
		this.avatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.civ_picture_size);
		
		this.avatarStyle = com.jalvotec.AvatarStyle.DEFAULT;
	}

	@Override
	public int getCount() {
		return recordings.size();
	}

	@Override
	public Object getItem(int pos) {
		return recordings.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		if (view != null) {


			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.picture = (ImageView)view.findViewById(R.id.picture);
			holder.nameView = (TextView) view.findViewById(R.id.contactName);
			holder.numberView = (TextView) view.findViewById(R.id.phone_number);
			holder.dateView = (TextView)view.findViewById(R.id.call_dated);
			view.setTag(holder);
		}

		// Updated on every bind, so a recycled row's holder names the position it now shows.
		holder.position = pos;
		

		CallRecord recording = recordings.get(pos);
		String phone;
		String displayName = recording.getDisplayName();

		// checking if file name is null
		if (displayName == null) {
			// A missing display name becomes the last component of the file path and is cached on
			// the record.
			displayName = new File(recording.getPath()).getName();
			recording.setDisplayName(displayName);
		}

		// checking if file phone number is null
		phone = recording.getContactNumber();
		if (phone == null) {
			// Depends on the display name resolved just above, which is why that step comes first.
			phone = helper.parseNumberFromFileName(displayName);
			recording.setContactNumber(phone);
		}
		
		holder.numberView.setText(phone);
		
		if(ContactHelper.isIncomingFileName(displayName)){
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(incomingIcon, null, null, null);
		}else{
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(outgoingIcon, null, null, null);
		}
		
		String contactName = recording.getContactName();
		String contactLabel = recording.getContactLabel();

		// The contact lookup happens once per record. A name with no match is replaced by the
		// number and still stored, so later binds skip the query.
		if (contactName == null) {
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
		if (dateText == null) {
			// Parses the date from the whole path, not from the display name, then caches the
			// formatted text.
			Date date = ContactHelper.parseDateFromFileName(recording.getPath());
			dateText = ContactHelper.formatDateTime(date);
			recording.setDateText(dateText);
		}

		holder.dateView.setText(dateText);
		
		// Theme 7 means black text and any other stored value white. The default 5 applies when
		// nothing is saved.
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
			
		
			// contactLabel is the image source. The letter avatar is the placeholder while
			// loading, and the plain avatar is the error image. Should the request throw, the
			// letter avatar is set at once and the message is logged.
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
			

		return view;
	}
	
	static class ViewHolder 
    {
    	int position;
    	ImageView picture;
    	TextView nameView;
    	TextView numberView;
    	TextView dateView;
    }
	
}
