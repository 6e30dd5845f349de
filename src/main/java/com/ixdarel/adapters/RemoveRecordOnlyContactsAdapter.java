/*
 * Feeds a ListView of Contacts for the record-list screen. getView reuses rows through
 * RecordViewHolder, fills in the name and number, colours them for the theme, and loads an avatar
 * with Picasso over a letter-avatar placeholder. Each row's remove button carries its Contact in
 * its tag. removeContact fades the row, then edits the activity's contacts list and contactAdapter
 * and removes the number from the stored record numbers.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdarel.supercallrecorder.AppLogger;
import com.ixdarel.supercallrecorder.ContactHelper;
import com.ixdarel.supercallrecorder.R;
import com.ixdarel.supercallrecorder.RecordOnlyContactsActivity;

import java.util.ArrayList;

/**
 * List of the record-list numbers with a remove button per row, the twin of
 * IgnoreContactsAdapter. Contact name and label are resolved on first display and written back to
 * each Contact.
 */
@SuppressLint("InflateParams")
public class RemoveRecordOnlyContactsAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount, getItem and getView read it directly, so a change
     * made elsewhere shows after the next notifyDataSetChanged.
     */
    private ArrayList<Contact> contacts;
    private RecordOnlyContactsActivity activity;
    private LayoutInflater inflater;
    /**
     * Shown by Picasso when loading the avatar fails, and passed as the fallback when building the
     * letter avatar.
     */
    private Drawable defaultAvatar;
    private ContactHelper contactHelper;
    private com.jalvotec.AvatarStyle avatarStyle;
    /**
     * The pixel size of the 36dp dimension, used both to resize Picasso's image and to size the
     * letter avatar, so both come out the same size.
     */
    private int avatarSize;

    public RemoveRecordOnlyContactsAdapter(RecordOnlyContactsActivity activity, ArrayList<Contact> contacts) {
        this.activity = activity;
        this.contacts = contacts;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contactHelper = new ContactHelper(activity);
        defaultAvatar = ContextCompat.getDrawable(activity, R.drawable.contact_avatar);
        avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.picture_36dp);
        avatarStyle = com.jalvotec.AvatarStyle.DEFAULT;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecordViewHolder holder;
        View rowView = convertView;

        if (convertView == null) {
            // Inflated without a parent; the class-level annotation silences the lint warning for
            // this call.
            rowView = inflater.inflate(R.layout.remove_ignore_contacts_list_item, null);
            holder = new RecordViewHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.icon);
            holder.name = (TextView) rowView.findViewById(R.id.contact_name);
            holder.number = (TextView) rowView.findViewById(R.id.phone_number);
            holder.removeButton = (Button) rowView.findViewById(R.id.remove);
            // The contact is read from the button's tag at click time, so it follows the row as
            // the row is recycled.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeContact(v, (Contact) holder.removeButton.getTag());
                }
            });
            // The holder rides in the row's tag, so a recycled row skips the findViewById calls.
            rowView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        Contact contact = contacts.get(position);
        // Set on every call, for new and recycled rows alike, so a tap always removes the Contact
        // this row now shows.
        holder.removeButton.setTag(contact);

        String number = contact.getNumber();
        String name = contact.getName();
        String label = contact.getLabel();

        // Lookup runs only while no name is stored; with no match the number doubles as the name.
        if (name == null) {
            Pair<String, String> pair = ContactHelper.getContactInfo(activity, number);
            if (pair != null) {
                name = pair.first;
                label = pair.second;
            }
            // A lookup that finds nothing, or only an empty name, leaves the number as the name;
            // an unknown number then shows the same text on both lines.
            if (name == null || name.length() <= 0)
                name = number;
            // Writing the result back onto the Contact means the lookup runs at most once per
            // Contact, however often the row is redrawn.
            contact.setName(name);
            contact.setLabel(label);
        }

        holder.name.setText(name);
        holder.number.setText(number);

        // The theme preference is read and parsed on every getView, so rows follow a theme change
        // as soon as the list is redrawn.
        int textColor = Integer.parseInt(ContactHelper.prefs.getString("savedTheme", "5")) == 7
                ? Color.BLACK : Color.WHITE;
        holder.name.setTextColor(textColor);
        holder.number.setTextColor(textColor);

        Drawable letterAvatar = ContactHelper.createLetterAvatarFromName(name, number, avatarStyle,
                avatarSize, defaultAvatar);
        try {
            // The label string is handed to Picasso as the image to load. The letter avatar shows
            // while it loads and defaultAvatar shows if it fails; an exception thrown while
            // setting up the request falls back to the letter avatar here.
            Picasso.with(activity).load(label).resize(avatarSize, avatarSize).centerCrop()
                    .placeholder(letterAvatar).error(defaultAvatar).into(holder.icon);
        } catch (Exception e) {
            holder.icon.setImageDrawable(letterAvatar);
            AppLogger.log(e.getMessage());
        }

        return rowView;
    }

    /**
     * Fades the row out, then removes the contact from the activity's list and from the stored
     * record numbers; the activity closes once nothing is left.
     */
    private void removeContact(View v, final Contact contact) {
        // The button's direct parent is taken as the row, so the button must stay a direct child
        // of the row layout for the whole row to fade.
        final View row = (View) v.getParent();

        // The list and the stored numbers are changed only in the end action, after the 500 ms
        // fade, so the row stays in place while it fades.
        row.animate().setDuration(500).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                activity.contacts.remove(contact);
                activity.contactAdapter.notifyDataSetChanged();
                // the faded view may be recycled for another contact
                row.setAlpha(1);
                // The stored number is removed after the list has been updated, using the number
                // the Contact held when it was shown.
                contactHelper.removeRecordNumber(activity, contact.getNumber());

                // Closing on an empty list means the screen never shows an empty record list after
                // a removal.
                if (activity.contacts.size() <= 0)
                    activity.finish();
            }
        });
    }

    /**
     * Caches the four child views of one row; each row's instance is kept in that row's tag.
     */
    static class RecordViewHolder {
        TextView name;
        TextView number;
        Button removeButton;
        ImageView icon;
    }
}
