/*
 * Builds a search index from the rows of an SQL query. The constructor reads the index name, SQL,
 * SQL mode, schedule settings and per-document field lists from the task's XML element.
 * runIndexing then runs the query and turns each row into one document through IndexBroker and the
 * IndexerUtil setters. Connection settings come from a DB_CONNECTION element when one is present,
 * and otherwise from DBConnectionManager's properties. In INCREMENTAL mode the SQL is loaded
 * through IncrementalManager, and each added row's key string is stored back. After every run, the
 * finally block returns the task to the wait state in TimerTaskManager, and then the schedule's
 * finalSchedule is called.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.taskscheduler.indexer.db.IncrementalManager;
import com.syrovia.util.DBUtil;
import com.syrovia.util.DateUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.NumUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.SqlTransform;
import com.fentario.in2.indexagent.UserCustomize;
import com.fentario.in2.indexagent.schedule.Schedule;
import com.fentario.in2.indexagent.schedule.TimerTaskManager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * DBIndexer
 *
 */
public class DBIndexer extends Indexer {
    
    // ######## parameter ########
    
    // ###### tag ######
    
    private static final String INDEX_NAME_TAG              			=  "INDEX_NAME";
    
    private static final String SQL_TAG              					=  "SQL";

    private static final String SQLTRANS_TAG            				=  "SQLTRANS";

    private final static String SQLMODE_TAG                             =  "SQLMODE";
    
    private static final String DOCUMENT_TAG              				=  "DOCUMENT";
    
    private static final String FIELD_TAG              					=  "FIELD";

    private static final String FIELD_EX_TAG            				=  "FIELD_EX";

    private static final String FILE_TAG              					=  "FILE";
    
    private static final String FILE_TMS_TAG              				=  "FILE_TMS";
    
    private static final String TEXT_TMS_TAG	              			=  "TEXT_TMS";

    private static final String FILE_ATTACHED_TAG              			=  "FILE_ATTACHED";
    
    private static final String USER_CUSTOM_TAG	        				=  "USER_CUSTOM";
    
    private static final String USER_CUSTOM_TAG_EX           			=  "USER_CUSTOM_EX";
    
    private static final String DB_CONNECTION_TAG	      				=  "DB_CONNECTION";
    
    // ###### value ######
    
    private Element m_root;

    /**
     * The SQL as configured, or in INCREMENTAL mode whatever IncrementalManager.loadParam returns
     * for this XML file and that SQL.
     */
    private String sql;
 
    private String sqlTrans;

    private String sqlMode;
    
    private LinkedList listField;

    private LinkedList listFieldEx;

    private LinkedList listFile;

    private LinkedList listFileTMS;

    private LinkedList listTextTMS;

    private LinkedList listFileAttach;
    
    private LinkedList listUserCustom;

    private LinkedList m_listUserCustomEx;
    
	/**
	 * Holds the children of DB_CONNECTION: CLASSNAME, URL, USER, and PASS or PASSWORD. When it is
	 * null or empty, runIndexing falls back to the property-based connection.
	 */
	private Hashtable dbConnection;
	
	private Schedule schedule;
	
	// ######## constructor ########
    
