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
 * selected (shared). The item's state is its index and its name its media type.
 */
public final class GridItemAdapter extends BaseAdapter
{

	private ThumbnailLoader imageLoader = new ThumbnailLoader();
	private Context context;
	private List     items;

	public GridItemAdapter(Context paramContext, List paramList)
	{
		this.context = paramContext;
		this.items = paramList;
	}

	public final List getItems()
	{
		return this.items;
	}

	public final int getCount()
	{
		return this.items.size();
	}

	public final Object getItem(int paramInt)
	{
		return ((ListItemData) this.items.get(paramInt)).getState();
	}

	public final long getItemId(int paramInt)
	{
		// Every item reports id 0, so ids cannot tell items apart.
		return 0L;
	}

	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		ViewGroup.LayoutParams localLayoutParams;
		ItemViewHolder localGridItemHolder;
		ImageView localImageView1;
		if (paramView == null)
		{
			paramView = LayoutInflater.from(this.context).inflate(R.layout.grid_item, null);
			// New cells are fixed at 100 by 100 pixels. Recycled cells keep the size they already
			// have.
			localLayoutParams = new AbsListView.LayoutParams(100, 100);
			paramView.setLayoutParams(localLayoutParams);
			localGridItemHolder = new ItemViewHolder(paramView);
			paramView.setTag(localGridItemHolder);
		} else
		{
			localGridItemHolder = (ItemViewHolder) paramView.getTag();
		}
		ListItemData localGridItem = (ListItemData) this.items.get(paramInt);
		String str1 = localGridItem.getUrl();
		localImageView1 = localGridItemHolder.getIcon();
		// The view is tagged with this item's key before loading starts, which ties a recycled
		// view to its newest item.
		localImageView1.setTag(str1);
		String str2 = localGridItem.getName();
		this.imageLoader.display(str1, str2, localImageView1);
		ImageView localImageView2 = localGridItemHolder.getShareIcon();
		// INVISIBLE rather than GONE keeps the share icon's space, so the cell layout does not
		// shift.
		if (localGridItem.isSelected())
			localImageView2.setVisibility(View.VISIBLE);
		else
			localImageView2.setVisibility(View.INVISIBLE);
		return paramView;
	}
}
