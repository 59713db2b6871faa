package com.syrovia.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.tanukisoftware.wrapper.WrapperManager;

/**
 * 
 * log util
 *
 */

public class LogUtil
{

	/**
	 * Levels are passed unchanged to WrapperManager.log.
	 */
	public static int DEBUG = 1;
	public static int INFO = 2;
	public static int STATUS = 3;
	public static int WARN = 4;
	public static int ERROR = 5;
	public static int FATAL = 6;
	private static boolean bUseDebugMod = false; 
	
	/**
	 * log level이 적용된 Object를 logging 하기 위한 메서드
	 * 
	 * @param logLevel
	 *            출력할 문자열의 log level
	 * @param message
	 *            로그로 출력할 문자열
	 */
	public static void log( int logLevel, Object message)
	{
		// toString is called on message, so it must not be null.
		log(logLevel, message.toString());
	}
	
	/**
	 * log level이 적용된 문자열을 logging 하기 위한 메서드
	 * 
	 * @param logLevel
	 *            출력할 문자열의 log level
	 * @param message
	 *            로그로 출력할 문자열
	 */
	public static void log( int logLevel, String message)
	{
		try
		{
			// Log 패키지가 없으면 일반 출력으로 대체한다.
			if(bUseDebugMod)
				printConsole(message);
			else 
				WrapperManager.log( logLevel, message );
		}
		catch( NoClassDefFoundError e )
		{
			printConsole(message);
		}
	}

	//디버깅 모드로 들어간다.
	public static void setDebugMode(){
		bUseDebugMod = true;
	}
	
	public static String getTrace(OutOfMemoryError ooem){
		StringWriter sw = new StringWriter();
		ooem.printStackTrace(new PrintWriter(sw));
		if (bUseDebugMod) {
			return sw.toString();
		}
		else
		return sw.toString().replaceAll("org.apache.lucene.", "com.fentario.in2.neo.");
	}
	
	public static String getTrace(Exception e)
	{
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		if (bUseDebugMod) {
			return sw.toString();
		}
		else
		return sw.toString().replaceAll("org.apache.lucene.", "com.fentario.in2.neo.");
	}
	/**
	 * 문자열을 console에 출력한다.
	 * 
	 * @param message
	 *            콘솔로 출력할 문자열
	 */
	protected static void printConsole( String message )
	{
		System.out.println( message );
	}
	
	/**
	 * @param LogDir 로그를 남길 dir
	 * @param str 로그로 남기고자 하는 str
	 */
	public static void logCrashString(String LogDir, String str) {
		logCrashString(LogDir, str, java.nio.charset.Charset.defaultCharset().name());
	}
	
	/**
	 * @param LogDir 로그를 남길 dir
	 * @param str 로그로 남기고자 하는 str
	 */
	public static void logCrashString(String LogDir, String str, String encoding) {
		BufferedWriter bw = null;
		try {
			// Each call writes a new file in LogDir named by the current time in milliseconds.
			// Failures are logged at FATAL and not thrown.
			File logFile = new File(LogDir, System.currentTimeMillis()+".log");
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile.getCanonicalPath()), encoding));
			bw.write(str);
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception e) {}
			}
		}
	}
}