    public DBIndexer(Element root, String xmlFileName, Schedule schedule) throws Exception {
     
        this.xmlFileName = xmlFileName;
        this.m_root = root;
        
        // ###### set parameter ######
        
        indexName = XMLUtil.getSingleText(root, INDEX_NAME_TAG);
       
        try {
        // A missing or non-numeric CLOSEWRITER_DOCUMENT_COUNT is ignored, so the field keeps the
        // value it already had.
        m_closeWriterPerDocument  = Integer.parseInt(XMLUtil.getSingleText(root,"CLOSEWRITER_DOCUMENT_COUNT"));
        }catch(Exception e){}
        
        // A negative count becomes 1, which closes the writer after every document. Zero is kept
        // and means the writer is never closed per document.
        if ( m_closeWriterPerDocument < 0 ) m_closeWriterPerDocument = 1;

        functionName = XMLUtil.getSingleText(root, "FUNCTION");
        
        scheduleType = XMLUtil.getSingleText(root, "SCHEDULE", "TYPE");
        startDate = XMLUtil.getSingleText(root, "SCHEDULE", "DATE");
        startTime = XMLUtil.getSingleText(root, "SCHEDULE", "TIME");
        periodTime = XMLUtil.getSingleText(root, "SCHEDULE", "PERIOD");
        currentStatus = TASK_STATUS_WAIT;
        
        sql = XMLUtil.getSingleText(root, SQL_TAG);
        sqlTrans = XMLUtil.getSingleText(root, SQLTRANS_TAG);
        sqlMode = XMLUtil.getSingleText(root, SQLMODE_TAG);
        
        listField = XMLUtil.getListOfTable(root, DOCUMENT_TAG, FIELD_TAG);
        listFieldEx = XMLUtil.getListOfTable(root, DOCUMENT_TAG, FIELD_EX_TAG);
        listFile = XMLUtil.getListOfTable(root, DOCUMENT_TAG, FILE_TAG);
        listFileTMS = XMLUtil.getListOfTable(root, DOCUMENT_TAG, FILE_TMS_TAG);
        listTextTMS = XMLUtil.getListOfTable(root, DOCUMENT_TAG, TEXT_TMS_TAG);
        listFileAttach = XMLUtil.getListOfTable(root, DOCUMENT_TAG, FILE_ATTACHED_TAG);
        listUserCustom = XMLUtil.getListOfTable(root, DOCUMENT_TAG, USER_CUSTOM_TAG);
        m_listUserCustomEx = XMLUtil.getListOfTable(root, DOCUMENT_TAG, USER_CUSTOM_TAG_EX);

        
        dbConnection = XMLUtil.getTagTable(root, DB_CONNECTION_TAG);
        
        this.schedule = schedule;
        
        // ###### verify parameter ######
        
        if ( this.indexName == null ) throw new Exception("error in " + INDEX_NAME_TAG);
        
        // Validation runs after every value has been read. SQLMODE is required, and any value
        // other than INCREMENTAL (compared case-insensitively) runs the SQL unchanged.
        if ( this.sql == null ) throw new Exception("error in " + SQL_TAG);
    
        if ( sqlMode == null ){
            throw new Exception("error in " + SQLMODE_TAG);
        }
        if ( sqlMode.equalsIgnoreCase("INCREMENTAL")){
            sql = IncrementalManager.loadParam(this.xmlFileName,this.sql);
        }
    }
    
    // ######## method ########
    
