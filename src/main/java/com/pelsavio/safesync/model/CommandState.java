/*
 * States a NetworkCommand moves through; cancel() acts differently in Executing and in Retrying.
 */
package com.pelsavio.safesync.model;

/**
 * CommandState is used to indicate the state of a Command.
 *
 */

public enum CommandState {
	Waiting,
	Executing,
	Retrying,
	Finish;
}
