/*
 * Reads the in2dor.ini settings file into one shared Properties object and copies each setting
 * into public static fields that the rest of the program reads directly. Either load method first
 * fixes the conf directory and takes its parent as the home directory, then loadProperty parses
 * the stream and applies the settings in a fixed order. Unset work paths default to folders under
 * the home directory, and configured relative paths are resolved against the conf directory by
 * MakeAbsFile. Numbered key series are read by counting up: some stop at the first missing key,
 * others scan a fixed range and skip gaps. Fixed-field defaults go into a private map that the
 * getDefaultValue methods read, and getIn2Path maps a few $-tokens to directories that exist only
 * after a load.
 */
package com.syrovia.dor.util;

import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.lucene.spatial.tier.projections.CartesianTierPlotter;
import org.apache.lucene.spatial.tier.projections.IProjector;
import org.apache.lucene.spatial.tier.projections.SinusoidalProjector;

/**
 * Extends Properties so the raw pairs stay reachable through super.getProperty, but the parsed
 * values live in static fields, so every instance shares them.
 */
public class IN2DORProperties extends Properties
{ 
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static IN2DORProperties instance;

	static
	{
		instance = null;
	}
	
	//running debug.
	public static boolean m_bIsDebugRunning = false;
	
	// IN2 BASE Dier
	public static String m_szHomeDir = null;
	// Index Base Dir
	public static String m_szIndexBaseDir = null;
	// Extend Index Base Dir
	public static String m_szExtendIndexBaseDir = null;
	/**
	 * Stays null unless both INDEX_EXTEND_BASE_DIR and INDEX_EXTEND_BASE_DIR_INDEX are set; it
	 * then holds the index names split on '/'.
	 */
	public static HashSet<String> ExtendIndexList = null;
	// utility path
	public static String m_szConfDir = null;
	public static String m_szLogsDir = null;
	public static String m_szTempDir = null;
	// Index Work path
	public static String m_szIndexTempDir = null;
	public static String m_szIndexQueueDir = null;
	public static String m_szCloneQueueDir = null;
	public static String m_szIndexBackupDir = null;
	//IndexReload Time
	public static long m_lIndexReloadTime = 0;	
	//Morph Analyzer Propery
	public static boolean m_bBigramIgnoreWhitespace = false;
	public static boolean m_bBigramStrictWhitespace = false;
	public static boolean m_bToLowerEnglish = true;
	public static int m_StrictSlop = 0;
	public static boolean m_bCharacterNormalize = false;
	// Boost Option for Searcher
	public static float m_fMorphBoost = 2f;
	public static float m_fTopicBoost = 5f;
	// Query Default Operator "OR(false)" "AND(true)"
	public static boolean m_bUseDefaultOperatorAND = true;
	// Morph Analyer Mode
	public static boolean m_bAnalyzerServerOn = false;
	// Doc Filter Server Mode
	public static boolean m_bDocFilterUse = true;
	//Parallel Container Size.
	public static int m_apiParallelContainerThread = 7;
	// Analyzer Server Information
	public static ArrayList<String> m_AnalyzerServerInfo = new ArrayList<String>();
	// RMI Info
	//RMISearcher Info
	public static ArrayList<String> m_RMISearcherInfo = new ArrayList<String>();
	//If lcoal Server exist, Local Server is first Server
	public static int m_LOCALSearcherNumber = -1;
	//RMI connect timeout (Default: 50ms)
	public static int m_RMIConnectTimeOut= 50;
	//time which try to read data in the server 
	public static int m_RMISoTimeOut = 30*1000;
	//RMI Replaceable
	public static ArrayList<String> m_RMIReplaceable = null;
    //Service Index List
	public static ArrayList<String> m_ServieIndexList = null; 
	
	//index writer option
	public static boolean m_UseCompoundFile = true;
	public static double m_RAMBufferSizeMB = 16.0d;
	public static int m_TermIndexInterval = 128;
	//Segment Merge Max Doc Size 
	public static int m_MaxMergeDocs = Integer.MAX_VALUE;
	/**
	 * Keeps -1 unless INDEX.MAX_MERGE_SIZE is set; the same holds for the cache size and
	 * huge-field length below.
	 */
	public static int m_MaxMergeSize = -1;
	
