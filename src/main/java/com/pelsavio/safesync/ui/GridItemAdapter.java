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
 * Grid of thumbnails. Each cell shows an image loaded by key and a check mark when the item is
 * selected.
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

	public final int getCount()
	{
		return this.items.size();
	}

	public final Object getItem(int paramInt)
	{
		return ((GridItem) this.items.get(paramInt)).getEntry();
	}

	public final long getItemId(int paramInt)
	{
		// Every item reports id 0, so ids cannot tell items apart.
		return 0L;
	}

	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		ViewGroup.LayoutParams localLayoutParams;
		GridItemHolder localGridItemHolder;
		ImageView localImageView1;
		if (paramView == null)
		{
			paramView = LayoutInflater.from(this.context).inflate(R.layout.grid_item, null);
			// New cells are fixed at 100 by 100 pixels. Recycled cells keep the size they already
			// have.
			localLayoutParams = new AbsListView.LayoutParams(100, 100);
			paramView.setLayoutParams(localLayoutParams);
			localGridItemHolder = new GridItemHolder(paramView);
			paramView.setTag(localGridItemHolder);
		} else
		{
			localGridItemHolder = (GridItemHolder) paramView.getTag();
		}
		GridItem localGridItem = (GridItem) this.items.get(paramInt);
		String str1 = localGridItem.getKey();
		localImageView1 = localGridItemHolder.getImageView();
		// The view is tagged with this item's key before loading starts, which ties a recycled
		// view to its newest item.
		localImageView1.setTag(str1);
		String str2 = localGridItem.getType();
		this.imageLoader.display(str1, str2, localImageView1);
		ImageView localImageView2 = localGridItemHolder.getCheckView();
		// INVISIBLE rather than GONE keeps the check mark's space, so the cell layout does not
		// shift.
		if (localGridItem.isChecked())
			localImageView2.setVisibility(View.VISIBLE);
		else
			localImageView2.setVisibility(View.INVISIBLE);
		return paramView;
	}
}
