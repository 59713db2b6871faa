/*
 * Brings a search and/or indexing server process up from static state and shuts it down again.
 * init sets up logging, then initGlobalProperties loads the main properties and the server map
 * file, and then initServer reads the process role and configures analyzers, searchers, caching,
 * indexing and replication in a fixed order. Some of those steps run only for the searcher role
 * and some only for the indexer role. The role flags, server map, UID and replication service are
 * static and shared by all callers; close stops replication and, for an indexer, waits for
 * indexing to end.
 */
package com.syrovia.dor.util;

import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.dor.clone.DocumentCloneQueue;
import com.syrovia.dor.indexObject.CacheObject;
import com.syrovia.dor.indexObject.IndexHandler;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.search.FacetSearcher;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.util.tms.ClusterInstance;
import com.syrovia.util.CERTUtil;
import com.syrovia.util.CrcUtil;
import com.syrovia.util.HanjaToHangul;
import com.syrovia.util.ServerInfoMap;
import com.syrovia.util.StrUtil;
import com.fentario.docfilter.DocFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.replicator.http.IN2ReplicationService;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.LocalSearcher;
import org.apache.lucene.search.RemoteSearcher;
import org.apache.lucene.search.Searchable;

public class initDorServer {
    /**
     * Filled from in2servermap.ini by initGlobalProperties; every lookup by server name below
     * depends on that load having happened.
     */
    private static ServerInfoMap m_serverMap = new ServerInfoMap();
    private static IN2ReplicationService rServiceHandler;
    /**
     * The three role flags are set only by checkRole and only ever to true.
     */
    public static boolean m_bIsIndexer = false;
    public static boolean m_bIsSearcher = false;
    public static boolean m_bIsFileTransfer = false;

    public static final String D_IN2_SERVER = "IN2_SERVER"; // system property name

    /**
     * Stays 0 until initServer derives it from a server port.
     */
    private static int UID = 0;

    public static ServerInfoMap.Server getServerByName(String ServerName) {
        return m_serverMap.getServerByName(ServerName);
    }

    public static String getServerIp(String ServerName) {
        // No null check is made here, so the name must be present in the server map, unlike the
        // lookups in checkRole.
        return m_serverMap.getServerByName(ServerName).m_ip;
    }

    public static int getServerPort(String ServerName) {
        return m_serverMap.getServerByName(ServerName).m_port;
    }

    /**
     * True whenever the indexer role is absent, including when no role matched at all.
     */
    public static boolean isOnlySearcher() {
        return (!m_bIsIndexer);
    }

    public static int getUID() {
        return UID;
    }

    public synchronized static void init() throws Exception {
        init(null, true);
    }

    public synchronized static void init(boolean CertCheck) throws Exception {
        init(null, CertCheck);
    }

    /**
     * Logging is set up first so that later steps can log; properties must be loaded before
     * initServer, since checkRole and the UID step look up servers in the map.
     */
    public synchronized static void init(String confFilename, boolean CertCheck) throws Exception {

        LogUtil.init("../conf/in2dor.log4j.properties", "com.syrovia.dor.indexer", "com.syrovia.dor.searcher");
        com.syrovia.tms.util.LogUtil.init("../conf/in2dor.log4j.properties", "com.syrovia.dor.tms");

        ServerInfoMap.displayJVMEnvironment();// Log

        initGlobalProperties(confFilename);
        initServer(CertCheck);
    }

    private static void initGlobalProperties(String confFilename) throws Exception {
        IN2DORProperties in2prop = IN2DORProperties.getInstance();// in2dor.ini load

        // A null name uses the no-argument load instead.
        if (confFilename != null) {
            in2prop.load(confFilename);
        } else {
            in2prop.load();
        }

        // load in2servermap.ini
        String servermap_ini = IN2DORProperties.m_szConfDir + File.separator + "in2servermap.ini";

        File oFile = new File(servermap_ini);

        // A missing server map aborts init with an exception, before any role is read.
        if (!oFile.exists()) {
            throw new Exception("Can't find file :" + servermap_ini);
        }

        m_serverMap.load(oFile);
    }