    @Override
    public void runIndexing() {
        // ######## declare parameter ########
        
        DBConnectionManager dbManager = null;
        
        ResultSet resultSet = null;
        
        int failCount = 0;
        int successCount = 0;
        int totalCount = 0;
        
		Date starttime = new Date();
		LogUtil.log(LogUtil.STATUS, "start : DBTimerTask - "+this.xmlFileName);
	
        UserCustomize[] customs = null;
        UserCustomizeEx[] arrayUserCustomEx = null;
        IndexBroker indexer = null;

        try {
			long l_starttime = System.currentTimeMillis();
		
            // A non-empty DB_CONNECTION element takes precedence over the global properties.
            if ( dbConnection != null && dbConnection.size() != 0 ) {
            	String classname = (String)dbConnection.get("CLASSNAME");
            	String url = (String)dbConnection.get("URL");
            	String id = (String)dbConnection.get("USER");
            	String pass = (String)dbConnection.get("PASS");
            	// PASSWORD is accepted as an alternate key when PASS is absent.
            	if ( pass == null ) {
            		pass = (String)dbConnection.get("PASSWORD");
            	}
            	dbManager = new DBConnectionManager(classname,url,id,pass);
            }
            else {
                dbManager = new DBConnectionManager();    
            }
            
            // This one Statement serves both the row-count query and the main query.
            Statement stmt = dbManager.createStmt();
            
            // Counting Row
            LogUtil.log(LogUtil.STATUS,"-----------------------------");
            LogUtil.log(LogUtil.STATUS,"Counting Row");
            LogUtil.log(LogUtil.STATUS,"-----------------------------");
            
            // totalCount only feeds the progress estimate and the summary. The loop itself runs
            // until the result set is exhausted.
            totalCount = DBUtil.getRowCountQuick(stmt,sql);
            
            LogUtil.log(LogUtil.STATUS,"There is(are) "+totalCount+" count(s) of data to be indexed.\n");
            
            // Execute SQL
            resultSet = stmt.executeQuery(sql);
            
            // Column names and types are taken from the untransformed result set. They are then
            // used on every row of whatever result set the transformer returns.
            String[] columnNames = DBUtil.getColumnNames(resultSet);
            
            String[] columnTypes = DBUtil.getColumnTypes(resultSet);
            
            // The transformer class is loaded by name and built with its no-argument constructor.
            // It may replace the result set that the loop reads.
            if ( sqlTrans != null ) {
                Class c = Class.forName(sqlTrans); 
                SqlTransform transformer = (SqlTransform)c.newInstance();
                resultSet = transformer.transform(resultSet);
            }
            
            // Index Task
            LogUtil.log(LogUtil.STATUS,"-----------------------------");
            LogUtil.log(LogUtil.STATUS,"Index Task");
            LogUtil.log(LogUtil.STATUS,"-----------------------------");
            
            indexer = new IndexBroker();
            arrayUserCustomEx = UserCustomizeExManager.createUserCustomizeEx(m_listUserCustomEx, this.m_root, true);

            int i = 1;
            // next() is called before runFlag is checked. Clearing runFlag from elsewhere
            // therefore stops the loop at the next row, and no further documents are added.
            while ( resultSet.next() && this.runFlag ) {
                
            	// Each row's values are loaded once. The same table feeds every field setter, the
            	// custom classes and the onInsert hooks.
            	Hashtable preLoadDBData = IndexerUtil.loadDBData(resultSet,columnNames,columnTypes);
				
            	indexer.newDocument();
                indexer.setIndex(indexName);
                
                // ###### field ######

                IndexerUtil.setField(indexer,columnNames,preLoadDBData,listField);
                IndexerUtil.setFieldEx(indexer,columnNames,preLoadDBData,listFieldEx);
                IndexerUtil.setFile(indexer,columnNames,preLoadDBData,listFile);
                IndexerUtil.setFileTMS(indexer,columnNames,preLoadDBData,listFileTMS);
                IndexerUtil.setTextTMS(indexer,columnNames,preLoadDBData,listTextTMS);
                IndexerUtil.setFileAttach(indexer,columnNames,preLoadDBData,listFileAttach);
                
                // A fresh customs array is created for each row, but only when USER_CUSTOM entries
                // exist.
                if ( listUserCustom.size() > 0 ) {
                    customs = IndexerUtil.setUserCustomClasses(indexer,dbManager,preLoadDBData,listUserCustom);
                }
                
                UserCustomizeExManager.onInsert(arrayUserCustomEx, indexer, dbManager, preLoadDBData, resultSet);
                
                boolean bCloseAtOnce = true;
                
                // Worked example: with a count of 3, rows 1 and 2 get false and row 3 gets true,
                // so the writer closes after every third document. A count of 0 always gives
                // false.
                if( this.m_closeWriterPerDocument == 0 ){
                	bCloseAtOnce = false;
                }else if(i % this.m_closeWriterPerDocument == 0 ){
                	bCloseAtOnce = true;
                }else{
                	bCloseAtOnce = false;
                }
                 
                // A failed add ends the whole run: the remaining rows are skipped, and the writer
                // is released in finally.
                if ( indexer.addDocument(bCloseAtOnce) == false ) {
                    LogUtil.log(LogUtil.FATAL,"this task is stoped because Exception occupied ~!");
                    LogUtil.log(LogUtil.STATUS,"STATISTICS | FAIL "+indexName);
                    failCount ++;
                    break;
                }

                // The key map is built from the FIELD and FIELD_EX entries. Its string form
                // appears in the log and, in INCREMENTAL mode, is stored as the resume parameter.
                Hashtable keymap = IndexerUtil.getKeyMap(preLoadDBData,listField,listFieldEx);
                String keystr = IndexerUtil.getKeyString(keymap);
                
                // ###### User Customize ######
                
                if ( listUserCustom.size() > 0 ) {
                	// This row's custom instances are finalized after its document has been added.
                	for ( int k = 0 ; k < customs.length ; k++ ) {
                		customs[k].finalizeInstance();
                	}
                }
               
              
                // An empty key map throws out of the loop into the catch block. By then this row's
                // document has been added, but it is not counted as a success and no incremental
                // parameter is stored.
                if ( keymap.size() == 0 ){
                	throw new Exception("Index Agent XML has no key. You must set a key field.");
                }
                
                // The parameter is stored after each row, so it always reflects the last row whose
                // document was added.
                if ( sqlMode.equalsIgnoreCase("INCREMENTAL")){
                	IncrementalManager.storeParam(xmlFileName, keystr);
                }
                
                // i is the 1-based count of rows processed so far, including the current one. For
                // example, i=50 with totalCount=200 bases the estimate on a quarter of the work
                // being done.
                String leftTime = NumUtil.calcLeftTime("",l_starttime,i,totalCount); 
                LogUtil.log(LogUtil.STATUS,"STATISTICS | CREATE "+indexName+" : "+keystr + " " + leftTime);
                
                successCount ++;
                UserCustomizeExManager.onIndexModified(arrayUserCustomEx);
                i++;
            }

            LogUtil.log(LogUtil.STATUS,"");
            
        }
        catch ( Exception e ) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
        }
        finally {
		    // Finalizes whatever customs array exists at the end. That is the last row's array
		    // again after a normal loop, or the interrupted row's array after an exception.
		    if ( customs != null) {
		        for ( int k = 0 ; k < customs.length ; k++ ) {
		        	customs[k].finalizeInstance();
		        }        	
		    }
			UserCustomizeExManager.onDestroy(arrayUserCustomEx); 
		    arrayUserCustomEx = null;

            // Close failures are swallowed so that the writer release and the task-state reset
            // still run.
            try{ if ( resultSet != null ) resultSet.close(); } catch(Exception e) {}            
            try{ if ( dbManager != null ) dbManager.close(); } catch(Exception e) {}
            
            if ( indexer != null ) {
                // The writer is released only when the IndexBroker was actually created.
                indexer.releaseIndexWriter(indexName);
            }
            
            this.runFlag = false;
    		this.currentStatus = TASK_STATUS_WAIT;     
    		// The task registered under this XML file name need not be this object, so its status
    		// and completion time are set explicitly.
    		Indexer c_indexer = (Indexer)TimerTaskManager.taskTable.get(xmlFileName);
    		if ( c_indexer != null ) {
    			c_indexer.setCurrentStatus(TASK_STATUS_WAIT);  
    			c_indexer.setRecentCompleteTime(System.currentTimeMillis());			
    		}
    		TimerTaskManager.runTask.remove(xmlFileName);        	
        }
        
