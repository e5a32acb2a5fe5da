/*
 * Binds FileRowItem entries to file_row rows with an icon, name, time, size, a share or pair
 * badge, and an optional action button. Touching the button highlights the row through
 * HighlightTouchListener. A click goes through MessageClickListener to the handler set by
 * setMessageTarget, carrying its stored code. The adapter also drives paging: binding the last row
 * of the last loaded 100-row page sends message 114 to the same handler. setMessageTarget must
 * therefore run before rows are clicked or paged. highlightColor is static, shared with
 * HighlightTouchListener, and reassigned by each constructor.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hgc.homecloud.R;

import java.util.List;

public final class FileRowAdapter extends ArrayAdapter
{

	/**
	 * Static so that HighlightTouchListener can read it. Each new adapter overwrites it from
	 * default_green.
	 */
	static int		highlightColor;
	/**
	 * Stays null until setMessageTarget is called. Both button clicks and paging messages go
	 * through it.
	 */
	Handler 		handler  = null;
	/**
	 * The message code sent on action-button clicks. Paging always uses 114 instead.
	 */
	int     		messageWhat;
	private LayoutInflater  inflater;
		
	public FileRowAdapter(Context context, List list)
	{
		super(context, 0, list);
		this.inflater = LayoutInflater.from(context);
		highlightColor = context.getResources().getColor(R.color.default_green);
	}

	public final void setMessageTarget(Handler handler, int msgWhat)
	{
		this.handler = handler;
		this.messageWhat = msgWhat;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		
		FileRowHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.file_row, null);
			holder = new FileRowHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_image);
			holder.shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
			holder.sizeView = (TextView) convertView.findViewById(R.id.item_size);
			holder.actionButton = (ImageButton)convertView.findViewById(R.id.item_action);
			// A non-focusable button lets the ListView still deliver item clicks for the row.
			holder.actionButton.setFocusable(false);
			convertView.setTag(holder);	
		
		}
		else
		{
			holder =  (FileRowHolder) convertView.getTag();
		}
		
		FileRowItem item = (FileRowItem) getItem(position);
		holder.nameView.setText(item.getName());
		// Both branches set enabled state and visibility, because a recycled row may carry either.
		if(!item.hasAction())
		{
			holder.actionButton.setEnabled(false);
			holder.actionButton.setVisibility(View.GONE);
		}
		else
		{
			holder.actionButton.setEnabled(true);
			holder.actionButton.setVisibility(View.VISIBLE);
		}
		
		// A null time or size becomes empty text, so a recycled row does not keep the previous
		// row's values.
		if (item.getTime() != null)
			holder.timeView.setText(item.getTime());
		else
			holder.timeView.setText("");
		
		// A comma follows the size, as in the checkbox adapter.
		if (item.getSize() != null)
			holder.sizeView.setText(item.getSize() + ",");
		else
			holder.sizeView.setText("");
		
		// The share icon's layout params are edited in place and then set back on the icon below,
		// which applies the new margin.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.shareIcon.getLayoutParams();
		p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		p.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		// Folder-like types hide size and time: folder, pairfolder and the four teamspace strings.
		if(item.getType().equals("folder") || item.getType().equals("teamspace") || item.getType().equals("teamspaces") || item.getType().equals("teamspace editor") || item.getType().equals("teamspace owner") || item.getType().equals("teamspace viewer") || item.getType().equals("pairfolder"))
		{
			holder.sizeView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
			p.bottomMargin = 10;
		
		}
		else
		{
			holder.sizeView.setVisibility(View.VISIBLE);			
			holder.timeView.setVisibility(View.VISIBLE);
			p.bottomMargin = 0;
		}
		holder.shareIcon.setLayoutParams(p);
		// A shared item shows share_small, including a shared pairfolder. An unshared pairfolder
		// shows pair. INVISIBLE keeps the badge's space.
		if(item.isShared() || item.getType().equals("pairfolder"))
		{
			holder.shareIcon.setVisibility(View.VISIBLE);
			holder.shareIcon.setBackgroundResource(item.isShared() ? R.drawable.share_small :R.drawable.pair);

		}
		else
		{
			holder.shareIcon.setVisibility(View.INVISIBLE);
		}
		
		

		// folder and pairfolder share the folder icon, every teamspace variant uses teamfolder,
		// and unmatched types use unknown.
		if (item.getType().equals("folder"))
		{
			holder.icon.setImageResource(R.drawable.folder);			
		}
		else if (item.getType().equals("pairfolder"))
		{
			holder.icon.setImageResource(R.drawable.folder);			
		}
		else if (item.getType().equals("audio"))
		{
			holder.icon.setImageResource(R.drawable.music);			
		}
		else if (item.getType().equals("video"))
		{
			holder.icon.setImageResource(R.drawable.video);	
		}
		else if (item.getType().equals("image"))
		{
			holder.icon.setImageResource(R.drawable.image);	
		}
		else if (item.getType().equals("text"))
		{
			holder.icon.setImageResource(R.drawable.text);
		}
		else if (item.getType().equals("webpage"))
		{
			holder.icon.setImageResource(R.drawable.web);
		}
		else if (item.getType().equals("microsoftworddocument"))
		{
			holder.icon.setImageResource(R.drawable.word);
		}
		else if (item.getType().equals("microsoftexcelworkbook"))
		{
			holder.icon.setImageResource(R.drawable.excel);
		}
		else if (item.getType().equals("microsoftpowerpointpresentation"))
		{
			holder.icon.setImageResource(R.drawable.ppt);
		}
		else if (item.getType().equals("pdfdocument"))
		{
			holder.icon.setImageResource(R.drawable.pdf);
		}
		else if (item.getType().equals("archive"))
		{
			holder.icon.setImageResource(R.drawable.zip);
		}
		else if (item.getType().equals("microsoftaccessdatabase"))
		{
			holder.icon.setImageResource(R.drawable.access);
		}
		else if (item.getType().equals("flash"))
		{
			holder.icon.setImageResource(R.drawable.flash);
		}
		else if (item.getType().equals("executable"))
		{
			holder.icon.setImageResource(R.drawable.exe);
		}
		else if(item.getType().equals("teamspace"))
		{
			holder.icon.setImageResource(R.drawable.teamfolder);
		}
		else if(item.getType().equals("teamspaces"))
		{
			holder.icon.setImageResource(R.drawable.teamfolder);
		}
		else if(item.getType().equals("teamspace owner"))
		{
			holder.icon.setImageResource(R.drawable.teamfolder);
		}
		else if(item.getType().equals("teamspace editor"))
		{
			holder.icon.setImageResource(R.drawable.teamfolder);
		}
		else if(item.getType().equals("teamspace viewer"))
		{
			holder.icon.setImageResource(R.drawable.teamfolder);
		}
		else if(item.getType().equals("default"))
		{
			holder.icon.setImageResource(R.drawable.unknown);
		}
		else
		{
			holder.icon.setImageResource(R.drawable.unknown);
		}

		
		// Last row of the last loaded page of 100: ask the handler for the next page
		if ((position % 100) == 99)
		{
			// With 2 pages loaded, position 199 gives 199 % 100 = 99 and 199 / 100 = 1 = 2 - 1, so
			// a message is sent with arg1 199. Position 99 gives 0, so none is sent.
			if ((position / 100) == (Main.getLoadedPageCount() - 1))
			{
				Message message = handler.obtainMessage();
				message.what = 114;
				message.arg1 = position;
				handler.sendMessage(message);
			}
		}

		// New listeners are made on every bind, so a recycled row reports its current position and
		// view.
		holder.actionButton.setOnTouchListener(new HighlightTouchListener(this, convertView));

		holder.actionButton.setOnClickListener(new MessageClickListener(this, position, convertView));
		
		return convertView;
	}
	
}
