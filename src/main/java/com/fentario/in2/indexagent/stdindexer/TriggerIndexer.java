/*
 * Drains a database queue table of change rows and applies each one to a search index. Each queue
 * row names a source table, a comma-separated key value and a status, and STATUS_MAPPING maps that
 * status to create, delete, update or create-update. runIndexing selects the queue rows and
 * matches each one to a TABLE_MAPPING element, then deletes the document from every configured
 * index server, inserts a document built from the mapping's SQL, or both. It removes the queue row
 * only when that work succeeds. Each database step opens its own connection through getDBManager,
 * and every run ends by resetting the task's status in TimerTaskManager and calling
 * schedule.finalSchedule.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.util.DBUtil;
import com.syrovia.util.DateUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.IndexAgent;
import com.fentario.in2.indexagent.UserCustomize;
import com.fentario.in2.indexagent.schedule.Schedule;
import com.fentario.in2.indexagent.schedule.TimerTaskManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Built once from an XML config; runIndexing is the entry point and may run repeatedly, keeping no
 * per-run state in fields except the inherited runFlag and currentStatus.
 */
public class TriggerIndexer extends Indexer {

	private static final String USER_CUSTOM_TAG = "USER_CUSTOM";
	private static final String USER_CUSTOM_EX_TAG = "USER_CUSTOM_EX";
	
	private Schedule schedule;
	/**
	 * Queue-table settings: TABLE, FIELD_TABLE, FIELD_VALUE, FIELD_STATUS and the optional
	 * TABLE_FILTER and TABLE_ORDER.
	 */
	private Hashtable t_trigger;
	/**
	 * Maps the keys CREATE, DELETE, UPDATE and CREATEUPDATE to the status strings stored in the
	 * queue table.
	 */
	private Hashtable t_status_mapping;
	/**
	 * Optional; may be null, which getDBManager treats as "use the default connection".
	 */
	private Hashtable t_dbConnection;
	/**
	 * Kept so runIndexing can rescan the TABLE_MAPPING children for every queue row.
	 */
	private Element m_root = null;
	
	public TriggerIndexer(Element root, String xmlFileName, Schedule schedule) throws Exception{
		
		// TRIGGER and STATUS_MAPPING are required, so construction fails at once without them;
		// DB_CONNECTION is not checked.
		t_trigger = XMLUtil.getTagTable(root, "TRIGGER");
		if(t_trigger == null){
			throw new Exception("error in TRIGGER");
		}
		
		t_status_mapping = XMLUtil.getTagTable(root, "STATUS_MAPPING");
		if(t_status_mapping == null){
			throw new Exception("error in STATUS_MAPPING");
		}		
		
		t_dbConnection = XMLUtil.getTagTable(root, "DB_CONNECTION");
		
		this.xmlFileName = xmlFileName;
		
		// runIndexing does not use this value; it takes INDEX_NAME from whichever TABLE_MAPPING
		// matches each row.
		indexName = XMLUtil.getSingleText(root, "TABLE_MAPPING", "INDEX_NAME");
		
		functionName = XMLUtil.getSingleText(root, "FUNCTION");
		
		scheduleType = XMLUtil.getSingleText(root, "SCHEDULE", "TYPE");
		startDate = XMLUtil.getSingleText(root, "SCHEDULE", "DATE");
		startTime = XMLUtil.getSingleText(root, "SCHEDULE", "TIME");
		periodTime = XMLUtil.getSingleText(root, "SCHEDULE", "PERIOD");
		currentStatus = TASK_STATUS_WAIT;		
		
		m_root = root;
		
		this.schedule = schedule;
		
	}

