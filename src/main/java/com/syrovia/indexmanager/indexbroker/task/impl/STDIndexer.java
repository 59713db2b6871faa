/*
 * Indexes rows from a relational database, either as a full batch or incrementally from a queue
 * table of changed document keys. onCreate reads the connection settings and SQL from the task
 * XML, and run opens one connection that it keeps in a field until close releases it. For each
 * document, a master row and then any join-table rows are flattened into m_realSourceMap under
 * keys of the form sourceId@rowIndex, and that map feeds the document handed to
 * addDocumentProcess. Incremental runs take the queue in chunks: each chunk is written to a
 * temporary dump file, collapsed per document key, and each processed queue row is then deleted
 * through QueueDelete. The column-type cache lasts for one run and is cleared when run ends.
 */
package com.syrovia.indexmanager.indexbroker.task.impl;

import com.syrovia.indexmanager.indexbroker.task.impl.schema.BaseIndexSchema;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.BaseIndexSchema.VarSource;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.BaseIndexSchema.VarSource.TYPE;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.STDIndexSchema;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.STDIndexSchema.DBConnection;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.STDIndexSchema.QueTable;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.STDIndexSchema.QueueTabueStatus;
import com.syrovia.indexmanager.indexbroker.task.impl.schema.VarRealSource;
import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.indexmanager.util.IBConst;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.StrUtil;
import com.syrovia.indexmanager.util.db.DBConnectionPoolManager;
import com.syrovia.indexmanager.util.db.DBUtil;
import com.syrovia.indexmanager.util.db.DBUtil.ColumnNameType;
import com.syrovia.util.IN2Stream;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class STDIndexer extends BaseIndexer
{
    protected DBConnection         m_connStr;
    protected String               m_batchSQL;
    protected String               m_batchSQLCount;    
    private String                 m_incSQL;
    protected QueTable             m_incQueueTable;
    protected QueueTabueStatus     m_incQueueStatus;
    /**
     * Pairs the index key name with the queue table's document-key column name, and
     * getIncrementalIndexKeyValueStr reads that column from each queue row; it stays null when no
     * INCREMENTAL queue table is configured.
     */
    protected KeyTerm		       DBMasterKeyInfo;
    
    /*It will save column name type of db source, release when doing run method end.*/
    private HashMap<String, ColumnNameType[]> m_dbColumnTypeMap = new HashMap<String, ColumnNameType[]>(); 
    
    /*db connection*/
	private Connection conn; 
	
	
	@Override
	protected boolean onCreate( Element root )
	{
	    // The base class parses the schemas first; m_masterSchema, m_indexSchemaes and
	    // IndexKeyNameSourceID are used below and later.
	    if( ! super.onCreate( root )) return false;
	    
        try {
           m_connStr = STDIndexSchema.getDBConnection( root );
            // The pool is set up here, and run later borrows from it using the same connection
            // key.
            if(BrokerProperties.UseConnectionPool){
               DBConnectionPoolManager.getInstance().init(m_connStr, BrokerProperties.MaxConnectionPoolSize, 0, BrokerProperties.MaxWaitgetConnectionTimeOut);
            }
        	// A missing BATCH element leaves both batch SQL fields null; a missing SQL_FOR_COUNT
        	// alone makes calcIndexCount fall back to counting the select itself.
        	Element oChild = root.getChild( "BATCH" );
        	if( oChild != null )
        	{
        		m_batchSQL = oChild.getChildTextTrim( "SQL_FOR_SELECT" );
        		m_batchSQLCount  = oChild.getChildTextTrim( "SQL_FOR_COUNT" );
        	}
        
        	oChild = root.getChild( "INCREMENTAL" );
        	if( oChild != null )
        	{
        		m_incSQL         = oChild.getChildTextTrim( "SQL_FOR_SELECT" );
	        	m_incQueueTable  = STDIndexSchema.getQueueTable( oChild );
				m_incQueueStatus = STDIndexSchema.getQueueTableStatus( oChild );
        	}

			// The key column is checked only when a queue table exists, so a batch-only
			// configuration passes without one.
			if( m_incQueueTable != null ){
			DBMasterKeyInfo = new KeyTerm(IndexKeyNameSourceID.name,m_incQueueTable.DocumentKeyColumn);
			if( DBMasterKeyInfo.value == null ){
                LogUtil.IndexBroker.error("Can't find column in queue table DOCUMENT_KEY_COLUMN");
                return false;
			}
			}
			
			// A task without an explicit name takes the master schema's batch index name.
			if (taskName == null) {
			    taskName = m_masterSchema.batIndexName;
			}
		    return true;
		} catch (Exception e) {
	        // Any parsing or pool failure is logged and reported as a failed creation rather than
	        // thrown.
	        LogUtil.IndexBroker.error( LogUtil.getTrace(e));
			return false;
		}
	}

	@Override
	protected void close( RUN_ARGUMENT runType ) throws Exception
    {
        // QueueDelete exists only after an incremental run has started; it is closed and cleared
        // before the connection is released because it was prepared on that connection.
        if(QueueDelete != null){
            try { if(QueueDelete != null) QueueDelete.close(); QueueDelete = null; } catch(Exception e) { }
        }
		/*close db-connection*/
		if(conn != null){
			// The connection is either returned to the pool under the key it was borrowed with, or
			// closed directly, matching how run obtained it.
			if(BrokerProperties.UseConnectionPool){
				DBConnectionPoolManager.getInstance().freeConnection(m_connStr.getConnectionKey(), conn);

			}else{
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
    }
	
	@Override
    protected boolean run( RUN_ARGUMENT runType )
    {
		// The connection is stored in a field so close can release it after run returns, whether
		// run succeeds or fails.
		if(BrokerProperties.UseConnectionPool){
			conn = DBConnectionPoolManager.getInstance().getConnection(m_connStr.getConnectionKey());
		}else{
			conn = DBUtil.getDBConnection( m_connStr );			
		}
        // With no connection nothing runs, and run reports false.
        if( conn == null ) return false;
        if(m_oCustomizer != null) {
            // The customizer receives the same connection so it can query the database during
            // document building.
            m_oCustomizer.m_dbConnection = conn;
        }
        try
		{
            // The mode comes from the m_runType field; any other value falls through and returns
            // false.
            if( m_runType == RUN_ARGUMENT.BATCH  )
            {
                return this.runBatch( conn );
            }
            else if( m_runType == RUN_ARGUMENT.INCREMENTAL ){
                return this.runIncremental( conn );
            }
		} catch (Exception e) {
         LogUtil.IndexBroker.error( LogUtil.getTrace(e));
		} finally {
	     // The cached column types are dropped after every run, so a changed table layout is
	     // picked up on the next run.
	     m_dbColumnTypeMap.clear();
		}
		return false;
    }
    
    /**
     * Caches column metadata per name (a schema name or the master marker) so repeated queries
     * against the same table skip the metadata lookup. A null result is not cached, so it is tried
     * again on the next call.
     */
    private ColumnNameType[] getDBColumnTypeMap(ResultSet rs, String name){
    	ColumnNameType[] columnNameTypes;
    	if((columnNameTypes = m_dbColumnTypeMap.get(name)) != null){
    		return columnNameTypes;
    	}
    	columnNameTypes = DBUtil.getColumnNameType(rs);
    	
    	if(columnNameTypes == null){
    		return null;
    	}
    	m_dbColumnTypeMap.put(name, columnNameTypes);
    	return columnNameTypes;
    }
    
    /**
     * Tries the column name exactly as given and then in upper case, since some drivers report
     * column labels in upper case. For example, source column "title" is found under "TITLE" when
     * only the upper-case key exists. Returns null and logs the whole row when neither key
     * matches.
     */
    private static String getColumnData(HashMap<String, String>preLoadDBData, String column){
    	String data;
    	data = preLoadDBData.get(column);
    	if(data != null){
    		return data;
    	}
    	
    	data = preLoadDBData.get(column.toUpperCase());
    	if(data != null){
    		return data;
    	}
    	
		LogUtil.IndexBroker.warn("Cannot read data from column of table-row! {}", column);
		LogUtil.IndexBroker.warn("table-row :{}", preLoadDBData.toString());
    	return null;
    }
    
    /**
     * Copies one database row into m_realSourceMap using keys of the form id@row. For example,
     * source id "body" on row 2 is stored under "body@2". Reserved sources are skipped. A text
     * source whose column is missing is left out entirely. A file source is stored with whatever
     * path was found, even when that path is null.
     */
    private void setRealSourceMap(HashMap<String, String>resultMap, HashMap<String, VarSource> sourceMap, int nRow){
        Iterator<VarSource> iter;
        VarSource varSource;
        String data;
        String filefullPath;
        String suffixID = new StringBuilder(String.valueOf('@')).append(Integer.toString(nRow)).toString();
        iter = sourceMap.values().iterator();
        while(iter.hasNext())
        {
        	varSource = iter.next();
            if(varSource.bReserved) continue;
            
            if(varSource.type == TYPE.text)
            {
            	if(( data = getColumnData(resultMap, varSource.column) ) == null)
            		continue;
            	m_realSourceMap.put(new StringBuilder(String.valueOf(varSource.id)).append(suffixID).toString(), new VarRealSource(varSource.id, varSource.docType, data));
            } 
            else if(varSource.type == TYPE.file)
            {
                filefullPath = getColumnData(resultMap, varSource.filefullPathName);
                
                m_realSourceMap.put(new StringBuilder(String.valueOf(varSource.id)).append(suffixID).toString(), new VarRealSource(varSource.id, filefullPath));
            }
        }
    }

    /**
     * Every schema except the master is treated as a join table and uses the prepared statement
     * registered under its SchemaName.
     */
    private void readJoinTables(HashMap<String, IN2Statement> stmtMap)
    {
        for (BaseIndexSchema schema : m_indexSchemaes) {
            if (schema != m_masterSchema) {
                IN2Statement stmt = stmtMap.get(schema.SchemaName);
                readJoinTable(schema, stmt);
            }
        }
    }

    /*
     * realSourceMap : preLoadDBData 를 담고있다.
     * sourceMap : 해당 태그 정보만 가지고 있다. what columns, real file or text
     * */  
	private void readJoinTable( BaseIndexSchema schema, IN2Statement stmt)
	{
		// Runs one join query whose parameters come from the master row. It then appends every
		// returned row to m_realSourceMap with row indexes starting at zero, and leaves the row
		// count in schema.maxRows.
		ResultSet resultSetJoinTable = null;
		/*key : masterQuery column name field	value : join Columns field2 ex)( id, 100 )*/
 		Map<String,String> Values = new HashMap<String,String>();
 		VarRealSource value;
 		// A statement with no parameter fields cannot be bound, so the join is skipped and only
 		// logged.
 		if(stmt.getNeedFieldSet() == null){
			LogUtil.IndexBroker.error( "readChildTable: Can't find keyField: {}", stmt.getQuery());
			return ;
 		}
		for (String fld: stmt.getNeedFieldSet()){
			// Parameter values are looked up in row 0 (key fld@0), which readMasterTable fills
			// before any join table is read. If any value is missing, the whole join is skipped.
			value = m_realSourceMap.get( new StringBuilder(String.valueOf(fld)).append('@').append('0').toString());
			if(value == null || value.data == null){
				LogUtil.IndexBroker.error( "readChildTable: Can't find source id: {}", fld);
				return;
			}
			Values.put(fld, value.data);
		}

		/*in case of query, it is SQL_FOR_SELECT*/
	    try {
	    	resultSetJoinTable = stmt.ExcuteQuery(Values);
	    	
			// Column types are cached under the schema name, so every document in the run reuses
			// the metadata of the first join result.
			DBUtil.ColumnNameType[] columnNameTypes = getDBColumnTypeMap(resultSetJoinTable, schema.SchemaName);
	        // The count restarts for every document, so maxRows reflects only the rows joined to
	        // the current master row.
	        schema.maxRows = 0;
	        
	        while (resultSetJoinTable.next()) {
	            HashMap<String, String> resultMap = DBUtil.readDBColumnData(resultSetJoinTable, columnNameTypes);
	            setRealSourceMap(resultMap, schema.sourceMap, schema.maxRows);
	            schema.maxRows++;
	        }
		} catch (SQLException e) {
		    LogUtil.IndexBroker.error( stmt.getQuery());
		    LogUtil.IndexBroker.error( LogUtil.getTrace(e));
		    // SQL errors propagate as unchecked exceptions and abort the surrounding run. Other
		    // exceptions are only logged, leaving whatever rows were read before the failure.
		    throw new RuntimeException(e);
	    } catch (Exception e) {
	        LogUtil.IndexBroker.error( LogUtil.getTrace(e));
		} finally {
	        try { if(resultSetJoinTable != null) resultSetJoinTable.close(); } catch(Exception e) {}
		}
	}

    /**
     * The master always occupies row 0 and exactly one row, so its sources are stored as id@0.
     */
    private void readMasterTable(ResultSet rs, ColumnNameType[] columnNameTypes)
    {
	    HashMap<String, String> resultMap = DBUtil.readDBColumnData(rs, columnNameTypes);
	    setRealSourceMap(resultMap, m_masterSchema.sourceMap, 0);
        m_masterSchema.maxRows = 1;
    }
    
    
    /**
     * Works out the expected number of documents and sets it as the progress maximum. The count
     * query is used when it is configured and succeeds. If it returns no rows, the total is 0 and
     * it is still accepted. Otherwise the select itself is counted through
     * DBUtil.getRowCountQuick.
     */
    private int calcIndexCount( Statement stmt, String selectSQL, String countSQL )
    {
        LogUtil.IndexBroker.info( "-----------------------------" );
        LogUtil.IndexBroker.info( "Counting data count" );
        LogUtil.IndexBroker.info( "-----------------------------" );
        
        int totalCount = 0;
        boolean bCount = false;
        if( countSQL != null )
        {
            ResultSet rs = null;
            try
            {
                rs = stmt.executeQuery( countSQL );
                if( rs.next() )
                {
					totalCount = rs.getInt(1);
                }
                bCount = true;
            } catch( Exception e ) {
                LogUtil.IndexBroker.warn( "Fail to execute sql! {}", countSQL );
                LogUtil.IndexBroker.warn( LogUtil.getTrace(e) );
            } finally {
                try { if( rs != null ) rs.close(); } catch( Exception e ) {}
                rs = null;
            }
        }
        if( ! bCount ) { 
            totalCount = DBUtil.getRowCountQuick( stmt, selectSQL );
        }
        
        LogUtil.IndexBroker.info( "There is(are) {} count(s) of data to be indexed.", totalCount );
        
        setProgressMax( totalCount );
        LogUtil.IndexBroker.info( "-----------------------------" );
        return totalCount;
    }
	
	/**
	 * Streams the batch select once, forward-only, and builds one document per master row plus its
	 * join rows. It returns true after the loop ends, including when a failed document or a stop
	 * request ends it early. It returns false when an exception escapes, such as a row with no
	 * key.
	 */
	private boolean runBatch( Connection conn ) 
	{
		Statement          stmtMaster      = null;
		HashMap<String, IN2Statement> stmtChild        = null;
		ResultSet          resultSet       = null;
		boolean            existjoinTable  = true;
		int			 	   currCount	   = 0;
		int				   totalCount      = 0;
        // With zero or one schema there is only the master, so no join statements are prepared.
        if(m_indexSchemaes == null || m_indexSchemaes.length <= 1) existjoinTable = false;
		try
		{
		    stmtMaster = conn.createStatement( ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
		    stmtMaster.setFetchSize( BrokerProperties.DbFetchSize );
			if(existjoinTable){
				stmtChild = new HashMap<String, IN2Statement>();
				for ( int i = 0;i < m_indexSchemaes.length; i++ ) {
		        	if( m_masterSchema != m_indexSchemaes[i] ){
		        	    BaseIndexSchema Schema = m_indexSchemaes[i];
		        		// Each join schema gets a statement built from its own SQL_FOR_SELECT; the
		        		// -1 and true arguments are passed as the IN2Statement constructor defines
		        		// them.
		        		stmtChild.put(m_indexSchemaes[i].SchemaName, new IN2Statement(conn, (Schema.extraMap.get("SQL_FOR_SELECT")), -1, true));
			        }
		        }
		    }
			// The count runs on the same Statement before the select, so the select's result set
			// is not closed by the count query.
			totalCount = calcIndexCount(stmtMaster, m_batchSQL, m_batchSQLCount);

			LogUtil.IndexBroker.info( "Query Send [{}]", m_batchSQL );
			resultSet = stmtMaster.executeQuery( m_batchSQL );

			LogUtil.IndexBroker.info( "Start Dump Data" );
			LogUtil.IndexBroker.info( "-----------------------------" );

			// Column types for the master are read once, because every row of a forward-only
			// result shares the same metadata.
			ColumnNameType[] columnNameTypes = DBUtil.getColumnNameType(resultSet);
			
	        long l_starttime = System.currentTimeMillis();
	        String leftTime;
			while( resultSet.next() )
			{
			    currCount++;
			    // The source map is cleared for each row so values from the previous document
			    // never reach the next one.
			    m_realSourceMap.clear();
			    
			    if(bStopRequest()) break;
			    readMasterTable(resultSet, columnNameTypes);
			    if(existjoinTable) readJoinTables(stmtChild);

			    // The key comes from the already-filled source map, so it must be read after the
			    // master and join rows.
			    KeyTerm docKey = getBatchIndexKeyValue();
			    if(docKey == null) throw new Exception("XML has no unique-key. You must set a key field.");

			    
                if(addDocumentProcess(docKey, IBConst.STATUS_INSERT, null)) {
                    increaseSuccessCount();
                    if(!UseRealTime){
                        // Progress is logged every LogWriteRatio documents. For example, with a
                        // ratio of 1000, rows 1000, 2000 and so on are logged, together with an
                        // estimate from elapsed time, current count and total.
                        if (currCount % BrokerProperties.LogWriteRatio == 0) {
                            leftTime = StrUtil.calcIndexTime(System.currentTimeMillis()-l_starttime, currCount, totalCount);
                            LogUtil.IndexBroker.info( "STATISTICS | DUMP {} : {} {}", new Object[]{m_masterSchema.batIndexName, docKey, leftTime} );
                        }
                    }
                }
                else
                {
                    increaseFailCount();
                    LogUtil.IndexBroker.info( "STATISTICS | DUMP FAIL {} : {}", m_masterSchema.batIndexName, docKey );
                    // The first failed document stops the batch; the rows after it are not
                    // processed.
                    break;
                }
			}
	        return true;
		} catch (Exception e) {
		    LogUtil.IndexBroker.error( LogUtil.getTrace(e));
		} finally {
			try { if( resultSet != null ) resultSet.close(); } catch( Exception e ) {}
			try { if( stmtMaster != null ) stmtMaster.close(); } catch( Exception e ) {}
			try { 
			    if(stmtChild != null){
		        	for (String key : stmtChild.keySet()) {
					     IN2Statement stmt = stmtChild.get(key);
					     stmt.close();
		        	}
				}
			} catch( Exception e ) {}
		}
		return false;
	}
	
    private KeyTerm getBatchIndexKeyValue()
    {
        // The key source is looked up with IndexKeyNameSourceID.value used directly as the map
        // key; a missing source or a null value yields null, which runBatch treats as fatal.
        VarRealSource oSource = m_realSourceMap.get(IndexKeyNameSourceID.value);
        if(oSource != null && oSource.data != null)
        {
            return new KeyTerm(IndexKeyNameSourceID.name, oSource.data);
        }
        LogUtil.IndexBroker.error( "Can't find field-value : {}", IndexKeyNameSourceID.name );
        return null;
    }

    /**
     * Prepared deletion of one queue row by queue key. It is created in runIncremental, used by
     * IndexComplete, and closed in close.
     */
    private IN2Statement  QueueDelete = null;
	/**
	 * Reads the whole queue with one scrollable query and hands it to doIncrementalUnit in chunks
	 * of QueueProcessSize rows, each of which continues from the shared cursor. The loop ends when
	 * a chunk returns 0 because the queue is exhausted, or -1 because of a stop or failure. In
	 * both cases the method returns true; it returns false only when an exception escapes.
	 */
	private boolean runIncremental( Connection conn )
    {
        Statement stmtMain = null;
        IN2Statement stmtMaster = null;
        HashMap<String, IN2Statement> stmtSecond = null;
        boolean exsitJoinTable = true;
        try
        {
        	if(m_indexSchemaes == null || m_indexSchemaes.length <= 1) exsitJoinTable = false;
        	stmtMain = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        	stmtMain.setFetchSize( BrokerProperties.DbFetchSize );
        	// The delete statement is bound with the queue-key column type, and the master lookup
        	// with the document-key column type, so each parameter is set with its column's SQL
        	// type.
        	QueueDelete   = new IN2Statement(conn, m_incQueueTable.sqlForDelete, m_incQueueTable.getQueueKeyColumnType());
        	stmtMaster  = new IN2Statement(conn, m_incSQL, m_incQueueTable.getDocumentKeyColumnType());
			if(exsitJoinTable){
				stmtSecond = new HashMap<String, IN2Statement>();
				for ( int i = 0;i < m_indexSchemaes.length; i++ ) {
		        	if( m_masterSchema != m_indexSchemaes[i] ){
		        	    BaseIndexSchema Schema = m_indexSchemaes[i];
		        		stmtSecond.put(m_indexSchemaes[i].SchemaName, new IN2Statement(conn, (Schema.extraMap.get("SQL_FOR_SELECT")), -1, true));
			        }
		        }
		    }

        	// The queue's row count, not the number of distinct documents, becomes the progress
        	// maximum.
        	int totalCount = calcIndexCount( stmtMain, m_incQueueTable.sql, m_incQueueTable.sqlForCount );
        	
        	setProgress( 0, totalCount, 0 );

            long l_starttime = System.currentTimeMillis();

        	
        	ResultSet resultSet = stmtMain.executeQuery(m_incQueueTable.sql);

        	int processCount = -1;
        	int totalProcessCount = 0;
        	do {
	        	processCount = doIncrementalUnit(l_starttime, resultSet, stmtMaster, stmtSecond, BrokerProperties.QueueProcessSize, totalProcessCount);
	        	totalProcessCount += processCount;
        	} while(processCount > 0);
        	
        	if( resultSet != null ) { resultSet.close(); resultSet = null; }	
			
	        return true;
		} catch (SQLException sqle) {
		    LogUtil.IndexBroker.error( LogUtil.getTrace(sqle));
		} catch( Exception e ) {
	     LogUtil.IndexBroker.error( LogUtil.getTrace(e));
		} finally {
			try { if( stmtMain != null ) stmtMain.close(); stmtMain = null; } catch( Exception e ) {}
			try { if( stmtMaster != null ) stmtMaster.close(); stmtMaster = null; } catch( Exception e ) {}
            
			try { 
				if(stmtSecond != null){
		        	for (String key : stmtSecond.keySet()) {
		        	     IN2Statement stmt = stmtSecond.get(key);
					     stmt.close();
		        	}
				}
			} catch( Exception e ) {}
		}
        return false;
    }

	/**
	 * Processes one chunk in two passes. The first pass reads up to LoopCount queue rows into a
	 * dump file and records, for each document key, the option of its last occurrence. The second
	 * pass replays the file and acts only once per key, on the entry that matches that last
	 * option. It returns the number of entries replayed, 0 when the queue is empty, or -1 when a
	 * stop is requested or a document fails.
	 */
	private int doIncrementalUnit( long l_starttime, ResultSet resultSet, IN2Statement stmtMaster, HashMap<String, IN2Statement> stmtSecond, int LoopCount, int TotalProcessCount ) throws Exception
    {	
		IN2Stream.IN2OutputStream writer = null;
		IN2Stream.IN2InputStream  reader = null;
	    
		// l_starttime is fixed for the whole run, so every chunk reuses the same file name. The
		// finally block deletes the file so the next chunk starts empty. For example, prefix
		// "/tmp/d_", start 1000 and index "news" give "/tmp/d_1000_news_QUEUE.txt".
		String DumpPreFix = BrokerProperties.DumpTempPathPrefix + Long.toString(l_starttime) + "_" + m_masterSchema.incIndexName;
		String QueueDumpFileName = (new StringBuilder(String.valueOf(DumpPreFix))).append("_QUEUE").append(".txt").toString();

		try {
	        // The second argument is true when either UseRAMDirectory or UseRealTime is set, and
	        // the reader below is opened with the same flag.
	        writer = IN2Stream.getWriter(QueueDumpFileName, UseRAMDirectory || UseRealTime);
	        
	        long localTime = System.currentTimeMillis();
		    int nCurrent = 0;
		    HashMap<String, Integer> KeySet = new HashMap<String, Integer>();
			while( resultSet.next() )
			{
			    if(bStopRequest()) return -1;
				String Status = resultSet.getString( m_incQueueTable.statusColumn ).trim();
				KeyTerm DocumentKey = getIncrementalIndexKeyValueStr( resultSet );
				String DocumentKeyValueStr = (DocumentKey == null) ? null : DocumentKey.toString();
				if( DocumentKeyValueStr == null ){
				    throw new Exception( "Document KeyValue is Null" );
				}
				
				// Options are bit flags: 0x01 adds or rewrites the document, 0x02 removes it, and
				// 0x03 sets both bits for an update. Replay tests bit 0x01 first, so an update
				// takes the add path.
				int IndexOption = 0x00;
		        if( Status.equalsIgnoreCase(m_incQueueStatus.delete) ) IndexOption = 0x02;
		        else if( Status.equalsIgnoreCase(m_incQueueStatus.update) ) IndexOption = 0x03;
		        else if( Status.equalsIgnoreCase(m_incQueueStatus.insert) ) 
		        {
		            IndexOption = 0x01;
		            Integer PrvOption = KeySet.get(DocumentKeyValueStr);
		            // An insert that follows a delete of the same key in this chunk becomes an
		            // update. For example, delete(2) then insert gives 3.
		            if( ( PrvOption != null ) && (PrvOption == 2) ) IndexOption = 0x03;
		        }else{
		        	 LogUtil.IndexBroker.info("Unknown Queue Flag \'" + Status + "\'");
                     // Rows with an unrecognised status are neither written to the file nor
                     // deleted from the queue.
                     continue;
                }
				
				// Later rows overwrite earlier ones, so KeySet ends up holding each key's final
				// option.
				KeySet.put( DocumentKeyValueStr, IndexOption );
				
				List<String> fieldValueList = new ArrayList<String>();
				fieldValueList.add(DocumentKey.serialize());
				fieldValueList.add(Integer.toString(IndexOption));
				fieldValueList.add(getQueueKeyColumnValue( resultSet ).serialize());
				writer.write(fieldValueList);
				
				
				nCurrent++;
                if (!UseRealTime) {
                    if (nCurrent % BrokerProperties.LogWriteRatio == 0) {
                        String leftTime = StrUtil.calcIndexTime(System.currentTimeMillis()-localTime, nCurrent+TotalProcessCount, getProgressMax());
                        LogUtil.IndexBroker.info( "STATISTICS | DUMP QUEUEDATA {} : {} {}", new Object[]{m_masterSchema.incIndexName, DocumentKeyValueStr, leftTime} );
                    }
                }
		        
                // Stopping at LoopCount leaves the shared cursor on the next unread row for the
                // following chunk.
                if (nCurrent == LoopCount) break;
			}
		    writer.close();
		    writer = null;		    

			// An empty chunk ends the loop in runIncremental; the finally block still removes the
			// file.
			if( nCurrent == 0 ) return 0;

		    // The duplicate count is queue rows minus distinct keys. For example, 10 rows over 7
		    // keys gives 3 duplicates.
		    String message = String.format( "Queue Size: %,d, Index Count: %,d, Duplicates Key Count: %,d ", nCurrent, KeySet.size(), nCurrent - KeySet.size() );
		    LogUtil.IndexBroker.info( message );

		    
	        localTime = System.currentTimeMillis();
            String leftTime;
            
	        if(!UseRealTime) {
        		LogUtil.IndexBroker.info( "-----------------------------" );
	        	LogUtil.IndexBroker.info( "DUMP DOCUMENT" );
        		LogUtil.IndexBroker.info( "-----------------------------" );
	        }
	        
			reader = IN2Stream.getReader(QueueDumpFileName, UseRAMDirectory || UseRealTime);
			KeyTerm QueueKey;
			String DocumentKeyValueStr;
			HashSet<String>WorkedSet = new HashSet<String>(KeySet.size());
			boolean workResult;
			boolean alreadyWorked;
			int LastIndexOption;
			nCurrent = 0;
			while (reader.hasNext()) {
				if(bStopRequest()) return -1;
				List<String> data = reader.read();
				KeyTerm DocumentKey = KeyTerm.deserialize(data.get(0));
				
				Integer IndexOption = Integer.parseInt(data.get(1));
				QueueKey = KeyTerm.deserialize(data.get(2));

				DocumentKeyValueStr = DocumentKey.toString();
				
				// Every key read back was put into KeySet in the first pass, so this unboxing does
				// not meet null.
				LastIndexOption = KeySet.get(DocumentKeyValueStr);
				
				alreadyWorked = WorkedSet.contains(DocumentKeyValueStr);
				workResult = false;
				
				// Only the first entry whose option equals the key's final option is acted on. For
				// example, with delete(2) and then insert(3), the final option is 3. The delete
				// entry is skipped because 2 does not equal 3, and the insert entry performs the
				// update.
				if((alreadyWorked == false) && (IndexOption == LastIndexOption))
				{
				    if((IndexOption & 0x01) > 0)
				    {
						m_realSourceMap.clear();
						// A failed master query counts as a failure and ends the chunk with -1.
						if( !MakeColumnData(stmtMaster, stmtSecond, DocumentKey) ) workResult = false;
						
						else if( m_realSourceMap.size() == 0 ){
						    if(nCurrent % BrokerProperties.LogWriteRatio == 0)
						        LogUtil.IndexBroker.warn( "STATISTICS | WARN {} : {} not found data and skip process", m_masterSchema.incIndexName, DocumentKeyValueStr );
							IndexComplete(null, DocumentKey, IndexOption, QueueKey);
							workResult = true;
						}
						else workResult = addDocumentProcess( DocumentKey, IndexOption, QueueKey );
				    }
				    else if((IndexOption & 0x02) > 0){
				        workResult = deleteDocumentProcess(DocumentKey, QueueKey);
				    }
				    // The key is marked worked even when the work failed, but a failure returns -1
				    // straight after, so the mark has no effect.
				    WorkedSet.add(DocumentKeyValueStr);
				}
				else
				{
				    // Superseded and repeated entries are acknowledged as option 0: only their
				    // queue rows are deleted, and they count as successes.
				    IndexOption = 0x00;
				    workResult = true;
					IndexComplete(null, null, IndexOption, QueueKey);
				}
				
				if(workResult == false){
		            super.increaseFailCount();
		            super.addStatistics(IBConst.STATUS_FAIL);
		            leftTime = StrUtil.calcIndexTime(System.currentTimeMillis()-l_starttime, super.getProgressNow(), super.getProgressMax());
                    LogUtil.IndexBroker.info( "STATISTICS | DUMP FAIL {} : {} {}", new Object[]{m_masterSchema.incIndexName, DocumentKeyValueStr, leftTime} );
					// The first failure aborts the chunk; its queue row stays in the queue, while
					// rows already acknowledged are gone.
					return -1;
				}
                super.increaseSuccessCount();
		
    			String prefixStatistics = "";
                if (!UseRealTime) {
                    // Statistics by type are recorded only on logged entries, and only outside
                    // real-time mode, so they are a sample rather than a full tally.
                    if(nCurrent % BrokerProperties.LogWriteRatio == 0){
		    			if(IndexOption == 0x03) {
		    			    super.addStatistics(IBConst.STATUS_UPDATE);
		    			    prefixStatistics = "DUMP (UPDATE)";
		    			} else if(IndexOption == 0x01){
		    			    super.addStatistics(IBConst.STATUS_INSERT);
		    			    prefixStatistics = "DUMP (CREATE)";
		    			} else if(IndexOption == 0x02){
		    			    super.addStatistics(IBConst.STATUS_DELETE);
		    			    prefixStatistics = "DUMP (DELETE)";
		    			} else if(IndexOption == 0x00){
		    				prefixStatistics = "DUMP (SKIP - NO DATA)";
		    			} else {
		    				prefixStatistics = "SKIP";
		    			}
		                leftTime = StrUtil.calcIndexTime(System.currentTimeMillis()-l_starttime, super.getProgressNow(), super.getProgressMax());
			            LogUtil.IndexBroker.info( "STATISTICS | {} {} : {} {}", new Object[]{prefixStatistics, m_masterSchema.incIndexName, DocumentKeyValueStr, leftTime} );
		            }
                }
		            
    			if( bStopRequest() ) return -1;
    			nCurrent++;
			}
	        if(!UseRealTime) LogUtil.IndexBroker.info( "DUMP COMPLETE" );

	        reader.close();
	        reader = null;
		    KeySet.clear();
		    WorkedSet.clear();
			
	        return nCurrent;
		} catch (Exception e) {
		    throw e;
		} finally {
	        if( writer != null ) { writer.close(); writer = null; }
	        if( reader != null ) { reader.close(); reader = null; }
		    // The dump file is removed on every exit path, including stop requests and exceptions.
		    if( QueueDumpFileName != null ) new File(QueueDumpFileName).delete();
		}
    }
	
	@Override
    protected void IndexStart( String indexName, KeyTerm Key, int Case, KeyTerm EtcInfo ) throws Exception
    {
    }

	@Override
    protected void IndexComplete( String indexName, KeyTerm Key, int Case, KeyTerm EtcInfo ) throws Exception
	{
		// Batch runs have no queue, and debug mode leaves the queue untouched so the same entries
		// can be processed again.
		if (m_runType == RUN_ARGUMENT.BATCH) return;
        if( isDebugMod() ) return;
        // EtcInfo carries the queue key built by getQueueKeyColumnValue, and its value becomes the
        // delete parameter.
        QueueDelete.ExcuteUpdate(EtcInfo.value);
	}
    
    private KeyTerm getIncrementalIndexKeyValueStr( ResultSet resultSet )
    {
        try {
            // The document key is read from the queue row's DOCUMENT_KEY_COLUMN and trimmed. A
            // null or blank value returns null, which doIncrementalUnit turns into an exception.
            String columnValue = resultSet.getString( DBMasterKeyInfo.value );
            if(columnValue != null) columnValue = columnValue.trim();
            if(columnValue == null || columnValue.length() == 0){
                LogUtil.IndexBroker.error( "Can't read column from queue-table: {}", DBMasterKeyInfo.value );
                return null;
            }
            return new KeyTerm(DBMasterKeyInfo.name, columnValue);
        } catch (SQLException e) {
            LogUtil.IndexBroker.error( LogUtil.getTrace(e) );
        }
        return null;
    }
    
    private KeyTerm getQueueKeyColumnValue( ResultSet resultSet ) throws Exception
    {
        // The queue key is trimmed and paired with its column name so it can be serialized into
        // the dump file and later passed to IndexComplete.
        return new KeyTerm(m_incQueueTable.QueueKeyColumn, resultSet.getString( m_incQueueTable.QueueKeyColumn ).trim());
    }
    
    /**
     * A false return means the master query failed. An empty m_realSourceMap afterwards means no
     * master row was found. Join tables are read only when a master row exists.
     */
    private boolean MakeColumnData(IN2Statement stmtMaster, HashMap<String, IN2Statement> stmtChild, KeyTerm DocumentKey)
	{
		ResultSet resultSet = null;
		
		try
		{
			// Only the first row the master query returns is used.
			resultSet = stmtMaster.ExcuteQuery(DocumentKey.value);
			if( !resultSet.next() )
			{
				return true;
			}
			// Master column types are cached under a fixed marker name, so every incremental
			// document reuses the metadata of the first master row until run clears the cache.
			ColumnNameType[] columnNameTypes = getDBColumnTypeMap(resultSet, "@KAY_MASTER@");
	        readMasterTable(resultSet, columnNameTypes);
		}catch (Exception e){
			LogUtil.IndexBroker.error(stmtMaster.getQuery());
	        LogUtil.IndexBroker.error(LogUtil.getTrace(e));
	        return false;
		}finally {
			try { if( resultSet != null ) resultSet.close(); } catch( Exception e ) {}
			resultSet = null;
		}
		
		// Join tables are read outside the try block, so an SQL error there propagates as an
		// unchecked exception instead of returning false.
		readJoinTables(stmtChild);
		
		return true;
	}

}
