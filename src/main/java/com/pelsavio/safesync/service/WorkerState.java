/*
 * States a WorkerThread shows TaskQueue: Waiting in take, Running a task, Canceling after cancel.
 */
package com.pelsavio.safesync.service;

enum WorkerState{
	Waiting,
	Running,
	Canceling
}
