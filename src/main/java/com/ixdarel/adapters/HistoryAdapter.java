/*
 * Binds a flat list of CallRecords to rows that show each record's icon and date text, with the
 * text colour chosen by the saved theme. Rows are recycled through a view holder. The stored icon
 * is shown as it is, so a record without an icon leaves the image empty.
 */
package com.ixdarel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.supercallrecorder.ContactHelper;
import com.ixdarel.supercallrecorder.R;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Public and held by reference, so a caller that changes this list must call
	 * notifyDataSetChanged to refresh the rows.
	 */
	public ArrayList<CallRecord> calls;
	
	public HistoryAdapter(Context context,ArrayList<CallRecord> calls)
	{
		this.context=context;
		this.calls=calls;
	}

	@Override
	public int getCount() {		
		return calls.size();
	}

	@Override
	public Object getItem(int position) {
		
		return calls.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder;
		View rowView=convertView;
		
		if(convertView==null)
		{
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.history_list_item, null);
 
			holder= new HistoryViewHolder();
			holder.icon=(ImageView)rowView.findViewById(R.id.icon);
			holder.dated=(TextView) rowView.findViewById(R.id.call_dated);		

			rowView.setTag(holder);
		
		} else {
			
			holder = (HistoryViewHolder) convertView.getTag();
		
		}
		
		 holder.position=position;		
		 // Both views are set on every bind because a recycled row still shows the previous
		 // record's values.
		 holder.icon.setImageDrawable(calls.get(position).getIcon());	
		 holder.dated.setText(calls.get(position).getDateText());		
		
		 // A theme value of 7 selects black date text; all other values select white.
		 if(Integer.parseInt(ContactHelper.prefs.getString("savedTheme", "5")) == 7)
			{
				holder.dated.setTextColor(Color.BLACK);
			} else {
				holder.dated.setTextColor(Color.WHITE);
			}
		
		return rowView;
	}
	
	static class HistoryViewHolder {
		int position;	
		TextView dated;
		ImageView icon;
	}

}
