/*
 * Sends each text to an indexing API as a new document, with the text as a source plus optional
 * FTR and TMS fields. LoadProperties reads the settings and then the INDEXER host and port from
 * in2servermap.ini. open creates the API indexer, and process reuses that indexer for every
 * document. close releases the index writer and, in socket mode, shuts down the commander.
 */
package com.syrovia.dor.profiler.indexer;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.profiler.ProfileLogger;
import com.syrovia.util.ServerInfoMap;

import java.io.File;
import java.util.Properties;

public class IN2StdIndexer extends BaseProfiler
{
	protected	String	m_szIndexName	= null;

	protected	boolean	m_bUseSocket = true;
	protected	boolean	m_bFlushByDoc = false;
	
	/**
	 * Identifier under which the text is added; the FTR and TMS fields both refer to the text by
	 * this same ID.
	 */
	private		String	m_sourceID = "SOURCE_ID";

	protected	boolean	m_bProfileFTR = false;
	protected	String	m_szFTRFieldName = null;
	protected	String	m_szFTRAnalyzer	= null;
	protected	boolean	m_bFTRIndex = false;
	protected	boolean	m_bFTRStore	= false;
	
	protected	boolean	m_bProfileTMS = false;
	protected	String	m_szTMSLang = "KOR";

	protected	int		m_summaryKeyword;
	protected	int		m_summaryAbstract;
	protected	int		m_summaryExtract;
	protected	int		m_maxFeature;
	protected	boolean	m_bSaveRawStream;
	
	/**
	 * These defaults hold only until LoadProperties, which always replaces them with the INDEXER
	 * entry or throws.
	 */
	protected	String	m_serverIP		= "127.0.0.1";
	protected	int		m_serverPort	= 10200;

	
	protected com.syrovia.dor.api.IN2StdIndexer m_oIndexer = null;

	@Override
	public void LoadProperties(Properties oProperties) throws Exception
	{
		m_szIndexName = getPropertyTrim(oProperties, "IN2STDINDEXER.INDEX", "PROFILE_INDEX");
		
		m_bUseSocket = Boolean.parseBoolean(getPropertyTrim(oProperties, "IN2STDINDEXER.SOCKET", "true"));

		m_bFlushByDoc =  Boolean.parseBoolean(getPropertyTrim(oProperties, "IN2STDINDEXER.FLUSH_BY_DOCUMENT", "false"));

		m_bProfileFTR =  Boolean.parseBoolean(getPropertyTrim(oProperties, "IN2STDINDEXER.FTR.PROFILE", "true"));
		m_szFTRFieldName = getPropertyTrim(oProperties, "IN2STDINDEXER.FTR.NAME", "IN2_INTEGRATION");
		m_szFTRAnalyzer = getPropertyTrim(oProperties, "IN2STDINDEXER.FTR.ANALYZER", "BIGRAM");
		m_bFTRIndex = Boolean.parseBoolean(getPropertyTrim(oProperties, "IN2STDINDEXER.FTR.INDEX", "true"));
		m_bFTRStore = Boolean.parseBoolean(getPropertyTrim(oProperties, "IN2STDINDEXER.FTR.STORE", "true"));

		m_bProfileTMS = Boolean.parseBoolean(getPropertyTrim(oProperties, "IN2STDINDEXER.TMS.PROFILE", "true"));
		m_szTMSLang = getPropertyTrim(oProperties, "IN2STDINDEXER.TMS.LANGUAGE", "KOR");
		m_summaryKeyword = Integer.parseInt(getPropertyTrim(oProperties, "IN2STDINDEXER.TMS.SUMMARY_KEYWORD", "5"));
		m_summaryAbstract = Integer.parseInt(getPropertyTrim(oProperties, "IN2STDINDEXER.TMS.SUMMARY_ABSTRACT", "1"));
		m_summaryExtract = Integer.parseInt(getPropertyTrim(oProperties, "IN2STDINDEXER.TMS.SUMMARY_EXTRACT", "5"));
		m_maxFeature = Integer.parseInt(getPropertyTrim(oProperties, "IN2STDINDEXER.TMS.MAX_FEATURE", "20"));
		m_bSaveRawStream = Boolean.parseBoolean(getPropertyTrim(oProperties, "IN2STDINDEXER.TMS.SAVE_RAW_STREAM", "true"));
		
        // IN2_HOME is a JVM system property, not an environment variable. When it is unset, ".."
        // is resolved against the working directory, giving ../conf/in2servermap.ini.
        String in2home = System.getProperty("IN2_HOME");
        if (in2home == null) 
        	in2home = "..";
        
		String in2Conf = in2home + File.separator + "conf" + File.separator;
		 
        File oFile = new File(in2Conf, "in2servermap.ini");
        if ( !oFile.exists() )
        	throw new Exception("Can't find file :" + oFile.getAbsolutePath());
        
        ServerInfoMap oServerMap = new ServerInfoMap();
        oServerMap.load(oFile);
        
        // A missing INDEXER entry aborts loading.
        ServerInfoMap.Server oServer = oServerMap.getServerByName("INDEXER");
        
        if ( oServer == null )
        	throw new Exception("Can't find port information of INDEXER in" + oFile.getAbsolutePath());
        
        m_serverIP   = oServer.m_ip;
        m_serverPort = oServer.m_port;
	}

