/*
 * Binds Contact entries to checkable rows for the record-only contact picker, using the same
 * add_contacts_list_item layout as ContactsAdapter. The contacts field is the very ArrayList the
 * activity passed in, not a copy, so the adapter reflects whatever that list holds. A ViewHolder
 * saved in each row's tag spares repeated view lookups on recycled rows. Every bind picks black or
 * white text from the theme saved in ContactHelper.prefs.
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

import com.ixdarel.supercallrecorder.AddContactsForRecordOnlyActivity;
import com.ixdarel.supercallrecorder.ContactHelper;
import com.ixdarel.supercallrecorder.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class RecordOnlyContactsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private AddContactsForRecordOnlyActivity activity;
    public ArrayList<Contact> contacts;



    public RecordOnlyContactsAdapter(AddContactsForRecordOnlyActivity activity,ArrayList<Contact> arrayList) {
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
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

    	try {
    		ViewHolder holder;

    		// A recycled row already carries its holder in the tag, so only a new row pays for
    		// inflation and findViewById.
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
    		// The checkbox mirrors Contact.isSelected. It is reset on every bind, so a recycled
    		// row does not keep another contact's tick.
    		holder.checkBox.setChecked(contacts.get(pos).isSelected());

    		
    		// Stored theme 7 selects black text and anything else white. A value that does not
    		// parse throws here and is caught below.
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
