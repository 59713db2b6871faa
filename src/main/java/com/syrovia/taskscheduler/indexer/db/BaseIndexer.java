/*
 * Runs one indexing pass, batch or incremental, that turns rows of source values into documents
 * and sends them to every configured DOR server. onCreate reads the task's XML definition into
 * index schemas, key fields and an optional customizer class, checks them, and adds missing text
 * sources. run(String) then sets the run type, creates the customizer, resets progress and calls
 * the subclass's run(RUN_ARGUMENT). That method fills m_realSourceMap and calls
 * addDocumentProcess, which filters file sources, builds each schema row's fields and sends the
 * document. After the pass, index writers are committed when any document succeeded, the
 * customizer is told the task ended, and buffered statistics events are sent.
 */
package com.syrovia.taskscheduler.indexer.db;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.in2.cameo.api.IN2EventAPI;
import com.syrovia.taskscheduler.GlobalStatic;
import com.syrovia.taskscheduler.TaskRunnable;
import com.syrovia.taskscheduler.util.JDOMUtil;
import com.syrovia.util.DateUtil;
import com.syrovia.util.LogUtil;
import com.fentario.docfilter.DocFilter;

import java.io.File;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

import org.jdom.Element;

public abstract class BaseIndexer extends TaskRunnable
{
	/**
	 * Joins a source id and a row number into a real source key, so the id TITLE for row 3 becomes
	 * TITLE@3.
	 */
	static final char	MAKR_ROW			= '@';
	static final char   MARK_SLASH			= '/';
	static final String MARK_SLASH_STRING	= "/";

	/*
	 *	Run Argument
	 */
	public enum RUN_ARGUMENT
	{
		NONE,
		BATCH,			/*	Batch indexing */
		INCREMENTAL		/*	Incremental indexing */
	}
	
	static final String TAG_ARGUMENT_BATCH				= "BATCH";
	static final String TAG_ARGUMENT_INCREMENTAL		= "INCREMENTAL";
	
	/**
	 * One concrete source value for the current document, kept in m_realSourceMap: either inline
	 * text with a doc type, or a file path that doDocumentFiltering may later replace with
	 * extracted DORXML text.
	 */
	public static class VarRealSource
	{
		public enum TYPE
		{
			text,
			file
		}
		
		public TYPE	type		= null;
		public String docType	= null;
		public String data		= null;
		public String fileName	= null;			/* source file name */
		public String filePath	= null;			/* source file name with path*/
		
		/**
		 * Builds a text source; the id argument is not stored.
		 */
		VarRealSource(String id, String docType, String data)
		{
			type = TYPE.text;
			this.docType = docType;
			this.data = data;
		}
		
		/**
		 * Builds a file source. When no file name is given, it takes the part of the path after
		 * the last separator.
		 */
		VarRealSource(String id, String fileName, String filePath, String protocol)
		{
			type = TYPE.file;

			this.fileName = fileName;
			this.filePath = filePath;
			
			if(fileName == null || fileName.length() <= 0)
			{
				// A backslash is searched first and a slash only when there is none, so
				// "a\b/c.txt" yields "b/c.txt", "/tmp/x.pdf" yields "x.pdf", and a bare "x.pdf" is
				// used whole.
				int sep = filePath.lastIndexOf("\\");
				if(sep < 0)
				{
					sep = filePath.lastIndexOf("/");
				}
				
				if(sep >= 0)
				{
					this.fileName = filePath.substring(sep + 1);
				}
				else
				{
					this.fileName = this.filePath;
				}
			}
		}
	}

	/*
	 *	CAMEO 
	 */
	private int	MAX_CAMEO_EVENT_PACK		= 1000;
	/**
	 * Number of events buffered in m_oCameo since the last send; it only grows after m_oCameo
	 * exists, so a positive count implies a live event object.
	 */
	private int	m_cameoEventCount			= 0;
	private IN2EventAPI	m_oCameo			= null;

	/*
	 *	definition
	 */
	protected XMLScript.IndexSchema[]		m_indexSchemaes;
	/**
	 * Maps each declared source id to the one schema that owns it. mapToRealSourceIDs uses it to
	 * decide whether an id is read from the same row or from every row of another schema.
	 */
	private HashMap<String, XMLScript.IndexSchema> m_areaSourceID = null;
	protected XMLScript.KeyField[]			m_keyFields;
	private boolean							m_bFlushByDocument;
	private boolean							m_bCallDocumentFilter;
	private XMLScript.CustomizeClass		m_customizeClass;
	
	private UserCustomizer				m_oCustomizer	= null;
	protected XMLScript.IndexSchema		m_masterSchema;

	/**
	 * Holds the sources of the document being built, keyed either by a plain id or by id@row. The
	 * subclass fills it, and run(String) clears it after each pass.
	 */
	protected TreeMap<String, VarRealSource> m_realSourceMap	= null;
	protected RUN_ARGUMENT 				m_runType;
	
	private int 	m_failCount;
	private int		m_successCount;

	/**
	 * Resets the success and fail counters along with the base progress, so the totals logged by
	 * run(String) cover only the current pass.
	 */
	@Override
	protected void clearProgress() 
	{
		super.clearProgress();
		m_failCount			= 0;
		m_successCount		= 0;
	}

