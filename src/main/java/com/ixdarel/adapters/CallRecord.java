/*
 * Holds one call recording's display data as plain mutable fields with getters and setters, and
 * does no validation. Each constructor fills only some fields and leaves the rest null.
 * GroupedCallAdapter treats a null display name or icon as not yet computed, derives it from the
 * path, and stores it back through the setters.
 */
package com.ixdarel.adapters;

import android.graphics.drawable.Drawable;

public class CallRecord {
	
	private Drawable icon;
	private String path;
	private String displayName;
	private String contactName;
	private String contactNumber;
	private String contactLabel;
	private String dateText;
	
	/**
	 * The path must be non-null if the record reaches GroupedCallAdapter without a display name,
	 * because it is turned into a File there.
	 */
	public CallRecord(Drawable icon,String path,String dateText){
		this.icon=icon;
		this.path=path;
		this.dateText=dateText;
		
	}
	
	public CallRecord()
	{
		
	}
	public CallRecord(String path)
	{
		this.path=path;
		
	}

	public Drawable getIcon() {
		return icon;
	}
	
	public String getPath() {
		return path;
	}

	public String getDisplayName() {
		return displayName;
	}
		
		public String getDateText() {
			return dateText;
		}


		public String getContactName() {
			return contactName;
		}
		
		public String getContactNumber() {
			return contactNumber;
		}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public void setContactLabel(String label) {
		this.contactLabel = label;
	}
	
	public String getContactLabel() {
		return contactLabel;
	}

}
