package com.pelsavio.safesync.model;

/**
 * TaskStatus is used to indicate the status of a task.
 *
 */

public enum TaskStatus {
	Wait,
	Run,
	Done,
	Fail;
}
