/*
 * Writes request and message dumps as files in the configured log directory while a global switch
 * is on, and its main method sends that switch to a server. The flag and a call counter are shared
 * static state. setStartLog resets the counter and sets the flag. Every write first calls
 * isStartLog, which counts the call and turns logging off once the count passes 1000.
 */
package com.syrovia.dor.etc;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.nrpc.gson.GsonTools;
import com.syrovia.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketLogger {
	private static AtomicBoolean isStartLog = new AtomicBoolean(false);
	private static AtomicInteger m_logCount = new AtomicInteger(0);
	
	public static boolean isStartLog(){ 
		if(isStartLog.get() == false) {
			return false;
		}
		// Calls 1 to 1000 pass; the 1001st turns logging off and resets the counter, so each START
		// allows at most 1000 writes.
		if(m_logCount.addAndGet(1) > 1000) {
			setStartLog(false);
			return false;
		}
		return true;
	}
	
	public static void setStartLog(boolean isStartLog) {
		m_logCount.set(0);
		SocketLogger.isStartLog.set( isStartLog );
	}

	public static void WriterLog( WorkDataSet dataSet, long pid, char InOut ) {
		
		if (isStartLog() == false) {
			return;
		}
		
		Calendar calendar = Calendar.getInstance();
		// Names resolve only to the second, so dumps with the same pid, function name and
		// direction within one second get the same path.
		SimpleDateFormat	sdf		= new SimpleDateFormat ( "yyyyMMdd-HHmmss-" );
		String				timeStr	= sdf.format ( calendar.getTime() );
		
		try {
			String ext = dataSet.getFunctionName();
			// Switch requests are not dumped, but they have already used up one count in
			// isStartLog.
			if ( ext.equals ( "SocketLogSwitch" )) return;
			// With pid 42, function "Search" and 'O' the name ends in "-42Search-Out.json"; any
			// other direction character leaves the function name with no extension.
			if      ( InOut == 'O' ) ext = ext + "-Out.json";
			else if ( InOut == 'I' ) ext = ext + "-In.json";
			
			String	logDir  = IN2DORProperties.m_szLogsDir;
			FileUtil.String2File(GsonTools.toJson(dataSet), new File (logDir,timeStr+Long.toString(pid)+ext).getCanonicalPath(),"UTF-8");
		}
		catch ( Exception e ) { e.printStackTrace(); }
	}	
	
	public static void WriterLog( String Message, int pid, char InOut )
	{
		if( isStartLog() ) {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMdd-HHmmss-");
			String timeStr = sdf.format(calendar.getTime());
			try
			{
				String ext = ".xml";
				if( InOut == 'O' )
					ext = "-Out.xml";
				else if( InOut == 'I')
					ext = "-In.xml";
				String logDir = IN2DORProperties.m_szLogsDir;
				FileUtil.String2File(Message, new File(logDir, timeStr + pid + ext).getCanonicalPath(), "UTF-8");
			}
			catch( Exception e )
			{					
				e.printStackTrace();
			}
		}
	}
	/**
	 * The path is relative to the working directory; a missing key gives 10000 and a non-numeric
	 * value throws.
	 */
	private static int getSocketPort() throws Exception {
		Properties properties		= null;
		FileInputStream in2dor_conf	= null;

		in2dor_conf  = new FileInputStream("../conf/in2dor.ini");
		properties   = new Properties();
		properties.load(in2dor_conf);
		String szSocketPort = properties.getProperty("SOCKETSERVER.PORT", "10000");
		in2dor_conf.close();
		return Integer.parseInt(szSocketPort);
	}
	
	public static void main( String[] args ) throws Exception {
		String host = null;
		int port = -1;
		String message = null;
		
		// One argument targets the loopback address and the configured port; zero or two print
		// usage; from three on only the first three are used.
		if( args.length == 1 ) {
			host = "127.0.0.1";
			port = getSocketPort();
			message = args[0];
		}
		else if( args.length < 3 ){
			System.out.println("Useag: SocketLogger [IP PORT] START|STOP");
			System.out.println("ex   : SocketLogger START");
			return;
		} else {
			host = args[0];
			port = Integer.parseInt(args[1]);
			message = args[2];
		}
		
		System.out.println( message+" ["+host+" "+Integer.toString(port)+"]" );
		boolean start = false;
		// Any word other than START, STOP included, sends false.
		if ( message.equalsIgnoreCase ( "START" )) start = true;
		else if ( message.equalsIgnoreCase( "STOP" )) start = false;
		
		IN2StdCommander commander = new IN2StdCommander();
		commander.setServer( host, port );
		commander.SocketLogSwitch( start );
		IN2StdCommander.shutdown();
	}
}
