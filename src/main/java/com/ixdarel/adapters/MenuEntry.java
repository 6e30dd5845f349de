/*
 * Holds the data for one menu row; after construction only the checked state can change, through
 * setChecked, while the title and icon stay as they were given.
 */
package com.ixdarel.adapters;

import android.graphics.drawable.Drawable;

/**
 * One row of the menu screen: a title, an icon and a checked state.
 */
public class MenuEntry {

	private String title;
	private Drawable icon;
	private boolean checked;

	public MenuEntry(String title, Drawable icon, boolean checked) {
		this.title = title;
		this.icon = icon;
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
