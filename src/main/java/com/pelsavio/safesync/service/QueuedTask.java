/*
 * Pairs one FileInfo with the NetworkCommand that processes it; both start null.
 */
package com.pelsavio.safesync.service;

import com.pelsavio.safesync.model.FileInfo;
import com.pelsavio.safesync.model.NetworkCommand;

final class QueuedTask {
	FileInfo info = null;
	NetworkCommand task = null;
}
