/*
 * Reads server definitions from a properties file into a map keyed by server name, and serves
 * lookups by that name. Each server is a group of keys with a shared prefix, such as NAME.TYPE,
 * NAME.PORT and NAME.IP, plus optional socket and RMI keys. load must run before getServerByName
 * can find anything. Further loads add to the same map and overwrite same-named entries.
 * Separately, static helpers print JVM and OS properties and detect Windows once, caching the
 * answer in a shared flag.
 */
package com.syrovia.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class ServerInfoMap 
{
	// Server definition inner class
	public class Server 
	{
		public String m_type;
		public String m_ip = null;
		public int    m_port = 0;
		
		public int    m_socketSoTimeout = 300000;
		public int    m_socketQueue = 2;
		public int    m_socketThread = 5;
		
		public String m_rmiName = null;
	}
	
	// Data members
	private HashMap<String,Server> m_hmServerMapByName = null;
	/**
	 * Stays null until the first detection. It is static, so every instance and caller shares the
	 * one answer.
	 */
	private static Boolean isWindows = null;

	// Loads the server info from a properties file
	public void load(File oFile) throws Exception 
	{
		Properties oProperties = new Properties();
		
		// Load the properties
		FileInputStream is = new FileInputStream(oFile);
		try
		{
			oProperties.load(is);
		}
		finally
		{
			is.close();
		}
		
		if (m_hmServerMapByName==null) m_hmServerMapByName = new HashMap<String,Server>();
		
		// Only keys ending in ".TYPE" start an entry, and dropping those five characters gives the
		// name, so "GATEWAY.TYPE" becomes "GATEWAY".
		Enumeration e = oProperties.keys();
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			
			if (!key.endsWith(".TYPE")) continue;
			
			String serverName = key.substring(0,key.length()-5);
			
			Server oServer = new Server();
			String szValue = null;
			
			szValue = oProperties.getProperty(serverName+".TYPE");
			// Entries with an empty TYPE or a missing or empty PORT are skipped without notice. A
			// non-numeric PORT or socket value throws NumberFormatException out of load, leaving
			// the entries already read in the map.
			if (szValue==null || szValue.length() <= 0) continue;
			oServer.m_type = szValue;
			
			szValue = oProperties.getProperty(serverName+".PORT");
			if (szValue==null || szValue.length() <= 0) continue;
			oServer.m_port = Integer.parseInt(szValue);
			
			oServer.m_ip   = oProperties.getProperty(serverName+".IP", "127.0.0.1");
			
			szValue = oProperties.getProperty(serverName+".SOCKET.SOTIMEOUT");
			if (szValue!=null && szValue.length() > 0)
			{
				oServer.m_socketSoTimeout = Integer.parseInt(szValue);
			}
			
			szValue = oProperties.getProperty(serverName+".SOCKET.QUEUE");
			if (szValue!=null && szValue.length() > 0)
			{
				oServer.m_socketQueue = Integer.parseInt(szValue);
			}

			szValue = oProperties.getProperty(serverName+".SOCKET.THREAD");
			if (szValue!=null && szValue.length() > 0)
			{
				oServer.m_socketThread = Integer.parseInt(szValue);
			}

			szValue = oProperties.getProperty(serverName+".RMI.NAME");
			if (szValue!=null && szValue.length() > 0)
			{
				oServer.m_rmiName = szValue;
			}
			
			// A later load that defines the same name replaces the earlier entry.
			m_hmServerMapByName.put(serverName, oServer);
		}
	}

	/**
	 * Returns null before any load and for names no load defined.
	 */
	public Server getServerByName(String serverName)
	{
		if (m_hmServerMapByName==null) return null;
		return m_hmServerMapByName.get(serverName);
	}
	
	public Server[] getServerByType(String serverType)
	{
		return null;
	}
	
	public static void displayJVMEnvironment() {
		
		System.out.println("=============================================");
        
        System.out.println("java.version=" + System.getProperty("java.version"));
        System.out.println("java.vendor=" + System.getProperty("java.vendor"));
        
        System.out.println("java.home=" + System.getProperty("java.home"));
        System.out.println("os.name=" + System.getProperty("os.name"));
        
        // Called here only to fill the cached flag; it prints nothing.
        SetIsWindowsOS();
        System.out.println("os.arch=" + System.getProperty("os.arch"));
        System.out.println("os.version=" + System.getProperty("os.version") );
        System.out.println("user.name=" + System.getProperty("user.name"));
        System.out.println("user.dir=" + System.getProperty("user.dir"));
        System.out.println("java.class.path=" + System.getProperty("java.class.path") );
        System.out.println("java.library.path=" + System.getProperty("java.library.path") );
        
        int m_jvmBits = -1;
        // Integer.getInteger reads the sun.arch.data.model system property and falls back to -1
        // when it is absent or not a number.
        m_jvmBits = Integer.getInteger( "sun.arch.data.model" , -1).intValue();
        if( m_jvmBits > 0 )
        	 System.out.println("Running a " + m_jvmBits + "-bit JVM.");
        else
        	 System.out.println("The bit depth of this JVM could not be determined.");
       
        System.out.println("=============================================");
    }
	
	/**
	 * Matches "win" anywhere in the lower-cased os.name. The null check makes detection run once
	 * per JVM.
	 */
	private static void SetIsWindowsOS(){
		// Get the OS type you're running on
		if (isWindows == null)
		{
			String os = System.getProperty("os.name").toLowerCase();
			if(os.indexOf("win")>=0){
				isWindows = true;
			} else isWindows = false;
		}
	}
	
	/**
	 * Detects lazily, so calling this before displayJVMEnvironment is fine.
	 */
	public static boolean CheckIsWindowsOS() {
		if (isWindows == null) SetIsWindowsOS();
		return (isWindows.booleanValue());
	}
	

	
}
