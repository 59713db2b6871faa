/*
 * Starts the task scheduler process. It takes the home directory from the IN2_HOME system
 * property, or ".." if that is unset. From that home's conf directory it starts the socket
 * acceptor and records the CAMEO address, sets the document filter config, and loads
 * TaskScheduler.ini into GlobalStatic. createPort must run before initGlobalProperties, because
 * the auto-load step sends registerTask commands to the local port that createPort stores and
 * begins listening on. Any exception during startup prints its stack trace and exits with status
 * -1, and closeMain later stops the task container.
 */
package com.syrovia.taskscheduler.socketserver;

import com.syrovia.WorkDefine.Socket.SimpleSocketAcceptor;
import com.syrovia.WorkDefine.Socket.SimpleSocketWorker;
import com.syrovia.WorkDefine.Socket.SocketAcceptable;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.taskscheduler.GlobalStatic;
import com.syrovia.taskscheduler.TaskContainer;
import com.syrovia.taskscheduler.TimerManager;
import com.syrovia.taskscheduler.api.TSCommander;
import com.syrovia.taskscheduler.util.ClassPathUpdater;
import com.syrovia.util.LogUtil;
import com.syrovia.util.ServerInfoMap;
import com.syrovia.util.UTF8Properties;
import com.fentario.docfilter.DocFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SocketServerMain
{
	public static boolean g_bIsShutDown = false;

	private static final String D_IN2_TASKSCHEDULER = "TASKSCHEDULER";
	private static final String D_IN2_CAMEO = "CAMEO";

	/**
	 * Stays -1 until createPort reads the TASKSCHEDULER entry; initGlobalProperties then uses it
	 * as the local command port.
	 */
	private static int taskschedulerPort = -1;

	public static void main( String[] args )
	{
		ServerInfoMap.displayJVMEnvironment();

		try
		{
			if( ( args != null ) && ( args.length >= 1 ) )
			{
				// Only the first argument is checked, case-insensitively; any other value leaves
				// debug mode off.
				if( args[0].equalsIgnoreCase( "DEBUG=true" ) == true )
				{
					LogUtil.setDebugMode();
				}
			}

			String in2home = System.getProperty( "IN2_HOME" );
			if( in2home == null )
			{
				in2home = "..";
			}
			// Ends with a separator, so initGlobalProperties can append a file name directly and
			// still land inside conf.
			String ConfigPath = in2home + File.separator + "conf" + File.separator;

			createPort( ConfigPath );
			initDocFilter( ConfigPath );
			initGlobalProperties( ConfigPath );

			// Reached only if all three setup steps succeed; a failure in any of them exits before
			// the logs directory is set.
			IN2DORProperties.m_szLogsDir = new File( in2home, "logs" ).getCanonicalPath();

		}
		catch( Exception e )
		{
			e.printStackTrace();
			System.exit( -1 );
		}
	}

	private static void createPort( String ConfigPath )throws Exception
	{
		// SocketAcceptable서버관련 설정.
		File oFile = new File( ConfigPath, "in2servermap.ini" );
		if( oFile.exists() == false )
		{
			throw new Exception( "Can't find file :" + oFile.getAbsolutePath() );
		}
		ServerInfoMap oServerMap = new ServerInfoMap();
		oServerMap.load( oFile );

		// A missing TASKSCHEDULER entry aborts startup, while a missing CAMEO entry below does
		// not.
		ServerInfoMap.Server oServer = oServerMap.getServerByName( D_IN2_TASKSCHEDULER );
		if( oServer == null )
		{
			throw new Exception( "Can't find port information of " + D_IN2_TASKSCHEDULER + " in" + oFile.getAbsolutePath() );
		}
		taskschedulerPort = oServer.m_port;

		// Incoming requests are handled through XmlWorkAdapterWrapperForTaskscheduler, which
		// resolves function names via TaskWorkerFromNameFactory.
		SocketAcceptable m_server = new SimpleSocketAcceptor( D_IN2_TASKSCHEDULER,
				oServer.m_port, oServer.m_socketSoTimeout, oServer.m_socketThread, oServer.m_socketQueue, SimpleSocketWorker.class,
				XmlWorkAdapterWrapperForTaskscheduler.class );
		m_server.start();

		LogUtil.log( LogUtil.INFO, "Starting Server:" + D_IN2_TASKSCHEDULER + ",port=" + oServer.m_port + ",queue=" + oServer.m_socketQueue + ",thread="
				+ oServer.m_socketThread );

		oServer = oServerMap.getServerByName( D_IN2_CAMEO );
		if( oServer == null )
		{
			// Without a CAMEO entry, the CAMEO address fields in GlobalStatic keep whatever values
			// they already had.
			return;
		}
		GlobalStatic.CAMEO_SERVER_IP = oServer.m_ip;
		GlobalStatic.CAMEO_SERVER_PORT = oServer.m_port;
	}

	private static void initDocFilter( String ConfigPath )throws Exception
	{
		DocFilter.setConfigFile( new File( ConfigPath, "in2docfilter.ini" ) );
	}

	private static void initGlobalProperties( String ConfigPath )throws Exception
	{
		File oFile = new File( ConfigPath + "TaskScheduler.ini" );

		if( oFile.exists() == false )
		{
			throw new Exception( "Can't find file:" + oFile.getAbsolutePath() );
		}

		UTF8Properties oProp = new UTF8Properties();
		InputStream is = new FileInputStream( oFile );
		try
		{
			oProp.load( is, "UTF-8" );
		}
		finally
		{
			is.close();
		}

		// Defaults to 1 when server.MaxTimerCount is absent; a non-numeric value throws
		// NumberFormatException and aborts startup.
		TimerManager.setMaxInstance( Integer.parseInt( oProp.getProperty( "server.MaxTimerCount", "1" ) ) );

		// Counts consecutive indexer entries starting at SERVER_IP.1, stopping at the first
		// missing or empty one; with IP.1, IP.2 and IP.4 set, only two servers are used.
		int i = 0;
		while( !oProp.getProperty( "Indexer.Socket.SERVER_IP." + ( i + 1 ), "" ).equals( "" ) )
			i++;
		GlobalStatic.m_dorServerIp = new String[i];
		GlobalStatic.m_dorServerPort = new int[i];
		GlobalStatic.m_dorServerLinger = new int[i];
		for( int j = 0; j < i; j++ )
		{
			GlobalStatic.m_dorServerIp[j] = oProp.getProperty( "Indexer.Socket.SERVER_IP." + ( j + 1 ) );
			// Each counted server needs a numeric SERVER_PORT with the same index; if it is
			// missing, parseInt receives null and throws.
			GlobalStatic.m_dorServerPort[j] = Integer.parseInt( oProp.getProperty( "Indexer.Socket.SERVER_PORT." + ( j + 1 ) ) );

			String tStr = oProp.getProperty( "Indexer.Socket.SERVER_LINGER." + ( j + 1 ) );
			if( tStr != null )
			{
				GlobalStatic.m_dorServerLinger[j] = Integer.parseInt( tStr );
			}
			else
			{
				// Without a linger value for that index, the slot is set to -1.
				GlobalStatic.m_dorServerLinger[j] = -1;
			}
		}

		String tStr = oProp.getProperty( "Indexer.DumpData.Path" );
		if( tStr != null ) GlobalStatic.m_DumpTempPathPrefix = tStr;

		GlobalStatic.CAMEO_INDEXER_STATISTICS = Boolean.parseBoolean( oProp.getProperty( "CAMEO.INDEXER.STATISTICS" ) );

		// Unlike the indexer list, gaps are allowed here: every key from java.classpath.0 to
		// java.classpath.1000 is checked, and paths that do not exist are skipped without a log
		// entry.
		for( i = 0; i <= 1000; i++ )
		{
			String classPath = oProp.getProperty( "java.classpath." + i );
			if( classPath != null )
			{
				File f = new File( classPath );
				if( f.exists() )
				{
					ClassPathUpdater.add( f );
					LogUtil.log( LogUtil.INFO, "java.classpath." + i + "=" + f.getCanonicalPath() );
				}
			}
		}

		TSCommander oCommander = new TSCommander();
		oCommander.setServer( "127.0.0.1", taskschedulerPort );

		for( i = 0; i <= 1000; i++ )
		{
			String autoLoad = oProp.getProperty( "Schedule.AutoLoad." + i );

			if( autoLoad != null && autoLoad.length() > 0 )
			{
				File loadFile = new File( autoLoad );

				// A missing script file only logs a warning and a failed registration only logs
				// FATAL; neither stops startup or the remaining auto-loads.
				if( loadFile.exists() == false )
				{
					LogUtil.log( LogUtil.WARN, "File Not Found(script XML) : " + autoLoad );
				}
				else
				{
					if( oCommander.registerTask( autoLoad ) == false )
					{
						LogUtil.log( LogUtil.FATAL, oCommander.getLastErrorMessage() );
					}
				}
			}
		}
	}

	/**
	 * synchronized, so concurrent callers run the shutdown one at a time.
	 */
	public static synchronized void closeMain()
	{
		LogUtil.log( LogUtil.INFO, "Wait Please! It start that task is about to stopping." );

		TaskContainer.getInstance().shutdown();

		LogUtil.log( LogUtil.INFO, "Server is shutdowned safetly!" );
	}
}
