/*
 * Executes TaskRunnable jobs from a shared TaskQueue on a fixed set of Runner threads. run creates
 * and starts MaxNormalThread plus MaxHighThread runners, and it must precede stop because the
 * arrays are filled there. stop sets the shared isStop flag, interrupts every runner, then joins
 * each one. CurrNormalRun tracks how many runners in the non-high branch are busy with a job.
 */
package com.syrovia.indexmanager.indexbroker.schedule;

import com.syrovia.indexmanager.indexbroker.task.TaskRunnable;
import com.syrovia.indexmanager.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskQueueManager {
	private final TaskQueue taskqueue;
	private final int MaxNormalThread; 
	private final int MaxHighThread;
	private final Runner[] Normalrunner;
	private final Runner[] Highrunner;
	/**
	 * Incremented and decremented around each job in the non-high branch; the high branch acts
	 * only when it equals MaxNormalThread.
	 */
	private final AtomicInteger CurrNormalRun = new AtomicInteger(0);
	private AtomicBoolean isStop = new AtomicBoolean(false); 	
	
	
	
	public TaskQueueManager(TaskQueue taskqueue, int MaxNormalThread, int MaxHighThread) {
		this.taskqueue = taskqueue;
		this.MaxNormalThread = MaxNormalThread;
		this.Normalrunner = new Runner[MaxNormalThread];
		
		this.MaxHighThread = MaxHighThread;
		this.Highrunner = new Runner[MaxHighThread];
	} 
	
	public void run() {
		for(int i = 0; i < this.MaxNormalThread; i++) {			
			this.Normalrunner[i] = new Runner(false);
			this.Normalrunner[i].start();			
		}
		
		for(int i = 0; i < this.MaxHighThread; i++) {	
			this.Highrunner[i] = new Runner(false);
			this.Highrunner[i].start();
		}		
	}
	
	public void stop() {
		try {
			// The flag is set before interrupting, so a runner woken from a blocked take leaves
			// its loop.
			this.isStop.set(true);
		
			for (int i = 0; i < this.MaxNormalThread; i++) {
				this.Normalrunner[i].interrupt();							
			}
			for (int i = 0; i < this.MaxHighThread; i++) {
				this.Highrunner[i].interrupt();							
			}
			
			// Joining waits for each runner to leave its loop, including any job it is running.
			for (int i = 0; i < this.MaxNormalThread; i++) {
				this.Normalrunner[i].join();							
			}
			for (int i = 0; i < this.MaxHighThread; i++) {
				this.Highrunner[i].join();							
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}
	
		
	public class Runner extends Thread {
		private TaskRunnable Job = null;
		@Override
		public void interrupt() {
			isStop.set(true);
			if (Job != null) Job.setStopRequest(true);			
			super.interrupt();
		}
					
		private final boolean isHigh;
		
		public Runner(boolean isHigh) {
			this.isHigh = isHigh;
		}
		public void run() {
			
			while(! isStop.get()) {
				if (isHigh) {
					// Pulls jobs only when every normal runner is busy.
					if (CurrNormalRun.get() == MaxNormalThread) {
						while (true) {
							// Peeks at the head and removes it only if its priority is 1; the loop
							// exits once the queue is empty.
							Job = taskqueue.take(false);
							if (Job == null) break;
							if (Job.getPriority() == 1) {
								Job = taskqueue.take(true);
								// setRunning(true) returns false when the job is already running,
								// which keeps one job from being executed twice.
								boolean isRunnable = Job.setRunning(true);       	        						        						        
		        				if (isRunnable) {	        					
		        					Job.start();
		        					Job.setRunning(false);	        					
		        				} else {
		        					LogUtil.IndexBroker.warn("The Task Already started");
		        				}
							}
							
						}
					}
					try {
						// Waits 360000 ms (six minutes) before checking again; an interrupt from
						// stop ends the sleep early.
						Thread.sleep(360000);
					} catch(Exception e) {}
				} else {
					// Blocks for the next job; null means the queue is closed or the thread was
					// interrupted.
					Job = taskqueue.take(true);
					
					if (Job != null) {
						CurrNormalRun.incrementAndGet();
	        	        boolean isRunnable = Job.setRunning(true);       	        						        						        
	        	        if (isRunnable) {	        					
	        	        	Job.start();
	        	        	Job.setRunning(false);	        					
	        	        } else {
	        	        	LogUtil.IndexBroker.warn("The Task Already started");
	        	        }
	        	        CurrNormalRun.decrementAndGet();	
					}        	        
				}
				
			}
		}
	}		
}