        // ###### final schedule ######
		try {
			// This call sits after the try/finally, so it runs whether indexing succeeded, failed
			// or was stopped. Its own exceptions are only logged.
			schedule.finalSchedule(this.xmlFileName);
		}
		catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}

		// The measured time includes connecting and counting as well as indexing.
		long difftime = (new Date()).getTime() - starttime.getTime();
		String diffstring = DateUtil.getHHmmss(difftime);
		
		LogUtil.log(LogUtil.STATUS,"-----------------------------");
		LogUtil.log(LogUtil.STATUS,"Complete DBIndexer!");
		LogUtil.log(LogUtil.STATUS,"-----------------------------");
		LogUtil.log(LogUtil.STATUS,"Index Name    : "+indexName);
		LogUtil.log(LogUtil.STATUS,"Total Count   : "+totalCount);
		LogUtil.log(LogUtil.STATUS,"Success Count : "+successCount);
		LogUtil.log(LogUtil.STATUS,"Fail Count    : "+failCount+"\n");
		LogUtil.log(LogUtil.STATUS,"index time    : "+diffstring+"\n");
	
    }
    
    @Override
    public Indexer getClone() throws Exception {
        // Returns the result of clone() cast to Indexer.
        return (Indexer)this.clone();
    }
    
}