	@Override
	public void printStartLog(ProfileLogger oLogger)
	{
		oLogger.writeLog("Index                     : " + this.m_szIndexName );
		oLogger.writeLog("Use Socket                : " + Boolean.toString(this.m_bUseSocket));
		oLogger.writeLog("Flush by document         : " + Boolean.toString(this.m_bFlushByDoc));
		oLogger.writeLog("");	
		oLogger.writeLog("Profile FTR               : " + Boolean.toString(this.m_bProfileFTR));
		oLogger.writeLog("Field\t                    : " + this.m_szFTRFieldName );
		oLogger.writeLog("Analyzer                  : " + this.m_szFTRAnalyzer );
		oLogger.writeLog("Index                     : " + Boolean.toString(this.m_bFTRIndex) );
		oLogger.writeLog("Store                     : " + Boolean.toString(this.m_bFTRStore));
		oLogger.writeLog("");
		oLogger.writeLog("Profile TMS               : " + Boolean.toString(this.m_bProfileTMS));
		oLogger.writeLog("Language                  : " + this.m_szTMSLang );	
		oLogger.writeLog("Summary Keyword           : " + Integer.toString(this.m_summaryKeyword));
		oLogger.writeLog("Summary Abstract          : " + Integer.toString(this.m_summaryAbstract));
		oLogger.writeLog("Summary Extract           : " + Integer.toString(this.m_summaryExtract));
		oLogger.writeLog("Max Feature               : " + Integer.toString(this.m_maxFeature));
		oLogger.writeLog("Save Raw Stream           : " + Boolean.toString(this.m_bSaveRawStream));
	}	
	
	@Override
	public void open() throws Exception 
	{
		m_oIndexer = new com.syrovia.dor.api.IN2StdIndexer();
	}

	@Override
	public void close() throws Exception 
	{
		// The commander is set to the same socket or direct mode that process uses, so the writer
		// is released on the same target the documents went to.
		IN2StdCommander oCommander = new IN2StdCommander();
		if ( m_bUseSocket == true)
			oCommander.setServer(m_serverIP , m_serverPort);
		else
			oCommander.setDirectCommand();
		
		oCommander.releaseIndexWriter(m_szIndexName, true);
		
		// shutdown is static and runs only in socket mode.
		if ( m_bUseSocket == true)
			IN2StdCommander.shutdown();
	}
	
	@Override
	public boolean process(String text) throws Exception 
	{
		// A fresh document is started for each text, and the target and index are set again on
		// every call.
		m_oIndexer.newDocument();

		if ( m_bUseSocket == true)
			m_oIndexer.setServer(m_serverIP, m_serverPort);
		else
			m_oIndexer.setDirectCommand();
		
		m_oIndexer.setIndex(m_szIndexName);
		
		m_oIndexer.addSource(m_sourceID, text, "TEXT");
        if ( this.m_bProfileFTR )
        	m_oIndexer.addFieldFTR(m_szFTRFieldName,  m_sourceID  , m_szFTRAnalyzer, m_bFTRIndex, m_bFTRStore);

		if ( this.m_bProfileTMS )
			m_oIndexer.addFieldTMS("TMS", m_szTMSLang, m_sourceID, m_bSaveRawStream, m_maxFeature);

		// With FLUSH_BY_DOCUMENT true, this asks the indexer to close at once after each document.
		m_oIndexer.setCloseAtOnce(m_bFlushByDoc);

		// A rejected document becomes an exception carrying the indexer's last error message, so
		// process returns true only on success.
		if(!m_oIndexer.addDocument())
			throw new Exception(m_oIndexer.getLastErrorMessage());

		return true;
	}

}
