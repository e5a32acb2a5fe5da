/*
 * Binds FileListItem entries to file_checkbox rows. Each recycled row is reused through a
 * CheckboxRowHolder kept as the view's tag. Folders show only an icon and a name. Other items also
 * show size, modification time and a checkbox that mirrors the item's checked state. The type
 * string picks the icon, and unknown types fall back to the generic icon.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.hgc.homecloud.R;

import java.util.List;

public final class FileCheckboxAdapter extends ArrayAdapter
{

	private LayoutInflater inflater;

	public FileCheckboxAdapter(Context context, List list)
	{
		// getView inflates its own layout, so the base class gets resource id 0.
		super(context, 0, list);
		this.inflater = LayoutInflater.from(context);
	}

	public final View getView(int paramInt, View paramView, ViewGroup parent)
	{
		CheckboxRowHolder localCheckboxRowHolder;
		if (paramView == null)
		{
			paramView = this.inflater.inflate(R.layout.file_checkbox, null);
			localCheckboxRowHolder = new CheckboxRowHolder();
			localCheckboxRowHolder.icon = ((ImageView) paramView.findViewById(R.id.item_image));
			localCheckboxRowHolder.nameView = ((TextView) paramView.findViewById(R.id.item_name));
			localCheckboxRowHolder.sizeView = ((TextView) paramView.findViewById(R.id.item_size));
			localCheckboxRowHolder.timeView = ((TextView) paramView.findViewById(R.id.item_time));
			localCheckboxRowHolder.checkBox = ((CheckBox) paramView.findViewById(R.id.item_check));
			// Storing the holder as the tag lets recycled rows reuse the views without
			// findViewById.
			paramView.setTag(localCheckboxRowHolder);
		} else
		{
			// A recycled row keeps its previous visibility and check state, so the branches below
			// reset both.
			localCheckboxRowHolder = (CheckboxRowHolder) paramView.getTag();
		}
		// Items in the list must be FileListItem, or the cast fails.
		FileListItem localSelectableFileItem = (FileListItem) getItem(paramInt);
		localCheckboxRowHolder.nameView.setText(localSelectableFileItem.getName());
		// A recycled row may come from a folder, so the else branch must make the three views
		// visible again.
		if (localSelectableFileItem.getType().equals("folder"))
		{
			localCheckboxRowHolder.sizeView.setVisibility(View.GONE);
			localCheckboxRowHolder.timeView.setVisibility(View.GONE);
			localCheckboxRowHolder.checkBox.setVisibility(View.GONE);
		} else
		{
			localCheckboxRowHolder.sizeView.setVisibility(View.VISIBLE);
			// A comma is appended to the size, so the row reads as the size followed by the time.
			localCheckboxRowHolder.sizeView.setText(localSelectableFileItem.getSize() + ",");
			localCheckboxRowHolder.timeView.setVisibility(View.VISIBLE);
			localCheckboxRowHolder.timeView.setText(localSelectableFileItem.getModified());
			localCheckboxRowHolder.checkBox.setVisibility(View.VISIBLE);
			localCheckboxRowHolder.checkBox.setChecked(localSelectableFileItem.isChecked());
		}
		// Matching is exact and case-sensitive. "default" and any unmatched type both get the
		// unknown icon.
		if (localSelectableFileItem.getType().equals("folder"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.folder);
		else if (localSelectableFileItem.getType().equals("audio"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.music);
		else if (localSelectableFileItem.getType().equals("video"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.video);
		else if (localSelectableFileItem.getType().equals("image"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.image);
		else if (localSelectableFileItem.getType().equals("text"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.text);
		else if (localSelectableFileItem.getType().equals("webpage"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.web);
		else if (localSelectableFileItem.getType().equals("microsoftworddocument"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.word);
		else if (localSelectableFileItem.getType().equals("microsoftexcelworkbook"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.excel);
		else if (localSelectableFileItem.getType().equals("microsoftpowerpointpresentation"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.ppt);
		else if (localSelectableFileItem.getType().equals("pdfdocument"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.pdf);
		else if (localSelectableFileItem.getType().equals("default"))
			localCheckboxRowHolder.icon.setImageResource(R.drawable.unknown);
		else
			localCheckboxRowHolder.icon.setImageResource(R.drawable.unknown);
		return paramView;
	}
}