	//searcher server option
	public static int m_MaxCacheSize = -1;
	public static boolean m_isRmiBridgeMode = false;
	public static int m_HugeStringFieldMaxLength = -1;
	public static int m_HugeStringSortReturnCount = Integer.MAX_VALUE;
	public static String	m_WarmingUpSearcherXmlPath = null;

	//TMS_Arbiter Information 
	//Conf path
	public static String m_szTMSConfPath = null;
	
	//LazyIndexDelete Option
	public static boolean m_bUseLazyIndexDelete = false;
	
	/**
	 * Replaced by INDEXER.HOT_BACKUP.MATHOD only when INDEXER.HOT_BACKUP.USE is synch or asynch;
	 * the three timeouts below follow the same rule.
	 */
	public static String m_sHotBackUpMethod = "false";
	public static int m_iHotBackUpConnTimeOut = 3000;
	public static int m_iHotBackUpReadTimeOut = 1000 * 600;
	public static int m_iHotBackUpSoLingerTime = -1;
	
	/**
	 * Stays null unless ANALYZER.HANJATOHANGUL_DICPATH is present and not blank.
	 */
	public static String m_HanjaToHangulDicPath = null; 
	
	//Store Directory File System
	public static String m_DirectoryFileSystem = "FSDirectory";
	
	//MONGODB Set
	public static boolean bUseMongoDb = false;
	/**
	 * Read only when INDEX.MONGODB.USE is true; otherwise the address stays null and the port
	 * stays -1.
	 */
	public static String  m_szMongoDBIp = null;
	public static int m_szMongoDBPort = -1;
	public static String m_szMongoDBInstanceName="dordb";
	public static int m_MongoConnectTimeOut = 30000;
	public static int m_MongoConnectRetryTime = 30000;
	public static int m_MongoConnectionPerHost = 5;
	
	//Warming upSearcher Field list
	public static final ArrayList<String> WarmingupFieldList = new ArrayList<String>();
	
	//Admin ID 
	public static String m_AdminId = "admin";
	//Admin PassWord
	public static String m_AdminPassword = "";
	
	//GeoSpatial Start-EndTier
	public static int GeoStartTier = 0;
	public static int GeoEndTier = 0;
	//default GeoHash Tag
	public static String GeoHashTag = "geohash";
	//default GeoHash latitude,Longtitude Field Name
	public static String GeoHashlatitudeName = GeoHashTag + "_la";
	/**
	 * Built once when the class initialises, from GeoHashTag's starting value, so it is
	 * "geohash_long"; assigning GeoHashTag later does not change this field or the one above.
	 */
	public static String GeoHashlongtitudeName = GeoHashTag + "_long";
	
	//Store Compound File
	public static boolean bUseOneField = false;
	
	//NormFactor boost[] array
	public static ArrayList<String> NormFactor = new ArrayList<String>();
	
	//Share Index Searcher List
	public static ArrayList<String> ShareIndexSearcherList = new ArrayList<String>();
			
	/**
	 * One entry from an INDEX.FIXFIELD.DEFAULT_VALUE key: the field name, the default text and a
	 * numeric type code. The type match is case-sensitive, so "int" or any unknown type leaves
	 * FieldType at 0, but the value is still stored.
	 */
	public static class DefaultFieldValue {
		public String fieldName;
		public int FieldType=0;
		public String defalutValue = null;
		public DefaultFieldValue(String fieldName, String Type,String DefaultValue)
		{
			this.fieldName = fieldName;
			this.defalutValue = DefaultValue;
			// field type codes: 42 = INT, 41 = SHORT, 43 = LONG
			if( Type.equals("INT") )
				FieldType = 42;
			else if( Type.equals("SHORT") )
				FieldType = 41;
			else if( Type.equals("LONG") )
				FieldType = 43;
		}
	}
	//key is IndexName, Value is the default field values of that index
	private static Map<String, List<DefaultFieldValue> > DefaultFieldValueMap  = new HashMap<String, List<DefaultFieldValue>>();

	/**
	 * Synchronized so that concurrent first calls create only one instance; loading that instance
	 * is not guarded here.
	 */
	public static synchronized IN2DORProperties getInstance()
	{
		if (instance == null) {
			instance = new IN2DORProperties();
		}
		return instance;
	}
	
