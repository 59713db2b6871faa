/*
 * Ends the process at a fixed time: registerSchedule runs the shutdown at once if that time has
 * passed, and otherwise schedules this task on a new Timer. run prints a notice, closes the socket
 * server and exits with -1.
 */
package com.syrovia.util;

import com.syrovia.dor.SocketServer.SocketServerMain;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class LicenseExpirer extends TimerTask {
	private long expireTime=0;
	
	public LicenseExpirer(long expireTime) { 
		this.expireTime = expireTime;
	}

	public void registerSchedule() {
		long currentTime=System.currentTimeMillis();
		if(expireTime<currentTime)
		{
			run();
		}
		else
		{
			Timer timer = new Timer();
			timer.schedule(this,new Date(expireTime));	
		}
	}
	
	public void run() {
		System.out.println("This program was created with a Trial version of ExampleCorp Until " + new Date(expireTime));
		SocketServerMain.closeMain();
		System.exit(-1);
	}
}
