/*
 * Thread that loops taking tasks from its TaskQueue and performing them. After each task, unless
 * stopping, finishTask resets a task cut short by pause, or marks it done and notifies success. It
 * then applies pending removals.
 */
package com.pelsavio.safesync.service;

import android.util.Log;

import com.pelsavio.safesync.model.TaskStatus;

final class WorkerThread extends Thread{

	private TaskQueue queue;
	private boolean stopRequested = false;
	private QueuedTask currentTask = null;
	public WorkerState state = WorkerState.Running;

	WorkerThread(TaskQueue queue){
		this.queue = queue;
	}
	private void finishTask()
	{
		Log.d(TaskQueue.TAG,"doRemainedWork");
		if(currentTask != null){
			// A paused task is reset, not completed, so no callback advances the index and
			// resumeAt takes it again.
			if(queue.paused)
				currentTask.task.reset();
			else{
				// A task set to Fail in the catch block keeps that status.
				if(currentTask.info != null && currentTask.info.status != TaskStatus.Fail)
					currentTask.info.status = TaskStatus.Done;
				currentTask.task.notifySuccess();
				currentTask.task = null;
			}
		}

		queue.removePending();
	}
	public final void cancel(){
		state = WorkerState.Canceling;
		if(currentTask != null && currentTask.task != null)
			currentTask.task.cancel();
	}
	public final void terminate(){
		stopRequested = true;
		interrupt();
	}
	public final void run(){
		while(!stopRequested){
			try{
				currentTask = queue.take();
				state = WorkerState.Running;
				if(currentTask != null){
					currentTask.info.status = TaskStatus.Run;
					currentTask.task.perform();
				}   
			}catch (Exception ex){
				Log.d(TaskQueue.TAG,ex.toString());  
				// A NullPointerException ends the loop and skips finishTask. Any other exception
				// marks the task Fail and notifies failure, and finishTask still runs after it.
				if(ex instanceof NullPointerException)
				{	
					
					stopRequested = true;
				}
				else
				{
					Log.d(TaskQueue.TAG,"Retry Fetal Error");
					if(currentTask.info != null){
						currentTask.info.status = TaskStatus.Fail;
						currentTask.task.notifyFailure();
					}
				}
			}finally{
				if(!stopRequested)
					finishTask();
			}
		}
		Log.d(TaskQueue.TAG,"Worker Terminated");
	}
}
