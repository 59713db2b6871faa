/*
 * Holds the index broker's settings as static fields, filled from a Java properties file. One of
 * the two load methods first resolves the configuration directory and the home directory, which is
 * its parent. Both then hand the file stream to loadProperty. loadProperty parses the keys into
 * the statics and builds the indexer server list. It also creates the dump directories and extends
 * the class path through ClassPathUpdater. Other classes read the statics directly, so they only
 * hold configured values after a load has run; until then they hold the defaults declared here.
 */
package com.syrovia.indexmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BrokerProperties extends Properties {
	public static String CAMEO_SERVER_IP = "127.0.0.1";
	public static int CAMEO_SERVER_PORT = 10500;
	public static boolean CAMEO_INDEXER_STATISTICS = false;

	/**
	 * Filled by loadProperty in key order, one entry per numbered Indexer.Socket IP/port pair.
	 */
	public static List<ServerInfo> serverlist = new ArrayList<ServerInfo>();

	/**
	 * A file-name prefix of the form "<base>/index_", not a directory, so no mkdirs is run on it.
	 */
	public static String DumpTempPathPrefix = null;
	private static final String dump_prefix = "index_";

	public static String DumpBasePath = null;
	private static final String dump_chunk_path = "chunk";

	public static String DocIdIndexPath = null;
	private static final String docid_index_path = "index";

	public static List<String> AutoLoadList = new ArrayList<String>();

	public static int TaskQueueSize = 100;
	public static int ChunkQueueSize = 1024;

	public static int MaxNormalTaskThread = 1;
	public static int MaxHighTaskThread = 0;
	public static int MaxIndexerThread = 2;

	public static int MaxDocByChunk = 1000;
	public static boolean UseRAMDirectory = false;

	public static boolean UseRealTime = false;
	
	public static boolean UseConnectionPool = false;
	public static int MaxConnectionPoolSize = 0;
	public static int MaxWaitgetConnectionTimeOut = 10000;
	
	public static int IndexerConnectionTimeOut = 30000;
	
	/**
	 * Private, so it reaches other code only as the ReadTimeOut copied into each ServerInfo.
	 */
	private static int IndexerReadTimeOut = 0;
	
	public static int LogWriteRatio = 10;
	
	public static int DbFetchSize = 1000;
	
	public static int QueueProcessSize = 10000;
	
	public static boolean StrictIndex = false;

	public static String m_szConfDir = null;
	private static String IN2DIR_CONF = "conf";
	private static BrokerProperties instance = null;

	/**
	 * Creates the shared instance on first call; synchronized so concurrent first calls still get
	 * a single instance.
	 */
	public static synchronized BrokerProperties getInstance() {
		if(instance == null) {
			instance = new BrokerProperties();
		}
		return instance;
	}

	/**
	 * The conf directory is the file's absolute parent and home is the conf directory's parent,
	 * e.g. /opt/in2/conf/IndexBroker.ini gives conf /opt/in2/conf and home /opt/in2. Throws if the
	 * file is absent.
	 */
	public void load(String confFilename) throws Exception {

    	File oFile = new File(confFilename);

    	if (!oFile.exists()) {
			throw new Exception("[IN2]Broker ini file not exists ["
					+ confFilename + "]");
		}

		m_szConfDir = oFile.getAbsoluteFile().getParent();
		File t = new File(m_szConfDir);

		m_szHomeDir = t.getParent();

		loadProperty(new FileInputStream(oFile));
	}

	public void load() throws Exception {

		// Resolved only when unset, so after load(String) this reloads IndexBroker.ini from that
		// same directory.
		if (m_szConfDir == null) {
			String in2home = System.getProperty("IN2_HOME");
			if (in2home == null) {
				in2home = "..";
			}
			File f = new File(in2home, IN2DIR_CONF);
			m_szConfDir = f.getCanonicalPath();

		}
		File oFile = new File(m_szConfDir, "IndexBroker.ini");

		if (!oFile.exists()) {
			throw new Exception("[IN2]Broker ini file not exists");
		}

		File t = new File(m_szConfDir);

		// Home must be set before loadProperty, which derives the default dump path from it.
		m_szHomeDir = t.getParent();

		loadProperty(new FileInputStream(oFile));
	}

	private void loadProperty(InputStream is) throws IOException, Exception {

		// The stream is closed even when parsing throws.
		try {
			super.load(is);
		} finally {
			is.close();
		}
		
		
		// A malformed number throws NumberFormatException out of load and leaves the later
		// settings unread.
		String tStr = getProperty("Indexer.Socket.ConnectionTimeOut");
		if (tStr != null) {
			IndexerConnectionTimeOut = Integer.parseInt(tStr);
		}
		
		// Parsed before the server loop so that every ServerInfo gets this timeout.
		tStr = getProperty("Indexer.Socket.ReadTimeOut");
		if (tStr != null) {
			IndexerReadTimeOut = Integer.parseInt(tStr);
		}
		

		// Keys are numbered 1 to 255; the first missing IP or port ends the list, so a gap drops
		// all later servers. The zero-based j becomes ServerIdx.
		for (int j = 0; j < 0xFF; j++) {

			String ip = getProperty("Indexer.Socket.SERVER_IP." + (j + 1));

			if (ip == null) {
				break;
			}

			tStr = getProperty("Indexer.Socket.SERVER_PORT." + (j + 1));
			if (tStr == null) {
				break;
			}

			int port = Integer.parseInt(tStr);

			ServerInfo sf = new ServerInfo(ip, port, j);
			
			
			sf.SetTimeOut(IndexerReadTimeOut);
			
			
			serverlist.add(sf);

		}

		String dumpBasePath;
		tStr = getProperty("DUMP.BASEPATH");

		// Defaults to <home>/dump; a relative value is resolved against the conf directory.
		if (tStr == null) {
			File tFile = new File(m_szHomeDir, "dump");
			dumpBasePath = tFile.getCanonicalPath();
		} else {
			dumpBasePath = MakeAbsFile(m_szConfDir, tStr);
		}

		File tFile = new File(dumpBasePath);
		if (!tFile.exists()) {
			tFile.mkdirs();
		}

		// E.g. base /opt/in2/dump gives prefix /opt/in2/dump/index_, chunk dir /opt/in2/dump/chunk
		// and index dir /opt/in2/dump/index.
		DumpTempPathPrefix = dumpBasePath + File.separator + dump_prefix;

		DumpBasePath = dumpBasePath + File.separator + dump_chunk_path;
		tFile = new File(DumpBasePath);
		if (!tFile.exists()) {
			tFile.mkdirs();
		}

		DocIdIndexPath = dumpBasePath + File.separator + docid_index_path;
		tFile = new File(DocIdIndexPath);
		if (!tFile.exists()) {
			tFile.mkdirs();
		}

		tStr = getProperty("TASK.QUEUE.SIZE");
		if (tStr != null) {
			TaskQueueSize = Integer.parseInt(tStr);
		}

		tStr = getProperty("CHUNK.QUEUE.SIZE");
		if (tStr != null) {
			ChunkQueueSize = Integer.parseInt(tStr);
		}

		tStr = getProperty("TASK.THREAD.NORMAL");
		if (tStr != null) {
			MaxNormalTaskThread = Integer.parseInt(tStr);
		}

		tStr = getProperty("TASK.THREAD.HIGH");
		if (tStr != null) {
			MaxHighTaskThread = Integer.parseInt(tStr);
		}
		
		tStr = getProperty("INDEXER.THREAD.COUNT");
		if (tStr != null) {
			MaxIndexerThread = Integer.parseInt(tStr);
		}

		tStr = getProperty("CHUNK.DOCUMENT.COUNT");
		if (tStr != null) {
			MaxDocByChunk = Integer.parseInt(tStr);
		}

		tStr = getProperty("DUMP.USERAMDIRECTORY");
		if (tStr != null) {
			UseRAMDirectory = Boolean.parseBoolean(tStr);
		}
		
		tStr = getProperty("TASK.USEREALTIME");
		if(tStr != null) {
			UseRealTime = Boolean.parseBoolean(tStr);
		}
		
		// parseBoolean(null) is false, so a missing key resets this flag to false rather than
		// keeping it.
		CAMEO_INDEXER_STATISTICS =  Boolean.parseBoolean(getProperty("CAMEO.INDEXER.STATISTICS"));

		// Checks indexes 0 through 1000 inclusive, so gaps are allowed; paths that do not exist
		// are skipped without a log entry.
		for (int i = 0; i <= 1000; i++) {
			tStr = getProperty("java.classpath." + i);

			if (tStr != null) {

				tFile = new File(tStr);

				if (tFile.exists()) {

					ClassPathUpdater.add(tFile);
					LogUtil.IndexBroker.info("java.classpath.{}={}", i,
							tFile.getCanonicalPath());
				}
			}
		}

		// Empty values are skipped silently; paths to missing files are logged and skipped.
		for (int i = 0; i <= 1000; i++) {
			tStr = getProperty("Schedule.AutoLoad." + i);
			if (tStr != null && tStr.length() > 0) {

				File loadFile = new File(tStr);

				if (!loadFile.exists()) {
					LogUtil.IndexBroker.warn("File Not Found(script XML) : {}", tStr);
					continue;
				}

				AutoLoadList.add(tStr);
			}
		}
		
		tStr = getProperty("CONNECTION.POOL.USE");
		if (tStr != null) {
			UseConnectionPool  = Boolean.parseBoolean(tStr);
			// Uses the thread counts parsed above, so it must stay after them. With defaults 1, 0
			// and 2 it gives 1*2+1+0*2+1 = 4. It is set only when the key is present.
			MaxConnectionPoolSize = (MaxNormalTaskThread * MaxIndexerThread) + 1 + (MaxHighTaskThread * MaxIndexerThread) + 1;
		}
		
		tStr = getProperty("INDEX.CHECK.STRICT");
		if (tStr != null) {
			StrictIndex  = Boolean.parseBoolean(tStr);
		}
		
		tStr = getProperty("LOGWRITER.RATIO");
		if (tStr != null) {
			LogWriteRatio  = Integer.parseInt(tStr);
		}
		
		tStr = getProperty("DATABASE.FETCH.SIZE");
		if (tStr != null) {
			DbFetchSize  = Integer.parseInt(tStr);
		}
		
		tStr = getProperty("QUEUE.PROCESS.SIZE");
		if (tStr != null) {
			QueueProcessSize  = Integer.parseInt(tStr);
		}

	}

	/**
	 * Set by both load methods before loadProperty runs.
	 */
	public static String m_szHomeDir = null;

	/**
	 * Resolves szPath to a canonical path; relative paths are taken relative to BaseDir.
	 */
	private String MakeAbsFile(String BaseDir, String szPath) throws Exception {

		File tFile = null;

		tFile = new File(szPath);

		if (tFile.isAbsolute()) {
			return tFile.getCanonicalPath();
		}

		tFile = new File(BaseDir, szPath);

		return tFile.getCanonicalPath();
	}
}
