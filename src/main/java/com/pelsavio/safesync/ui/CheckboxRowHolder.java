/*
 * Holds one checkbox row's views, stored as the row's tag so recycled rows skip lookups.
 */
package com.pelsavio.safesync.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class CheckboxRowHolder 
{
	
	ImageView icon;
	TextView nameView;
	TextView sizeView;
	TextView timeView;
	CheckBox  checkBox;
	
}
