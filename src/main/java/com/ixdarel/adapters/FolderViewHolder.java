/*
 * Caches a folder row's views so FolderAdapter skips findViewById when it recycles a row.
 */
package com.ixdarel.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class FolderViewHolder {
	int position;
	TextView folderName;
	ImageView folderIcon;
}
