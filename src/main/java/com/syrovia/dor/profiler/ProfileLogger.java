/*
 * Writes timestamped log lines to the console and, once open has been called, to a UTF-8 file.
 * writeLog echoes to standard output unless told not to, then appends to the file only while a
 * writer is open. close flushes and drops the writer, so later messages reach the console alone.
 * The static formatter is shared by every instance, so its use is locked.
 */
package com.syrovia.dor.profiler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileLogger {
	static private String m_dateFormat    = "yyyy/MM/dd HH:mm:ss";
	static private SimpleDateFormat m_formatter = new SimpleDateFormat(m_dateFormat);
	
	/**
	 * Renders the stack trace as text and rewrites one package prefix into another; replaceAll
	 * treats the first argument as a regex, so each dot in it matches any character.
	 */
	public static String getTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString().replaceAll("org.apache.lucene.", "com.fentario.in2.neo.");
	}
	
	private File            m_file    = null;
	private BufferedWriter  m_writer  = null;

	public ProfileLogger() {
	
	}
	
	public String getFileName() {
		if ( m_file != null ) {
			return m_file.getName();
		}
		return "";
	}
	
	public void writeLog(String szMsg) {
		writeLog(szMsg, true);
	}
	public void writeLog(String szMsg, boolean bSystemOut) {
		if ( bSystemOut ) {
			System.out.println(szMsg);
		}
		if ( m_writer == null ) return;
		try {
			
			// Locking the writer keeps each line's timestamp, separator and message together when
			// threads share this logger; SimpleDateFormat is not thread safe, hence its own lock.
			synchronized(m_writer ) {
				synchronized(m_formatter) { m_writer.write(m_formatter.format(new Date())); }
				m_writer.write("|\t");
				m_writer.write(szMsg);
				m_writer.newLine();
			}
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
	}
	public void writeSystemInfo() {
		String hostName = "";
		try { hostName = InetAddress.getLocalHost().toString();}catch(Exception ex) { }
		writeLog("HOST      : " + hostName);
		writeLog("");
		writeLog("os.name   : " + System.getProperty("os.name"));
		writeLog("os.arch   : " + System.getProperty("os.arch"));
		writeLog("os.version: " + System.getProperty("os.version"));
		writeLog("");
		writeLog("java.version       : " + System.getProperty("java.version"));
		writeLog("sun.arch.data.model: " +	   System.getProperty("sun.arch.data.model"));
		writeLog("java.vendor        : " +	   System.getProperty("java.vendor"));
		writeLog("java.vm.version    : " +	   System.getProperty("java.vm.version"));
		writeLog("java.class.version : " +	   System.getProperty("java.class.version"));
		writeLog("");
		// Byte counts become whole megabytes by integer division, e.g. 536870912 bytes gives 512.
		writeLog("MaxMemory[MB}   : " + Runtime.getRuntime().maxMemory() / 1024 / 1024);
		writeLog("TotalMemory[MB} : " + Runtime.getRuntime().totalMemory() / 1024 / 1024);
		writeLog("FreeMemory[MB}  : " + Runtime.getRuntime().freeMemory() / 1024 / 1024);
		
		writeLog("Processor number: " + Runtime.getRuntime().availableProcessors());
		writeLog("");
		writeLog("==============================================================================");
	}
	
	
	public void open(String szFilePathName) {
		try {
			m_file    = new File(szFilePathName);
			// Creates or truncates the file; on failure the stack trace is printed and no
			// exception reaches the caller.
			FileOutputStream  m_fos  = new FileOutputStream(m_file);
			m_writer  = new BufferedWriter(new OutputStreamWriter(m_fos, "UTF-8"));;
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	public void flush() {
		if ( m_writer == null ) return;
		try {
			m_writer.flush();
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}
	}
	public void close() {
		if ( m_writer == null ) return;
		try {
			m_writer.flush();
			m_writer.close();
			m_writer = null;
		}
		catch(Exception ex) {
		}
	}
}
