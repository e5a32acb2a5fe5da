/*
 * Reads the ListItemData at the pressed position from the adapter's items, so every item must be
 * of that type or the cast fails. Returning false leaves the long press unconsumed, so further
 * long-press handling still runs.
 */
package com.pelsavio.safesync.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Records the long-pressed item's shared state and count.
 */
final class ImageListItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	private ImageList list;
	
	ImageListItemLongClickListener(ImageList list) {
		this.list = list;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView adapter , View view, int position, long id) {
		ListItemData item = (ListItemData) list.adapter.getItems().get(position);
		list.itemShared = item.isShared();
		list.itemCount = item.getCount();
		return false;
	}

}
