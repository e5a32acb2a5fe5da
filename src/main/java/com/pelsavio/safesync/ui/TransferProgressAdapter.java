/*
 * Binds FileInfoItem entries to item_progress rows of a transfer queue. Each row shows a name, a
 * type icon and a status line: waiting, running with a progress bar, done, or failed. messageWhat
 * chooses upload or download status strings, and it is kept with the handler in package-visible
 * fields. On each bind, the cancel button gets TabButtonTouchListener and TabButtonClickListener,
 * given this adapter together with the row view or position. greenColor is static and reassigned
 * by every constructor.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.model.TaskStatus;

import java.util.ArrayList;

public final class TransferProgressAdapter extends ArrayAdapter
{

	/**
	 * Shared across instances. Each constructor reassigns it from default_green.
	 */
	static int 		greenColor;
	private LayoutInflater inflater;
	/**
	 * The status strings are resolved once here rather than on every row bind.
	 */
	private String  waitingText;
	private String  doneText;
	private String  failText;
	Handler 		handler;
	int         	messageWhat;

	public TransferProgressAdapter(Context context,
			ArrayList list, Handler handler, int messageWhat)
	{
		// getView inflates item_progress itself, so the resource passed here serves only the base
		// class.
		super(context, R.layout.item_progress, list);
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.messageWhat = messageWhat;
		// A messageWhat of 4 selects the upload strings. Any other value uses the download
		// strings.
		if (messageWhat == 4)
		{
			this.waitingText = context.getResources().getString(R.string.upload_waiting);
			this.doneText = context.getResources().getString(R.string.upload_done);
			this.failText = context.getResources().getString(R.string.upload_fail);
		} else
		{
			this.waitingText = context.getResources().getString(R.string.download_waiting);
			this.doneText = context.getResources().getString(R.string.download_done);
			this.failText = context.getResources().getString(R.string.download_fail);
		}
		greenColor = context.getResources().getColor(R.color.default_green);
	}

	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		FileItemViewHolder localFileItemViewHolder;
		if (paramView == null)
		{
			paramView = this.inflater.inflate(R.layout.item_progress, null);
			localFileItemViewHolder = new FileItemViewHolder();
			localFileItemViewHolder.thumbnail = ((ImageView) paramView.findViewById(R.id.item_image));
			localFileItemViewHolder.titleText = ((TextView) paramView.findViewById(R.id.item_name));
			localFileItemViewHolder.progressBar = ((ProgressBar) paramView.findViewById(R.id.item_progress));
			localFileItemViewHolder.subtitleText = ((TextView) paramView.findViewById(R.id.item_size));
			localFileItemViewHolder.actionButton = ((ImageButton) paramView.findViewById(R.id.item_cancel_btn));
			paramView.setTag(localFileItemViewHolder);
		} else
		{
			// A recycled row keeps its old text color, gravity and bar state, so every status
			// branch below sets all of them.
			localFileItemViewHolder = (FileItemViewHolder) paramView.getTag();
		}
		// Items must be FileInfoItem, or the cast fails.
		FileInfoItem localTransferItem = (FileInfoItem) getItem(paramInt);
		localFileItemViewHolder.titleText.setText(localTransferItem.getName());
		if (localTransferItem.getStatus() == TaskStatus.Wait)
		{
			// The waiting text follows the size text directly. A null size text shows as "null".
			localFileItemViewHolder.subtitleText.setText(localTransferItem.getSizeText() + this.waitingText);
			localFileItemViewHolder.subtitleText.setTextColor(Color.GRAY);
			localFileItemViewHolder.subtitleText.setGravity(Gravity.LEFT);
			localFileItemViewHolder.progressBar.setVisibility(View.INVISIBLE);
		} else if (localTransferItem.getStatus() == TaskStatus.Run)
		{
			// Running rows show the size text centered in white.
			localFileItemViewHolder.subtitleText.setText(localTransferItem.getSizeText());
			localFileItemViewHolder.subtitleText.setTextColor(Color.WHITE);
			localFileItemViewHolder.subtitleText.setGravity(Gravity.CENTER_HORIZONTAL);
			// The bar is visible only while running and takes the item's progress field
			// directly.
			localFileItemViewHolder.progressBar.setProgress(localTransferItem.progress);
			localFileItemViewHolder.progressBar.setVisibility(View.VISIBLE);
		} else if (localTransferItem.getStatus() == TaskStatus.Done)
		{
			// Done and failed rows show only the status string, without the size.
			localFileItemViewHolder.subtitleText.setText(this.doneText);
			localFileItemViewHolder.subtitleText.setTextColor(Color.GRAY);
			localFileItemViewHolder.subtitleText.setGravity(Gravity.LEFT);
			localFileItemViewHolder.progressBar.setVisibility(View.INVISIBLE);
		} else
		{
			// Any status other than Wait, Run or Done shows the failure text.
			localFileItemViewHolder.subtitleText.setText(this.failText);
			localFileItemViewHolder.subtitleText.setTextColor(Color.GRAY);
			localFileItemViewHolder.subtitleText.setGravity(Gravity.LEFT);
			localFileItemViewHolder.progressBar.setVisibility(View.INVISIBLE);
		}
		// Matching is exact and case-sensitive. There is no folder case, so "default", a folder
		// and any unmatched type all get the unknown icon.
		if (localTransferItem.getType().equals("audio"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.music);
		else if (localTransferItem.getType().equals("video"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.video);
		else if (localTransferItem.getType().equals("image"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.image);
		else if (localTransferItem.getType().equals("text"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.text);
		else if (localTransferItem.getType().equals("webpage"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.web);
		else if (localTransferItem.getType().equals("microsoftworddocument"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.word);
		else if (localTransferItem.getType().equals("microsoftexcelworkbook"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.excel);
		else if (localTransferItem.getType().equals("microsoftpowerpointpresentation"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.ppt);
		else if (localTransferItem.getType().equals("pdfdocument"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.pdf);
		else if (localTransferItem.getType().equals("archive"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.zip);
		else if (localTransferItem.getType().equals("microsoftaccessdatabase"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.access);
		else if (localTransferItem.getType().equals("flash"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.flash);
		else if (localTransferItem.getType().equals("executable"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.exe);
		else if (localTransferItem.getType().equals("default"))
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.unknown);
		else
			localFileItemViewHolder.thumbnail.setImageResource(R.drawable.unknown);
		// Listeners are rebuilt on each bind, so a recycled row's button acts on its current
		// position.
		localFileItemViewHolder.actionButton.setOnTouchListener(new TabButtonTouchListener(this, paramView));
		localFileItemViewHolder.actionButton.setOnClickListener(new TabButtonClickListener(this, paramInt));
		return paramView;
	}
}
