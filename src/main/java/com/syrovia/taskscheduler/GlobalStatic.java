/*
 * Holds process-wide settings as public static mutable fields with defaults; the three per-server
 * arrays start out null.
 */
package com.syrovia.taskscheduler;

public class GlobalStatic {
	public static String CAMEO_SERVER_IP = "127.0.0.1";
	public static int CAMEO_SERVER_PORT = 10500;
	public static boolean CAMEO_INDEXER_STATISTICS = false;
	public static String[] m_dorServerIp = null;
	public static int[] m_dorServerPort = null;
	public static int[] m_dorServerLinger = null;
	public static String m_DumpTempPathPrefix = "../temp/index_";
}