	/**
	 * The conf directory is the file's parent and the home directory is its grandparent; for
	 * example, /opt/in2/conf/in2dor.ini gives /opt/in2/conf and /opt/in2. A bare file name has no
	 * parent, so m_szConfDir becomes null and new File(null) throws NullPointerException.
	 */
	public void load(String confFilename) throws Exception
	{
		File oFile = new File(confFilename);
        if( oFile.exists() == false )
        	throw new Exception("[IN2]DOR ini file not exists ["+confFilename+"]");
        
        m_szConfDir = oFile.getParent();
        File t = new File(m_szConfDir);
        m_szHomeDir = t.getParent();
		loadProperty(new FileInputStream(oFile));
	}
	
	/**
	 * Reuses m_szConfDir if an earlier load already set it. Otherwise it builds the path from the
	 * IN2_HOME system property plus "conf", or from "../conf" resolved against the working
	 * directory when the property is unset.
	 */
	public void load() throws Exception
	{
		if( m_szConfDir == null )
		{
			String in2home = System.getProperty("IN2_HOME");
			if( in2home == null ) in2home = "..";
			File f = new File(in2home, "conf");
			m_szConfDir = f.getCanonicalPath();
		}
		
		File oFile = new File(m_szConfDir,"in2dor.ini");
        if( oFile.exists() == false )
        	throw new Exception("[IN2]DOR ini file not exists");
        
        File t = new File(m_szConfDir);
        m_szHomeDir = t.getParent();
		loadProperty(new FileInputStream(oFile));
	}
	
