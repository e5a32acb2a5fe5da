/*
 * Caches one file row's views. FileRowAdapter stores it as the row's tag so recycled rows skip
 * lookups.
 */
package com.pelsavio.safesync.ui;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

final class FileRowHolder 
{
	ImageView 		icon;
	ImageView 		shareIcon;
	ImageButton 	actionButton;
	TextView 		nameView;
	TextView 		sizeView;
	TextView 		timeView;	

}
