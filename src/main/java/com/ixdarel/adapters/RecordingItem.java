/*
 * Adds a display name and a selection flag to CallRecord. The flag starts false, and the delete
 * screen's row taps and select-all box flip it.
 */
package com.ixdarel.adapters;

/**
 * A CallRecord with the file name and a selection state, for the delete recordings list.
 */
public class RecordingItem extends CallRecord {

	private String name;
	private boolean selected;

	public RecordingItem(String path) {
		super(path);
	}

	/**
	 * Null until the adapter sets it from the path.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
