/*
 * Base for pooled connection tasks. init binds the socket, sequence number and owning listener
 * before each run, finalize releases the socket on return to the pool, and treatQueryCount keeps a
 * counter shared by all instances.
 */
package com.syrovia.taskscheduler.socketserver;

import java.net.Socket;

public abstract class SocketWorkable implements Runnable {

    protected Socket client = null;
    protected int searchCount = 0;
    protected static int querycount = 0;
    
    protected SocketThread m_socketThread = null;
    
    public void init(Socket client, int searchCount, SocketThread socketThread) {
        this.client = client;
        this.searchCount = searchCount;
        m_socketThread = socketThread;
    }

    public void finalize() {
        client = null;
    }
    /**
     * A flag of 1 increments and returns 0. A flag of 0 returns the count and resets it, so three
     * calls with 1 followed by one with 0 return 3. Any other flag returns 0 and changes nothing.
     */
    public static synchronized int treatQueryCount(int flag) {
    	int counter = 0;
        if(flag == 1)
        {
        	querycount++;
        	if(querycount>Integer.MAX_VALUE)
        		querycount = 0;
        }
        else if(flag == 0)
        {
        	counter = querycount;
        	querycount = 0;
        }
        return counter;
    }
}
