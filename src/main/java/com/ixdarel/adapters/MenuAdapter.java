/*
 * Builds menu rows from MenuEntry items. Each row shows the entry's title and an icon: for the
 * first two positions the icon reflects the entry's checked state, and for the rest it is the
 * entry's own icon. The text colour follows the saved theme read from ContactHelper.prefs.
 */
package com.ixdarel.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.supercallrecorder.ContactHelper;
import com.ixdarel.supercallrecorder.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MenuEntry> items;
	/**
	 * Static, so these values are shared by every MenuAdapter and kept when the adapter is
	 * re-created.
	 */
	public static int selectedPosition;
	public static boolean selectedFirst;
	public static boolean selectedSecond;
	private Drawable onIcon;
	private Drawable offIcon;

	public MenuAdapter(Context context, ArrayList<MenuEntry> items) {
		this.context = context;
		this.items = items;

		// The new ContactHelper is not kept, so only its constructor's side effects matter;
		// getView later reads the static ContactHelper.prefs.
		new ContactHelper(context);

		// Both switch images are loaded once and reused by every toggle row.
		onIcon = ContextCompat.getDrawable(this.context, R.drawable.on);
		offIcon = ContextCompat.getDrawable(this.context, R.drawable.off);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder;
		View rowView = convertView;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.menu_list_item, null);

			holder = new MenuViewHolder();
			holder.text = (TextView) rowView.findViewById(R.id.itemText);
			holder.icon = (ImageView) rowView.findViewById(R.id.btn);
			

			rowView.setTag(holder);

		} else {

			holder = (MenuViewHolder) convertView.getTag();

		}

		holder.position = position;		
		holder.text.setText(items.get(position).getTitle());

		// The first two rows are toggles and show an on/off switch
		if (position == 0 || position == 1) {
			// Toggle rows are chosen by position only, so the toggle entries have to stay at
			// indexes 0 and 1 of items. An entry moved to index 2, for example, would show its own
			// icon instead of a switch.
			if (items.get(position).isChecked()) {
				holder.icon.setImageDrawable(this.onIcon);
			} else {
				holder.icon.setImageDrawable(this.offIcon);
			}
		} else {
			holder.icon.setImageDrawable(items.get(position).getIcon());
		}

		 if(Integer.parseInt(ContactHelper.prefs.getString("savedTheme", "5")) == 7)
    	{
			 holder.text.setTextColor(Color.BLACK);
    	} else {
    		holder.text.setTextColor(Color.WHITE);
    	}

		return rowView;
	}

	static class MenuViewHolder {
		TextView text;
		ImageView icon;
		int position;		

	}

}
