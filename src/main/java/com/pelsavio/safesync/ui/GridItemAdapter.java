package com.pelsavio.safesync.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hgc.homecloud.R;

import java.util.List;

/**
 * Grid of thumbnails. Each cell shows an image loaded by key and the share icon when the item is
 * shared. The item's type is its media type.
 */
public final class GridItemAdapter extends BaseAdapter
{

	private ThumbnailLoader imageLoader = new ThumbnailLoader();
	private Context context;
	private List     items;

	public GridItemAdapter(Context context, List items)
	{
		this.context = context;
		this.items = items;
	}

	public final List getItems()
	{
		return this.items;
	}

	public final int getCount()
	{
		return this.items.size();
	}

	public final Object getItem(int position)
	{
		return ((ListItemData) this.items.get(position)).getIndex();
	}

	public final long getItemId(int position)
	{
		// Every item reports id 0, so ids cannot tell items apart.
		return 0L;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ViewGroup.LayoutParams layoutParams;
		ItemViewHolder holder;
		ImageView iconView;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this.context).inflate(R.layout.grid_item, null);
			// New cells are fixed at 100 by 100 pixels. Recycled cells keep the size they already
			// have.
			layoutParams = new AbsListView.LayoutParams(100, 100);
			convertView.setLayoutParams(layoutParams);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ItemViewHolder) convertView.getTag();
		}
		ListItemData item = (ListItemData) this.items.get(position);
		String url = item.getUrl();
		iconView = holder.getIcon();
		// The view is tagged with this item's key before loading starts, which ties a recycled
		// view to its newest item.
		iconView.setTag(url);
		String mediaType = item.getType();
		this.imageLoader.display(url, mediaType, iconView);
		ImageView shareIconView = holder.getShareIcon();
		// INVISIBLE rather than GONE keeps the share icon's space, so the cell layout does not
		// shift.
		if (item.isShared())
			shareIconView.setVisibility(View.VISIBLE);
		else
			shareIconView.setVisibility(View.INVISIBLE);
		return convertView;
	}
}