	/**
	 * Both counters also advance base progress, so progress equals successes plus failures.
	 */
	protected void increaseSuccessCount()
	{
		super.increaseProgressNow();
		m_successCount++;
	}
	
	protected void increaseFailCount()
	{
		super.increaseProgressNow();
		m_failCount++;
	}
	
	/**
	 * Builds a progress line from elapsed milliseconds and expects nowCount above zero. The
	 * remaining time is estimated by scaling the elapsed seconds to maxCount and subtracting the
	 * time already spent.
	 */
	protected static String calcIndexTime(long lElapseTime, int nowCount, long maxCount)
	{
		String s_hour,s_min,s_sec, s_elapsedtime;
		
		//Second
		lElapseTime = (lElapseTime / 1000 );
		
		// Example: 120000 ms, nowCount 30, maxCount 120 gives 120 s elapsed and 120*120/30-120 =
		// 360 s left, shown as 0:6:0.
		long restTime  = ( ( lElapseTime * maxCount ) / nowCount ) - lElapseTime;
		s_hour = String.valueOf( ( restTime / 60 ) / 60 );
		s_min  = String.valueOf( ( restTime / 60 ) % 60 );
		s_sec  = String.valueOf( restTime % 60 );
		s_elapsedtime = s_hour+":"+s_min+":"+s_sec;

		// The percentage keeps one decimal by truncation: 30/120 gives (int)250/10.0 = 25.0, so
		// the line reads "25.0% (30/120) 0:6:0".
		return (String.valueOf((int)( (double)nowCount/maxCount *1000)/10.0) + "% (" + nowCount + "/"+ maxCount + ") " + s_elapsedtime);
	}