    private static void initServer(boolean CertCheck) throws Exception {
        // 1. checkRole //m_bIsIndexer, m_bIsSearcher, m_bFileTransfer 확인
        checkRole();

        // 2. 위의 정보를 통해 NRT mode인지 아닌지 판단.
        boolean NrtMode = true;

        // Searcher only server (NRT Mode=false)
        if (m_bIsIndexer == false) {
            // NRT mode is on exactly when this process holds the indexer role.
            NrtMode = false;
        }

        // 3. 위의 정보를 통해 MainLogger 결정
        if ((m_bIsIndexer && m_bIsSearcher) || (!m_bIsIndexer && m_bIsSearcher)) {
            // The condition is true whenever the searcher role is present, so a combined server
            // logs mainly as a searcher; only an indexer-only process, or one with no role, uses
            // the indexer logger.
            LogUtil.setMainServer(LogUtil.Searcher);
        } else {
            LogUtil.setMainServer(LogUtil.Indexer);
        }

        // 4. IndexObjectManager setNrtMode
        IndexObjectManager.getInstance().setNrtMode(NrtMode);

        LogUtil.Server.info("NRT Mode is {}", NrtMode);

        // 5. IndexPathManager 생성
        IndexPathManager.SetDirectoryObject(IN2DORProperties.m_DirectoryFileSystem);
        IndexPathManager.SetLocalIndexBasePath(IN2DORProperties.m_szIndexBaseDir);
        IndexPathManager.SetLocalExtendIndexBasePath(IN2DORProperties.m_szExtendIndexBaseDir,
                IN2DORProperties.ExtendIndexList);

        // 6. Search setting
        BooleanQuery.setMaxClauseCount(Integer.parseInt(System.getProperty("com.fentario.in2.neo.maxClauseCount", "1024")));

        // 7. UID 생성
        int Seed = m_bIsSearcher ? getServerPort("SEARCHER") : getServerPort("INDEXER");
        // A combined server seeds the UID with the SEARCHER port; in either case the named entry
        // must exist in the server map.
        UID = CrcUtil.cmpt_crc16(StrUtil.UIDGenString(Seed));

        // 8. Analyzer DRD init
        AnalyzerManager.setBigramIgnoreWhitespace(IN2DORProperties.m_bBigramIgnoreWhitespace);
        AnalyzerManager.setStrictWhitespace(IN2DORProperties.m_bStrictWhitespace);
        AnalyzerManager.setCharacterNormalize(IN2DORProperties.m_bCharacterNormalize);
        AnalyzerManager.init(IN2DORProperties.AnalyzerServerIp, IN2DORProperties.AnalyzerServerPort,
                IN2DORProperties.AnalyzerServerConnTimeOut, IN2DORProperties.AnalyzerServerReadTimeOut);

        if (IN2DORProperties.m_bIsDebugRunning) {
            IndexHandler.setDebugMode(); // Index debug 모드, Searcher
            // debug mode 설정
        }
        IndexObjectManager.getInstance().setDebugMode(IN2DORProperties.m_SearchDebugMode);// IndexObjectManager
        // debug
        // setting
        LocalSearcher.setDebugMode(IN2DORProperties.m_bIsDebugRunning);// LocalSearcher
        // debug
        // setting

        // 9. Searcher info setting
        Searchable.setRemoteServerList(IN2DORProperties.m_MultiSearcherInfo, IN2DORProperties.m_isBrokerMode);// MultiSearcher,
        // SearchServer
        // 정보를 Searchable 객체에 설정
        if (IN2DORProperties.m_MultiSearcherInfo.size() > 0) {
            // Remote connection objects are created only when at least one multi-searcher entry is
            // configured.
            RemoteSearcher.initRemoteServerObject(IN2DORProperties.m_MultiSearcherConnTimeOut,
                    IN2DORProperties.m_MultiSearcherReadTimeOut);

        }

        // 10. Similarity setting
        if (IN2DORProperties.m_IndexSimilarity != null || IN2DORProperties.m_SearchSimilarity != null)
            IndexHandler.setSimilarity(IN2DORProperties.m_IndexSimilarity, IN2DORProperties.m_SearchSimilarity);

        // 11. omit log setting
        if (IN2DORProperties.useLog == false) {
            SearchHandler.setOmitLog();
            WorkHandle.Excute.setOmitLog();
        }
        SearchHandler.setTimer(IN2DORProperties.useTimer);

        if (m_bIsSearcher) {

            // 검색엔진 사용 권한 체크

            if (CertCheck) {
                // A failed certificate check ends the whole JVM with status -1 instead of
                // throwing.
                if (CERTUtil.checkCert() == false)
                    System.exit(-1);
            }
            // 12. TMS conf setting
            if (IN2DORProperties.m_szTMSConfPath != null) {
                ClusterInstance.createPool(IN2DORProperties.m_szTMSConfPath);
            }

            // 13. Result Caching Setting
            if (IN2DORProperties.m_MaxCacheSize > 0)
                CacheObject.cacheInit(IN2DORProperties.m_MaxCacheSize);// CacheObject
            // Create(Pool)

            // 14. WarmingUp, Facet Searcher setting
            if (IN2DORProperties.m_WarmingUpSearcherXmlPath != null)
                WarmingUp.WarmSearch(IN2DORProperties.m_WarmingUpSearcherXmlPath);// 최초
            // 실행
            // WarmingUp
            if (IN2DORProperties.FacetStopWordfile != null) {
                FacetSearcher.LoadFacetStopWord(IN2DORProperties.FacetStopWordfile);// Facet
                // StopWordfile
                // load
            }

        }

        if (m_bIsIndexer) {

            // 15. 한자 변환 모듈 설정
            if (IN2DORProperties.m_HanjaToHangulDicPath != null) {
                HanjaToHangul.loadCJK_BMP_Table();
                HanjaToHangul.loadDictionary(new File(IN2DORProperties.m_HanjaToHangulDicPath));// 한자
                // 변환
                // 모듈
                // load
            }

            // 16. DocFilter 설정
            if (IN2DORProperties.m_bDocFilterUse) {
                DocFilter.setConfigFile(new File(IN2DORProperties.m_szConfDir, "in2docfilter.ini"));// DocFilter
                // setting
            }

            // unlockIndex
            unlockIndex();

            // 17. Doc Clone
            if (IN2DORProperties.m_sHotBackUpMethod.equals("DOC")) {
                // m_sHotBackUpMethod must not be null, since equals is called on it.
                DocumentCloneQueue.init(IN2DORProperties.m_szCloneQueueDir, 1000000,
                        IN2DORProperties.m_HotBackupConnectTimeOut, IN2DORProperties.m_HotBackupReadTimeOut);// Doc
                // Clone
                // 사용
                // 시,
                // Queue
                // 설정
            }
        }

        // 18. Replica 설정
        if (IN2DORProperties.RepProvideIndexSet.size() > 0 || IN2DORProperties.RepConsumeIndexSet.size() > 0) {
            // One replication service is shared by the provider and consumer steps and is kept for
            // close.
            rServiceHandler = new IN2ReplicationService(IN2DORProperties.RepServerIp, IN2DORProperties.RepServerPort, new HashMap<String, Object>());// IN2ReplicationService생성


            IndexObjectManager.setReplicaInfo(rServiceHandler, IN2DORProperties.RepProvideIndexSet, IN2DORProperties.RepConsumeIndexSet,
                    IN2DORProperties.RepClientServerIp, IN2DORProperties.RepClientServerPort,
                    IN2DORProperties.RepClientServerUpdateTime, IN2DORProperties.m_szIndexTempDir);

            //IN2ReplicationService 정보 설정

            //1) Provider
            // RepProvideIndexSet Index들을 Scan, Complete Snapshot만들기.
            if (IN2DORProperties.RepProvideIndexSet.size() > 0) {
                Set<String> IndexNames = null;
                // "$ALL" leaves IndexNames null, which addReplicaIndex takes to mean every index
                // directory.
                if (!IN2DORProperties.RepProvideIndexSet.contains("$ALL")) {
                    IndexNames = IN2DORProperties.RepProvideIndexSet;
                }
                File indexBaseDir = new File(IN2DORProperties.m_szIndexBaseDir);
                addReplicaIndex(indexBaseDir, IndexNames);// Provide Index만들기


                rServiceHandler.setSkipLoadServer(false);

                // The HTTP server is started only after each provided index has had its handler
                // created.
                rServiceHandler.newHttpServer(); // HttpServer 생성 및 부팅
            }

            //2) Consumer
            // RepConsumeIndexSet 가진 Index를 찾아서 synch작업 시작
            if (IN2DORProperties.RepConsumeIndexSet.size() > 0) {
                // Consumer sync runs only for explicitly named indexes; a set containing "$ALL"
                // starts no sync here.
                if (!IN2DORProperties.RepConsumeIndexSet.contains("$ALL")) {
                    File indexBaseDir = new File(IN2DORProperties.m_szIndexBaseDir);
                    IndexPathInfo IndexPathObject;
                    IndexObjectManager manager = IndexObjectManager.getInstance();
                    for (String idx : IN2DORProperties.RepConsumeIndexSet) {
                        IndexPathObject = IndexPathManager.getPathObject(new File(indexBaseDir, idx), false);
                        if (IndexPathObject != null) {
                            // 이미 Provider 설정
                            manager.synch(IndexPathObject);
                            continue;
                        } else {
                            // When the lookup with false finds nothing, it is retried with true,
                            // and an index found this way is touched before it is synchronised.
                            IndexPathObject = IndexPathManager.getPathObject(new File(indexBaseDir, idx), true);
                            if (IndexPathObject != null) {
                                IndexObjectManager.touchIndex(IndexPathObject);
                                manager.synch(IndexPathObject);
                            }

                        }
                    }
                }
            }

        }

    }

