/*
 * Pooled Runnable that serves one accepted client. The three-argument init hands the client to the
 * subclass and records the sequence number and owning listener. finalize resets the object for
 * reuse, and because it overrides Object.finalize, the garbage collector may call it too. A static
 * query counter is shared by all instances.
 */
package com.syrovia.dor.SocketServer;

public abstract class SocketWorkable implements Runnable {
	protected int searchCount = 0;
	protected static int querycount = 0;

	protected SocketThreadable m_socketThread = null;

	public void init(Object socketObj, int searchCount,
			SocketThreadable socketThread) {
		init(socketObj);
		this.searchCount = searchCount;
		this.m_socketThread = socketThread;
	}

	abstract public void init(Object socketObj);

	public abstract void finalize();

	// flag 1 counts a query, flag 0 returns the count and resets it
	synchronized static public int treatQueryCount(int flag) {
		// The class lock makes counting and read-and-reset atomic across threads; any flag other
		// than 0 or 1 returns 0 and leaves the count unchanged.
		int counter = 0;
		if (flag == 1) {
			querycount++;
			if (querycount > Integer.MAX_VALUE)
				querycount = 0;
		}
		else if (flag == 0) {

			counter = querycount;
			querycount = 0;
		}
		return counter;
	}

}
