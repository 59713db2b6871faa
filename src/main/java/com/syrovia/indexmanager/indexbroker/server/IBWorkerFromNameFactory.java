/*
 * Maps function names to worker objects for the index broker. getWorkerFromName creates a new
 * CommandWoker for actionTask, listTask and getServerInfoQuery, and a new FixFieldUpdateWorker for
 * FixFieldUpdate. isMyFunction and isBackGroudFunction decide which names this factory accepts and
 * which ones run in the background. Callers share one eagerly created instance through
 * getinstance.
 */
package com.syrovia.indexmanager.indexbroker.server;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkerFromNameFactory;
import com.syrovia.indexmanager.indexbroker.Work.Commander.CommandWoker;
import com.syrovia.indexmanager.indexbroker.Work.FixFieldUpdate.FixFieldUpdateWorker;

public class IBWorkerFromNameFactory extends WorkerFromNameFactory {
	
    private static final IBWorkerFromNameFactory instance = new IBWorkerFromNameFactory();
    private IBWorkerFromNameFactory() {
    }
    
    public static IBWorkerFromNameFactory getinstance() {
    	return instance;
    }

	@Override
	public String getFunctionNameFromCode(char functionCode) {
		return null;
	}

	@Override
	public WorkAdapter getWorkerFromName(String functionName) {
		// Stays null when no name matches, so callers must handle a null worker. Each matching
		// call builds a fresh worker and nothing is cached.
		WorkAdapter woker = null;
		
		// A null functionName throws NullPointerException here, because equals is called on it.
		if ((functionName.equals("actionTask"))||
			(functionName.equals("listTask"))||
			(functionName.equals("getServerInfoQuery"))) {
			woker = new CommandWoker();
		} else if (functionName.equals("FixFieldUpdate")) {
			woker = new  FixFieldUpdateWorker();
		}
		
		
		return woker;
	}

	@Override
	public boolean isBackGroudFunction(String functionName) {
		// ExternExcutable is the only name treated as background, whatever the application name
		// is.
		if (functionName.equals("ExternExcutable")) {
			return true;
		} 
		return false;
	}

	@Override
	public boolean isMyFunction(String applicationName, String functionName) {
		// INDEX_BROKER claims the four worker names; any other application claims only
		// ExternExcutable. Keep these in step with getWorkerFromName.
		if (applicationName.equals("INDEX_BROKER")) {
			if ((functionName.equals("actionTask"))||
					(functionName.equals("listTask"))||
					(functionName.equals("getServerInfoQuery"))) {
					return true;
			} else if (functionName.equals("FixFieldUpdate")) {
				return true;
			}
		} else {
			if (functionName.equals("ExternExcutable")) {
				return true;
			} 			
		}
		return false;
	}

}
