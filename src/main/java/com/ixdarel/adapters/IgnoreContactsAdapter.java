/*
 * Lists the numbers on the ignore list, each with a resolved contact name, an avatar and a remove
 * button. getView resolves a missing name and label for a Contact once, through
 * ContactHelper.getContactInfo, and stores them on the Contact so later binds skip the lookup.
 * Pressing remove reads the row's Contact from the button tag, removes it from the activity's list
 * and from the stored ignore numbers, and closes the activity when the list becomes empty.
 */
package com.ixdarel.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.ixdarel.supercallrecorder.IgnoreContactsActivity;
import com.ixdarel.supercallrecorder.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class IgnoreContactsAdapter extends BaseAdapter {

    private ArrayList<Contact> contacts;
    private IgnoreContactsActivity activity;
    private LayoutInflater inflater;
    private Drawable defaultAvatar;
    private ContactHelper contactHelper;
    private com.jalvotec.AvatarStyle avatarStyle;

    /**
     * Pixel size of the 36dp avatar, used both to resize the loaded photo and to draw the letter
     * placeholder.
     */
    private int avatarSize;

    public IgnoreContactsAdapter(IgnoreContactsActivity activity,
                                 ArrayList<Contact> contacts) {

        this.activity = activity;
        this.contacts = contacts;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept for the removeIgnoreNumber call in removeContact.
        this.contactHelper = new ContactHelper(activity);
        defaultAvatar = activity.getResources().getDrawable(R.drawable.contact_avatar);
        avatarSize = this.activity.getResources().getDimensionPixelSize(R.dimen.picture_36dp);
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final IgnoreViewHolder holder;
        View rowView = convertView;

        try {

            if (convertView == null) {

                rowView = this.inflater.inflate(
                        R.layout.remove_ignore_contacts_list_item, null);
                holder = new IgnoreViewHolder();
                holder.icon = (ImageView) rowView.findViewById(R.id.icon);
                holder.name = (TextView) rowView.findViewById(R.id.contact_name);
                holder.number = (TextView) rowView.findViewById(R.id.phone_number);
                holder.removeButton = (Button) rowView.findViewById(R.id.remove);
                // The listener is attached once per inflated row and reads its Contact from the
                // button tag at click time, so it follows whatever item the recycled row currently
                // shows.
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            Contact contact = (Contact) holder.removeButton.getTag();
                            removeContact(v, contact);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                rowView.setTag(holder);
                // Both branches set the tag on every bind; without this, a recycled row's button
                // would remove the contact that row showed before.
                holder.removeButton.setTag(contacts.get(position));

            } else {

                holder = (IgnoreViewHolder) convertView.getTag();
                holder.removeButton.setTag(contacts.get(position));

            }

            holder.position = position;

            String number = this.contacts.get(position).getNumber();

            holder.number.setText(number);

            String name = this.contacts.get(position).getName();
            String label = this.contacts.get(position).getLabel();

            // A null name means the contact has not been resolved yet. When the lookup returns no
            // name or an empty one, the number is shown instead; for example, no match for "555"
            // shows "555".
            if (name == null) {
                Pair<String, String> pair = ContactHelper.getContactInfo(
                        this.activity, number);

                if (pair != null) {
                    name = pair.first;
                    label = pair.second;

                }
                if (name == null || (name != null && name.length() <= 0))
                    name = number;

                this.contacts.get(position).setName(name);
                this.contacts.get(position).setLabel(label);
            }

            holder.name.setText(name);

            holder.name.setText(this.contacts.get(position).getName());
            holder.number.setText(this.contacts.get(position).getNumber());

            if (Integer.parseInt(ContactHelper.prefs.getString("savedTheme",
                    "5")) == 7) {

                holder.name.setTextColor(Color.BLACK);
                holder.number.setTextColor(Color.BLACK);

            } else {

                holder.name.setTextColor(Color.WHITE);
                holder.number.setTextColor(Color.WHITE);

            }

            try {
                // The label is the image source for Picasso. The letter avatar built from name and
                // number shows while the image loads, and a failed load shows the default avatar.
                Picasso.with(activity)
                        .load(label)
                        .resize(avatarSize, avatarSize).centerCrop()
                        .placeholder(ContactHelper.createLetterAvatarFromName(name,
                                number, avatarStyle, avatarSize, defaultAvatar))
                        .error(defaultAvatar).into(holder.icon);
            } catch (Exception e) {

                // If building the request throws, the letter avatar is set directly and the
                // message is logged, so the row still gets a picture.
                holder.icon.setImageDrawable(ContactHelper
                        .createLetterAvatarFromName(name, number, avatarStyle,
                                avatarSize, defaultAvatar));

                e.printStackTrace();
                AppLogger.log(e.getMessage());
            }

        } catch (Exception e) {
            // Any other binding failure is only printed, and the row is returned with whatever was
            // bound before the exception.
            e.printStackTrace();

        }

        return rowView;

    }

    /**
     * Assumes the button's direct parent is the row view that fades out.
     */
    private void removeContact(final View v, final Contact contact) {

        final View row = (View) v.getParent();

        // On Jelly Bean and later the row fades over 500 ms, and the list change waits for the end
        // action, so the row stays in place while it fades.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            row.animate().setDuration(500).alpha(0)
                    .withEndAction(new Runnable() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void run() {
                            activity.contacts.remove(contact);
                            activity.adapter.notifyDataSetChanged();
                            // Restores full opacity because this row view is recycled for another
                            // item after the refresh.
                            row.setAlpha(1);
                            contactHelper.removeIgnoreNumber(activity,
                                    contact.getNumber());

                            // An empty list closes the activity, since nothing is left to remove.
                            if (activity.contacts.size() <= 0)
                                activity.finish();

                        }
                    });

        } else {
            // Older versions skip the animation and apply the same steps at once.
            activity.contacts.remove(contact);
            activity.adapter.notifyDataSetChanged();
            contactHelper.removeIgnoreNumber(activity, contact.getNumber());

            if (activity.contacts.size() <= 0)
                activity.finish();

        }
    }

    static class IgnoreViewHolder {
        int position;
        TextView name;
        TextView number;
        Button removeButton;
        ImageView icon;

    }
}
