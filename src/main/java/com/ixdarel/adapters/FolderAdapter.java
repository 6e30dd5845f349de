/*
 * Lets the user browse directories under external storage as a list of folder names. The adapter
 * keeps currentPath and a sorted list of its subfolder names. onEntryClicked either climbs to the
 * parent or appends the chosen name to currentPath, then rebuilds the list and notifies the view.
 * Files are never listed, and the root offers no ".." entry.
 */
package com.ixdarel.adapters;

import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.supercallrecorder.ContactHelper;
import com.ixdarel.supercallrecorder.FolderChooser;
import com.ixdarel.supercallrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FolderAdapter extends BaseAdapter {
	
	private ArrayList<String> entries = new ArrayList<String>();
	/**
	 * Public, and also changed through setCurrentPath; entries only match it after refreshEntries
	 * runs.
	 */
	public String currentPath;
	private String rootPath;
	private LayoutInflater inflater;

	public FolderAdapter(FolderChooser chooser) {
		inflater = chooser.inflater;

		String extDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

		if (extDirectory.length() > 0)
			this.rootPath = extDirectory;

		this.currentPath = this.rootPath;

		refreshEntries();
	}

	private void refreshEntries() {
		File dir = new File(currentPath);
		File[] files = dir.listFiles();
		// listFiles returns null for a missing or unreadable directory, which then lists no
		// folders, so the entries always belong to currentPath.
		if (files == null) {
			files = new File[0];
		}
		entries.clear();
		for (File f : files) {
			if (f.isDirectory()) {
				entries.add(f.getName());
			}
		}
		Collections.sort(entries);
		// ".." goes first after sorting, since onEntryClicked takes position 0 as the parent.
		if (!currentPath.equals(this.rootPath)) {
			entries.add(0, "..");
		}
	}

	/**
	 * Example: a subfolder holding "Calls" and "Music" lists "..", "Calls", "Music", so position 0
	 * goes up and position 2 enters "Music". At the root, the same click on 0 enters "Calls"
	 * because the ".." row is absent.
	 */
	public void onEntryClicked(int position) {
		if (position == 0 && !currentPath.equals(this.rootPath)) {
			goToParent();
		} else {
			enterFolder(this.entries.get(position));
		}
	}

	/**
	 * Unlike the click paths, this does not call notifyDataSetChanged. A caller that changes the
	 * path while the list is on screen has to notify the view itself.
	 */
	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
		refreshEntries();
	}

	private void goToParent() {
		// At the file system root getParentFile is null, so the click is ignored and the path and
		// list stay unchanged.
		if (new File(currentPath).getParentFile() != null) {
			currentPath = new File(currentPath).getParentFile().getAbsolutePath();
			refreshEntries();
			notifyDataSetChanged();
		}
	}

	/**
	 * The path is built by string concatenation, so entering "z" from "/x/y" gives "/x/y/z".
	 */
	private void enterFolder(String name) {
		currentPath += "/";
		currentPath += name;
		refreshEntries();
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.entries.size();
	}

	@Override
	public Object getItem(int position) {
		return this.entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FolderViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_folder_chooser, parent, false);
			holder = new FolderViewHolder();
			holder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
			holder.folderIcon = (ImageView) convertView.findViewById(R.id.folder);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		holder.position = position;

		if (holder.folderName != null && position >= 0
				&& this.entries.size() > position) {
			holder.folderName.setText(this.entries.get(position));

			// A saved theme of 7 gets black text and any other value gets white; the default "5"
			// gives white.
			if (Integer.parseInt(ContactHelper.prefs
					.getString("savedTheme", "5")) == 7) {
				holder.folderName.setTextColor(Color.BLACK);
			} else {
				holder.folderName.setTextColor(Color.WHITE);
			}
		}

		return convertView;
	}

}