	/**
	 * Builds the queue query, for example TABLE=Q, FIELD_TABLE=T, FIELD_VALUE=K, FIELD_STATUS=S,
	 * TABLE_FILTER="A, B" gives "select T, K, S from Q where T='A' or T='B' ". The column order
	 * matters because runIndexing reads columns 1 to 3 by position.
	 */
	private String getSeleteSql_RefTable() throws Exception{
		String table = (String)t_trigger.get("TABLE");
		String field_table = (String)t_trigger.get("FIELD_TABLE");
		String field_value = (String)t_trigger.get("FIELD_VALUE");
		String field_status = (String)t_trigger.get("FIELD_STATUS");
		String table_filter = (String)t_trigger.get("TABLE_FILTER");
		String table_order = (String)t_trigger.get("TABLE_ORDER");

		String sql = "select "+field_table+", "+field_value+", "+field_status+" from "+table+" ";		
		
		if(table_filter != null){
			StringTokenizer st = new StringTokenizer(table_filter, ",");
			// The counter only picks "where" for the first token and "or" for the rest; a filter
			// with no tokens adds no where clause at all.
			for (int i = 0; st.hasMoreTokens(); i++) {
				if (i == 0) sql += "where "+field_table+"='";
				else 		sql += "or "+field_table+"='";
				String filter = st.nextToken().trim();
				sql += filter+"' ";			
			}
		}	
		
		// TABLE_ORDER is appended as written, so it must be a valid order-by list.
		if(table_order != null){
			sql += "order by "+table_order;
		}
		
		return sql;
	}
	
	/**
	 * Matches on all three columns, so only entries with this exact table, key and status are
	 * removed, and duplicates of that triple go together. A newer entry for the same key with a
	 * different status stays queued.
	 */
	private String getDeleteSql_RefTable(String table_val, String key_val, String status_val) throws Exception{
		String table_name = (String)t_trigger.get("TABLE");
		String field_table = (String)t_trigger.get("FIELD_TABLE");
		String field_value = (String)t_trigger.get("FIELD_VALUE");
		String field_status = (String)t_trigger.get("FIELD_STATUS");

		// values come from queue rows, so embedded quotes are doubled
		String sql = "delete from "+table_name+" ";
		sql += "where "+field_table+"='"+table_val.replace("'", "''")+"' ";
		sql += "and "+field_value+"='"+key_val.replace("'", "''")+"' ";
		sql += "and "+field_status+"='"+status_val.replace("'", "''")+"'";
		
		return sql;
	}	
	
