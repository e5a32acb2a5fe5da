/*
 * Background thread that, about once a minute, closes expired connections and connections idle
 * over 60 seconds in a shared connection manager, and shuts the manager down after requestStop.
 */
package com.pelsavio.safesync.model;

import java.util.concurrent.TimeUnit;

import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

final class IdleConnectionReaper extends Thread {
	
	private final ThreadSafeClientConnManager connManager; 
	private volatile boolean shutdownRequested;
	
	public IdleConnectionReaper(ThreadSafeClientConnManager manager){
		connManager = manager;
	}
	public final void requestStop(){
		shutdownRequested = true;
		// notifyAll wakes the timed wait in run at once, so the loop sees the flag without waiting
		// out the minute.
		synchronized(this)
		{
			notifyAll();
		}
	}
	public final void run(){
		try{
			while(!shutdownRequested){
				synchronized (this)
				{
					wait(1000 * 60);
					connManager.closeExpiredConnections();
					connManager.closeIdleConnections(60, TimeUnit.SECONDS);
				}
			}
			connManager.shutdown();
		}
		catch (InterruptedException igonre)
		{
		}
	}
}
