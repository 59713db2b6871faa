package com.syrovia.dor.Work.RemoteSearch;

import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.util.initDorServer;

/** A DOR server of the roles in IN2_SERVER, started behind the licence check (as a test may); ends when its input closes. */
public class SearcherMain {
	public static void main(String[] args) throws Exception {
		initDorServer.init(System.getProperty("IN2_HOME") + "/conf/in2dor.ini", false);
		SocketServerMain.createServer();
		while (System.in.read() >= 0)
			;
		System.exit(0);
	}
}
