/*
 * Runs a list of WorkAdapter jobs concurrently on one fixed-size thread pool that every container
 * shares, and blocks the caller until each job has reported completion. run() hands each adapter's
 * index to a FunctionThread task, which configures and executes that adapter. The task's finally
 * block then calls increaseFinish(), which counts finishes under the container's monitor and wakes
 * the waiting run() once the count reaches the list size.
 */
package com.syrovia.dor.etc;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ParallelContainer {
	/**
	 * Passed unchanged to every adapter along with that adapter's index.
	 */
	private final int RequestCount;
	public ParallelContainer( int RequestCount )
	{
		this.RequestCount = RequestCount;
	}
	
	private int  m_finished   = 0;
	private int  m_totalCount = 0;
	ArrayList<WorkAdapter>  WorkObject = null;
	
	/**
	 * Because this is static, it is sized once from the property when the class loads and is
	 * shared by all containers.
	 */
	static ThreadPoolExecutor workThreadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(IN2DORProperties.m_apiParallelContainerThread);
	
	private static class FunctionThread implements Runnable
	{
		ParallelContainer Container = null;
		int SocketCount =-1;
		int m_id;
		String ServerRole = null;
		void init(ParallelContainer Container, int SocketCount, int id, String ServerRole)
		{
			this.SocketCount = SocketCount;
			this.m_id = id;
			this.Container = Container;
			this.ServerRole = ServerRole;
		}
		
		@Override
		public void finalize()
		{
			m_id = -1;
		}
		
		public void run()
		{
			try {
				// The adapter at index m_id gets its role, request count and index before Excute,
				// so it runs already configured.
				Container.WorkObject.get(m_id).setServerRole( ServerRole );
				Container.WorkObject.get(m_id).setRequestCount( this.SocketCount, this.m_id );
				Container.WorkObject.get(m_id).Excute( );
			} catch ( Exception e ) {
				LogUtil.log( LogUtil.FATAL, m_id + LogUtil.getTrace( e ) );
			} finally {
				try {
					Container.increaseFinish();
				} catch ( Exception e ) {
					LogUtil.log( LogUtil.FATAL, LogUtil.getTrace( e ) );
				}
			}
		} 
		
	}
	
	public void run( ArrayList<WorkAdapter> worker, String ServerRole ) throws Exception
	{
		FunctionThread oThread;
		this.WorkObject = worker;
		// The total is fixed before any task is submitted. With an empty list, isFinish() is true
		// at once and run() returns without waiting.
		this.m_totalCount = worker.size();	
		for( int i=0 ; i<m_totalCount ; i++)
		{
			try
			{
				oThread = new FunctionThread( );
				oThread.init( this, this.RequestCount,i, ServerRole );
				workThreadPool.execute(oThread);
			}
			catch( Exception e )
			{
				// If submission throws, the failure is recorded on that adapter's input data as
				// the message plus a false return flag.
				WorkObject.get(i).getDataHandler().getInputData().setReturnMessage(e.getMessage());
				WorkObject.get(i).getDataHandler().getInputData().setReturnFlag(false);
			}
		}
		// wait() requires holding the monitor; increaseFinish() notifies on it
		synchronized( this )
		{
			// The loop rechecks the count, so a return from wait() that was interrupted or not
			// caused by notify goes back to waiting while jobs remain.
			while( !isFinish() )
				try { 
					wait(); 
				} catch ( Exception e ) { }
		}
		 
	}
	
	private boolean isFinish()
	{
		if( m_totalCount > m_finished ) return false;
		else                            return true;
	}
	protected synchronized void increaseFinish()
	{
		// Being synchronized keeps increments from concurrent pool threads from being lost, and
		// lets notify() hold the monitor that run() waits on.
		m_finished++;
		if( isFinish() ) notify();
	}

}
