/*
 * Loads one thumbnail off the UI thread. doInBackground takes a key and media type, gets a file
 * from DataManager and decodes it. onPostExecute caches the result through ThumbnailLoader. It
 * then updates the ImageView only if that view is still bound to this task, falling back to a
 * video or image icon when no bitmap was decoded. The view is held weakly, so a pending task does
 * not keep a discarded view alive.
 */
package com.pelsavio.safesync.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.task.DataManager;

import java.io.File;
import java.lang.ref.WeakReference;

final class ThumbnailLoadTask extends AsyncTask
{
	/**
	 * Set in doInBackground and read in onPostExecute as the cache key.
	 */
	String	key;
	private String				mediaType;
	private ThumbnailLoader		loader;
	private final WeakReference viewRef;

	public ThumbnailLoadTask(ThumbnailLoader loader, ImageView imageView)
	{
		this.loader = loader;
		viewRef = new WeakReference(imageView);
	}

	protected final Object doInBackground(Object[] params)
	{
		// Expects the key and the media type as the first two parameters.
		String[] p = (String[]) params;
		key = p[0];
		mediaType = p[1];

		// Reads the cache, else downloads on this thread. A missing file yields a null bitmap.
		File cachedFile = DataManager.getInstance()
		.getFile(key, DataManager.newJobId());
		// The first task to see the flag clears it and reports the first load (108).
		if (ThumbnailLoader.firstLoadPending)
		{
			ThumbnailLoader.firstLoadPending = false;
			ThumbnailLoader.notifyThumbnailLoaded();
		}

		Bitmap bitmap = null;

		// Decoding runs only for an existing file. decodeFile returns null for data it cannot
		// decode.
		if (cachedFile != null && cachedFile.exists())
		{
			bitmap = BitmapFactory.decodeFile(cachedFile.getPath());
		}

		return bitmap;
	}

	protected final void onPostExecute(Object result)
	{
		Bitmap bitmap = (Bitmap) result;
		if (this.isCancelled())
		{
			bitmap = null;
		}


		// addBitmapToCache skips a null bitmap.
		ThumbnailLoader.addBitmapToCache(this.loader, this.key, bitmap);

		if (this.viewRef != null)
		{
			ImageView imageView = (ImageView) this.viewRef.get();
			// Only the task currently bound to the view may update it. A view recycled for another
			// key is bound to a different task, so this result is dropped there.
			ThumbnailLoadTask boundTask = ThumbnailLoader.getBitmapTask(imageView);
			if (this == boundTask)
			{
				// Removes the view's background before the image or icon is shown.
				imageView.setBackgroundDrawable(null);
				if (bitmap != null)
				{
					imageView.setImageBitmap(bitmap);
				} 
				else
				{
					// The check ignores case. Any media type other than video gets the image icon.
					if (mediaType.equalsIgnoreCase("video"))
					{
						imageView.setImageResource(R.drawable.video);
					} 
					else
					{
						imageView.setImageResource(R.drawable.image);
					}
				 	// Wrap-content sizing lets the fallback icon lay out at its own size.
				 	RelativeLayout.LayoutParams fileImageParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
				 	fileImageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					fileImageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					imageView.setLayoutParams(fileImageParams);					

				}
			}
			
		}
	}
}
