/*
 * Starts a server process from configuration: init loads the properties and the in2servermap.ini
 * server map, then initServer derives this process's roles from the IN2_SERVER system property. It
 * then configures index paths, query limits, optional MongoDB and the role-specific search and
 * indexing subsystems. The role flags set here are read elsewhere, for example to decide whether
 * DocIdMapper opens field containers read-only, and they also select the NRT mode. close marks the
 * index manager as shutting down, terminates it and then closes MongoDB.
 */
package com.syrovia.dor.util;

import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.document.DocumentCloneManager;
import com.syrovia.dor.index.OfflineListHandler;
import com.syrovia.dor.indexObject.CacheObject;
import com.syrovia.dor.indexObject.IndexHandler;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.indexObject.SearchableListManager;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.util.tms.ClusterInstance;
import com.syrovia.util.CERTUtil;
import com.syrovia.util.CrcUtil;
import com.syrovia.util.HanJaUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.ServerInfoMap;
import com.syrovia.util.StrUtil;
import com.fentario.docfilter.DocFilter;

import java.io.File;
import java.util.HashMap;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.BooleanQuery;

public class initDorServer {
	private static ServerInfoMap m_serverMap = new ServerInfoMap();

	/**
	 * Role flags are only ever set to true, by checkRole, and one process may hold several roles
	 * at once.
	 */
	public static boolean m_bIsIndexer = false;
	public static boolean m_bIsSearcher = false;

	public static boolean m_bIsFileTransfer = false;

	public static final String D_IN2_SERVER = "IN2_SERVER";

	/**
	 * The ip and port getters dereference the looked-up Server without a null check, so they need
	 * a name that is present in the map.
	 */
	public static ServerInfoMap.Server getServerByName(String ServerName) {
		return m_serverMap.getServerByName(ServerName);
	}

	public static String getServerIp(String ServerName) {
		return m_serverMap.getServerByName(ServerName).m_ip;
	}

	public static int getServerPort(String ServerName) {
		return m_serverMap.getServerByName(ServerName).m_port;
	}

	/**
	 * CRC16 of a string generated from this server's port, set in initServer; it is zero until
	 * then.
	 */
	private static int UID;

	public static int getUID() {
		return UID;
	}

	public static synchronized void init() throws Exception {
		init(null);
	}

	public static synchronized void init(String confFilename) throws Exception {
		ServerInfoMap.displayJVMEnvironment();

		// The server map must be loaded before initServer, because checkRole and the UID seed look
		// servers up in it.
		initGlobalProperties(confFilename);

		initServer();
	}

	private static void initGlobalProperties(String confFilename) throws Exception {
		IN2DORProperties in2prop = IN2DORProperties.getInstance();
		if (confFilename != null) {
			in2prop.load(confFilename);
		} else {
			in2prop.load();
		}

		String servermap_ini = IN2DORProperties.m_szConfDir + File.separator + "in2servermap.ini";
		File oFile = new File(servermap_ini);
		if (!oFile.exists()) {
			throw new Exception("Can't find file :" + servermap_ini);
		}
		m_serverMap.load(oFile);
	}

