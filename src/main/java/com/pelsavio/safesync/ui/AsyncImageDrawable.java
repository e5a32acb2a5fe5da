/*
 * A black placeholder drawable that holds a ThumbnailLoadTask weakly, so a view can find its
 * pending load without keeping the task alive.
 */
package com.pelsavio.safesync.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

final class AsyncImageDrawable extends ColorDrawable
{

	private final WeakReference taskRef;

	public AsyncImageDrawable(ThumbnailLoadTask task)
	{
		super(Color.BLACK);
		this.taskRef = new WeakReference(task);
	}

	public final ThumbnailLoadTask getTask()
	{
		// Returns null once the task has been collected.
		return ((ThumbnailLoadTask) this.taskRef.get());
	}
}
