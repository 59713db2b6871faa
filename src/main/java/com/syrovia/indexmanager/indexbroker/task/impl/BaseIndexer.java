/*
 * Abstract indexing task that reads its settings and schema definitions from an XML element, then
 * runs a batch or incremental pass whose index name comes from the master schema. run() picks the
 * run type from argumentDefault, loads an optional customizer, builds a ChunkHandler, delegates
 * the actual work to the subclass run(RUN_ARGUMENT), then waits for the handler to finish and
 * commits the index writers on every indexer server. Documents are built by addDocumentProcess
 * from the sources held in m_realSourceMap for the current document, and deleteDocumentProcess
 * issues a key-term delete per schema. m_runType, chunkHandler and m_realSourceMap are shared
 * across these calls and are only meaningful during run().
 */
package com.syrovia.indexmanager.indexbroker.task.impl;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.common.NumericData;
import com.syrovia.dor.api.common.query.IN2TermQuery;
import com.syrovia.indexmanager.docidmanager.DOCIDMapper;
import com.syrovia.indexmanager.indexbroker.document.ChunkHandler;
import com.syrovia.indexmanager.indexbroker.server.IndexBroker;
import com.syrovia.indexmanager.indexbroker.task.TaskRunnable;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.BaseIndexSchema;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.VarRealSource;
import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.indexmanager.util.CameoLogSender;
import com.syrovia.indexmanager.util.IBConst;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.indexmanager.util.StrUtil;
import com.syrovia.util.DateUtil;
import com.fentario.docfilter.DocFilter;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * Subclasses supply the data pass, the per-document start and complete hooks, and close(). This
 * class turns schema rows into indexer documents and passes them to the ChunkHandler.
 */
abstract public class BaseIndexer extends TaskRunnable {
	/**
	 * These two values are the only arguments run() accepts, compared exactly against
	 * argumentDefault.
	 */
	static final String TAG_ARGUMENT_BATCH = "BATCH";
	static final String TAG_ARGUMENT_INCREMENTAL = "INCREMENTAL";
	
	
	/**
	 * NONE is set at the start of run() and stays only when the argument matches neither tag, in
	 * which case run() returns false.
	 */
	protected enum RUN_ARGUMENT {
		NONE,
		BATCH,
		INCREMENTAL 
	}
	
	/**
	 * Filled by onCreate; a null result makes onCreate fail, so the other methods assume it is
	 * non-null.
	 */
	protected BaseIndexSchema  [] m_indexSchemaes;
	/**
	 * Maps every source id declared in any schema to the schema declaring it; if two schemas
	 * declare the same id, the one iterated later overwrites the earlier entry.
	 */
	private HashMap<String, BaseIndexSchema>	m_areaSourceID = null;		// <Source_id, INDEX_DEFINE>
	/**
	 * Its name is the key field name and its value is used both as a source id and as the delete
	 * term value's counterpart for non-master documents.
	 */
	protected KeyTerm IndexKeyNameSourceID=null;
	/**
	 * Passed to setCloseAtOnce on every indexer and deleter this class creates.
	 */
	private boolean	 m_bFlushByDocument;
	/**
	 * When true, addDocumentProcess converts file sources to DORXML text before building fields.
	 */
	private boolean  m_bCallDocumentFilter;
	private BaseIndexSchema.CustomizeClass m_customizeClassInfo;
	/**
	 * Created lazily by createCustomizerClass; while null, every customizer hook wrapper below
	 * returns true.
	 */
	protected UserCustomizer m_oCustomizer = null;
	
	/**
	 * Set to the schema named "MASTER"; its batch or incremental index name is the one handed to
	 * the ChunkHandler and used for statistics.
	 */
	protected 	BaseIndexSchema		m_masterSchema;
	protected ChunkHandler chunkHandler = null;
	// 1: dump only, 2: index only, 3: dump and index
	protected int  TaskType = IBConst.TASK_TYPE_DUMP_AND_INDEX;