	/**
	 * Callers must set m_szConfDir and m_szHomeDir first, because the default paths and
	 * MakeAbsFile depend on them. The stream is closed in finally even when parsing fails, and any
	 * parse error later on aborts the remaining settings.
	 */
	private void loadProperty(InputStream is) throws IOException, Exception
	{
		try {
			super.load(is);
		} finally {
			is.close();
		}
		
		//Running Debug OR Runtime
		String tStr = getPropertyTrim("DEBUG_MODE");
		// Only "true" in any case turns debug on; when the key is missing the flag keeps its
		// previous value, so a second load cannot switch it off.
		if( tStr != null )
			m_bIsDebugRunning = Boolean.parseBoolean(tStr);
		if( m_bIsDebugRunning )
			LogUtil.setDebugMode();
			
    	//Set Index Base Dir
		tStr = getPropertyTrim("INDEX_BASE_DIR");
        // The default is <home>/index, canonicalised; a configured value is taken relative to the
        // conf directory, not the home directory.
        if( tStr == null)
        {
        	File tFile = new File(m_szHomeDir, "index");
        	m_szIndexBaseDir = tFile.getCanonicalPath();
        }
        else
        	m_szIndexBaseDir = MakeAbsFile(m_szConfDir, tStr);
        
       //extend index
        tStr = getPropertyTrim("INDEX_EXTEND_BASE_DIR");
        if( tStr != null )
        	m_szExtendIndexBaseDir= MakeAbsFile(m_szConfDir, tStr);
        
        // Ignored unless the extend base directory was set; "a/b" gives the set {a, b}.
        tStr = getPropertyTrim("INDEX_EXTEND_BASE_DIR_INDEX");
        if (tStr != null && m_szExtendIndexBaseDir != null) {
			ExtendIndexList = new HashSet<String>();
        	String[] sp = tStr.split("\\/");
			for (int i = 0; i < sp.length; i++) 
				ExtendIndexList.add(sp[i]);
        }

    	m_szLogsDir = new File(m_szHomeDir, "logs").getCanonicalPath();
    	m_szTempDir = new File(m_szHomeDir, "temp").getCanonicalPath();
    	
    	//Index Work Path
    	String IndexWorkDir = new File(m_szHomeDir, "index_work").getCanonicalPath();
        
        // Each of the four work directories defaults to <home>/index_work/<name>; a configured
        // value is resolved against the conf directory, not against index_work.
        tStr = getPropertyTrim("INDEX_TEMP_DIR");
        if( tStr == null )
        {
        	File tFile = new File(IndexWorkDir, "index_temp");
        	m_szIndexTempDir = tFile.getCanonicalPath();
        }
        else
        	m_szIndexTempDir = MakeAbsFile(m_szConfDir, tStr);
        
        tStr = getPropertyTrim("INDEX_QUEUE_DIR");
        if( tStr == null )
        {
        	File tFile = new File(IndexWorkDir, "index_queue");
        	m_szIndexQueueDir = tFile.getCanonicalPath();
        }
        else
        	m_szIndexQueueDir = MakeAbsFile(m_szConfDir, tStr);
        
        tStr = getPropertyTrim("INDEX_BACKUP_DIR");
        if( tStr == null )
        {
        	File tFile = new File(IndexWorkDir, "index_backup");
        	m_szIndexBackupDir = tFile.getCanonicalPath();
        }
        else
        	m_szIndexBackupDir = MakeAbsFile(m_szConfDir, tStr);
        
        tStr = getPropertyTrim("CLONE_QUEUE_DIR");
        if( tStr == null )
        {
        	File tFile = new File(IndexWorkDir, "clone_queue");
        	m_szCloneQueueDir = tFile.getCanonicalPath();
        }
        else
        	m_szCloneQueueDir = MakeAbsFile(m_szConfDir, tStr);
        
        //analyzer propery
        m_fMorphBoost = Float.parseFloat(getPropertyTrim("SEARCHER.MORPH_BOOST", "2.0"));
        // Missing or blank keys take the given default. A non-numeric boost throws
        // NumberFormatException and stops the load, while any boolean text other than true (in any
        // case) reads as false.
        m_fTopicBoost = Float.parseFloat(getPropertyTrim("SEARCHER.TOPIC_BOOST", "5.0"));
        m_bUseDefaultOperatorAND = Boolean.valueOf(getPropertyTrim("SEARCHER.USE_DEFAULT_OPERATOR_AND", "true"));
        m_bBigramIgnoreWhitespace = Boolean.valueOf(getPropertyTrim("ANALYZER.BIGRAM_IGNORE_WHITESPACE", "false"));
        m_bBigramStrictWhitespace = Boolean.valueOf(getPropertyTrim("ANALYZER.BIGRAM_STRICT_WHITESPACE", "false"));
        m_bToLowerEnglish = Boolean.valueOf(getPropertyTrim("ANALYZER.CONVERT_LOWER_ENGLISH", "true"));
        m_StrictSlop = Integer.parseInt(getPropertyTrim("ANALYZER.STRICT_SLOP", "0"));
       	m_bCharacterNormalize = Boolean.valueOf(getPropertyTrim("ANALYZER.CHARACTER.NORMALIZE", "false"));
        
    	// The default here is true, unlike the field's initial false, so the analyzer server list
    	// is read unless the key disables it.
    	m_bAnalyzerServerOn = Boolean.valueOf(getPropertyTrim("MORPHSERVER.enable", "true"));
    	
    	tStr = getPropertyTrim("DOCFILTER.enable");
    	if(tStr != null)
    		m_bDocFilterUse = Boolean.parseBoolean(tStr);
    	
    	tStr = getPropertyTrim("ANALYZER.HANJATOHANGUL_DICPATH", null);
    	if (tStr != null)
    		m_HanjaToHangulDicPath = tStr;
    	
    	if( m_bAnalyzerServerOn )
		{
			int i=0;
			while( true )
			{
    			// Reads MORPHSERVER.1, .2 and so on until the first missing key; if only 1 and 3
    			// are set, only 1 is added.
    			String Keys = "MORPHSERVER."+(i+1);
    			if( getPropertyTrim(Keys) == null )	break;
    			m_AnalyzerServerInfo.add(getPropertyTrim(Keys));
				i++;
			}
		}
		
		tStr = getPropertyTrim("PARALLELCONTAINER.THREAD");
		// falls back to the SOCKETSERVER.THREAD key
		if (tStr == null)
			tStr = getPropertyTrim("SOCKETSERVER.THREAD");
		if (tStr != null)
			m_apiParallelContainerThread = Integer.parseInt(tStr);
		
		// Parsed as a long with default 0; a non-numeric value aborts the load.
		m_lIndexReloadTime = Long.parseLong(getPropertyTrim("INDEX_RELOAD_TIME", "0"));
		
		//Check Dual Server
		HashSet<String> DualCheck = new HashSet<String>();
		// Reads DOR.SERVER.0 up to DOR.SERVER.32 (at most 33 entries), stopping at the first gap.
		// Values are not trimmed, and a repeated ip:port throws.
		for( int i=0;i<=32;i++)
		{
			//DOR.SERVER.0 = 127.0.0.1:30000
			//DOR.SERVER.1 = 127.0.0.1:30001
			//.........................
			//DOR.SERVER.N...>NULL
			//NOT MIXED NUMBER
			tStr = "DOR.SERVER."+i;
			String ipport = super.getProperty(tStr);
			if( ipport == null ) break;
			if( DualCheck.contains(ipport) )
				throw new Exception(tStr+"="+ipport+" already added!!");
			m_RMISearcherInfo.add(ipport);
			DualCheck.add(ipport);				
		}
		
		//DOR.SERVER.REPLACEABLE.0=0,1,2
		//DOR.SERVER.REPLACEABLE.1=3,4,5
		HashSet<Integer> DualCheckNum = new HashSet<Integer>();
		String[] spnum = null;
		int tnum=0;
		// Group indexes run from 0 up to the number of servers found, stopping at the first
		// missing key. Each number may appear in only one group; for example, .0=0,1,2 and .1=2,3
		// throws on 2. Parts are not trimmed, so "0, 1" fails on " 1". The raw group string is
		// what gets stored.
		for( int i=0;i<=DualCheck.size();i++)
		{
			tStr = "DOR.SERVER.REPLACEABLE."+i;
			String IndexNum = super.getProperty(tStr);
			if( IndexNum == null ) break;
			spnum = IndexNum.split(",");
			for( int j=0;j<spnum.length;j++)
			{
				try {
					tnum = Integer.parseInt(spnum[j]);
				} catch (Exception e) {
					throw new Exception("REPACEABLE Must Intenger !! - "+spnum[j]);
				}
				if( DualCheckNum.contains(tnum) )
					throw new Exception("REPACEABLE Number = "+tnum+"  already added!!");
				else
					DualCheckNum.add(tnum);									
			}
			if( m_RMIReplaceable == null )
				m_RMIReplaceable = new ArrayList<String>();
			m_RMIReplaceable.add(IndexNum);
		}
		DualCheck.clear(); DualCheck=null;
		DualCheckNum.clear(); DualCheckNum=null;
		
		// Unlike the two timeouts below, a bad number here throws; the timeouts ignore parse
		// errors and keep 50 and 30000.
		tStr = super.getProperty("DOR.RMI.LOADSERVER");
		if(tStr != null)
			m_LOCALSearcherNumber = Integer.parseInt(tStr);
		
		tStr = super.getProperty("DOR.MULTISERVER.CONNECTTIMEOUT");
		if(tStr != null)
		{
			try {
				m_RMIConnectTimeOut = Integer.parseInt(tStr);
			} catch (Exception e) {}			
		}
		
		tStr = super.getProperty("DOR.MULTISERVER.SOTIMEOUT");
		if(tStr != null)
		{
			try {
				m_RMISoTimeOut = Integer.parseInt(tStr);
			} catch (Exception e) {}			
		}
	
		// Reads DOR.SERVICEINDEX.0 to .128 until the first gap; the list stays null if .0 is
		// absent.
		for( int i=0;i<=128;i++)
		{
			tStr = "DOR.SERVICEINDEX."+i;
			String IndexName = super.getProperty(tStr);
			if( IndexName == null ) break;
			if( m_ServieIndexList == null ) m_ServieIndexList = new ArrayList<String>();
			m_ServieIndexList.add(IndexName);					
		}
		
			
		tStr = getPropertyTrim("SERVER.CACHE.SIZE");
		if( tStr != null )
			m_MaxCacheSize = Integer.parseInt(tStr);
		
		tStr = getPropertyTrim("DOR.RMI.BRIGDEMODE");
		if( tStr != null )
			m_isRmiBridgeMode = Boolean.parseBoolean(tStr);
		
		//HUGE StringSort
		tStr = getPropertyTrim("SEARCHER.SORT.HUGE_FIELD_MAX_LENGTH");
		if( tStr != null )
			m_HugeStringFieldMaxLength = Integer.parseInt(tStr);
		tStr = getPropertyTrim("SEARCHER.SORT.MAX_RETURN_COUNT");
		if( tStr != null )
			m_HugeStringSortReturnCount = Integer.parseInt(tStr);	
		
		//Searcher UP
		tStr = getPropertyTrim("SEARCHER.WARMING_UP.XML_PATH");
		if( tStr != null )
			m_WarmingUpSearcherXmlPath = tStr;
		
		//TMS_Conf Path
		tStr = getPropertyTrim("CLUSTER.TMSCONFPATH");	
		if( tStr != null )
			m_szTMSConfPath = MakeAbsFile(m_szConfDir, tStr);
		
		tStr = getPropertyTrim("INDEXER.LAZY_INDEX_DELETE");
		if( tStr != null )
			m_bUseLazyIndexDelete = Boolean.parseBoolean(tStr);
		
		//Option Key Setting 
		boolean bhotBackup = false;
		String UseStr = getPropertyTrim("INDEXER.HOT_BACKUP.USE");	
		if( UseStr != null )
		{
			// Only the exact words synch and asynch turn hot backup on; setMethod receives true
			// for synch and false for asynch.
			if( UseStr.equals("synch") || UseStr.equals("asynch") )
				bhotBackup = true;
		}
		
		if( bhotBackup )
		{	
			CloneProperties cloneInfo	= CloneProperties.getInstance();
			tStr = getPropertyTrim("INDEXER.HOT_BACKUP.MATHOD");
			if( tStr != null )
				m_sHotBackUpMethod = tStr;
			cloneInfo.setMethod(m_sHotBackUpMethod, UseStr.equals("synch"));
			
			// Targets and indexes are numbered from 1, and each list stops at its first missing
			// key or after 1000 entries.
			for (int i=0; i<1000; ++i) 
			{
				tStr = getPropertyTrim("INDEXER.HOT_BACKUP.TARGET_INFO." + (i+1) );
				if( tStr == null ) break;
				cloneInfo.addServerInfo(tStr);
			}
			
			for (int i=0; i<1000; ++i) 
			{
				tStr = getPropertyTrim("INDEXER.HOT_BACKUP.INDEX." + (i+1));
				if( tStr == null ) break;
				cloneInfo.addIndexList(tStr);
			}
			
			tStr = getPropertyTrim("INDEXER.HOT_BACKUP.CONNECT_TIMEOUT");
			if( tStr != null )
				m_iHotBackUpConnTimeOut = Integer.parseInt(tStr);
			
			tStr = getPropertyTrim("INDEXER.HOT_BACKUP.READ_TIMEOUT");
			if( tStr != null )
				m_iHotBackUpReadTimeOut = Integer.parseInt(tStr);
			
			tStr = getPropertyTrim("INDEXER.HOT_BACKUP.LINGER_TIME");
			if( tStr != null )
				m_iHotBackUpSoLingerTime = Integer.parseInt(tStr);
			
		}

		// INDEX WRITER SETTING
		tStr = getPropertyTrim("INDEXER.RAM_BUFFER_SIZE");
		if( tStr != null )
			m_RAMBufferSizeMB = Double.parseDouble(tStr);
		
		tStr = getPropertyTrim("INDEXER.TERM_INDEX_INTERVAL");
		if( tStr != null )
			m_TermIndexInterval = Integer.parseInt(tStr);
		
		tStr = getPropertyTrim("INDEXER.MAX_MERGE_DOCS");
		if( tStr != null )
			m_MaxMergeDocs = Integer.parseInt(tStr);
		
		tStr = getPropertyTrim("INDEXER.MAX_MERGE_SIZE");
		if( tStr != null )
			m_MaxMergeSize = Integer.parseInt(tStr);
		tStr = getPropertyTrim("DIRECTORY.FILESYSTEM");
		if( tStr != null )
			m_DirectoryFileSystem = tStr;
		
		// MongoDB Setting
		tStr = getPropertyTrim("INDEX.MONGODB.USE");
		if( tStr != null )
			bUseMongoDb = Boolean.parseBoolean(tStr);
				
		// These settings are read only when enabled; each one keeps its initial value when its key
		// is absent.
		if( bUseMongoDb )
		{
			tStr = getPropertyTrim("INDEX.MONGODB.SERVER.IP");
			if( tStr != null )
				m_szMongoDBIp = tStr;
			
			tStr = getPropertyTrim("INDEX.MONGODB.SERVER.PORT");
			if( tStr != null )
				m_szMongoDBPort = Integer.parseInt(tStr);
			
			tStr = getPropertyTrim("INDEX.MONGODB.DBNAME");
			if( tStr != null )
				m_szMongoDBInstanceName = tStr;
			
			tStr = getPropertyTrim("INDEX.MONGODB.SERVER.CONNECTTIMEOUT");
			if( tStr != null )
				m_MongoConnectTimeOut = Integer.parseInt(tStr);
			
			tStr = getPropertyTrim("INDEX.MONGODB.SERVER.CONNECTRETRYTIME");
			if( tStr != null )
				m_MongoConnectRetryTime = Integer.parseInt(tStr);
			
			tStr = getPropertyTrim("INDEX.MONGODB.SERVER.CONNECTPERHOST");
			if( tStr != null )
				m_MongoConnectionPerHost = Integer.parseInt(tStr);
		}
		
		// "_id:LONG" is always added first, followed by INDEX_WARM_FIELD_NAME.0 up to .99 until
		// the first missing value.
		WarmingupFieldList.add("_id:LONG");
		for (int i=0; i<100; ++i)
		{
			tStr = getPropertyTrim("INDEX_WARM_FIELD_NAME."+Integer.toString(i));
			if( tStr == null || tStr.length() == 0 )
				break;
			else 
				WarmingupFieldList.add(tStr);
		}
		
		//AddedId
		tStr = getPropertyTrim("ADMIN.ID");
		if( tStr != null )
			m_AdminId = tStr;
		//AddedPassWord
		tStr = getPropertyTrim("ADMIN.PW");
		if( tStr != null )
			m_AdminPassword= tStr;
		
		//GeoSpatial Setting
		int maxMiles = 25;
		int minMiles = 1;
		tStr = getPropertyTrim("GEOSPATIAL.MAXMILES");
		if( tStr != null )
			maxMiles = Integer.parseInt(tStr);
		tStr = getPropertyTrim("GEOSPATIAL.MINMILES");
		if( tStr != null )
			minMiles = Integer.parseInt(tStr);
		
		// bestFit turns a mile radius into a tier level of the sinusoidal projection; the start
		// tier comes from the larger radius (default 25) and the end tier from the smaller one
		// (default 1).
		IProjector projector = new SinusoidalProjector();
		CartesianTierPlotter ctp = new CartesianTierPlotter(0, projector, "_tier_");
		GeoStartTier = ctp.bestFit(maxMiles);
		GeoEndTier = ctp.bestFit(minMiles);
		
		//NormFactor list
		for (int i=1; i<=100; ++i)
		{
			// Reads NORMFACTOR.1 to .100, stopping at the first missing or blank entry.
			String szfactor = getPropertyTrim("NORMFACTOR."+i);
			if(szfactor == null || szfactor.equals(""))
				break;
			else
				NormFactor.add(szfactor);
		}
		//Store Compound File
		tStr = getPropertyTrim("STORE.COMPOUND.USE");
		if(tStr != null)
			bUseOneField = Boolean.parseBoolean(tStr);
		
		//Share Index Property
		for( int i=0;i<=100;i++)
		{
			// Scans INDEX.SHARE.1 to .101 and skips gaps instead of stopping, so .1 and .5 are
			// both read.
			tStr = "INDEX.SHARE."+(i+1);
			tStr = getPropertyTrim(tStr);
			if( tStr != null )
			{
				ShareIndexSearcherList.add(tStr);
			}
		}
		
		//Fixed field default values
		for( int i=0;i <= 100 ;i++)
		{
			// Scans INDEX.FIXFIELD.DEFAULT_VALUE.1 to .101 and skips gaps. For example,
			// "docs,price,INT,0" gives docs → [price, code for INT, "0"].
			tStr= "INDEX.FIXFIELD.DEFAULT_VALUE."+(i+1);
			tStr = getPropertyTrim(tStr);
			if( tStr != null )
			{
				// Parts are not trimmed, and only exactly four parts are used; split drops
				// trailing empty strings, so "docs,price,INT," has three parts and is ignored.
				String[] sp = tStr.split("\\,");
				//IndexName,FieldName,Type,InitValue
				if( sp.length == 4 )
				{
					List<DefaultFieldValue> fields = DefaultFieldValueMap.get(sp[0]);
					if( fields == null )
					{
						fields = new ArrayList<DefaultFieldValue>();
						DefaultFieldValueMap.put(sp[0], fields);
					}
					// When two keys name the same field of one index, the first one read wins and
					// later ones are dropped.
					boolean isExist = false;
					for( int j=0;j<fields.size();j++ )
					{
						if( fields.get(j).fieldName.equals(sp[1]) )	{
							isExist=true;
							break;
						}
					}
					if( !isExist )
						fields.add( new DefaultFieldValue(sp[1],sp[2],sp[3]) );
					
				}
			}
		}
		
	}
	