    /**
     * Creates a handler for each direct subdirectory of the base directory that is in IndexNames,
     * or for all of them when IndexNames is null; a base path that cannot be listed does nothing.
     */
    private static void addReplicaIndex(File indexBaseDir, Set<String> IndexNames) throws Exception {
        File[] indexDir = indexBaseDir.listFiles();
        IndexObjectManager manager = IndexObjectManager.getInstance();
        if (indexDir != null) {

            for (int i = 0; i < indexDir.length; i++) {
                if (indexDir[i].isDirectory()) {
                    if (IndexNames == null || IndexNames.contains(indexDir[i].getName())) {
                        IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(indexDir[i], false);
                        if (IndexPathObject != null) {
                            manager.getHandler(IndexPathObject);// Creating index writer to complete index
                            // snapshot.
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the IN2_SERVER system property, splits it on '|' and looks each name up in the server
     * map; for example SEARCHER|INDEXER sets both flags if both names are mapped. The role comes
     * from the suffix of the server's type, not from the name. Names not in the map are skipped,
     * and a missing property throws.
     */
    private static void checkRole() throws Exception {
        String s = System.getProperty(D_IN2_SERVER);

        if (s == null) {
            throw new Exception("set variable IN2_ROLE: ex) IN2_SERVER=SEARCHER|INDEXER");
        }

        String[] serverNames = s.split("[|]");
        ServerInfoMap.Server oServer;

        for (int i = 0; i < serverNames.length; i++) {
            oServer = m_serverMap.getServerByName(serverNames[i]);
            if (oServer != null) {
                // The checks run in order, so one server entry sets at most one flag.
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

    /**
     * Scans the direct subdirectories of one base directory and force-unlocks each index that has
     * a path object and is write-locked, logging a warning for each.
     */
    private static void unlockIndex(File indexBaseDir) throws Exception {
        File[] indexDir = indexBaseDir.listFiles();
        IndexPathInfo IndexPathObject;

        if (indexDir != null) {
            for (int i = 0; i < indexDir.length; i++) {
                if (indexDir[i].isDirectory()) {
                    IndexPathObject = IndexPathManager.getPathObject(indexDir[i], false);
                    if (IndexPathObject != null) {
                        if (IndexWriter.isLocked(IndexPathObject.getDirectory())) {
                            LogUtil.Indexer.warn("Locked!    : {}", IndexPathObject.getIndexFullPath());
                            IndexWriter.unlock(IndexPathObject.getDirectory());
                        }
                    }
                }
            }
        }
    }

    private static void unlockIndex() throws Exception {
        File indexBaseDir;

        indexBaseDir = new File(IN2DORProperties.m_szIndexBaseDir);
        unlockIndex(indexBaseDir);

        // The extended base directory is scanned only when one is configured.
        if (IN2DORProperties.m_szExtendIndexBaseDir != null) {
            indexBaseDir = new File(IN2DORProperties.m_szExtendIndexBaseDir);
            unlockIndex(indexBaseDir);
        }
    }

    /**
     * Replication is closed first, and the shutdown flag is set before Terminate; only an indexer
     * waits through Terminate, while a searcher-only process just sets the flag.
     */
    public synchronized static void close() {
        if (rServiceHandler != null) {
            rServiceHandler.closeServer();
        }
        IndexObjectManager m_IndexManager = IndexObjectManager.getInstance();
        m_IndexManager.setShutDown(true);

        LogUtil.Server.info("Wait Please! It checks that Server is indexing documents.");
        if (m_bIsIndexer)
            m_IndexManager.Terminate();

        LogUtil.Server.info("Server is shutdowned safetly!");

    }

}
