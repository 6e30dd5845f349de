/*
 * Feeds a list of Contact entries into a checkable list, one row per contact showing its name, its
 * number and its selected flag. The adapter keeps the caller's ArrayList by reference in the
 * public contacts field, so edits to that list change what getCount and getView report. Rows are
 * recycled through a ViewHolder stored as each view's tag. Each bind reads the saved theme from
 * ContactHelper's shared preferences to pick the text color.
 */
package com.ixdarel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdarel.supercallrecorder.AddContactsActivity;
import com.ixdarel.supercallrecorder.ContactHelper;
import com.ixdarel.supercallrecorder.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ContactsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private AddContactsActivity activity;
    public ArrayList<Contact> contacts;



    public ContactsAdapter(AddContactsActivity activity,ArrayList<Contact> arrayList) {
        this.activity = activity;
        this.contacts = arrayList;
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

    	// Any failure while binding, including a stored theme that is not a number, is printed.
    	// The row is still returned with whatever was already set on it.
    	try {
    		ViewHolder holder;

    		if (view != null) {


    			holder = (ViewHolder) view.getTag();
    		} else {
    			view = inflater.inflate(R.layout.add_contacts_list_item, null);
    			holder = new ViewHolder();
    			holder.position = pos;
    			holder.nameView = (TextView) view.findViewById(R.id.contact_name);
    			holder.phoneView = (TextView) view.findViewById(R.id.phone_number);
    			holder.checkBox = (CheckBox)view.findViewById(R.id.check_box);


    			view.setTag(holder);
    		}

    		holder.nameView.setText(contacts.get(pos).getName());
    		holder.phoneView.setText(contacts.get(pos).getNumber());
    		holder.checkBox.setChecked(contacts.get(pos).isSelected());

    		
    		// Theme value 7 gives black text. Any other stored value gives white, including the
    		// default 5 used when nothing is saved.
    		String theme = ContactHelper.prefs.getString("savedTheme", "5");
    		int themeInt = Integer.parseInt(theme);
    		
    		if (themeInt == 7) {
    			holder.nameView.setTextColor(Color.BLACK);
    			holder.phoneView.setTextColor(Color.BLACK);
    		}else{
    			holder.nameView.setTextColor(Color.WHITE);
    			holder.phoneView.setTextColor(Color.WHITE);
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        return view;
    }
    
    
	static class ViewHolder 
    {
    	int position;
    	TextView nameView;
    	TextView phoneView;
    	CheckBox checkBox;
    }
    
}