	/**
	 * True once any fixed-field default has been loaded for any index.
	 */
	public static boolean isExistDefaultFieldValueMap()
	{
		if( DefaultFieldValueMap.size() > 0 )
			return true;
		return false;
	}
	
	/**
	 * Returns the first matching field's default, or null when the index or the field is unknown;
	 * a null FieldName throws NullPointerException once the index has entries.
	 */
	public static String getDefaultValue( String IndexName, String FieldName )
	{
		List<DefaultFieldValue> fields = DefaultFieldValueMap.get(IndexName);
		if( fields == null )
			return null;
		else
		{
			for( int i=0;i<fields.size();i++ )
			{
				if( FieldName.equals( fields.get(i).fieldName ) )
					return fields.get(i).defalutValue;
			}
		}
		return null;
	}
	
	/**
	 * Returns the list stored in the map itself, or null for an unknown index.
	 */
	public static List<DefaultFieldValue> getDefaultValue( String IndexName )
	{
		return DefaultFieldValueMap.get(IndexName);
	}
	
	/**
	 * Only exact tokens match: "$IN2HOME/sub" and anything without a leading '$' return null, and
	 * every result is null before a load.
	 */
	public static String getIn2Path(String IN2Path)
	{
		if (!IN2Path.startsWith("$"))
			return null;
		
		if (IN2Path.equals("$IN2HOME"))
			return m_szHomeDir;
		else if (IN2Path.equals("$IN2INDEX"))
			return m_szIndexBaseDir;
		else if (IN2Path.equals("$IN2INDEX_BACKUP"))
			return m_szIndexBackupDir;
		else if (IN2Path.equals("$IN2INDEX_TEMP"))
			return m_szIndexTempDir;
		else if (IN2Path.equals("$IN2TEMP"))
			return m_szTempDir;
		else
			return null;
	}
	
