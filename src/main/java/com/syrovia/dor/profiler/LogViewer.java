/*
 * Tails one or more files to standard output: main starts one thread per argument, and each thread
 * polls its file's length every 400 ms, printing only bytes appended since the last poll. Content
 * already present at startup is skipped, and a file that shrinks is reread from its start.
 */
package com.syrovia.dor.profiler;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

// Realtime Log Viewer
public class LogViewer extends Thread {
	
	private String m_logFileName;
	/**
	 * Byte offset already printed; it starts at the file length seen when run begins.
	 */
	private long   m_lastFileLength;
	
	public LogViewer(String logFileName) {
		m_logFileName = logFileName;
	}
	
	public void run() {
		try { 
			File m_logFile        = new File(m_logFileName);
			m_lastFileLength = m_logFile.length();
			while (true) {
				long   fileLength = m_logFile.length();
				if ( m_lastFileLength == fileLength ) {
					Thread.sleep(400);
					continue;
				}
				if ( fileLength == 0 ) {
					Thread.sleep(400);
					continue;
				}
				// A shorter file means it was truncated or replaced, so reading restarts at offset
				// zero.
				if ( m_lastFileLength > fileLength ) {
					m_lastFileLength = 0;
					System.out.println("Log file may has changed.");
				}
				
				FileInputStream in      = new FileInputStream(m_logFile);
				FileChannel     channel = in.getChannel();
				channel.position(m_lastFileLength);
				ByteBuffer buf = ByteBuffer.allocate((int)(fileLength - m_lastFileLength));
				channel.read(buf);
				byte[]  buffer  = buf.array();
				String  msg     = new String(buffer);
				System.out.print(msg);
					
				channel.close();
				in.close();
				m_lastFileLength = fileLength;
			}			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void main(String[] args) throws Exception {
		for(int i = 0; i < args.length; i++) {
		    LogViewer grabber = new LogViewer(args[i]);
		    grabber.start();
		    
		    System.out.println(args[i]);
		}
		System.out.println("[IN2] DOR Log Viewer ready AWR");
	}
}