	/**
	 * Processes every queued row in query order and isolates failures per row. Its finally block
	 * always releases resources and clears the running state, whatever happens earlier.
	 */
	public void runIndexing() {	
		
		LogUtil.log(LogUtil.STATUS, "start : TriggerIndexer - "+xmlFileName);
		
		String selectSQL = null;
		ResultSet rs = null;
		DBConnectionManager dbManager = null;
		
		Date starttime = new Date();
		
		UserCustomizeEx [] arrayUserCustomEx = null;
		
		try{
			dbManager = getDBManager();			
			Statement stmt = dbManager.createStmt();
			
			selectSQL =  getSeleteSql_RefTable();
			
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Select from Queue-Table");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			// Runs the select once more only to log how many rows are pending; the count does not
			// limit the loop.
			long totalCount = DBUtil.getRowCount(stmt, selectSQL);
			LogUtil.log(LogUtil.STATUS, "There is(are) "+totalCount+" set(s) of data to be updated.\n");
			
			rs = stmt.executeQuery(selectSQL);
			XMLIndexInfo xmlInfo = null;
			Element xmlInfoMapping = null;
			
			// runFlag is checked before each row, so a stop request takes effect between rows and
			// leaves the unprocessed rows queued for a later run.
			while(rs.next() && runFlag){
				
				// Any failure on a row is logged here and the loop moves on. Because the queue
				// delete is skipped, that row is retried next run.
				try{
					// A null column value throws here and is handled by the per-row catch.
					String table_val = rs.getString(1).trim();
					String key_val = rs.getString(2).trim();
					String status_val = rs.getString(3).trim();
					
					String cstatus = (String)t_status_mapping.get("CREATE");
					String dstatus = (String)t_status_mapping.get("DELETE");
					String ustatus = (String)t_status_mapping.get("UPDATE");
					String custatus = (String)t_status_mapping.get("CREATEUPDATE");
					
					Element table_mapping = null;
					// Linear scan in document order. The first mapping whose TABLE attribute
					// equals the row's table name, ignoring case, wins.
					List l_table_mapping = m_root.getChildren("TABLE_MAPPING");
					
					boolean find = false;
					for(int i=0; i < l_table_mapping.size(); i++){
						table_mapping = (Element) l_table_mapping.get(i);
						String ttable = table_mapping.getAttributeValue("TABLE");
						if(ttable.equalsIgnoreCase(table_val)){
							find = true;
							break;
						}
					}
					
					if(find){
						// Built from the matched mapping, and rebuilt whenever a row matches a
						// different mapping than the one the current indexName, SQL and field
						// lists came from.
						if(xmlInfo == null || xmlInfoMapping != table_mapping){

							// Releases the extension objects of the previous mapping before
							// building new ones, since they belong to that mapping's DOCUMENT
							// section.
							UserCustomizeExManager.onDestroy(arrayUserCustomEx);
							arrayUserCustomEx = null;
							// Cleared before building so that, if any check below throws, the
							// half-built xmlInfo is never reused and the next row rebuilds it.
							xmlInfoMapping = null;
							xmlInfo = new XMLIndexInfo();
							
							xmlInfo.indexName = XMLUtil.getSingleText(table_mapping, "INDEX_NAME");
							if(xmlInfo.indexName == null){
								throw new Exception("error in INDEX_NAME");
							}
							
							xmlInfo.sql = XMLUtil.getSingleText(table_mapping, "SQL");
							if(xmlInfo.sql == null){
								throw new Exception("error in SQL");
							}
							
							xmlInfo.listField = XMLUtil.getListOfTable(table_mapping, "DOCUMENT", "FIELD");
							xmlInfo.listFieldEx = XMLUtil.getListOfTable(table_mapping, "DOCUMENT", "FIELD_EX");
							if(xmlInfo.listField == null || xmlInfo.listFieldEx == null){
								throw new Exception("Cann't find <FIELD> or <FIELD_EX>");
							}
							// The key fields' order must line up with the comma-separated parts of
							// the queue key value, because deleteFromIndex pairs them by position.
							xmlInfo.keyFieldArray = IndexerUtil.getKeyFieldArray(xmlInfo.listField, xmlInfo.listFieldEx);
							if(xmlInfo.keyFieldArray.length == 0){
								throw new Exception("Index Agent XML has no key. You must set a key field.");	
							}
							xmlInfo.listFile = XMLUtil.getListOfTable(table_mapping, "DOCUMENT", "FILE");
							xmlInfo.listFileAttach = XMLUtil.getListOfTable(table_mapping, "DOCUMENT", "FILE_ATTACHED");
							xmlInfo.listFileTMS = XMLUtil.getListOfTable(table_mapping, "DOCUMENT", "FILE_TMS");
							xmlInfo.listTextTMS = XMLUtil.getListOfTable(table_mapping, "DOCUMENT", "TEXT_TMS");
							xmlInfo.listUserCustom = XMLUtil.getListOfTable(table_mapping, "DOCUMENT", "USER_CUSTOM");

							LinkedList listUserCustomEx = XMLUtil.getListOfTable(table_mapping, "DOCUMENT", "USER_CUSTOM_EX");
							arrayUserCustomEx = UserCustomizeExManager.createUserCustomizeEx(listUserCustomEx, m_root, false);
							listUserCustomEx = null;
							xmlInfoMapping = table_mapping;
							
						}
						
						// Fills the placeholders from the queue key, for example key "10,A"
						// replaces [!KEY1!] with 10 and [!KEY2!] with A. Any placeholder without a
						// matching part stays in the SQL unchanged.
						String sql = xmlInfo.sql;
						String[] keyValueArray = StrUtil.tokenize(key_val, ",");
						for(int i = 0; i < keyValueArray.length; i++){
							sql = StrUtil.doReplace(sql, "[!KEY"+(i+1)+"!]", keyValueArray[i].replace("'", "''"));	
						}
						
						
						boolean workResult = false;
						
						LogUtil.log(LogUtil.STATUS, "-----------------------------");
						LogUtil.log(LogUtil.STATUS, "Index Task");
						LogUtil.log(LogUtil.STATUS, "-----------------------------");
						
						// Statuses are compared ignoring case in the order delete, update,
						// create-update, create. If two mapped statuses are equal, the earlier
						// branch wins, and an unmapped status throws so the row stays queued.
						if(status_val.equalsIgnoreCase(dstatus)){							
							LogUtil.log(LogUtil.STATUS, "[Delete Document]");
							LogUtil.log(LogUtil.STATUS, "Index Name : "+xmlInfo.indexName);
							LogUtil.log(LogUtil.STATUS, "Key Field  : "+StrUtil.mergeStr(xmlInfo.keyFieldArray));
							LogUtil.log(LogUtil.STATUS, "Key Value  : "+key_val+"\n");
							workResult = deleteFromIndex(xmlInfo.indexName, xmlInfo.keyFieldArray, keyValueArray, key_val, arrayUserCustomEx);						
						}else if(status_val.equalsIgnoreCase(ustatus)){
							LogUtil.log(LogUtil.STATUS, "[Update Document]");
							LogUtil.log(LogUtil.STATUS, "Index Name : "+xmlInfo.indexName);
							LogUtil.log(LogUtil.STATUS, "Key Field  : "+StrUtil.mergeStr(xmlInfo.keyFieldArray));
							LogUtil.log(LogUtil.STATUS, "Key Value  : "+key_val+"\n");
							// The delete result is ignored here; only the insert decides whether
							// the update counts as done.
							deleteFromIndex(xmlInfo.indexName, xmlInfo.keyFieldArray, keyValueArray, key_val, arrayUserCustomEx);
							workResult = insertToIndex(sql, xmlInfo.indexName, xmlInfo.listField, xmlInfo.listFieldEx, xmlInfo.listFile, xmlInfo.listFileAttach, xmlInfo.listFileTMS, xmlInfo.listTextTMS, xmlInfo.listUserCustom, arrayUserCustomEx);
						}else if(status_val.equalsIgnoreCase(custatus)){
							LogUtil.log(LogUtil.STATUS, "[CreateUpdate Document]");
							LogUtil.log(LogUtil.STATUS, "Index Name : "+xmlInfo.indexName);
							LogUtil.log(LogUtil.STATUS, "Key Field  : "+StrUtil.mergeStr(xmlInfo.keyFieldArray));
							LogUtil.log(LogUtil.STATUS, "Key Value  : "+key_val+"\n");
							// Handled exactly like an update: delete any existing document, then
							// insert from the source row.
							deleteFromIndex(xmlInfo.indexName, xmlInfo.keyFieldArray, keyValueArray, key_val, arrayUserCustomEx);
							workResult = insertToIndex(sql, xmlInfo.indexName, xmlInfo.listField, xmlInfo.listFieldEx, xmlInfo.listFile, xmlInfo.listFileAttach, xmlInfo.listFileTMS, xmlInfo.listTextTMS, xmlInfo.listUserCustom, arrayUserCustomEx);
						}else if(status_val.equalsIgnoreCase(cstatus)){
							LogUtil.log(LogUtil.STATUS, "[Create Document]");
							LogUtil.log(LogUtil.STATUS, "Index Name : "+xmlInfo.indexName);
							LogUtil.log(LogUtil.STATUS, "Key Field  : "+StrUtil.mergeStr(xmlInfo.keyFieldArray));
							LogUtil.log(LogUtil.STATUS, "Key Value  : "+key_val+"\n");
							workResult = insertToIndex(sql, xmlInfo.indexName, xmlInfo.listField, xmlInfo.listFieldEx, xmlInfo.listFile, xmlInfo.listFileAttach, xmlInfo.listFileTMS, xmlInfo.listTextTMS, xmlInfo.listUserCustom, arrayUserCustomEx);
						}else{
							throw new Exception("Wrong status value in DB : "+status_val);
						}
						
						// Called after every handled row, whether or not the work succeeded.
						UserCustomizeExManager.onIndexModified(arrayUserCustomEx);
						
						// The queue entry is removed only on success, so failed entries are
						// retried on the next run.
						if(workResult){
							
							if(status_val.equalsIgnoreCase(dstatus)){
								LogUtil.log(LogUtil.STATUS, "STATISTICS | DELETE "+xmlInfo.indexName);
							}else if(status_val.equalsIgnoreCase(ustatus)){
								LogUtil.log(LogUtil.STATUS, "STATISTICS | UPDATE "+xmlInfo.indexName);
							}else if(status_val.equalsIgnoreCase(custatus)){
								LogUtil.log(LogUtil.STATUS, "STATISTICS | UPDATE "+xmlInfo.indexName);
							}else if(status_val.equalsIgnoreCase(cstatus)){
								LogUtil.log(LogUtil.STATUS, "STATISTICS | CREATE "+xmlInfo.indexName);
							}
							
							LogUtil.log(LogUtil.STATUS, "-----------------------------");
							LogUtil.log(LogUtil.STATUS, "Delete from Queue-Table");
							LogUtil.log(LogUtil.STATUS, "-----------------------------");
							String deleteSQL = getDeleteSql_RefTable(table_val, key_val, status_val);
							// executeUpdate logs its own errors and does not rethrow, so a failed
							// queue delete still lets the loop continue. The row is then processed
							// again next run.
							executeUpdate(deleteSQL);
						}else{
							LogUtil.log(LogUtil.STATUS, "STATISTICS | FAIL "+xmlInfo.indexName);
						}
						LogUtil.log(LogUtil.STATUS, "One Set of Task has Completed!\n");
						
					}else{
						LogUtil.log(LogUtil.INFO, "No matching table name!\n");
					}
					
				}catch(Exception e1){
					LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e1));
				}
								
			}
			
