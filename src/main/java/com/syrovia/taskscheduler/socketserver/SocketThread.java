/*
 * Listens on one port and hands each accepted connection to a pooled SocketWorkable running on its
 * own new Thread. init must succeed before the thread starts, because it creates the server socket
 * and the pool. run loops on accept until the shared shutdown flag is set and gives every
 * connection a sequence number. The worker later calls returnThreadPool with its run time, which
 * puts it back in the pool and logs pool usage.
 */
package com.syrovia.taskscheduler.socketserver;

import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.pool.impl.GenericObjectPool;

class SocketThread extends Thread {

    private static int m_socketCount = 0; //service에 의해 전체 질의 갯수를 표시
    private int m_socketPort;
    private int m_socketSoTimeout = 30000;
    private ServerSocket m_serverSocket = null;
    private GenericObjectPool m_threadPool = null;
    private String m_serverName = null;

    public String getServerName()
    {
        return m_serverName;
    }

    public int getSocketPort()
    {
        return m_socketPort;
    }

    boolean init(String serverName, int socketPort, int socketSoTimeout, int socketQueue, int socketThread) {
        m_socketPort = socketPort;
        m_socketSoTimeout = socketSoTimeout;
        m_serverName = serverName;
        try {
            m_serverSocket = new ServerSocket(socketPort, socketQueue);
            // Arguments are the factory, at most socketThread active objects, block when
            // exhausted, wait at most 300000 ms, and at most socketThread idle objects. When every
            // object is busy, borrowObject blocks the accept loop, and after five minutes the
            // exception path in startThread closes the client.
            m_threadPool = new GenericObjectPool(new SocketThreadFactory(), socketThread, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, 300000L, socketThread);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    
    /**
     * Returns the value before incrementing, so the first connection gets 0. Because the method is
     * static and synchronized, numbers are unique across all listeners.
     */
    static synchronized int interlockedIncremental() {
        return m_socketCount++;
    }

    public void run() {
        Socket client = null;
        // The flag is checked only between accepts, so shutdown takes effect once the blocking
        // accept returns.
        while (!SocketServerMain.g_bIsShutDown) {
            try {
                client = m_serverSocket.accept();

                if (client != null) {
                    startThread(client, interlockedIncremental());
                }
            } catch (IOException e) {
                client = null;
                e.printStackTrace();
            }
        }
    }

    private void startThread(Socket client, int socketCount) {
        try {

            // The read timeout applies to the client socket. The 30000 ms field default is
            // replaced by the value passed to init.
            client.setSoTimeout(m_socketSoTimeout);
            SocketWorkable workThread = null;
            workThread = (SocketWorkable) m_threadPool.borrowObject();
            workThread.init(client, socketCount, this);
            // The pool caps how many workers run at once, but each connection still gets a fresh
            // Thread.
            Thread t = new Thread(workThread);
            t.start();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                client.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                LogUtil.logCrashString(IN2DORProperties.m_szLogsDir, "[" + socketCount + "]ListenSocket exception -- FATAL\n" + LogUtil.getTrace(e));
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    void returnThreadPool(Object workThread, String szSocketCount, long execTime) {
        try {
            // Returning the object runs the factory's passivateObject, which drops its client
            // reference. The counts logged below reflect the pool after this return.
            m_threadPool.returnObject(workThread);
        } catch (Exception e) {
            LogUtil.log(LogUtil.ERROR, "Can't return to Thread! Call to Acmesoft");
            e.printStackTrace();
        }

        StringBuffer sb = new StringBuffer();
        sb.append(szSocketCount);
        sb.append("Socket Task Finished [" + execTime + "ms] ");
        sb.append("Active=" + m_threadPool.getNumActive());
        sb.append(",Idle=" + m_threadPool.getNumIdle());
        sb.append(",Max=" + m_threadPool.getMaxActive());
        LogUtil.log(LogUtil.INFO, sb.toString());
        sb = null;
    }
}