	/**
	 * Keys are either plain source ids or row-qualified ids of the form id@row, as looked up by
	 * mapToRealSourceIDs; cleared at the end of each run().
	 */
	protected TreeMap<String, VarRealSource>	m_realSourceMap = new TreeMap<String, VarRealSource>();		// 실제 문서의 source
	
	protected RUN_ARGUMENT 	m_runType;
	/**
	 * Both counters advance the shared progress value too; success feeds the "Success Dump Count"
	 * log and the commit decision in run().
	 */
	private int		m_failCount;
	private int		m_successCount;
	
	/**
	 * Resetting here keeps counts from one run out of the summary and commit decision of the next.
	 */
	@Override
	protected void clearProgress() {
		super.clearProgress();
		m_failCount = 0;
		m_successCount = 0;
	}

	protected void increaseSuccessCount() {
		super.increaseProgressNow();
		m_successCount++;
	}
	public void increaseFailCount() {
		super.increaseProgressNow();
		m_failCount++;
	}
	
	private CameoLogSender logSender = null;
	@Override
	@SuppressWarnings("unchecked")
	protected boolean onCreate(Element root)
	{	
		try {
			// Missing elements parse to false, so filtering and per-document flushing are opt-in.
			m_bFlushByDocument = StrUtil.parseBoolean(root.getChildTextTrim("FLUSH_BY_DOCUMENT"), false);
			m_bCallDocumentFilter = StrUtil.parseBoolean(root.getChildTextTrim("DOCUMENT_FILE_FILTER"), false);
			
			String TaskTypeStr = root.getChildTextTrim("TASK_TYPE");
			// Only the exact strings "DUMP" and "INDEX" change the type; an absent or unrecognised
			// TASK_TYPE falls back to dump-and-index.
			if(TaskTypeStr == null) 
			{
				TaskType = IBConst.TASK_TYPE_DUMP_AND_INDEX;
			}
			else if(TaskTypeStr.equals("DUMP")) 
			{
				TaskType = IBConst.TASK_TYPE_DUMP;
			}
			else if(TaskTypeStr.equals("INDEX"))
			{
				TaskType = IBConst.TASK_TYPE_INDEX;
			}
			else
			{
				TaskType = IBConst.TASK_TYPE_DUMP_AND_INDEX;
			}		
			m_indexSchemaes = BaseIndexSchema.getSchemaDefines(root);
			if (m_indexSchemaes == null)
			{
				LogUtil.IndexBroker.error("Can't find definition of master schema!");
				return false;
			}
			// A schema set without a master key is rejected because non-master documents and
			// deletes depend on it.
			IndexKeyNameSourceID = BaseIndexSchema.getIndexMasterKeyInfo(m_indexSchemaes);
			if (IndexKeyNameSourceID == null)
			{
				LogUtil.IndexBroker.error("Can't find key field!");
				return false;
			}
			m_customizeClassInfo = BaseIndexSchema.getCustomizeClass(root);
			
			
			m_Priority = 1;
			
			m_areaSourceID = new HashMap<String, BaseIndexSchema>();
			for(BaseIndexSchema schema: m_indexSchemaes)
			{
				// m_areaSourceID is built from every schema, including MASTER, in the same loop.
				if (schema.SchemaName.equals("MASTER"))													// MASTER가 하나밖에 없으므로 MASTER map 갖고 있기
					m_masterSchema = schema;
				
				for(BaseIndexSchema.VarSource var: schema.sourceMap.values())
				{
					m_areaSourceID.put(var.id, schema);
				}			
			}
			return true;
		} catch (Exception e) {
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
			return false;
		}
	}
	/**
	 * Only valid while run() holds a ChunkHandler; outside a run chunkHandler is null.
	 */
	protected void setRealTimeIndex()
	{
		chunkHandler.setRealTimeIndex();
	}
	@Override
	public boolean run(){
		String		indexName = null;
		// The argument decides both the run type and which of the master schema's two index names
		// is written.
		m_runType  = RUN_ARGUMENT.NONE;
		if (argumentDefault.equals(BaseIndexer.TAG_ARGUMENT_BATCH))
		{
			m_runType = RUN_ARGUMENT.BATCH;
			indexName = m_masterSchema.batIndexName;
		}
		else if (argumentDefault.equals(BaseIndexer.TAG_ARGUMENT_INCREMENTAL))
		{
			m_runType = RUN_ARGUMENT.INCREMENTAL;
			indexName = m_masterSchema.incIndexName;
		}
		else
		{
			LogUtil.IndexBroker.error("Unknown run arguement :{}", argumentDefault);
			return false;
		}

		// A configured customizer that cannot be created aborts the run before any handler or
		// statistics sender exists.
		if (!createCustomizerClass()) return false;
		
		if (BrokerProperties.CAMEO_INDEXER_STATISTICS)
			logSender = new CameoLogSender();
		boolean 	bResult = false;
		Date starttime = new Date();	
		try
		{
			onBeginTask(argumentDefault);
			chunkHandler = new ChunkHandler(xmlFileName, this, indexName, UseRAMDirectory);
			if(UseRealTime) chunkHandler.setRealTimeIndex();
			chunkHandler.setRunMode(TaskType);
			// In INDEX mode the handler indexes previously dumped data from DumpBasePath and the
			// subclass pass is skipped, so bResult stays false.
			if(TaskType == IBConst.TASK_TYPE_INDEX)
				chunkHandler.OnlyIndex(BrokerProperties.DumpBasePath);
			
			if(TaskType != IBConst.TASK_TYPE_INDEX)
				bResult = run(m_runType);
			
			chunkHandler.EndIndex();	
		}
		catch (Exception e) 
		{
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		finally
		{
			// Waiting for send Complete
			if (!bStopRequest() && chunkHandler != null)
			{
				// isTerminated is polled every 100 ms: 1 ends the wait, -1 counts one failure and
				// stops waiting, anything else keeps polling until a stop is requested.
				int l = 0;	
				while ((l = chunkHandler.isTerminated()) != 1)
				{
					if (l == -1) 
					{
						increaseFailCount();		// break down in the process
						break;
					}
					try {
						if (bStopRequest()) break;
						Thread.sleep(100L);
					} catch (InterruptedException e) {}
				}
			}
			
			// Writers are released only when something was produced, either by the dump counter or
			// by documents the handler completed; DUMP mode skips the commit since nothing was
			// indexed.
			if (m_successCount>0 || (chunkHandler != null && chunkHandler.getCompleteDocumentCount()>0))
			{
				DOCIDMapper idMapper = IndexBroker.getInstance().getDocidMapper();
				idMapper.releaseServerInfo(indexName); 
				if(TaskType != IBConst.TASK_TYPE_DUMP && !releaseIndexWriter()) bResult = false;		
			}
			onEndTask();
			// Sources are cleared here so a later run starts with an empty map.
			m_realSourceMap.clear();
			if (logSender != null)
				logSender.flushStatisticsToCameo();
		}		
		try
		{
			// close() runs after the finally block, so it is reached even when the task threw, but
			// its own exceptions are only logged.
			close(m_runType);
		}
		catch (Exception e) 
		{
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		
		// Elapsed wall time, formatted as hours, minutes and seconds for the summary log.
		long difftime = ((new Date()).getTime() - starttime.getTime());
		String diffstring = DateUtil.getHHmmss(difftime);
		LogUtil.IndexBroker.info("-----------------------------");
		LogUtil.IndexBroker.info("Complete DBIndexer!" );
		LogUtil.IndexBroker.info("-----------------------------");
		LogUtil.IndexBroker.info("Index Name    : {}", indexName );
		LogUtil.IndexBroker.info("Total Count   : {}", getProgressMax() );
		LogUtil.IndexBroker.info("Success Dump Count : {}", m_successCount );
		LogUtil.IndexBroker.info("Success Index Count : {}", (chunkHandler != null) ? chunkHandler.getCompleteDocumentCount() : 0 );
		LogUtil.IndexBroker.info("Fail Count    : {}", m_failCount );
		LogUtil.IndexBroker.info("index time    : {}", diffstring );
		// The handler is dropped so the next run builds a fresh one.
		chunkHandler = null;
		logSender = null;
		return bResult;
	}
	protected abstract boolean run(RUN_ARGUMENT runType);
	public void IndexDocumentStart(String IndexName, KeyTerm Key, int CRUD, KeyTerm EtcInfo) throws Exception
	{
		IndexStart(IndexName, Key, CRUD, EtcInfo);
	}
	/**
	 * The subclass hook runs first; a customizer that then returns false turns the completion into
	 * an exception for the caller.
	 */
	public void IndexDocumentComplete(String IndexName, KeyTerm Key, int CRUD, KeyTerm EtcInfo) throws Exception
	{
		IndexComplete(IndexName, Key, CRUD, EtcInfo);
		if (m_oCustomizer != null)
		{
			if (CRUD == IBConst.STATUS_DELETE)
			{
				if (!m_oCustomizer.onDocumentDeleted(Key))
					throw new Exception("Customzier onDocumentDeleted return False");
			}
			else
			{
				if (!m_oCustomizer.onDocumentAdded(Key))
					throw new Exception("Customzier onDocumentAdded return False");
				}
		}
	}
	// Callback 함수 implementation
	protected abstract void IndexStart(String IndexName, KeyTerm Key, int CRUD, KeyTerm EtcInfo) throws Exception;
	
	// Callback 함수 implementation
	protected abstract void IndexComplete(String IndexName, KeyTerm Key, int CRUD, KeyTerm EtcInfo)throws Exception ;
	
	protected abstract void close(RUN_ARGUMENT runType) throws Exception;

	
	// Broker에 접속하여 IndexWriter 반환하기 
	protected boolean releaseIndexWriter()
	{
		// Every schema's index is committed even after one fails, and the result is false if any
		// commit failed.
		boolean bOK = true;
		for(BaseIndexSchema schema: m_indexSchemaes)
		{
			// The run type chooses between each schema's batch and incremental index names.
			String 		IndexName = (m_runType == RUN_ARGUMENT.BATCH) ? schema.batIndexName : schema.incIndexName;
			if(!releaseIndexWriter(IndexName)) bOK = false;
		}
		return bOK;
	}
	/**
	 * Commits the named index on each server from the broker's indexer list in order; the first
	 * failure stops the loop, so later servers are not committed.
	 */
	public boolean releaseIndexWriter(String indexName)
	{
		
		if(debugMode) return true;	// for test
		
		IN2StdCommander oCommander = new IN2StdCommander();
		List<ServerInfo> serverinfolist = IndexBroker.getInstance().getIndexerList();
		int i=0;
		for(i=0; i< serverinfolist.size(); i++){	
			oCommander.setServer(serverinfolist.get(i).ServerIp, serverinfolist.get(i).ServerPort);		
			oCommander.newQuery();
			if(!oCommander.commitIndexWriter(indexName))
			{
				LogUtil.IndexBroker.error(oCommander.getLastErrorMessage());
				return false;
			}
		}
		return true;
	}
	/**
	 * Statistics are always attributed to the master schema's index name for the current run type,
	 * whatever schema produced the change.
	 */
	protected void addStatistics(int CRUD)
	{
		if (logSender != null)
	    {
	    	String indexName =  (m_runType == RUN_ARGUMENT.BATCH) ? m_masterSchema.batIndexName : m_masterSchema.incIndexName;
	    	logSender.addStatistics(CRUD, indexName);
	    }
	}	
	public boolean onBeginTask(String argument)
	{
	    if (m_oCustomizer == null) return true;
		// The argument is stored on the customizer before its onBeginTask hook sees it.
		m_oCustomizer.m_runArgument = argument;
		return m_oCustomizer.onBeginTask(argument);
	}
	public boolean onEndTask()
	{
		if (m_oCustomizer == null) return true;
		return m_oCustomizer.onEndTask();
	}
	private boolean onModifySource()
	{
		if (m_oCustomizer == null) return true;
		return m_oCustomizer.onModifySource();
	}
	private boolean onAddDocument(BaseIndexSchema schema, int nRow, IN2StdIndexer oIndexer)
	{
		if (m_oCustomizer == null) return true;
		return m_oCustomizer.onAddDocument(schema.SchemaName, nRow, oIndexer);
	}
	private boolean onNextDocument(boolean bAdded)
	{
		if (m_oCustomizer == null) return true;
		return m_oCustomizer.onNextDocument(bAdded);
	}
    /**
     * Returns true when a customizer already exists or none is configured; otherwise loads the
     * class through ClassPathUpdater.LOADER, links it back to this indexer and passes the
     * configured parameters. Any exception is printed and leaves m_oCustomizer null, which yields
     * false.
     */
    private boolean createCustomizerClass() 
    {
    	if (m_oCustomizer != null) return true;
    	if (m_customizeClassInfo == null) return true;
    	
    	try
    	{
    		Class<UserCustomizer> 	c = (Class<UserCustomizer>) Class.forName(m_customizeClassInfo.className, true, com.syrovia.indexmanager.util.ClassPathUpdater.LOADER);
    		UserCustomizer customize = c.newInstance();
        	customize.m_baseIndexer = this;
        	customize.onCreate(m_customizeClassInfo.mapParameter);
        	m_oCustomizer = customize;
    	}
    	catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    	catch (Exception e) {
			e.printStackTrace();
		}
    	
    	if (m_oCustomizer == null)
    		return false;
    	
        return true;
    }
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// internal function
	/////////////////////////////////////////////////////////////////////////////////////////////////
	private void setEmptyDORXML(VarRealSource var)
	{
		// Gives the source an empty DORXML body so the document can still be indexed when text
		// could not be extracted.
		var.type = VarRealSource.TYPE.text;
		var.docType = "DORXML";
		var.data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DORM-DOCUMENT-BODY><DORM-EXT></DORM-EXT><DORM-PATH></DORM-PATH></DORM-DOCUMENT-BODY>";
	}
	/**
	 * Only file sources are touched: unsupported names, missing files and a null extraction get
	 * the empty body; an exception from the filter is logged and leaves the source as a file.
	 */
	private void doDocumentFiltering()
	{ ////// document file filtering
		for(VarRealSource var : m_realSourceMap.values())
		{ 	
			if(var.type != VarRealSource.TYPE.file) continue;
			
			if(!DocFilter.bIsDocumentFileName(var.filefullPath))
			{		
				setEmptyDORXML(var);
				LogUtil.IndexBroker.warn("Parser doesn't support this type : {}", var.filefullPath);
				continue;
			}
			
			File docFile = new File(var.filefullPath);
			
			if(!docFile.exists()) 
			{
				setEmptyDORXML(var);
				LogUtil.IndexBroker.warn("Can't find file!  : {}", var.filefullPath);
				continue;
			}
							
			String dorXML = null;
			
			try
			{
				dorXML = DocFilter.docToDORXml(docFile);		
		
				if(dorXML != null) 
				{
					// A successful extraction turns the source into inline text so later steps
					// attach it with addSource rather than addSourceFile.
					var.type = VarRealSource.TYPE.text;
					var.docType = "DORXML";
					var.data = dorXML;
				}						
				else
				{
					setEmptyDORXML(var);
					LogUtil.IndexBroker.warn("Fail to extact text! : {}", var.filefullPath);
				}						
			}
			catch(Exception e)
			{
				LogUtil.IndexBroker.error(LogUtil.getTrace(e));
			}
		}	
	}
	
	/**
	 * One deleter per schema, each matching the key's name and value as a term; the first deleter
	 * the handler rejects stops the loop and returns false.
	 */
	protected boolean deleteDocumentProcess(KeyTerm Key, KeyTerm EtcInfo)
	{
		for(BaseIndexSchema schema: m_indexSchemaes)
		{
			String indexName = (m_runType == RUN_ARGUMENT.BATCH) ? schema.batIndexName : schema.incIndexName;
			IN2StdDeleter oDeleter = new IN2StdDeleter();
			oDeleter.newQuery();
			oDeleter.setIndex(indexName);		
			oDeleter.setCloseAtOnce(m_bFlushByDocument);
			oDeleter.setQuery(new IN2TermQuery(Key.name, Key.value));
			if (!deleteDocument(indexName, oDeleter, Key, EtcInfo)) return false;		
		}
		return true;
	}
	protected boolean addDocumentProcess(KeyTerm Key, int CRUD, KeyTerm EtcInfo)
	{		
		// Runs the customizer's source hook before filtering, so it can still change file sources
		// that filtering then converts.
		onModifySource();
		
		if(m_bCallDocumentFilter) doDocumentFiltering();
		
		// A single indexer object is reused; newDocument resets it for each schema row.
		IN2StdIndexer oIndexer = new IN2StdIndexer();
	
		for(BaseIndexSchema schema: m_indexSchemaes)
		{
			// Each schema contributes one document per row, so a schema with maxRows of 0 adds
			// nothing.
			for(int nRow = 0; nRow<schema.maxRows; nRow++)
			{
				oIndexer.newDocument();
				String indexName = (m_runType == RUN_ARGUMENT.BATCH) ? schema.batIndexName : schema.incIndexName;
				oIndexer.setIndex(indexName);		
	
				oIndexer.setCloseAtOnce(m_bFlushByDocument);
				
				// Rows that end up with no fields are skipped without failing the document.
				if (!addSourceAndFieldToIndexer(schema, nRow, oIndexer)) continue;					
				if (!onAddDocument(schema, nRow, oIndexer))
					return false;
					
				if (!addDocument(indexName, oIndexer, Key, EtcInfo, CRUD)) 
					return false;				
			}	
		}
		boolean workResult = true;
		if (!onNextDocument(workResult))
			return false;			
		return true;
	}
	/**
	 * Adds the configured fields for one schema row and returns false when none could be resolved.
	 * Every source id referenced by a field is gathered in idCollector so each source is attached
	 * once at the end.
	 */
	private boolean addSourceAndFieldToIndexer(BaseIndexSchema schema, int nRow, IN2StdIndexer oIndexer){

		// A schema with none of the three field kinds produces no document.
		if(schema.field==null && schema.fieldDOR==null && schema.fieldTMS==null) return false; // do not add field

		boolean	 bFieldAdded = false;
		Set <String>		idCollector = new HashSet<String>();		// data를 unique하게 모으기

		if (schema.field != null)
		{
			for (BaseIndexSchema.Field oField : schema.field)
			{
				String		realSourceIDs = mapToRealSourceIDs(schema, nRow, oField.sourceIDs, idCollector);
				if (realSourceIDs != null)
				{
					bFieldAdded = true;
					// The map lookup uses the whole resolved string, so a numeric value is found
					// only when exactly one id without extra data was resolved, e.g. "price@0".
					if (oField.isNumericField())
					{
						String		value = null;
						realSourceIDs = mapToRealSourceIDs(schema, nRow, oField.sourceIDs, idCollector);
						if (realSourceIDs != null)
						{
							VarRealSource var = m_realSourceMap.get(realSourceIDs);
							if (var != null && var.type == VarRealSource.TYPE.text)
							{
								value = var.data;
								NumericData fieldValue = new NumericData();
								fieldValue.setValueFromString(oField.analyzer, value);
								if (fieldValue != null)
									oIndexer.addNumericField(oField.name, fieldValue, oField.bIndex, oField.bStore );
							}
						}
					}
					else
					{
						oIndexer.addFieldFTR(oField.name, realSourceIDs, oField.analyzer, oField.bIndex, oField.bStore, oField.boost);

						// Bigram-analysed fields marked for sorting get a second, unstored field
						// of the same name using the TERM analyzer, subject to the same single-id
						// lookup.
						if (oField.bSort && oField.analyzer.endsWith("_BIGRAM")) // Add sort field for bigram-ed field
						{
							VarRealSource var = m_realSourceMap.get(realSourceIDs);
							if (var != null && var.type == VarRealSource.TYPE.text)
							{
								// Long values only produce a warning; the sort field is still
								// added.
								if(var.data.length() > 512) LogUtil.IndexBroker.warn("Can't add sort field. Maybe data is too big!: {}",var.data);
								oIndexer.addFieldFTR(oField.name, realSourceIDs, "TERM", oField.bIndex, false, oField.boost);
							}
							else
								LogUtil.IndexBroker.warn("Can't add sort field. Maybe data is long type!: {}", oField.name);
						}
					}
				}
			}
		}
		if (schema.fieldDOR != null)
		{
			String		realSourceIDs = mapToRealSourceIDs(schema, nRow, schema.fieldDOR.sourceIDs, idCollector);
			if (realSourceIDs == null)
				LogUtil.IndexBroker.warn("Can't find source id. Maybe data is not exist!: {}", schema.fieldDOR.sourceIDs);
			else
			{
				bFieldAdded = true;
				oIndexer.setFieldDOR(realSourceIDs);
			}
		}
		if (schema.fieldTMS != null)
		{
			for (BaseIndexSchema.FieldTMS oField : schema.fieldTMS)
			{
				String		realSourceIDs = mapToRealSourceIDs(schema, nRow, oField.sourceIDs, idCollector);
				if (realSourceIDs == null)
					LogUtil.IndexBroker.warn("Can't find source id. Maybe data is not exist!: {}", oField.sourceIDs);
				else
				{
					bFieldAdded = true;
					oIndexer.addFieldTMS(oField.name, oField.language, realSourceIDs, 
										oField.bSaveRawStream, oField.maxFeature, oField.bSaveNeStream, oField.neField );
				}
			}
		}
		if (schema.fieldDup != null)
		{
			String		realSourceIDs = mapToRealSourceIDs(schema, nRow, schema.fieldDup.sourceIDs, idCollector);
			if (realSourceIDs == null)
				LogUtil.IndexBroker.warn("Can't find source id. Maybe data is not exist!: {}", schema.fieldDup.sourceIDs);
			else
			{
				bFieldAdded = true;
				oIndexer.setDuplicateField(realSourceIDs, schema.fieldDup.Lang);
			}
		}
		// Only fields that resolved at least one source count, so a row whose sources are all
		// missing is dropped here.
		if (!bFieldAdded)
		{
			LogUtil.IndexBroker.warn("Document has not field : {}", schema.SchemaName );
			return false;
		}
		
		// Non-master documents carry the master key as an indexed, stored TERM field so they can
		// be matched to the master document.
		if (m_masterSchema != schema)											// add master key key to indexer
		{
			idCollector.add(IndexKeyNameSourceID.value);
			oIndexer.addFieldFTR(IndexKeyNameSourceID.name, IndexKeyNameSourceID.value, "TERM", true , true, 1.0f);
		}
		
		// File sources are attached by path and text sources inline with their docType; ids absent
		// from the map and text without data are skipped.
		for(String realSourceId: idCollector)								// add source to indexer
		{
			VarRealSource var = m_realSourceMap.get(realSourceId);
			if (var == null) continue;
			if (var.type == VarRealSource.TYPE.file)
				oIndexer.addSourceFile(realSourceId, var.filefullPath);
			else if (var.type == VarRealSource.TYPE.text && var.data != null)
				oIndexer.addSource(realSourceId, var.data, var.docType);
		}
		return true;
	}
	/**
	 * Resolves a "/"-separated list of schema source ids to real ids, keeping any ":suffix" on
	 * each. A bare id present in the map is used as is; otherwise the owning schema decides: the
	 * current schema resolves to id@nRow, another schema to every id@i it has. For "title/body:0"
	 * at row 2, with title in the map and body owned by this schema, the result is
	 * "title/body@2:0"; null when nothing resolved.
	 */
	private String mapToRealSourceIDs(BaseIndexSchema schema, int nRow, String sourceIDs, Set <String> idCollector)
	{
		String		maybeExtraData = null;
		String		markAndRow = '@' + Integer.toString(nRow);
		StringBuilder sbIDs = new StringBuilder();
		for (String id : sourceIDs.split("/"))
		{
			// id:0/idx:MAXIUMUM ,  data는 filter를  추가할 경우 저장되는 문자열
			int l; 
			if ((l=id.indexOf(':'))>-1)
			{
				// The suffix keeps its leading colon so it can be appended back unchanged.
				maybeExtraData = id.substring(l);
				id = id.substring(0, l);
			}
			else
				maybeExtraData = null;
			
			// A plain id in the map takes precedence over any row-qualified entry.
			if (m_realSourceMap.get(id) != null)
				createIDStr(id, maybeExtraData, sbIDs, idCollector);
			else
			{
				BaseIndexSchema	defined = m_areaSourceID.get(id);
				if (defined == null)
				{
					LogUtil.IndexBroker.warn("Can't find source in any area! :{}", id );
				}
				else if (defined == schema)
				{
					String		readID = id + markAndRow;
					if (m_realSourceMap.get(readID) == null)
						LogUtil.IndexBroker.warn("Can't find source. Maybe data is not exist! :{} at {} ({})", 
														new Object []{defined.SchemaName, id, readID} );
					else
						createIDStr(readID, maybeExtraData, sbIDs, idCollector);
				}
				else
				{	//column schema참조 
					// A referenced schema with no rows contributes nothing and logs nothing.
					if( defined.maxRows > 0)   //값을 갖는 source가 column schema에 존재하면
					{
						boolean bAdded = false;
						for(int i=0; i<defined.maxRows; i++)
						{
							String		readID = id + '@' + Integer.toString(i);
							if (m_realSourceMap.get(readID) != null)
							{
								createIDStr(readID, maybeExtraData, sbIDs, idCollector);
								bAdded = true;
							}
						}
						if(!bAdded)
						{
							LogUtil.IndexBroker.warn("Can't find source. Maybe data is not exist! :{},{}", defined.SchemaName, id);
						}								
					}				
				}					
			}
		}
		if (sbIDs.length() == 0) return null;
		return sbIDs.toString();
	}
	/**
	 * The set receives the id without its suffix, since it is used as a source map key, while the
	 * string gets the suffix and a "/" between entries.
	 */
	private void createIDStr(String id, String maybeExtraData, StringBuilder IDStr, Set <String> IDSet)
	{
		IDSet.add(id);
		if (IDStr.length()!=0) IDStr.append('/');
		IDStr.append(id);
		if(maybeExtraData!=null)
			IDStr.append(maybeExtraData);
	}
	/**
	 * The ChunkHandler decides success; a false here makes addDocumentProcess stop and return
	 * false.
	 */
	private boolean addDocument(String indexName, IN2StdIndexer oIndexer, KeyTerm Key, KeyTerm EtcInfo, int CRUD)
	{
		return chunkHandler.addDocument(indexName, oIndexer, Key, EtcInfo, CRUD);
	}
	private boolean deleteDocument(String indexName, IN2StdDeleter oDeleter, KeyTerm Key, KeyTerm EtcInfo)
	{
		return chunkHandler.deleteDocument(indexName, oDeleter, Key, EtcInfo);
	}
}