	/**
	 * Whitespace-only values count as missing; for example, "KEY=   " gives null.
	 */
	private final String getPropertyTrim(String key)
	{
		String szValue = super.getProperty(key);
		if (szValue == null) return null;
		
		szValue = szValue.trim();
		if (szValue.length() <= 0) return null;
		
		return szValue;
	}

	/**
	 * Same trimming as above, but a missing or blank value returns defaultValue.
	 */
	private final String getPropertyTrim(String key, String defaultValue)
	{
		String szValue = super.getProperty(key);
		if (szValue == null) return defaultValue;
		
		szValue = szValue.trim();
		if (szValue.length() <= 0) return defaultValue;
		
		return szValue;
	}
	
	/**
	 * Absolute paths are only canonicalised, while relative ones are resolved against BaseDir; for
	 * example, conf /opt/in2/conf with "../index" gives /opt/in2/index. getCanonicalPath may throw
	 * IOException.
	 */
	private String MakeAbsFile(String BaseDir, String szPath) throws Exception
	{
		File tFile = null;

		tFile = new File(szPath);
        if( tFile.isAbsolute() )
        {
        	// 절대경로 / PASS
        	return tFile.getCanonicalPath();
        }
        
        // 상대경로..
        tFile = new File(BaseDir, szPath);
        return tFile.getCanonicalPath();
	}
}
