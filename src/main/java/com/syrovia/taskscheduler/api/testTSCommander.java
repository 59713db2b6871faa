/*
 * Starts a named task with an argument and then stops it, ignoring both boolean results.
 */
package com.syrovia.taskscheduler.api;

public class testTSCommander {
	public static void main(String[] args) {
		TSCommander oCommander = new TSCommander();

		oCommander.setServer("127.0.0.1", 18100);
		oCommander.startTaskWithName("NEWS_INDEXER", "INCREMENTAL");
		oCommander.stopTaskWithName("NEWS_INDEXER");
	}
}
