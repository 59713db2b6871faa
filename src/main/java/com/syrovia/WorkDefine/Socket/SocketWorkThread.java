/*
 * Base for a runnable task: setCaller and init must come before run, which calls start, then
 * always close, and reports the elapsed milliseconds with the request count to the parent.
 */
package com.syrovia.WorkDefine.Socket;

public abstract class SocketWorkThread implements Runnable
{
	
	protected final String ServerName;
	protected SocketAcceptable parent;
	protected int RequestCount;  
    protected final int MaxWaitTime;
	
	public SocketWorkThread(String ServerName,Integer MaxWaitTime)
	{
		this.ServerName = ServerName;
		this.MaxWaitTime = MaxWaitTime;
	}    
	
   public void setCaller(SocketAcceptable parent)
   {
	   this.parent = parent;
   }
   
   /**
    * Stores the count that run later logs, then passes the object to the subclass init.
    */
   public void init(Object AcceptedSocketObject,int RequestCount)
   {
	  this.RequestCount=RequestCount;
	  init(AcceptedSocketObject);
   }
   
   protected abstract void init(Object AcceptedSocketObject);

   public void run()
   {
       long startTime = System.currentTimeMillis();
       try
       {
           start();
       }
       finally
       {
           // Runs even if start throws; setCaller must have been called first.
           close();
           parent.WriteExcuteTimeToLog(RequestCount, (System.currentTimeMillis()- startTime));   
       }
   }
   public abstract void start();
   public abstract void close();

}
