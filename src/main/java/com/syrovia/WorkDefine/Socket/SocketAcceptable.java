/*
 * Accepts connections in an endless loop on its own thread and hands each one, as a newly built
 * worker, to a fixed-size pool. Subclasses supply the transport through initSocketObject, which
 * the constructor calls last, and through accept. The worker and adapter classes are created by
 * reflection, so the worker class must expose a public (String, Integer, Class) constructor.
 */
package com.syrovia.WorkDefine.Socket;

import com.syrovia.WorkDefine.WorkAdapterWrapper;
import com.syrovia.util.LogUtil;

import java.lang.reflect.Constructor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description Socket 서버 부분을 담당
 *          1. ThreadPool를 생성한다.
 *          2. Worker Thread를 Accept을 한다.
 *          3. Worker Thread를 핸들링한다.
 */

public abstract class SocketAcceptable extends Thread
{
    private ThreadPoolExecutor threadPool;
    protected final String ServerName;
    /**
     * Matches a worker constructor such as SimpleSocketWorker(String, Integer, Class); the int
     * MaxWaitTime is boxed to Integer when the worker is created.
     */
    private final static Class<?>[] args ={String.class,Integer.class,Class.class};
    private final Constructor<?> con;
    private final int MaxWaitTime;
    Class<? extends WorkAdapterWrapper> Adapter; 
	
    public SocketAcceptable(String ServerName, int SocketPort, int MaxWaitTime, int SocketThreadCount, int QueueSize, Class<? extends SocketWorkThread> Worker, Class<? extends WorkAdapterWrapper> Adapter) throws Exception
    {
        this.MaxWaitTime = MaxWaitTime;
    	this.ServerName  = ServerName;
        this.Adapter	 = Adapter;
        con = Worker.getConstructor(args);
        // newFixedThreadPool keeps exactly SocketThreadCount threads and queues extra tasks
        // without limit; QueueSize goes only to the subclass.
        threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(SocketThreadCount);
        initSocketObject(SocketPort,QueueSize);
    }

    public void WriteExcuteTimeToLog(int RequestCount,long execTime)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(Integer.toString(RequestCount)).append("] ");
    	sb.append("Socket Task Finished [").append(execTime).append("ms] ");
        sb.append("Active=").append(threadPool.getActiveCount());
        // For this fixed pool, Max always reports SocketThreadCount.
        sb.append(",Max=").append(threadPool.getMaximumPoolSize());

        LogUtil.log(LogUtil.INFO, sb.toString());
        sb = null;
    }
	
    public abstract void initSocketObject(int SocketPort,int QueueSize) throws Exception;

    public abstract Object accept() throws Exception;


	/**
	 * Socket의 연결을 받아 들여 WorkThread를 생성하고 실행한다.
	*/

	public void run()
	{
		Object client = null;
        // Starts at -1 so the first connection gets number 0.
        AtomicInteger requestCount = new AtomicInteger(-1);

		while (true)
		{
			try {
				client = accept();
				SocketWorkThread workThread = (SocketWorkThread) con.newInstance(ServerName,MaxWaitTime,Adapter);
				workThread.init(client,requestCount.incrementAndGet());
				workThread.setCaller(this);
                threadPool.execute(workThread);
                // Once MAX_VALUE has been handed out, the counter goes back to -1, so numbering
                // restarts at 0 instead of overflowing.
                if(requestCount.get() == Integer.MAX_VALUE) requestCount.set(-1);
			}
			catch (Exception e)
			{
				// Any failure in accept or in worker setup is logged, and the loop goes on to the
				// next connection.
				LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
			}
		}
    }

}