	private static void initServer() throws Exception {
		checkRole();

		IndexPathManager.SetDirectoryObject(IN2DORProperties.m_DirectoryFileSystem);
		IndexPathManager.SetLocalIndexBasePath(IN2DORProperties.m_szIndexBaseDir);
		IndexPathManager.SetLocalOldIndexBasePath(IN2DORProperties.m_szExtendIndexBaseDir,
				IN2DORProperties.ExtendIndexList);

		// Sets Lucene's BooleanQuery clause limit from the com.fentario.in2.neo.maxClauseCount
		// property, or 1024 when it is unset; a non-numeric value throws NumberFormatException and
		// fails init.
		BooleanQuery.setMaxClauseCount(Integer
				.parseInt(System.getProperty("com.fentario.in2.neo.maxClauseCount", "1024")));

		IndexObjectManager.getInstance().addWarmFieldList(IN2DORProperties.WarmingupFieldList);
		IndexObjectManager.getInstance().addNormFactor(IN2DORProperties.NormFactor);

		// The searcher role wins when both roles are set, so a combined process seeds its UID from
		// the SEARCHER port.
		int Seed = (m_bIsSearcher) ? getServerPort("SEARCHER") : getServerPort("INDEXER");
		UID = CrcUtil.cmpt_crc16(StrUtil.UIDGenString(Seed));

		if (IN2DORProperties.bUseMongoDb) {
			MongoDbWrapper obj = MongoDbWrapper.getInstance();
			obj.setMongoDbOption(IN2DORProperties.m_MongoConnectTimeOut,
					IN2DORProperties.m_MongoConnectRetryTime,
					IN2DORProperties.m_MongoConnectionPerHost);

			obj.initMongoDb(IN2DORProperties.m_szMongoDBIp,
					IN2DORProperties.m_szMongoDBPort,
					IN2DORProperties.m_szMongoDBInstanceName);
		}

		if (m_bIsSearcher) {
			if (!CERTUtil.checkCert()) {
				// A failed certificate check ends the whole JVM with status -1 instead of
				// throwing.
				System.exit(-1);
			}

			if (IN2DORProperties.m_szTMSConfPath != null) {
				ClusterInstance.createPool(IN2DORProperties.m_szTMSConfPath);
			}

			SearchHandler.setConvertLowCaseEnglish(IN2DORProperties.m_bToLowerEnglish);
			SearchHandler.setStrictSlop(IN2DORProperties.m_StrictSlop);

			SearchableListManager.getInstance().InitLocalSearcherInfo(IN2DORProperties.m_RMISearcherInfo,
					IN2DORProperties.m_RMIReplaceable,
					IN2DORProperties.m_LOCALSearcherNumber,
					IN2DORProperties.m_ServieIndexList,
					IN2DORProperties.m_RMIConnectTimeOut,
					IN2DORProperties.m_RMISoTimeOut,
					IN2DORProperties.m_isRmiBridgeMode);

			if (IN2DORProperties.m_MaxCacheSize > 0) {
				CacheObject.cacheInit(IN2DORProperties.m_MaxCacheSize);
			}

			if (IN2DORProperties.m_WarmingUpSearcherXmlPath != null) {
				WarmingUp.WarmSearch(IN2DORProperties.m_WarmingUpSearcherXmlPath);
			}
		}

		if (m_bIsIndexer) {
			if (IN2DORProperties.m_HanjaToHangulDicPath != null) {
				HashMap<Integer, String> ConvertHanjaToHangulList =
						HanJaUtil.LoadHanjaToHangul(IN2DORProperties.m_HanjaToHangulDicPath);

				if (ConvertHanjaToHangulList != null) {
					IndexHandler.setHanjaToHangul(ConvertHanjaToHangulList);
				}
			}

			IndexHandler.setBigramStrictWhitespace(IN2DORProperties.m_bBigramStrictWhitespace);
			IndexHandler.setToLowerEnglish(IN2DORProperties.m_bToLowerEnglish);

			if (IN2DORProperties.m_bDocFilterUse) {
				DocFilter.setConfigFile(new File(IN2DORProperties.m_szConfDir, "in2docfilter.ini"));
			}

			// Stale write locks on index directories are cleared before the offline queue is
			// checked.
			unlockIndex();
			OfflineListHandler.checkQueueIndex();

			// Any hot backup method other than the literal false sets the clone socket timeouts,
			// and DOC also starts sending queued documents; the value must be non-null.
			if (!IN2DORProperties.m_sHotBackUpMethod.equals("false")) {
				CloneProperties.setTimeOut(IN2DORProperties.m_iHotBackUpConnTimeOut,
						IN2DORProperties.m_iHotBackUpReadTimeOut);

				CloneProperties.setSoLingerTime(IN2DORProperties.m_iHotBackUpSoLingerTime);
			}

			if (IN2DORProperties.m_sHotBackUpMethod.equals("DOC")) {
				DocumentCloneManager.SendObjectFromQueue();
			}
		}

		// Near-real-time mode is on exactly when the indexer role is set.
		boolean NrtMode = true;
		if (!m_bIsIndexer) {
			NrtMode = false;
		}

		IndexObjectManager.getInstance().setNrtMode(NrtMode);

		LogUtil.log(LogUtil.INFO,
				new StringBuilder("NRT Mode is ").append(NrtMode).toString());

		LogUtil.log(LogUtil.INFO,
				new StringBuilder("Store Compound is ").append(IN2DORProperties.bUseOneField).toString());

		// 분석 서버 사용 유무
		if (!IN2DORProperties.m_bAnalyzerServerOn) {
			LogUtil.log(LogUtil.WARN,
					"It is specified not to use the Analyzer server.(MORPHSERVER.enable=false)");
		} else {
			// The analyzer options and init are applied only when the server is enabled; when it
			// is off, nothing is passed to AnalyzerManager.
			AnalyzerManager.setAnalyzerServerOn(IN2DORProperties.m_bAnalyzerServerOn);
			AnalyzerManager.setBigramIgnoreWhitespace(IN2DORProperties.m_bBigramIgnoreWhitespace);
			AnalyzerManager.setBigramStrictWhitespace(IN2DORProperties.m_bBigramStrictWhitespace);
			AnalyzerManager.setCharacterNormalize(IN2DORProperties.m_bCharacterNormalize);

			AnalyzerManager.init(IN2DORProperties.m_AnalyzerServerInfo);
		}

	}

