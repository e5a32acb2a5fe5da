/*
 * Ordered task list served by one WorkerThread. Tasks stay in the list after running, and
 * currentIndex marks the next one to hand out. take blocks while nothing is left or the queue is
 * paused. Removal requests are queued and applied in removePending, from take or after each task,
 * so positions shift only between tasks. pause, clear and interruptCurrent cancel the running task
 * through the worker.
 */
package com.pelsavio.safesync.service;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class TaskQueue {
	static final String TAG = TaskQueue.class.getSimpleName();
	
	private int currentIndex = 0;
	private String name;
	private WorkerThread worker;
	boolean paused = false;
	private boolean stopped = false;
	private boolean clearPending = false;
	private final ArrayList tasks;
	private final Queue removeQueue;
	
	public TaskQueue(String name){
		tasks = new ArrayList();
		removeQueue = new LinkedList();
		this.name = name;
		worker = new WorkerThread(this);
		worker.start();
	}
	private void log(String str){
		Log.d(TAG,name + " : " + str);
	}
	public final synchronized QueuedTask take() {
		QueuedTask item = null;
		// A loop, since add, resumeAt and interrupts can wake the thread while still empty or
		// paused; an interrupt returns null only after stop.
		while(tasks.size() == currentIndex || paused){
			try{
				log("get Thread wait");
				worker.state = WorkerState.Waiting;
				wait();
			}
			catch(InterruptedException ex)
			{
				if(stopped){
					return item;
				}
			}
		}
		// Removals can shrink the list, hence the second size check: with 3 tasks and currentIndex
		// 2, removing index 2 leaves nothing, and take returns null.
		removePending();
		if(tasks.size() != currentIndex)
			item = (QueuedTask)tasks.get(currentIndex++);
		
		return item;
	}
	public final synchronized void add(QueuedTask item) {
		tasks.add(item);
		// A worker that has ended, such as after a NullPointerException, is replaced so new tasks
		// still run.
		if(!worker.isAlive()){
			worker = new WorkerThread(this);
			worker.start();
		}
		notify();
	}
	public final synchronized void resumeAt(int pos){
		paused = false;
		currentIndex = pos;
		notify();
	}
	public final synchronized void pause(){
		paused = true;
		switch(worker.state){
		case Running:{
			worker.cancel();
			break;
		}
		case Waiting: break;
		case Canceling: break;
	}
	}
	public final synchronized void requestRemove(int wantToRemove){
		removeQueue.offer(wantToRemove);
		log("cancelRequest = " + wantToRemove + " " + currentIndex);
	}
	public final synchronized void stop(){
		stopped = true;
		switch(worker.state){
		case Waiting: worker.terminate(); break;
		case Canceling: worker.terminate(); break;
		case Running:
			worker.cancel();
			worker.terminate();
			break;
		}
	}
	public final synchronized void interruptCurrent()
	{
		if(worker.state == WorkerState.Running){
			log("breakRun");
			worker.cancel();
		}
	}
	public final void removePending(){
		if(clearPending){
			tasks.clear();
			removeQueue.clear();
			currentIndex = 0;
			clearPending = false;
		}else{
			while(!removeQueue.isEmpty())
			{
				final int wantToRemove = (Integer)removeQueue.poll();
				log("remove = " + wantToRemove);
				// Removing before the cursor moves it back one so it still points at the same next
				// task.
				if(wantToRemove < currentIndex)
					--currentIndex;
				tasks.remove(wantToRemove);
			}
		}
	}
	public final synchronized void clear() {
		switch(worker.state){
		case Waiting:
			tasks.clear();
			removeQueue.clear();
			currentIndex = 0;
			break;
		// While a task is running or being cancelled the list is only flagged, and removePending
		// empties it after that task.
		case Canceling: clearPending = true; break;
		case Running:
			clearPending = true;
			worker.cancel();
			break;
		}
	}
}
