/*
 * Binder given to BackupService clients; it holds the service but offers no accessor.
 */
package com.pelsavio.safesync.service;

import android.os.Binder;

public final class BackupBinder extends Binder {
	private BackupService service;

	public BackupBinder(BackupService service){
		this.service = service;
	}
}
