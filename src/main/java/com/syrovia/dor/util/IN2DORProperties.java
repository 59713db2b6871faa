/*
 * Loads the server's in2dor.ini into this Properties singleton and copies each setting into public
 * static fields that the rest of the program reads directly. Either load method first fixes the
 * conf directory and the home directory (the parent of conf). Only then does loadProperty read the
 * file, resolving relative paths against those two, so it must run after them. A missing or blank
 * key leaves most fields at their declared default, or for directories at a path under the home
 * directory. Numeric values are parsed without a guard, so a malformed number aborts the load with
 * the parse exception. getIn2Path and isInIn2Path map "$IN2..." tokens onto the directories set
 * here and give null or false before a load.
 */
package com.syrovia.dor.util;

import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.indexmanager.util.ServerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class IN2DORProperties extends Properties {
	/** singleton */
	private static IN2DORProperties instance = null;

	/**
	 * Debug 환경 구성<br>
	 * default : false
	 */
	public static boolean m_bIsDebugRunning = false;
	/**
	 * Parent of the conf directory, set by either load method; logs, temp, index_work and the
	 * default index directory are built beneath it.
	 */
	public static String m_szHomeDir = null;
	/**
	 * Cleared when OMIT_LOG is true; any other OMIT_LOG value sets it back to true.
	 */
	public static boolean useLog = true;
	public static boolean useTimer = false;

	/**
	 * Index Directory 기본 위치
	 */
	public static String m_szIndexBaseDir = null;
	/**
	 * Canonical form of INDEX_EXTEND_BASE_DIR; stays null when that key is absent.
	 */
	public static String m_szExtendIndexBaseDir = null;
	/**
	 * Index names from INDEX_EXTEND_BASE_DIR_INDEX split on "/", e.g. "news/blog" gives {news,
	 * blog}; built only when the extend base directory is also set, otherwise null.
	 */
	public static HashSet<String> ExtendIndexList = null;

	/** indexTemp Directory 기본 위치 */
	public static String m_szIndexTempDir = null;

	/**
	 * Index Queue Directory 기본 위치
	 */
	public static String m_szIndexQueueDir = null;
	
	/**
	 * Clone Queue Directory 기본 위치
	 */
	public static String m_szCloneQueueDir = null;

	/**
	 * Index Backup Directory 기본 위치
	 */
	public static String m_szIndexBackupDir = null;

	/** Conf directory 기본위치 */
	public static String m_szConfDir = null;

	/** Logs directory 기본위치 */
	public static String m_szLogsDir = null;

	/** Temp directory 기본위치 */
	public static String m_szTempDir = null;

	/**
	 * Index Change 인식 Time interval <br> default : 0
	 */
	public static long m_lIndexReloadTime = 0;

	public static boolean m_bBigramIgnoreWhitespace = false;
	public static boolean m_bStrictWhitespace = false;
	public static boolean m_bCharacterNormalize = false;

	/**
	 * Morph Boost<br> default : 2.0
	 */
	public static float m_fMorphBoost = 2.0F;

	/**
	 * Topic Boost<br> default : 5.0
	 */
	public static float m_fTopicBoost = 5.0F;

	/**
	 * Default Operator and or<br> and Query (A and B)<br> or Query (A or B)<br> default : true
	 * (And)
	 */
	public static boolean m_bUseDefaultOperatorAND = true;

	public static boolean m_bDocFilterUse = true;

	/**
	 * MorphServer IP<br> 형태소 분석 서버의 IP<br> default : 127.0.0.1
	 */
	public static String AnalyzerServerIp = "127.0.0.1";

	/**
	 * MorphServer Port<br> 형태소 분석서버의 Port<br> default : 10100
	 */
	public static int AnalyzerServerPort = 10100;

	/**
	 * Overridden by MORPHSERVER.CONNTIMEOUT and MORPHSERVER.READTIMEOUT respectively.
	 */
	public static int AnalyzerServerConnTimeOut = 60000;
	public static int AnalyzerServerReadTimeOut = 60000;

	/*MultiSearcher*/
	public static List<ServerInfo> m_MultiSearcherInfo = new ArrayList<ServerInfo>();
	/**
	 * Replaced from DOR.MULTISERVER.CONN_TIMEOUT and DOR.MULTISERVER.READ_TIMEOUT only when at
	 * least one DOR.SERVER.n entry was loaded.
	 */
	public static int m_MultiSearcherConnTimeOut = 30000;
	public static int m_MultiSearcherReadTimeOut = 30000;

	/*Indexer*/
	public static boolean m_UseCompoundFile = true;
	/**
	 * Each indexer value is replaced only when its INDEXER.* key is present; m_MaxMergeSize keeps
	 * -1 unless INDEXER.MAX_MERGE_SIZE is set.
	 */
	public static double m_RAMBufferSizeMB = 16.0;
	public static int m_TermIndexInterval = 128;
	public static int m_MaxMergeDocs = Integer.MAX_VALUE;
	public static int m_MaxMergeSize = -1;
	public static double m_ReclaimDeletesWeight = 2.0;

	/**
	 * Keeps -1 unless SERVER.CACHE.SIZE is set.
	 */
	public static int m_MaxCacheSize = -1;

	public static boolean m_isBrokerMode = false;

	public static String m_WarmingUpSearcherXmlPath = null;

	//Cluster TMS Conf File Path
	public static String m_szTMSConfPath = null;

	public static boolean m_bUseLazyIndexDelete = false;

	/**
	 * Taken from PARALLELCONTAINER.THREAD, or from SOCKETSERVER.THREAD when the first key is
	 * missing or blank; stays 7 if neither is set.
	 */
	public static int m_apiParallelContainerThread = 7;

	// Hot Backup
	public static String m_sHotBackUpMethod = "false";

	/**
	 * Read only when INDEXER.CLONE.USE is exactly "true"; the same condition switches
	 * m_sHotBackUpMethod from "false" to "DOC".
	 */
	public static boolean m_sHotBackUpRelay = false;
	public static int m_HotBackupConnectTimeOut = 1000;
	public static int m_HotBackupReadTimeOut = 1000;

	/**
	 * Stored as written, not resolved against the conf directory.
	 */
	public static String m_HanjaToHangulDicPath = null;

	// Directory impl
	public static String m_DirectoryFileSystem = "FSDirectory";
	/**
	 * Values stored as given from SEARCH_SIMILARITY and INDEX_SIMILARITY; null means the key was
	 * not set.
	 */
	public static String m_SearchSimilarity = null;
	public static String m_IndexSimilarity = null;

	/**
	 * Replaced by ADMIN.ID and ADMIN.PW when those keys are present and non-blank.
	 */
	public static String m_AdminId = "admin";
	public static String m_AdminPassword = "";

	/**
	 * Gets one entry per present INDEX.SHARE.1 to INDEX.SHARE.101 key; the list is static and is
	 * not cleared by a load.
	 */
	public static ArrayList<String> ShareIndexSearcherList = new ArrayList<String>();

	public static boolean bUseIndexTimeIndex = false;
	public static String GeoHashTag = "[GEO]";
	public static boolean m_SearchDebugMode = false;
	public static String FacetStopWordfile = null;

	/**
	 * Provider address from REPLICATION.PROVIDER.INFO and the consumer's provider address from
	 * REPLICATION.CONSUMER.PROVIDER.INFO, each written "ip:port"; a port is forced back to -1 when
	 * its matching index set is empty.
	 */
	public static String RepServerIp = null;
	public static int RepServerPort = -1;
	public static String RepClientServerIp = null;
	public static int RepClientServerPort = -1;
	public static Set<String> RepProvideIndexSet = new HashSet<String>();
	public static Set<String> RepConsumeIndexSet = new HashSet<String>();
	/**
	 * From REPLICATION.UPDATE.TIME; -1 when unset.
	 */
	public static long RepClientServerUpdateTime = -1;

	/** singleton */
	public static synchronized IN2DORProperties getInstance() {
		// Lazy creation under the class lock, so concurrent first calls still share one instance.
		if (instance == null) {
			instance = new IN2DORProperties();
		}
		return instance;
	}

	/**
	 * The given file's parent becomes the conf directory and that directory's parent the home,
	 * e.g. /srv/app/conf/in2dor.ini gives conf /srv/app/conf and home /srv/app. A missing file
	 * throws before any static field changes.
	 */
	public void load(String confFilename) throws Exception {
		File oFile = new File(confFilename);
		if (oFile.exists() == false) {
			throw new Exception("[IN2]DOR ini file not exists [" + confFilename + "]");
		}

		m_szConfDir = oFile.getParent();

		File confDir = new File(m_szConfDir);

		m_szHomeDir = confDir.getParent();
		// The stream is closed by loadProperty.
		loadProperty(new FileInputStream(oFile));
	}

	/** load information */
	public void load() throws Exception {

		// A conf directory already set, e.g. by an earlier load(String), is reused; otherwise it
		// is IN2_HOME/conf, with IN2_HOME defaulting to ".." relative to the working directory,
		// canonicalized so the parent lookup below gives a real directory.
		if (m_szConfDir == null) {
			String in2home = System.getProperty("IN2_HOME");
			if (in2home == null) {
				in2home = "..";
			}

			File f = new File(in2home, "conf");
			m_szConfDir = f.getCanonicalPath();
		}

		// Unlike load(String), the file name is fixed to in2dor.ini inside the conf directory.
		File oFile = new File(m_szConfDir, "in2dor.ini");
		if (oFile.exists() == false) {
			throw new Exception("[IN2]DOR ini file not exists");
		}

		File confDir = new File(m_szConfDir);
		m_szHomeDir = confDir.getParent();

		loadProperty(new FileInputStream(oFile));
	}

	private void loadProperty(InputStream is) throws IOException, Exception {

		try {
			// Parsing fills this Properties object; the finally block closes the stream even when
			// parsing fails.
			super.load(is);
		} finally {
			is.close();
		}
		String tStr = getPropertyTrim("DEBUG_MODE");
		if (tStr != null) {
			m_bIsDebugRunning = Boolean.parseBoolean(tStr);
		}

		tStr = getPropertyTrim("SEARCH_DEBUG_MODE");
		if (tStr != null) {
			m_SearchDebugMode = Boolean.parseBoolean(tStr);
		}

		// Path settings use MakeAbsFile, so relative values are taken against the conf directory,
		// while defaults hang off the home directory.
		tStr = getPropertyTrim("INDEX_BASE_DIR");
		if (tStr == null) {
			File tFile = new File(m_szHomeDir, "index");
			m_szIndexBaseDir = tFile.getCanonicalPath();
		} else {
			m_szIndexBaseDir = this.MakeAbsFile(m_szConfDir, tStr);
		}
		
		tStr = getPropertyTrim("INDEX_EXTEND_BASE_DIR");
		if (tStr != null) {
			m_szExtendIndexBaseDir = this.MakeAbsFile(m_szConfDir, tStr);
		}

		tStr = getPropertyTrim("INDEX_EXTEND_BASE_DIR_INDEX");
		if (tStr != null && m_szExtendIndexBaseDir != null) {
			ExtendIndexList = new HashSet<String>();
			String sp[] = tStr.split("\\/");
			for (int i = 0; i < sp.length; i++) {
				ExtendIndexList.add(sp[i]);
			}
		}

		m_szLogsDir = new File(m_szHomeDir, "logs").getCanonicalPath();
		m_szTempDir = new File(m_szHomeDir, "temp").getCanonicalPath();
		// Temp, queue, backup and clone queue directories default to subfolders of
		// home/index_work, e.g. home /srv/app gives /srv/app/index_work/index_queue.
		String IndexWorkDir = new File(m_szHomeDir, "index_work").getCanonicalPath();

		tStr = getPropertyTrim("INDEX_TEMP_DIR");
		if (tStr == null) {
			File tFile = new File(IndexWorkDir, "index_temp");
			m_szIndexTempDir = tFile.getCanonicalPath();
		} else {
			m_szIndexTempDir = this.MakeAbsFile(m_szConfDir, tStr);
		}

		tStr = getPropertyTrim("INDEX_QUEUE_DIR");
		if (tStr == null) {
			File tFile = new File(IndexWorkDir, "index_queue");
			m_szIndexQueueDir = tFile.getCanonicalPath();
		} else {
			m_szIndexQueueDir = this.MakeAbsFile(m_szConfDir, tStr);
		}

		tStr = getPropertyTrim("INDEX_BACKUP_DIR");
		if (tStr == null) {
			File tFile = new File(IndexWorkDir, "index_backup");
			m_szIndexBackupDir = tFile.getCanonicalPath();
		} else {
			m_szIndexBackupDir = this.MakeAbsFile(m_szConfDir, tStr);
		}

		tStr = getPropertyTrim("CLONE_QUEUE_DIR");
		if (tStr == null) {
			File tFile = new File(IndexWorkDir, "clone_queue");
			m_szCloneQueueDir = tFile.getCanonicalPath();
		} else {
			m_szCloneQueueDir = this.MakeAbsFile(m_szConfDir, tStr);
		}

		// These use the defaulting overload, so a blank or missing key resets the field to the
		// value it was declared with rather than keeping an earlier one.
		m_fMorphBoost = Float.parseFloat(getPropertyTrim("SEARCHER.MORPH_BOOST", "2.0"));
		m_fTopicBoost = Float.parseFloat(getPropertyTrim("SEARCHER.TOPIC_BOOST", "5.0"));

		// Boolean.valueOf yields true only for "true" in any letter case; any other text, such as
		// "yes", gives false.
		m_bUseDefaultOperatorAND = Boolean.valueOf(getPropertyTrim("SEARCHER.USE_DEFAULT_OPERATOR_AND", "true")).booleanValue();
		m_bBigramIgnoreWhitespace = Boolean.valueOf(getPropertyTrim("ANALYZER.BIGRAM_IGNORE_WHITESPACE", "false")).booleanValue();
		m_bStrictWhitespace = Boolean.valueOf(getPropertyTrim("ANALYZER.STRICT_WHITESPACE", "false")).booleanValue();
		m_bCharacterNormalize = Boolean.valueOf(getPropertyTrim("ANALYZER.CHARACTER.NORMALIZE", "false")).booleanValue();

		tStr = getPropertyTrim("MORPHSERVER.IP");
		if (tStr != null) {
			AnalyzerServerIp = tStr;
		}

		tStr = getPropertyTrim("MORPHSERVER.PORT");
		if (tStr != null) {
			AnalyzerServerPort = Integer.parseInt(tStr);
		}

		tStr = getPropertyTrim("MORPHSERVER.CONNTIMEOUT");
		if (tStr != null) {
			AnalyzerServerConnTimeOut = Integer.parseInt(tStr);
		}
		tStr = getPropertyTrim("MORPHSERVER.READTIMEOUT");
		if (tStr != null) {
			AnalyzerServerReadTimeOut = Integer.parseInt(tStr);
		}

		tStr = getPropertyTrim("DOCFILTER.enable");
		if (tStr != null) {
			m_bDocFilterUse = Boolean.parseBoolean(tStr);
		}

		tStr = getPropertyTrim("ANALYZER.HANJATOHANGUL_DICPATH", null);
		if (tStr != null) {
			m_HanjaToHangulDicPath = tStr;
		}

		tStr = getPropertyTrim("PARALLELCONTAINER.THREAD");
		// falls back to the SOCKETSERVER.THREAD key
		if (tStr == null)
			tStr = getPropertyTrim("SOCKETSERVER.THREAD");
		if (tStr != null)
			m_apiParallelContainerThread = Integer.parseInt(tStr);

		m_lIndexReloadTime = Long.parseLong(getPropertyTrim("INDEX_RELOAD_TIME", "0"));

		// DOR SERVER 구성
		HashSet<String> DualCheck = new HashSet<String>();
		// Reads DOR.SERVER.0, DOR.SERVER.1 and on up to DOR.SERVER.32, stopping at the first
		// missing index, so a gap hides later entries; each value must be "ip:port" and the same
		// value twice throws.
		for (int i = 0; i <= 32; i++) {

			tStr = "DOR.SERVER." + i;
			// The raw value is not trimmed, so trailing spaces reach the duplicate check and the
			// port parse.
			String ipport = super.getProperty(tStr);
			if (ipport == null) {
				break;
			}

			if (DualCheck.contains(ipport) == true) {
				throw new Exception(tStr + "=" + ipport + " already added!!");
			}

			String[] sp = ipport.split("\\:");
			String ip = sp[0];

			int port = Integer.parseInt(sp[1]);

			// The key's index i is passed to ServerInfo along with ip and port.
			ServerInfo sinfo = new ServerInfo(ip, port, i);
			// m_MultiSearcherInfo is static and not cleared here, so a second load appends after
			// the first load's entries.
			m_MultiSearcherInfo.add(sinfo);
			DualCheck.add(ipport);
		}

		if( m_MultiSearcherInfo.size() > 0 ){
			tStr = getPropertyTrim("DOR.MULTISERVER.CONN_TIMEOUT");
			if (tStr != null) {
				m_MultiSearcherConnTimeOut = Integer.parseInt(tStr);
			}

			tStr = getPropertyTrim("DOR.MULTISERVER.READ_TIMEOUT");
			if (tStr != null) {
				m_MultiSearcherReadTimeOut = Integer.parseInt(tStr);
			}
		}

		tStr = getPropertyTrim("SERVER.CACHE.SIZE");
		if (tStr != null) {
			m_MaxCacheSize = Integer.parseInt(tStr);
		}

		tStr = getPropertyTrim("DOR.MULTISERVER.BROKERMODE");
		if (tStr != null) {
			m_isBrokerMode = Boolean.parseBoolean(tStr);
		}

		tStr = getPropertyTrim("SEARCHER.WARMING_UP.XML_PATH");
		if (tStr != null) {
			m_WarmingUpSearcherXmlPath = tStr;
		}

		tStr = getPropertyTrim("CLUSTER.TMSCONFPATH");
		if (tStr != null) {
			m_szTMSConfPath = MakeAbsFile(m_szConfDir, tStr);
		}

		tStr = getPropertyTrim("INDEXER.LAZY_INDEX_DELETE");
		if (tStr != null) {
			m_bUseLazyIndexDelete = Boolean.parseBoolean(tStr);
		}

		boolean bhotBackup = false;
		String UseStr = getPropertyTrim("INDEXER.CLONE.USE");

		// Case-sensitive test: only the exact text "true" enables cloning, unlike the parseBoolean
		// keys elsewhere.
		if (UseStr != null && UseStr.equals("true")) {
			bhotBackup = true;
		}

		if (bhotBackup == true) {
			CloneProperties cloneInfo = CloneProperties.getInstance();
			tStr = getPropertyTrim("INDEXER.CLONE.RELAY");
			if (tStr != null) {
				m_sHotBackUpRelay = Boolean.parseBoolean(tStr);
			}
			m_sHotBackUpMethod = "DOC";

			// Target and index keys are numbered from 1 and read until the first missing one, at
			// most 1000 of each, and handed to the CloneProperties singleton in that order.
			for (int i = 0; i < 1000; i++) {
				tStr = getPropertyTrim("INDEXER.CLONE.TARGET_INFO." + (i + 1));
				if (tStr == null)
					break;

				cloneInfo.addServerInfo(tStr);
			}

			for (int i = 0; i < 1000; i++) {
				tStr = getPropertyTrim("INDEXER.CLONE.INDEX." + (i + 1));
				if (tStr == null)
					break;

				cloneInfo.addIndexList(tStr);
			}

			tStr = getPropertyTrim("INDEXER.CLONE.CONN_TIMEOUT");
			if (tStr != null) {
				m_HotBackupConnectTimeOut = Integer.parseInt(tStr);

			}
			tStr = getPropertyTrim("INDEXER.CLONE.READ_TIMEOUT");
			if (tStr != null) {
				m_HotBackupReadTimeOut = Integer.parseInt(tStr);

			}

		}

		tStr = getPropertyTrim("INDEXER.RAM_BUFFER_SIZE");
		if (tStr != null) {
			m_RAMBufferSizeMB = Double.parseDouble(tStr);
		}

		tStr = getPropertyTrim("INDEXER.TERM_INDEX_INTERVAL");
		if (tStr != null) {
			m_TermIndexInterval = Integer.parseInt(tStr);
		}

		tStr = getPropertyTrim("INDEXER.MAX_MERGE_DOCS");
		if (tStr != null) {
			m_MaxMergeDocs = Integer.parseInt(tStr);
		}

		tStr = getPropertyTrim("INDEXER.MAX_MERGE_SIZE");
		if (tStr != null) {
			m_MaxMergeSize = Integer.parseInt(tStr);
		}

		tStr = getPropertyTrim("INDEXER.DELETES_WEIGHT");
		if (tStr != null) {
			m_ReclaimDeletesWeight = Double.parseDouble(tStr);
		}

		tStr = getPropertyTrim("DIRECTORY.FILESYSTEM");
		if (tStr != null) {
			m_DirectoryFileSystem = tStr;
		}

		tStr = getPropertyTrim("INDEX_SIMILARITY");
		if (tStr != null) {
			m_IndexSimilarity = tStr;
		}

		tStr = getPropertyTrim("SEARCH_SIMILARITY");
		if (tStr != null) {
			m_SearchSimilarity = tStr;
		}

		tStr = getPropertyTrim("ADMIN.ID");
		if (tStr != null) {
			m_AdminId = tStr;
		}

		tStr = getPropertyTrim("ADMIN.PW");
		if (tStr != null) {
			m_AdminPassword = tStr;
		}

		// Unlike the other numbered keys, this scan does not stop at a gap; it tries INDEX.SHARE.1
		// through INDEX.SHARE.101 and adds each one present.
		for (int i = 0; i <= 100; i++) {
			tStr = getPropertyTrim("INDEX.SHARE." + (i + 1));
			if (tStr != null) {
				ShareIndexSearcherList.add(tStr);
			}
		}

		tStr = getPropertyTrim("INDEX.TIME.INDEX");
		if (tStr != null) {
			bUseIndexTimeIndex = Boolean.parseBoolean(tStr);
		}

		tStr = getPropertyTrim("FACET.LABELSTOPWORD_DICPATH");
		if (tStr != null) {
			FacetStopWordfile = tStr;
		}

		tStr = getPropertyTrim("OMIT_LOG");
		if (tStr != null) {
			useLog = !Boolean.parseBoolean(tStr);
		}

		tStr = getPropertyTrim("USE_TIMER");
		if (tStr != null)
			useTimer = Boolean.parseBoolean(tStr);

		tStr = getPropertyTrim("REPLICATION.PROVIDER.INFO");
		if (tStr != null) {
			String sp[] = tStr.split("\\:");
			RepServerIp = sp[0];
			RepServerPort = Integer.parseInt(sp[1]);
		}

		tStr = getPropertyTrim("REPLICATION.CONSUMER.PROVIDER.INFO");
		if (tStr != null) {
			String sp[] = tStr.split("\\:");
			RepClientServerIp = sp[0];
			RepClientServerPort = Integer.parseInt(sp[1]);
		}

		tStr = getPropertyTrim("REPLICATION.PROVIDER.INDICES");
		if (tStr != null) {
			// Comma-separated index names, each trimmed, e.g. "a, b" gives {a, b}; an empty piece
			// between two commas is added as an empty string.
			String sp[] = tStr.split("\\,");
			for (String idx : sp) {
				RepProvideIndexSet.add(idx.trim());
			}
		}
		if (RepProvideIndexSet.size() == 0) {
			RepServerPort = -1;
		}

		tStr = getPropertyTrim("REPLICATION.CONSUMER.INDICES");
		if (tStr != null) {
			String sp[] = tStr.split("\\,");
			for (String idx : sp) {
				RepConsumeIndexSet.add(idx.trim());
			}
		}
		if (RepConsumeIndexSet.size() == 0) {
			RepClientServerPort = -1;
		}
		tStr = getPropertyTrim("REPLICATION.UPDATE.TIME");
		if (tStr != null) {
			RepClientServerUpdateTime = Long.parseLong(tStr);
		}

	}

	/**
	 * Maps a "$IN2..." path token to the configured directory.
	 *
	 * @param IN2Path
	 * @return the directory, or null if the token is unknown
	 */
	public static String getIn2Path(String IN2Path) {
		// A null argument throws here; unknown tokens give null, and so does every token before a
		// load, since the fields are still null.
		if (IN2Path.startsWith("$") == false) {
			return null;
		}

		if (IN2Path.equals("$IN2HOME")) {
			return m_szHomeDir;
		}

		if (IN2Path.equals("$IN2INDEX")) {
			return m_szIndexBaseDir;
		}

		if (IN2Path.equals("$IN2INDEX_BACKUP")) {
			return m_szIndexBackupDir;
		}

		if (IN2Path.equals("$IN2INDEX_TEMP")) {
			return m_szIndexTempDir;
		}

		if (IN2Path.equals("$IN2TEMP")) {
			return m_szTempDir;
		}

		return null;
	}

	/**
	 * A file received from the network may be saved only inside the server's own folders
	 * ($IN2HOME, $IN2INDEX, $IN2INDEX_BACKUP, $IN2INDEX_TEMP, $IN2TEMP), after ".." parts and
	 * links are resolved.
	 */
	public static boolean isInIn2Path(File file) throws IOException {
		String canonicalName = file.getCanonicalPath();
		String[] in2Paths = { "$IN2HOME", "$IN2INDEX", "$IN2INDEX_BACKUP", "$IN2INDEX_TEMP", "$IN2TEMP" };
		for (String in2Path : in2Paths) {
			String baseDir = getIn2Path(in2Path);
			// The trailing separator keeps a sibling with a longer name from matching, e.g.
			// /srv/app/index2/x is not inside /srv/app/index; a file equal to a base directory
			// itself is not accepted either.
			if (baseDir != null && canonicalName.startsWith(new File(baseDir).getCanonicalPath() + File.separator))
				return true;
		}
		return false;
	}

	/**
	 * get Property Trim
	 *
	 * @param key
	 * @return the trimmed value, or null if missing or empty
	 */
	private final String getPropertyTrim(String key) {
		// Whitespace-only values count as missing, so "  " yields null and " 8080 " yields "8080".
		String szValue = super.getProperty(key);
		if (szValue == null) {
			return null;
		}

		szValue = szValue.trim();
		if (szValue.length() <= 0) {
			return null;
		}

		return szValue;
	}

	/**
	 * get Property Trim
	 *
	 * @param key
	 * @param defaultValue
	 * @return the trimmed value, or defaultValue if missing or empty
	 */
	private final String getPropertyTrim(String key, String defaultValue) {
		String szValue = super.getProperty(key);
		if (szValue == null) {
			return defaultValue;
		}

		szValue = szValue.trim();
		if (szValue.length() <= 0) {
			return defaultValue;
		}

		return szValue;
	}

	/**
	 * Returns the canonical path of szPath; a relative path is resolved against BaseDir.
	 *
	 * @param BaseDir
	 * @param szPath
	 * @return
	 * @throws Exception
	 */
	private String MakeAbsFile(String BaseDir, String szPath) throws Exception {
		File tFile = null;

		tFile = new File(szPath);

		// Example: base /srv/app/conf with "../index" becomes /srv/app/index, while "/data/index"
		// is only canonicalized.
		if (tFile.isAbsolute()) {
			return tFile.getCanonicalPath();
		}

		tFile = new File(BaseDir, szPath);
		return tFile.getCanonicalPath();
	}
}