	private static void checkRole() throws Exception {
		String s = System.getProperty(D_IN2_SERVER);
		if (s == null) {
			throw new Exception("set variable IN2_ROLE: ex) IN2_SERVER=SEARCHER|INDEXER");
		}

		// The regex [|] matches a literal pipe, whereas a bare | would split between every
		// character; for example, SEARCHER|INDEXER gives two names, and each is looked up in the
		// server map.
		String serverNames[] = s.split("[|]");
		for (int i = 0; i < serverNames.length; ++i) {
			ServerInfoMap.Server oServer = m_serverMap.getServerByName(serverNames[i]);
			if (oServer != null) {
				// Only the server type's suffix counts, tested in the order INDEXER, SEARCHER,
				// FILETRANSFER; names not found in the map are ignored.
				if (oServer.m_type.endsWith("INDEXER")) {
					m_bIsIndexer = true;
				} else if (oServer.m_type.endsWith("SEARCHER")) {
					m_bIsSearcher = true;
				} else if (oServer.m_type.endsWith("FILETRANSFER")) {
					m_bIsFileTransfer = true;
				}
			}
		}
	}

	private static void unlockIndex() throws Exception {
		File indexBaseDir = new File(IN2DORProperties.m_szIndexBaseDir);
		File[] indexDir = indexBaseDir.listFiles();

		// listFiles returns null when the base path is missing or is not a directory, and then
		// there is nothing to unlock.
		if (indexDir == null) {
			return;
		} else {
			for (int i = 0; i < indexDir.length; ++i) {
				if (indexDir[i].isDirectory()) {
					IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(indexDir[i]);
					// Only directories that IndexPathInfo recognises as IN2 indexes are checked,
					// and each locked one is logged and force-unlocked.
					if (IndexPathObject.isIN2Index()) {
						if (IndexWriter.isLocked(IndexPathObject.getDirectory())) {
							LogUtil.log(LogUtil.WARN, new StringBuilder("Locked!"
									+ "    : ").append(IndexPathObject.getIndexFullPath())
									.toString());
							IndexWriter.unlock(IndexPathObject.getDirectory());
						}
					}
				}
			}
		}
	}

	public static synchronized void close() {
		IndexObjectManager m_IndexManager = IndexObjectManager.getInstance();
		// The shutdown flag is set before Terminate, and MongoDB is closed only after the index
		// manager has terminated.
		m_IndexManager.setShutDown(true);
		LogUtil.log(LogUtil.INFO, "Wait Please! It checks that Server is indexing documents.");

		m_IndexManager.Terminate();

		if (IN2DORProperties.bUseMongoDb) {
			MongoDbWrapper.getInstance().CloseMongoDb();
		}

		LogUtil.log(LogUtil.INFO, "Server is shutdowned safetly!");
	}
}
