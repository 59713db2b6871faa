/*
 * Writes XML messages to timestamped files under the configured logs directory while a static
 * on/off switch allows it. It also provides a command-line entry that sends a START or STOP switch
 * request to a server through IN2StdCommander. The switch turns itself off after a fixed number of
 * allowed writes, so each START enables only a bounded burst of log files.
 */
package com.syrovia.dor.etc;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

public class SocketLogger {
	private static boolean isStartLog = false;
	private static int m_logCount  = 0;
	/**
	 * Each true result uses up one of 1000 slots. After setStartLog(true), calls 1 through 1000
	 * return true; call 1001 finds the count at 1000, clears the switch and returns false, so
	 * logging stays off until it is started again.
	 */
	public static boolean isStartLog() {
		if( isStartLog == false ) return false;
		else{
			if( m_logCount >= 1000 ) {
				setStartLog( false );
				return false;
			}
			m_logCount ++;
			return true;
		}
	}
	public static void setStartLog(boolean isStartLog) {
		// Resetting the count here gives every START a fresh budget of 1000 writes.
		m_logCount = 0;
		SocketLogger.isStartLog = isStartLog;
	}
	
	public static void WriterLog( String Message, int pid, char InOut )
	{
		if( isStartLog() ) {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMdd-HHmmss-");
			String timeStr = sdf.format(calendar.getTime());
			try
			{
				// The suffix follows the direction: 'O' gives "-Out.xml", 'I' gives "-In.xml" and
				// any other character gives plain ".xml". With pid 7 and 'I', the name is the
				// yyyyMMdd-HHmmss- timestamp followed by "7-In.xml".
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
				// A failed write is only printed, so callers never see logging errors.
				e.printStackTrace();
			}
		}
	}
	/**
	 * 소켓 포트 읽기
	 */
	private static int getSocketPort() throws Exception {
		Properties properties = null;
		FileInputStream in2dor_conf = null;
		
		// The path is resolved against the process working directory.
		in2dor_conf = new FileInputStream("../conf/in2dor.ini");
		
		// 포트 읽기
		properties = new Properties();
		properties.load(in2dor_conf);
		// A missing key falls back to port 10000.
		String szSocketPort = properties.getProperty("SOCKETSERVER.PORT", "10000");
		in2dor_conf.close();
		
		return Integer.parseInt(szSocketPort);
	}
	public static void main(String args[]) throws Exception
	{
		String host;
		int  port;
		String message;

		// One argument means the local host and the port from the config file. Zero or two
		// arguments print the usage text. Three or more arguments are read as host, port and
		// message, and any extras are ignored.
		if( args.length == 1 ){
			host = "127.0.0.1";
			port = getSocketPort();
			message = args[0];
		}
		else if( args.length < 3 ) {
			System.out.println( "Useag: SocketLogger [IP PORT] START|STOP" );
			System.out.println( "ex   : SocketLogger START" );
			return ;
		} else {
			host = args[0];
			port =Integer.parseInt( args[1] );
			message= args[2];
		}
		System.out.println(message + " [" + host + " " + Integer.toString(port) + "]" );
		boolean start = false;
		// Any message other than START, compared case-insensitively, leaves start false and so
		// sends a stop.
		if( message.equalsIgnoreCase( "START" ) )
			start = true;
		else if( message.equalsIgnoreCase( "STOP" ) ) 
			start = false;

		IN2StdCommander commander = new IN2StdCommander();
		commander.setServer(host, port);
		// 로그 스위치 작동
		commander.SocketLogSwitch( start);	
	}
	
}