	/**
	 * Reads the definition element. It returns false on a missing schema list or key field list,
	 * on a failed check, or on any exception.
	 */
	@Override
	protected boolean onCreate(Element element)
	{
		try
		{
			// Flushing per document is off unless set, and the document file filter is on unless
			// set.
			m_bFlushByDocument		= XMLScript.parseBoolean(JDOMUtil.getChildTextNotEmpty(element, "FLUSH_BY_DOCUMENT"), false);
			m_bCallDocumentFilter	= XMLScript.parseBoolean(JDOMUtil.getChildTextNotEmpty(element, "DOCUMENT_FILE_FILTER"), true);

			m_indexSchemaes	= XMLScript.getSchemaDefines(element);
			m_customizeClass = XMLScript.getCustomizeClass(element);
			if(m_indexSchemaes == null)
			{
				LogUtil.log(LogUtil.FATAL, "Can't find definition of master schema!");
				return false;
			}
			
			m_keyFields	= XMLScript.getKeyFieldList(element);
			if(m_keyFields == null)
			{
				LogUtil.log(LogUtil.FATAL, "Can't find key field!");
				return false;
			}
			
			// Checks run before default sources are added, so sources created by
			// addSourceFromField are never checked here.
			if(verifySourceField() == false)
			{
				return false;
			}
			
			
			// Adds a TEXT source for every id that fields use but that no schema declares. Those
			// sources get their own schema in m_areaSourceID in the loop below.
			if(addSourceFromField() == false)
			{
				return false;
			}
			
			// Only a schema named exactly MASTER becomes m_masterSchema. The same id in two
			// schemas aborts creation.
			m_areaSourceID = new HashMap<String, XMLScript.IndexSchema>();
			for ( XMLScript.IndexSchema schema : m_indexSchemaes )
			{
				if(schema.name.equals("MASTER"))
				{
					m_masterSchema = schema;
				}
				
				Iterator<XMLScript.VarSource> it = schema.sourceMap.values().iterator();
				while(it.hasNext())
				{
					XMLScript.VarSource var = it.next();
					
					XMLScript.IndexSchema defined = m_areaSourceID.get(var.id);
					if(defined != null)
					{
						LogUtil.log(LogUtil.FATAL, "Duplicated source id : " + var.id + " in " + defined.name + " and " + schema.name);
						return false;
					}
					m_areaSourceID.put(var.id, schema);
				}
			}
		}
		catch(Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Logs every problem before returning, instead of stopping at the first, so one run reports
	 * all definition errors.
	 */
	private boolean verifySourceField()
	{
		boolean		verifyResult = true;
		
		HashMap<String, XMLScript.IndexSchema> mapSourceID = new HashMap<String, XMLScript.IndexSchema>();
		for ( XMLScript.IndexSchema schema : m_indexSchemaes )
		{
			Iterator<XMLScript.VarSource> it = schema.sourceMap.values().iterator();
			while(it.hasNext())
			{
				XMLScript.VarSource var = it.next();
				
				XMLScript.IndexSchema defined = mapSourceID.get(var.id);
				if(defined == null)
				{
					mapSourceID.put(var.id, schema);
				}
				else
				{
					LogUtil.log(LogUtil.FATAL, "Duplicated source id : " + var.id + " in " + defined.name + " and " + schema.name);
					verifyResult = false;
				}
			}
			
			if(schema.field != null)
			{
				for ( XMLScript.Field oField : schema.field )
				{
					// A field that is neither indexed nor stored is rejected.
					if(!oField.bIndex && !oField.bStore)
					{
						LogUtil.log(LogUtil.FATAL, "Store and Index is both false in field define! : " + oField.name + " in " + schema.name);
						verifyResult = false;
					}
					// Sorting requires an analyzer name ending in _BIGRAM;
					// addSourceAndFieldToIndexer applies the same test when adding the sort copy.
					if(oField.bSort)
					{
						if(oField.analyzer.endsWith("_BIGRAM") == false)
						{
							LogUtil.log(LogUtil.FATAL, "Can't set sort attribute. Analyzer must be hybrid-analyzer!: " + oField.name + " in " + schema.name + "," + oField.analyzer);
							verifyResult = false;
						}
					}
				}
			}
			
			if(schema.fieldFixed != null)
			{
				for ( XMLScript.FieldFixed oField : schema.fieldFixed )
				{
					// A slash after the first character means more than one source id was listed,
					// which fixed and DOR fields do not allow.
					if(oField.sourceIDs.indexOf(MARK_SLASH_STRING) > 0 )
					{
						LogUtil.log(LogUtil.FATAL, "SourceIDs of <FIELD_FIXED> must be assigned only one! : " + oField.name + " in " + schema.name);
						verifyResult = false;
					}
				}
			}
			
			if( schema.fieldDOR != null )
			{
				if(schema.fieldDOR.sourceIDs.indexOf(MARK_SLASH_STRING) > 0 )
				{
					LogUtil.log(LogUtil.FATAL, "SourceIDs Of <FIELD_DOR> must be assigned only one! : " + schema.name);
					verifyResult = false;
				}

				XMLScript.IndexSchema defined = mapSourceID.get(schema.fieldDOR.sourceIDs);
				if(defined == null)
				{
					LogUtil.log(LogUtil.FATAL, "Can't find sourceID Of <FIELD_DOR>! : " + schema.name);
					verifyResult = false;
				}
			}
		}
		
		return verifyResult;
	}
	
	/**
	 * Creates a TEXT source whose column and id are both the given id, and puts it in that
	 * schema's source map.
	 */
	private void addSourceWithDefault(String schemaName, String sourceID, HashMap<String,XMLScript.VarSource> sourceMap)
	{
		XMLScript.VarSource var = new XMLScript.VarSource();
		var.type = XMLScript.VarSource.TYPE.text;
		var.column = sourceID;
		var.id = sourceID;
		var.docType = "TEXT";

		sourceMap.put(var.id, var);

		LogUtil.log(LogUtil.INFO, "Source is added with TEXT automatically! : " + sourceID + " in " + schemaName);
	}
	
	/**
	 * Collects every declared source id, then walks FIELD, FIELD_FIXED and FIELD_TMS source lists.
	 * Each id not yet known becomes a default TEXT source in the schema whose field first names
	 * it, so a later schema naming the same id reuses it. It always returns true.
	 */
	private boolean addSourceFromField()
	{
		HashMap<String, String>	mapSourceID = new HashMap<String, String>();
		for ( XMLScript.IndexSchema schema : m_indexSchemaes )
		{
			if(schema.sourceMap == null)
			{
				continue;
			}
			
			Iterator<XMLScript.VarSource> it = schema.sourceMap.values().iterator();
			while(it.hasNext())
			{
				XMLScript.VarSource var = it.next();
				String defined = mapSourceID.get(var.id);
				if(defined == null)
				{
					mapSourceID.put(var.id, var.id);
				}
			}
		}
		
		for ( XMLScript.IndexSchema schema : m_indexSchemaes )
		{
			if(schema.field != null)
			{
				for ( XMLScript.Field oField : schema.field )
				{
					// Ids are separated by slashes, for example "TITLE/BODY" gives TITLE and BODY.
					String list[] = oField.sourceIDs.split(MARK_SLASH_STRING);
					for(String id : list)
					{
						String defined = mapSourceID.get(id);
						if(defined == null)
						{
							addSourceWithDefault(schema.name, id, schema.sourceMap);
							mapSourceID.put(id, id);
						}
					}
				}
			}
			
			if(schema.fieldFixed != null)
			{
				for ( XMLScript.FieldFixed oField : schema.fieldFixed )
				{
					String list[] = oField.sourceIDs.split(MARK_SLASH_STRING);
					for(String id : list)
					{
						String defined = mapSourceID.get(id);
						if(defined == null)
						{
							addSourceWithDefault(schema.name, id, schema.sourceMap);
							mapSourceID.put(id, id);
						}
					}
				}
			}
			
			if(schema.fieldTMS != null)
			{
				for ( XMLScript.FieldTMS oField : schema.fieldTMS )
				{
					String list[] = oField.sourceIDs.split(MARK_SLASH_STRING);
					for(String id : list)
					{
						// TMS ids may carry a ":suffix"; only the part before the colon names the
						// source, so "BODY:3" looks up BODY.
						int l = -1;
						if((l = id.indexOf(':')) > -1)
						{
							id = id.substring(0, l);
						}
						
						String defined = mapSourceID.get(id);
						if(defined == null)
						{
							addSourceWithDefault(schema.name, id, schema.sourceMap);
							mapSourceID.put(id, id);
						}
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Accepts only BATCH or INCREMENTAL; any other argument is logged and returns false before any
	 * work.
	 */
	@Override
	protected boolean run(String arguement)
	{
		m_runType = RUN_ARGUMENT.NONE;
		if(arguement.equals(TAG_ARGUMENT_BATCH))
		{
			m_runType = RUN_ARGUMENT.BATCH;
		}
		else if(arguement.equals(TAG_ARGUMENT_INCREMENTAL))
		{
			m_runType = RUN_ARGUMENT.INCREMENTAL;
		}
		else
		{
			LogUtil.log(LogUtil.FATAL, "Unknown run arguement :" + arguement);
			return false;
		}
		
		// A customizer that cannot be loaded stops the run before progress is reset or the task
		// begins.
		if(!this.createCustomizerClass())
		{
			return false;
		}
		
		// Counters are reset before the subclass runs, so the logged totals belong to this run.
		clearProgress();

		boolean	bResult	= false;
		Date starttime = new Date();
		try
		{
			onBeginTask(arguement);
			
			bResult = run(m_runType);
		}
		catch(Exception ex)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(ex));			
		}
		finally
		{
			// Index writers are committed only when at least one document succeeded, and a failed
			// commit turns the result false even if indexing succeeded.
			if(m_successCount > 0)
			{
				if(this.releaseIndexWriter() == false)
				{
					bResult = false;
				}
			}
			
			this.onEndTask();
			
			// Clearing the source map here keeps values from this pass out of the next one.
			if(m_realSourceMap != null)
			{
				m_realSourceMap.clear();
			}
			
			flushStatisticsToCameo();
		}
		Date endtime = new Date();
		
		long difftime = endtime.getTime() - starttime.getTime();
		String diffstring = DateUtil.getHHmmss(difftime);
		String indexName = m_runType == RUN_ARGUMENT.BATCH ? m_masterSchema.batIndexName : m_masterSchema.incIndexName;
		
		LogUtil.log(LogUtil.STATUS, "-----------------------------");
		LogUtil.log(LogUtil.STATUS, "Complete DBIndexer!");
		LogUtil.log(LogUtil.STATUS, "-----------------------------");
		LogUtil.log(LogUtil.STATUS, "Index Name    : " + indexName);
		LogUtil.log(LogUtil.STATUS, "Total Count   : " + super.getProgressMax());
		LogUtil.log(LogUtil.STATUS, "Success Count : " + m_successCount);
		LogUtil.log(LogUtil.STATUS, "Fail Count    : " + m_failCount);
		LogUtil.log(LogUtil.STATUS, "index time    : " + diffstring);
		
		return bResult;
	}
	
	protected abstract boolean run(RUN_ARGUMENT runArgument);

	/**
	 * Sends the built document to each server in turn. Debug mode reports success without sending
	 * anything. The first server failure stops the loop, so later servers do not receive that
	 * document.
	 */
	private boolean addDocument(IN2StdIndexer oIndexer)
	{
		if(bIsDebugMode())
		{
			return true;
		}
		
		for(int i = 0;i < GlobalStatic.m_dorServerIp.length;i++)
		{
			// Server address, port and linger come from parallel arrays indexed alike; a linger
			// below zero leaves the indexer's own setting.
			oIndexer.setServer(GlobalStatic.m_dorServerIp[i], GlobalStatic.m_dorServerPort[i]);
			if(GlobalStatic.m_dorServerLinger[i] > -1)
			{
				oIndexer.setLinger(GlobalStatic.m_dorServerLinger[i]);
			}
			oIndexer.setCloseAtOnce(m_bFlushByDocument);
			if(	oIndexer.addDocument() == false)
			{
				LogUtil.log(LogUtil.FATAL, oIndexer.getLastErrorMessage());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Deletes the documents matching all field/value pairs from one index on each server, with
	 * debug mode again skipping all calls.
	 */
	private boolean deleteDocument(String indexName, String[][] fieldKeyValue)
	{
		if(bIsDebugMode())
		{
			return true;
		}
		
		IN2StdDeleter	oDeleter = new IN2StdDeleter();
		for(int nServer = 0;nServer < GlobalStatic.m_dorServerIp.length;nServer++)
		{
			// The query is reset per server because the same deleter object is reused across the
			// loop.
			oDeleter.newQuery();

			oDeleter.setServer(GlobalStatic.m_dorServerIp[nServer], GlobalStatic.m_dorServerPort[nServer]);
			if(GlobalStatic.m_dorServerLinger[nServer] > -1)
			{
				oDeleter.setLinger(GlobalStatic.m_dorServerLinger[nServer]);
			}

			oDeleter.setIndex(indexName);
			for(int i = 0;i < fieldKeyValue.length;i++)
			{
				// Each pair is an array whose element 0 is the field name and element 1 is the
				// value.
				oDeleter.addQuery(fieldKeyValue[i][0], fieldKeyValue[i][1]);
			}

			oDeleter.setCloseAtOnce(m_bFlushByDocument);
			boolean bSuccess = oDeleter.DeleteDocument();
			if(bSuccess == false)
			{
				LogUtil.log(LogUtil.FATAL, oDeleter.getLastErrorMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * Commits the named index's writer on each server, stopping at the first server that fails.
	 */
	public boolean releaseIndexWriter(String indexName)
	{
		if(bIsDebugMode())
		{
			return true;
		}
		
		IN2StdCommander oCommander = new IN2StdCommander();
		for(int i = 0;i < GlobalStatic.m_dorServerIp.length;i++)
		{
			oCommander.newQuery();
			oCommander.setServer(GlobalStatic.m_dorServerIp[i], GlobalStatic.m_dorServerPort[i]);
			if(oCommander.commitIndexWriter(indexName) == false)
			{
				LogUtil.log(LogUtil.FATAL, oCommander.getLastErrorMessage());
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Events are batched. A send happens when the count reaches MAX_CAMEO_EVENT_PACK, so 1000
	 * events go per send. Example: 2500 events send at 1000 and 2000, and flushStatisticsToCameo
	 * sends the last 500.
	 */
	private void addStatisticsToCameo(int nActionType)
	{
		if(GlobalStatic.CAMEO_INDEXER_STATISTICS == false)
		{
			return ;
		}

		if(m_oCameo == null)
		{
			m_oCameo	= new IN2EventAPI();
		}
		
		String indexName = m_runType == RUN_ARGUMENT.BATCH ? m_masterSchema.batIndexName : m_masterSchema.incIndexName;
		
		try
		{
			m_oCameo.addIndexLog(nActionType, indexName);
		}
		catch(Exception e)
		{
			LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
			
			// When adding the event throws, the count is not increased, so a failed event never
			// brings the next send forward.
			return ;
		}
		m_cameoEventCount++;

		if(m_cameoEventCount < MAX_CAMEO_EVENT_PACK)
		{
			return ;
		}
		
		m_oCameo.setServer(GlobalStatic.CAMEO_SERVER_IP, GlobalStatic.CAMEO_SERVER_PORT);
		if(m_oCameo.writeEvent() == false)
		{
			LogUtil.log(LogUtil.WARN, "Fail to send data to Cameo!");
		}
		m_oCameo.clearParameter();
		m_cameoEventCount	= 0;
	}

	private void flushStatisticsToCameo()
	{
		// Nothing was buffered, which also covers runs where statistics are off and m_oCameo was
		// never created.
		if(m_cameoEventCount <= 0)
		{
			return;
		}
		
		m_oCameo.setServer(GlobalStatic.CAMEO_SERVER_IP, GlobalStatic.CAMEO_SERVER_PORT);
		if(m_oCameo.writeEvent() == false)
		{
			LogUtil.log(LogUtil.WARN, "Fail to send statistics to Cameo! : " + GlobalStatic.CAMEO_SERVER_IP + "," + Integer.toString(GlobalStatic.CAMEO_SERVER_PORT));
		}
		m_oCameo.clearParameter();
		m_cameoEventCount	= 0;
	}
	
	/**
	 * Create, update, delete and fail events are passed to the event API as action types 1, 2, 3
	 * and 4.
	 */
	protected void addStatisticsCreate()
	{
		addStatisticsToCameo(1);
	}

	protected void addStatisticsUpdate()
	{
		addStatisticsToCameo(2);
	}
	
	protected void addStatisticsDelete()
	{
		addStatisticsToCameo(3);
	}

	protected void addStatisticsFail()
	{
		addStatisticsToCameo(4);
	}

	/*
	 * event for customizer
	 */
	public boolean onBeginTask(String argument)
	{
		if(m_oCustomizer == null)
		{
			return true;
		}
		
		// The customizer receives the raw run argument before its own begin hook is called;
		// without a customizer the hook succeeds.
		m_oCustomizer.m_runArgument	= argument;
		return m_oCustomizer.onBeginTask(argument);
	}
	
	public boolean onEndTask()
	{
		if(m_oCustomizer == null)
		{
			return true;
		}
		
		return m_oCustomizer.onEndTask();
	}
	
	private boolean onDocumentDeleted(String[][] oFieldKeyValue)
	{
		if(m_oCustomizer == null)
		{
			return true;
		}
		
		return m_oCustomizer.onDocumentDeleted(oFieldKeyValue);
	}
	
	private boolean onModifySource()
	{
		if(m_oCustomizer == null)
		{
			return true;
		}
		
		return m_oCustomizer.onModifySource();
	}

	private boolean onAddDocument(XMLScript.IndexSchema schema, int nRow, IN2StdIndexer oIndexer)
	{
		if(m_oCustomizer == null)
		{
			return true;
		}

		return m_oCustomizer.onAddDocument(schema.name, nRow,oIndexer);
	}

	private boolean onNextDocument(boolean bAdded)
	{
		if(m_oCustomizer == null)
		{
			return true;
		}

		return m_oCustomizer.onNextDocument(bAdded);
	}
	
	/**
	 * Returns false when no customizer exists, so the subclass can tell whether the connection was
	 * handed over.
	 */
	protected boolean setCustomizerDBConnection(Connection conn)
	{
		if(m_oCustomizer == null)
		{
			return false;
		}

		m_oCustomizer.m_dbConnection	= conn;
		return true;
	}
	
	/**
	 * Loads and initializes the configured customizer class through the class path updater's
	 * loader, once per indexer, and reuses it on later runs. No configured class counts as
	 * success.
	 */
	boolean createCustomizerClass()
	{
		if(m_oCustomizer != null)
		{
			return true;
		}
		
		if(m_customizeClass == null)
		{
			return true;
		}
		
		try
		{
			@SuppressWarnings("unchecked")
			Class<UserCustomizer>	c;
			
			// Any failure in loading, instantiating or its onCreate leaves m_oCustomizer null,
			// which the final check turns into false.
			c = (Class<UserCustomizer>)Class.forName(m_customizeClass.className, true, com.syrovia.taskscheduler.util.ClassPathUpdater.LOADER);
			UserCustomizer	customize = c.newInstance();
			customize.m_baseIndexer	= this;
			customize.onCreate(m_customizeClass.mapParameter);
			m_oCustomizer = customize;
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(InstantiationException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if(m_oCustomizer == null)
		{
			return false;
		}
		return true;
	}

	/*
	 * methods for sub-class.
	 */
	protected boolean deleteDocument(String [][]oFieldKeyValue)
	{
		// Deletes from every schema's index for the current run type and keeps going after a
		// failure. The customizer is told about the deletion whatever the result.
		boolean bResult = true;
		for(XMLScript.IndexSchema schema : m_indexSchemaes)
		{
			String indexName = m_runType == RUN_ARGUMENT.BATCH ? schema.batIndexName : schema.incIndexName;
			if(deleteDocument(indexName, oFieldKeyValue) == false)
			{
				bResult = false;
			}
		}
		
		onDocumentDeleted(oFieldKeyValue);
		return bResult;
	}
	
	/**
	 * Commits each schema's batch or incremental index and tries all of them even after one fails.
	 */
	protected boolean releaseIndexWriter()
	{
		boolean bResult = true;
		for(XMLScript.IndexSchema schema : m_indexSchemaes)
		{
			if(m_runType == RUN_ARGUMENT.BATCH)
			{
				if(releaseIndexWriter(schema.batIndexName) == false)
				{
					bResult = false;
				}
			}
			else
			{
				if(releaseIndexWriter(schema.incIndexName) == false)
				{
					bResult = false;
				}
			}
		}
		
		return bResult;
	}
	
	/**
	 * Turns a source into text with an empty DORXML body, so fields that name it still have a
	 * source to send.
	 */
	private void setEmptyDORXML(VarRealSource var)
	{
		var.type = VarRealSource.TYPE.text;
		var.docType = "DORXML";
		var.data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DORM-DOCUMENT-BODY><DORM-EXT></DORM-EXT><DORM-PATH></DORM-PATH></DORM-DOCUMENT-BODY>";
	}
	
	/**
	 * Every file source leaves this loop as text: converted DORXML when extraction works,
	 * otherwise the empty DORXML body. That covers an unsupported file name, a missing file, a
	 * name without an extension, a null result or an exception.
	 */
	private void doDocumentFiltering()
	{
		Iterator<VarRealSource> itr = m_realSourceMap.values().iterator();
		while(itr.hasNext())
		{
    		VarRealSource var = itr.next();
    		if(var.type != VarRealSource.TYPE.file)
    		{
    			continue;
    		}
    		
    		if(DocFilter.bIsDocumentFileName(var.fileName) == false)
    		{
    			setEmptyDORXML(var);
    			
    			LogUtil.log(LogUtil.INFO, "Parser doesn't support this type : " + var.fileName);
    			continue;
    		}
    								
    		File docFile = new File(var.filePath);
    		if(docFile.exists() == false)
    		{
    			setEmptyDORXML(var);
    			
    			LogUtil.log(LogUtil.INFO, "Can't find file!  : " + var.filePath);
    			continue;
    		}
    		
    		String dorXML = null;
    		try
    		{
    			// The extension is taken after the last dot and lowercased, so "Report.PDF" passes
    			// "pdf" to the converter.
    			int extPos = var.fileName.lastIndexOf(".");
    			if(extPos >= 0)
    			{
    				String szExt = var.fileName.substring(extPos+1).toLowerCase();
    				
    				dorXML = DocFilter.docToDORXml(docFile, szExt);
    				if(dorXML != null)
    				{
    					var.type = VarRealSource.TYPE.text;
    					var.docType = "DORXML";
    					var.data = dorXML;
    				}
    			}
    								
			}
    		catch(Exception ex)
    		{
    			LogUtil.log(LogUtil.WARN, ex.toString());
    		}

    		// A null result here covers both a failed conversion and a name with no dot, where the
    		// converter is never called.
    		if(dorXML == null)
    		{
    			setEmptyDORXML(var);
    			
    			LogUtil.log(LogUtil.INFO, "Fail to extact text! : " + var.filePath);
    		}
		}
	}
	
	/**
	 * Turns a field's source list into the real keys for one row, adds each key it uses to
	 * idCollector, and returns null when none resolve. Example: schema DETAIL, row 2,
	 * "TITLE:2/BODY", with TITLE owned by DETAIL and BODY owned by MASTER with one row. If TITLE@2
	 * and BODY@0 exist, the result is "TITLE@2:2/BODY@0".
	 */
	private String mapToRealSourceIDs(XMLScript.IndexSchema schema, int nRow, String sourceIDs, HashSet<String> idCollector)
	{
		// Suffix for ids owned by the schema being indexed, so row 2 appends "@2".
		String markAndRow = BaseIndexer.MAKR_ROW + Integer.toString(nRow);

		StringBuffer sbIDs = new StringBuffer();
		String maybeWeight = null;

		for(String id : sourceIDs.split(MARK_SLASH_STRING))
		{
			// extract id and weight.
			int l = -1;
			if((l = id.indexOf(':')) > -1) // id:weight
			{
				// The weight is kept together with its colon, ready to append straight after the
				// resolved key.
				maybeWeight = id.substring(l);
				id = id.substring(0, l);
			}
			else
			{
				maybeWeight = null;
			}

			// check if real source id 
			//	MASTER@n source ...
			if(m_realSourceMap.get(id) != null)
			{
				// An id already present under its plain name wins over any row-based lookup.
				idCollector.add(id);
				if(sbIDs.length() != 0)
				{
					sbIDs.append(MARK_SLASH);
				}
				sbIDs.append(id);
				if(maybeWeight != null)
				{
					sbIDs.append(maybeWeight);
				}
				continue;
			}

			// find schema for source id 
			XMLScript.IndexSchema defined = m_areaSourceID.get(id);
			if(defined == null)
			{
				LogUtil.log(LogUtil.WARN, "Can't find source in any area! :" + id);
				continue;
			}

			// add source. source is in same index
			if(defined == schema)
			{
				// The id belongs to this schema, so only the current row's value is used.
				String readID = id + markAndRow;
				if(m_realSourceMap.get(readID) == null)
				{
					LogUtil.log(LogUtil.WARN, "Can't find source. Maybe data is not exist! :" + defined.name + "," + id);
				}
				else
				{
					idCollector.add(readID);
					if(sbIDs.length() != 0)
					{
						sbIDs.append(MARK_SLASH);
					}
					sbIDs.append(readID);
					if(maybeWeight != null)
					{
						sbIDs.append(maybeWeight);
					}
				}
				continue;
			}

			// add source. map to all row of source !!!
			//	MASTER@0 source ...
			//	MASTER@1 source ...
			//	MASTER@2 source ...
			if(defined.maxRows > 0)
			{
				boolean bAdded = false;
				
				// The id belongs to another schema, so every existing row of it is added, skipping
				// missing rows.
				for(int row = 0;row < defined.maxRows;row++)
				{
					String readID = id + MAKR_ROW + Integer.toString(row);
					if(m_realSourceMap.get(readID) == null)
					{
						continue;
					}

					idCollector.add(readID);
					if(sbIDs.length() != 0)
					{
						sbIDs.append(MARK_SLASH);
					}
					sbIDs.append(readID);
					if(maybeWeight != null)
					{
						sbIDs.append(maybeWeight);
					}
					bAdded = true;
				}
				
				if(bAdded == false)
				{
					LogUtil.log(LogUtil.WARN, "Can't find source. Maybe data is not exist! :" + defined.name + "," + id);
				}
			}
		}
		
		// Null tells callers that no source exists for this field in this row.
		if(sbIDs.length() <= 0)
		{
			return null;
		}

		return sbIDs.toString();
	}
	
	/*
	 * Add source and field to indexer. Customizer can change source before call this method.
	 */
	private boolean addSourceAndFieldToIndexer(XMLScript.IndexSchema schema, int nRow, IN2StdIndexer oIndexer)
	{
		// No field, No add!
		if( schema.field == null &&
			schema.fieldFixed == null &&
			schema.fieldDOR == null &&
			schema.fieldTMS == null )
		{
			return false;
		}
		
		// Gathers every real source key the fields use, so each one is attached to the document
		// once after all fields are added. The method returns false when no field could be added,
		// which makes addDocumentProcess skip this row.
		boolean bFieldAdded = false;
		HashSet<String> idCollector = new HashSet<String>();

		if(schema.field != null)
		{
			for(XMLScript.Field oField : schema.field)
			{
				String realSourceIDs = mapToRealSourceIDs(schema, nRow, oField.sourceIDs, idCollector);
				if(realSourceIDs == null)
				{
					LogUtil.log(LogUtil.DEBUG, "Can't find source id. Maybe data is not exist!: " + oField.sourceIDs);
					continue;
				}
	
				bFieldAdded = true;
				oIndexer.addFieldFTR(oField.name, realSourceIDs, oField.analyzer, oField.bIndex, oField.bStore, oField.boost);
	
				//type of sort field is String.
				if(oField.bSort)
				{
					if(oField.analyzer.endsWith("_BIGRAM") == false)
					{						
						LogUtil.log(LogUtil.WARN, "Can't add sort field. Analyzer must be hybrid-analyzer!: "+oField.analyzer);
						continue;
					}
	
					// The lookup succeeds only when the field resolved to a single key without a
					// weight, since the joined string is used as a map key.
					VarRealSource var = m_realSourceMap.get(realSourceIDs);
					if(var == null || var.type != VarRealSource.TYPE.text)
					{
						LogUtil.log(LogUtil.WARN, "Can't add sort field. Maybe data is long type!: "+oField.name);
						continue;
					}
					
					if(var.data.length() > 512)
					{
						LogUtil.log(LogUtil.WARN, "Can't add sort field. Maybe data is too big!: "+var.data);
					}
					// The sort copy uses the same field name and sources with analyzer NONE and is
					// never stored.
					oIndexer.addFieldFTR(oField.name, realSourceIDs, "NONE", oField.bIndex, false, oField.boost);
				}
			}
		}

		if(schema.fieldFixed != null)
		{
			for(XMLScript.FieldFixed oField : schema.fieldFixed)
			{
				// A fixed field is always added; without a text source its value is "0".
				String value = "0";
				String realSourceIDs = mapToRealSourceIDs(schema, nRow, oField.sourceIDs, idCollector);
				if(realSourceIDs != null)
				{
					VarRealSource var = m_realSourceMap.get(realSourceIDs);
					if(var != null && var.type == VarRealSource.TYPE.text)
					{
						value = var.data;
					}
				}

				bFieldAdded = true;
				oIndexer.addFieldFixed(oField.name, value, oField.dataType);
			}
		}

		if( schema.fieldDOR != null )
		{
			String	realSourceIDs = mapToRealSourceIDs(schema, nRow, schema.fieldDOR.sourceIDs, idCollector);
			if(realSourceIDs == null)
			{
				LogUtil.log(LogUtil.DEBUG, "Can't find source id. Maybe data is not exist!: " + schema.fieldDOR.sourceIDs);
			}
			else
			{			
				bFieldAdded = true;
				oIndexer.addFieldDOR(realSourceIDs);
			}
		}
		
		if(schema.fieldTMS != null)
		{
			for(XMLScript.FieldTMS oField : schema.fieldTMS)
			{
				String realSourceIDs = mapToRealSourceIDs(schema, nRow, oField.sourceIDs, idCollector);
				if(realSourceIDs == null)
				{
					LogUtil.log(LogUtil.DEBUG, "Can't find source id. Maybe data is not exist!: " + oField.sourceIDs);
					continue;
				}

				bFieldAdded = true;
				oIndexer.addFieldTMS(oField.name, oField.language, realSourceIDs,
							oField.bSaveRawStream, oField.maxFeature, oField.bSaveNeStream, oField.neField);
			}
		}
		
		if(bFieldAdded == false)
		{
			LogUtil.log(LogUtil.DEBUG, "Document has not field : " + schema.name);
			return false;
		}

		// add key fields in sub-area only.
		if(m_masterSchema != schema)
		{
			// Key fields go only into schemas other than the master, with analyzer NONE, indexed,
			// stored and boost 1. Their source ids are used without a row suffix, so the key must
			// sit in m_realSourceMap under its plain id to be sent.
			for(int i = 0;i < m_keyFields.length;i++)
			{
				idCollector.add(m_keyFields[i].sourceID);
				oIndexer.addFieldFTR(m_keyFields[i].fieldName, m_keyFields[i].sourceID, "NONE", true, true, 1);
			}
		}
		
		// File sources are attached by path and name. Text sources are attached only when they
		// have data, and keys with no entry are skipped.
		Iterator<String> it = idCollector.iterator();
		while(it.hasNext())
		{
			String realSourceId = it.next();
			VarRealSource var = m_realSourceMap.get(realSourceId);
			if(var == null)
			{
				continue;
			}
			
			if(var.type == VarRealSource.TYPE.file)
			{
				oIndexer.addSourceFile(realSourceId, var.filePath, var.fileName);
			}
			else if(var.type == VarRealSource.TYPE.text && var.data != null)
			{
				oIndexer.addSource(realSourceId, var.data, var.docType);
			}
		}
		
		return true;
	}

	/**
	 * Builds and sends all documents for the sources now in m_realSourceMap. The customizer may
	 * first change sources, then file sources are filtered when enabled.
	 */
	boolean addDocumentProcess()
	{
		onModifySource();
		
		if(m_bCallDocumentFilter)
		{
			doDocumentFiltering();
		}

		// One indexer object is reused; newDocument below resets it for each row.
		IN2StdIndexer oIndexer = new IN2StdIndexer();
		for(XMLScript.IndexSchema schema : m_indexSchemaes)
		{
			for(int nRow = 0;nRow < schema.maxRows;nRow++)
			{
				// Each schema yields one candidate document per row from 0 to maxRows minus 1,
				// sent to that schema's batch or incremental index.
				oIndexer.newDocument();
				
				if(m_runType == RUN_ARGUMENT.BATCH)
				{
					oIndexer.setIndex(schema.batIndexName);
				}
				else
				{
					oIndexer.setIndex(schema.incIndexName);
				}
				
				if(addSourceAndFieldToIndexer(schema, nRow, oIndexer) == false)
				{					
					continue;
				}
								
				// A customizer veto or a send failure aborts the rest of the process, leaving
				// later rows and schemas unsent.
				if(onAddDocument(schema, nRow, oIndexer) == false)
				{
					return false;
				}
				
				if(addDocument(oIndexer) == false)
				{
					return false;
				}
			}
		}
		
		boolean workResult = true;
		// The customizer is told the source set is done only after all rows were handled.
		if(onNextDocument(workResult) == false)
		{
			return false;
		}
		
		return true;
	}
}