			// Only reached when the loop ends without an outer exception, so a failed run logs no
			// index time.
			Date endtime = new Date();
			long difftime = endtime.getTime() - starttime.getTime();
			String diffstring = DateUtil.getHHmmss(difftime);
			LogUtil.log(LogUtil.STATUS, "index time    : "+diffstring+"\n");
			
		}catch(SQLException sqle){
			LogUtil.log(LogUtil.FATAL, "[SQL Error]SQL     : "+selectSQL);
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(sqle));		
		}catch(Exception e){
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}finally{
			// Runs on success and failure alike, so extension objects, the result set and the
			// connection are always released.
			UserCustomizeExManager.onDestroy(arrayUserCustomEx);
			arrayUserCustomEx = null;
			
			try{
				if(rs != null) rs.close();
			}catch(Exception e){
			}
			
			try{
				if(dbManager != null) dbManager.close();
			}catch(Exception e){				
			}
			
			runFlag = false;
			currentStatus = TASK_STATUS_WAIT;
			// Updates the instance registered under this file name as well as this one, since the
			// running object may be a separate copy made by getClone.
			Indexer indexer = (Indexer) TimerTaskManager.taskTable.get(xmlFileName);
			if(indexer != null){
				indexer.setCurrentStatus(TASK_STATUS_WAIT);
				indexer.setRecentCompleteTime(System.currentTimeMillis());
			}
			TimerTaskManager.runTask.remove(xmlFileName);
		}
		
		// Runs after the task has been removed from runTask, and outside the finally so its own
		// failure is only logged.
		try{
			schedule.finalSchedule(xmlFileName);
		}catch(Exception e){
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
		
	}
	
	/**
	 * Only the first row returned by the substituted SQL becomes a document. Returns false when
	 * addDocument fails or any exception occurs, and true otherwise.
	 */
	private boolean insertToIndex(String sql, String indexName, LinkedList listField, LinkedList listFieldEx, LinkedList listFile, LinkedList listFileAttach, LinkedList listFileTMS, LinkedList listTextTMS, LinkedList listUserCustom, UserCustomizeEx[] arrayUserCustomEx){
		ResultSet rs = null;
		DBConnectionManager dbManager = null;
		UserCustomize[] arrayUserCustom = null;

		try{
			dbManager = getDBManager();
			Statement stmt = dbManager.createStmt();

			rs = stmt.executeQuery(sql);
			
			if(rs.next()){
				String [] columnNames = DBUtil.getColumnNames(rs);
				String [] columnTypes = DBUtil.getColumnTypes(rs);
				Hashtable preLoadDBData = IndexerUtil.loadDBData(rs, columnNames, columnTypes);
			
				IndexBroker indexer = new IndexBroker();
				indexer.setIndex(indexName);
				IndexerUtil.setField(indexer, columnNames, preLoadDBData, listField);
				IndexerUtil.setFieldEx(indexer, columnNames, preLoadDBData, listFieldEx);
				IndexerUtil.setFile(indexer, columnNames, preLoadDBData, listFile);
				IndexerUtil.setFileAttach(indexer, columnNames, preLoadDBData, listFileAttach);
				IndexerUtil.setFileTMS(indexer, columnNames, preLoadDBData, listFileTMS);
				IndexerUtil.setTextTMS(indexer, columnNames, preLoadDBData, listTextTMS);
				// Custom classes are created only when USER_CUSTOM entries exist, so
				// arrayUserCustom stays null otherwise.
				if(listUserCustom.size() > 0){
					arrayUserCustom = IndexerUtil.setUserCustomClasses(indexer, dbManager, preLoadDBData, listUserCustom);
				}
				
				UserCustomizeExManager.onInsert(arrayUserCustomEx, indexer, dbManager, preLoadDBData, rs);

				// Created instances are finalized and the array is set to null right after a
				// successful add, which stops the finally block from finalizing them a second
				// time.
				if(indexer.addDocument()){
					if(listUserCustom.size() > 0){
						for (int k=0; k < arrayUserCustom.length; k++){							
							arrayUserCustom[k].finalizeInstance();
						}
						arrayUserCustom = null;
					}
				}else{
					// Returning here still passes through the finally block, which finalizes the
					// custom instances and closes the result set and the connection.
					LogUtil.log(LogUtil.FATAL, "this task is stoped because Exception occupied ~!");
					return false;
				}
			}else{
				// Reporting success lets the caller drop the queue row even though nothing was
				// indexed.
				LogUtil.log(LogUtil.STATUS, "No Matching Record in Table (may be caused by Delete after Create/Update)");
				return true;
			}
			
		}catch(SQLException sqle){
			LogUtil.log(LogUtil.FATAL, "[SQL Error]SQL     : "+sql);
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(sqle));
			return false;
		}catch(Exception e){		
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			return false;
		}finally{
			// Only non-null on the failure paths; there the instances are finalized here instead.
			if(arrayUserCustom != null){
				for(int k=0; k < arrayUserCustom.length; k++){
					arrayUserCustom[k].finalizeInstance();
				}					
			}			
			try{
				if(rs != null) rs.close();
			}catch(Exception e){				
			}
			
			try{
				if(dbManager != null) dbManager.close();
			}catch(Exception e){
			}
			
			arrayUserCustom = null;
			rs = null;
			dbManager = null;					
			
		}
		
		return true;
		
	}
	
	/**
	 * Sends the same key query to every server listed in IndexAgent, pairing keyFieldArray[i] with
	 * keyValueArray[i], so the two arrays must have equal length. Any server returning a negative
	 * result makes the method return false, but the remaining servers are still tried.
	 */
	private boolean deleteFromIndex(String indexName, String[] keyFieldArray, String[] keyValueArray, String keyString, UserCustomizeEx[] arrayUserCustomEx) throws Exception{
		IN2StdDeleter deleter = new IN2StdDeleter();
		boolean deleted = true;
		for(int nServer=0;nServer<IndexAgent.m_dorServerIp.length;nServer++){
		// A single deleter is reused for all servers; newQuery comes first on each pass, before
		// the server, index and key terms are set again.
		deleter.newQuery();
		deleter.setServer(IndexAgent.m_dorServerIp[nServer], IndexAgent.m_dorServerPort[nServer]);
		deleter.setIndex(indexName);
		for(int i = 0; i < keyFieldArray.length; i++){
			deleter.addQuery(keyFieldArray[i], keyValueArray[i]);
		}
		if(deleter.deleteDocument() < 0) deleted = false;
		}
		
		// Extensions get the key pairs as a two-column array, for example fields [ID, TYPE] with
		// values [10, A] give {{ID,10},{TYPE,A}}, plus the raw key string.
		if(arrayUserCustomEx != null && arrayUserCustomEx.length > 0){
			String [][] arrayKeys = new String[keyValueArray.length][2];
			for(int i = 0; i < keyValueArray.length; i++){
				arrayKeys[i][0] = keyFieldArray[i];
				arrayKeys[i][1] = keyValueArray[i];
			}		
	
			DBConnectionManager dbManager = null;
			// Opened only when extensions exist, and closed in the finally even if onDelete
			// throws.
			dbManager = getDBManager();		
			
			try{
				UserCustomizeExManager.onDelete(arrayUserCustomEx, dbManager, arrayKeys, keyString);
			}finally{
				try{
					if(dbManager != null) dbManager.close();
				}catch(Exception e){
				}
			}
			
			dbManager = null;

			return deleted;
		}else{
			return deleted;
		}
	}
	
	/**
	 * Runs one statement on its own connection. Errors are logged rather than thrown, so callers
	 * cannot tell whether it succeeded.
	 */
	private void executeUpdate(String sql) throws Exception{
		
		ResultSet rs = null;
		DBConnectionManager dbmanager = null;
		
		try{			
			dbmanager = getDBManager();			
			Statement stmt = dbmanager.createStmt();
			stmt.executeUpdate(sql);
		}catch(Exception e){
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}finally{
			
			if(dbmanager != null) dbmanager.close();
			
			try{
				if(rs != null) rs.close();
			}catch(Exception e){
				
			}
			
		}
	}
	
	/**
	 * An absent or empty DB_CONNECTION gives the default manager; otherwise the CLASSNAME, URL,
	 * USER and PASS entries are used, with PASSWORD as a fallback when PASS is missing. Each call
	 * creates a new manager, and the caller must close it.
	 */
	private DBConnectionManager getDBManager() throws Exception{
		
		DBConnectionManager dbManager = null;
		
		if(t_dbConnection == null || t_dbConnection.size() == 0){
			dbManager = new DBConnectionManager();
		}else{			
			String classname = (String)t_dbConnection.get("CLASSNAME");
			String url = (String)t_dbConnection.get("URL");
			String id = (String)t_dbConnection.get("USER");
			String pass = (String)t_dbConnection.get("PASS");
			if(pass == null) pass = (String)t_dbConnection.get("PASSWORD");
			
			dbManager = new DBConnectionManager(classname, url, id, pass);
						
		}
		return dbManager;
	}
	
	public Indexer getClone() throws Exception{
		return (Indexer) this.clone();
	}
}
