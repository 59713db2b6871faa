/*
 * Appends timestamped lines to named log files under the configured logs directory, keeping one
 * writer per logger name in a shared table. getInstance must run first, because its constructor
 * sets the directory and creates the table; until then write returns without logging. Each writer
 * rolls its file over once the day changes.
 */
package com.syrovia.dor.etc;

import com.syrovia.dor.util.IN2DORProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class LogWriter{
	static private String LOG_DIR = null;
	private static class LogWriterObj{

		private String m_loggerName = null;
		private File logfile = null;
		private BufferedWriter bw = null;
		private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		private SimpleDateFormat sdfDay = new SimpleDateFormat("yyyyMMdd");
		private SimpleDateFormat sdfRollingFormat = new SimpleDateFormat("yyyy-MM-dd");

		public LogWriterObj(String loggerName){

			try{
				m_loggerName = loggerName;
				logfile = new File(LOG_DIR,m_loggerName);
				// The file is opened in append mode to keep earlier lines; if opening fails, both
				// fields stay null and every message for this name is dropped.
				bw = new BufferedWriter(new FileWriter(logfile, true));
			}catch (Exception e){
				logfile = null;
				bw = null;
			}
		}
		
		public void write(String logInfo){
			if ((logfile == null) || (bw == null))
				return;
			try{
				synchronized(this){
					Date currentDate = new Date();
					Date modifiedDate = new Date(logfile.lastModified());
					// If the file was last modified on an earlier day, it is closed, renamed to
					// name.yyyy-MM-dd using that modification day, and a new file with the
					// original name is opened.
					if(!sdfDay.format(currentDate).equals(sdfDay.format(modifiedDate))){
						bw.close();
						bw = null;
						logfile.renameTo(new File(LOG_DIR, m_loggerName+"." + sdfRollingFormat.format(modifiedDate)));
						bw = new BufferedWriter(new FileWriter(logfile, true));
					}
					String dateHeader = sdfTime.format(currentDate);	
					bw.write(dateHeader+" - "+logInfo);
					bw.newLine();
					bw.flush();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	private static LogWriter logger = null;
	private static Hashtable<String, LogWriterObj> logObj  = null;
		
	private LogWriter(){
		try{
			LOG_DIR = new File(IN2DORProperties.m_szLogsDir).getCanonicalPath();
			logObj = new Hashtable<String, LogWriterObj>();
		}catch(Exception e){
			LOG_DIR = null;
		}
	}
	
	
	public static synchronized LogWriter getInstance(){
		if (logger == null)
			logger = new LogWriter();
		return logger;
	}
	
	/**
	 * Closes each writer created so far, skipping those whose file never opened.
	 */
	public static void logWriterClose(){
		if (logObj == null)
			return;
		Iterator<String> it = logObj.keySet().iterator();
		while(it.hasNext()){
			BufferedWriter tbw = logObj.get(it.next()).bw;
			if (tbw == null)
				continue;
			try{
				tbw.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void write(String loggerName, String strLog) throws Exception{

		if ((LOG_DIR == null) || (logObj == null))
			return;
		LogWriterObj currLogger = null;
		// Lookup and insertion share one lock, so two threads asking for a new name get the same
		// writer. Writes themselves are serialised per writer only.
		synchronized(logObj){
			if (logObj.containsKey(loggerName))
				currLogger = logObj.get(loggerName);
			else{
				currLogger = new LogWriterObj(loggerName);
				logObj.put(loggerName, currLogger);
			}
		}
		currLogger.write(strLog);
	}
}
