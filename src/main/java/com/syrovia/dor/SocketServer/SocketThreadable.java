/*
 * Listener thread that accepts clients in a loop until SocketServerMain.g_bIsShutDown is set. For
 * each client it borrows a SocketWorkable from a commons-pool GenericObjectPool, binds it to the
 * client, a sequence number and this listener, and runs it on a new Thread. returnThreadPool gives
 * the worker back and logs the pool counts. The two-argument init must run before run, because
 * startThread uses m_threadPool.
 */
package com.syrovia.dor.SocketServer;

import java.io.Closeable;

import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import org.apache.commons.pool.impl.GenericObjectPool;

public abstract class SocketThreadable extends Thread {
	protected static int m_socketCount = 0;

	protected int m_socketSoTimeout = 30000;
	protected GenericObjectPool m_threadPool = null;
	protected String m_serverName = null;

	public String getserverName() {
		return m_serverName;
	}

	public abstract boolean init(String serverName, final int port, final int max,
			final int connTimeout, final int soTimeout);

	public void init(final int socketThread, SocketThreadFactory stf) {
		// Allows up to socketThread active and socketThread idle objects; when all are in use,
		// borrowObject blocks for up to 300000 ms (5 minutes) and then throws, which startThread
		// handles.
		m_threadPool = new GenericObjectPool(stf, socketThread, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, 5 * 60 * 1000L, socketThread);
	}
	/**
	 * Returns the value before the increment, so the first client is numbered 0; the class lock
	 * keeps numbers unique across listeners.
	 */
	synchronized static public int interlockedIncremental() {
		return m_socketCount++;
	}

	/**
	 * A failed return is logged, not thrown. The log line reads like "<count>Socket Task Finished
	 * [12ms] Active=3,Idle=5,Max=10".
	 */
	public void returnThreadPool(Object workThread, String szSocketCount, long execTime,int PrintLogLevel) {
		try {
			m_threadPool.returnObject(workThread);
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, "Can't return to Thread! Call to Acmesoft");
			e.printStackTrace();
		}
		StringBuffer sb = new StringBuffer();
		sb.append(szSocketCount);
		sb.append(new StringBuilder("Socket Task Finished [").append(execTime).append("ms] ").toString());
		sb.append(new StringBuilder("Active=").append(m_threadPool.getNumActive()).toString());
		sb.append(new StringBuilder(",Idle=").append(m_threadPool.getNumIdle()).toString());
		sb.append(new StringBuilder(",Max=").append(m_threadPool.getMaxActive()).toString());
		LogUtil.log(PrintLogLevel, sb.toString());
		sb = null;
	}

	public abstract Object accept();

	public void run() {
		Object client = null;

		while (true) {
			if (SocketServerMain.g_bIsShutDown == true) {
				break;
			}
			// The shutdown flag is checked only between accepts; a null client is skipped.
			client = this.accept();
			if (client != null)
				startThread(client, interlockedIncremental());
		}
	}

	protected void startThread(Object client, int socketCount) {
		try {
			SocketWorkable workThread = null;

			workThread = (SocketWorkable)m_threadPool.borrowObject();
			workThread.init(client, socketCount, this);
			new Thread(workThread).start();

		} catch (Exception e) {
			e.printStackTrace();
			// On a borrow or start failure, the client is closed if it is Closeable and a crash
			// log is written under IN2DORProperties.m_szLogsDir.
			if (client instanceof Closeable) {
				try {
					((Closeable)client).close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			try {
				LogUtil.logCrashString(IN2DORProperties.m_szLogsDir,
						new StringBuilder("[").append(socketCount).append("]")
							.append("ListenSocket exception -- FATAL\n")
							.append(LogUtil.getTrace(e))
							.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
