/*
 * Runs a configured SQL query and adds each result row to an index as one document, with fields
 * built from the INDEXFIELD entries. The constructor reads the index path, schedule settings, SQL,
 * optional SQLTRANS class and SQLMODE from the config element. In INCREMENTAL mode, loadParam puts
 * the key last saved in "<xmlFileName>.key" into the [!KEY!] placeholder, and run saves a new key
 * after each added document. run counts the rows, runs the query, can pass the results through a
 * SqlTransform, tries each row up to five times, then calls schedule.finalSchedule and logs the
 * totals.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.util.DBUtil;
import com.syrovia.util.DateUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.NumUtil;
import com.syrovia.util.StrUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.DataTransform;
import com.fentario.in2.indexagent.SqlTransform;
import com.fentario.in2.indexagent.schedule.Schedule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.TimerTask;

import org.jdom.Element;

public class SqlIndexer extends Indexer
{
	private Schedule schedule;
	
	// indexing 설정
	private String s_indexpath; // index_path
	private String s_sql; // sql문
	private String s_sqltemplate; // [!KEY!] 치환 전 sql문

	private String s_sqltrans; // sql실행 후 mapping

	private String s_sqlmode; // sql모드

	/**
	 * One Hashtable per INDEXFIELD, read with keys such as DATA_TYPE, COLUMN_NAME, ANAL_TYPE,
	 * INDEX_TYPE, FIELD_NAME, KEY, TRANSFORM_CLASS, TRANSFORM_PARAM and DEFAULT_PATH.
	 */
	private LinkedList l_indexParam;

	public SqlIndexer(Element e_sqlindexer, String xmlFileName, Schedule schedule) throws Exception
	{
		// Only INDEXPATH, SQL, SQLMODE and INDEXFIELD are checked for null here; FUNCTION, the
		// SCHEDULE values and SQLTRANS are stored as returned.
		s_indexpath = XMLUtil.getSingleText(e_sqlindexer, "INDEXPATH");
		if (s_indexpath == null)
			throw new Exception("error in INDEXPATH");
		indexName = s_indexpath;
		functionName = XMLUtil.getSingleText(e_sqlindexer, "FUNCTION");
		scheduleType = XMLUtil.getSingleText(e_sqlindexer, "SCHEDULE", "TYPE");
		startDate = XMLUtil.getSingleText(e_sqlindexer, "SCHEDULE", "DATE");
		startTime = XMLUtil.getSingleText(e_sqlindexer, "SCHEDULE", "TIME");
		periodTime = XMLUtil.getSingleText(e_sqlindexer, "SCHEDULE", "PERIOD");

		s_sql = XMLUtil.getSingleText(e_sqlindexer, "SQL");
		if (s_sql == null)
			throw new Exception("error in SQL");
		// The untouched query is kept so that loadParam can replace the placeholder again on every
		// run; once s_sql has been substituted it no longer contains [!KEY!].
		s_sqltemplate = s_sql;

		s_sqltrans = XMLUtil.getSingleText(e_sqlindexer, "SQLTRANS");

		s_sqlmode = XMLUtil.getSingleText(e_sqlindexer, "SQLMODE");
		if (s_sqlmode == null)
			throw new Exception("error in SQLMODE");

		l_indexParam = XMLUtil.getList_TagTable(e_sqlindexer, "INDEXFIELD");
		if (l_indexParam == null)
			throw new Exception("error in INDEXFIELD");

		this.xmlFileName = xmlFileName;
		this.schedule = schedule;

		// SQLMODE is compared without regard to case; any value other than INCREMENTAL runs the
		// query exactly as written.
		if (s_sqlmode.equalsIgnoreCase("INCREMENTAL"))
		{		
			loadParam();
		}
	}

	public synchronized void loadParam() throws Exception
	{		
		String retValue = null;
		// If the key file is missing or its first line is empty, the key is "0", so a query such
		// as "WHERE id > [!KEY!]" becomes "WHERE id > 0". Only the first line is read, and it is
		// trimmed.
		File keyFile = new File(xmlFileName + ".key");
		if (!keyFile.exists())
		{
			retValue = "0";
		}
		else
		{
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(keyFile), "8859_1"));
			retValue = reader.readLine();
			reader.close();
			retValue = (retValue == null) ? "0" : retValue.trim();
		}
		
		// Each call replaces [!KEY!] in the original query, so s_sql always carries the key
		// read most recently.
		s_sql = StrUtil.doReplace(this.s_sqltemplate, "[!KEY!]", retValue);
	}

	/**
	 * Overwrites the whole key file with new_pk and a line break; both methods lock this instance,
	 * so a read and a write of the file cannot interleave.
	 */
	public synchronized void storeParam(String new_pk) throws Exception
	{
		File keyFile = new File(this.xmlFileName + ".key");
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(keyFile), "8859_1"));
		writer.write(new_pk);
		writer.newLine();
		writer.flush();
		writer.close();
	}

	public void run()
	{
		DBConnectionManager dbmgr = null;
		Statement stmt = null;
		ResultSet rs = null;

		int failCount = 0; // 실패갯수
		int successCount = 0; // 성공갯수
		int totalCount = 0; // 총데이터 갯수
		String rest_time = "";

		Date starttime = new Date();

		LogUtil.log(LogUtil.STATUS, "start : DBTimerTask - " + xmlFileName);

		try
		{
			long l_starttime = System.currentTimeMillis();

			// The key is read again before every pass, so the query starts after the key that was
			// saved last.
			if (s_sqlmode.equalsIgnoreCase("INCREMENTAL"))
				loadParam();

			dbmgr = new DBConnectionManager();
			stmt = dbmgr.createStmt();

			// index를 시작하는 부분
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Counting Row");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");

			// totalCount is used only for the remaining-time estimate and the final summary.
			totalCount = DBUtil.getRowCount(stmt, this.s_sql);
			LogUtil.log(LogUtil.STATUS, "There is(are) " + totalCount + " count(s) of data to be indexed.\n");

			rs = stmt.executeQuery(s_sql);

			// Column names and types come from the untransformed result set, so a SQLTRANS result
			// must expose the same columns for loadDBData to read.
			String columnNames[] = DBUtil.getColumnNames(rs);
			String columnTypes[] = DBUtil.getColumnTypes(rs);

			// sql mapping

			if (this.s_sqltrans != null)
				rs = transformResult(rs);

			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Index Task");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");

			int cur = 1;

			while (rs.next())
			{
				// The row is copied into a hashtable before the retry loop, so every retry uses
				// the same values.
				Hashtable preLoadDBData = IndexerUtil.loadDBData(rs, columnNames, columnTypes);

				int retry_count = 1;
				// Each attempt builds a new IndexBroker. A row that keeps failing gets five
				// attempts with four 10-second pauses, about 40 seconds, before it is counted as a
				// failure.
				for (;;)
				{
					// Index document
				 
					IndexBroker indexer = new IndexBroker();
								
					indexer.setIndex(s_indexpath);

					setIndexParam(indexer, columnNames, preLoadDBData, s_indexpath, l_indexParam);

					if (indexer.addDocument())
					{
						// DB index를 수행하고 marking한다.
						String pk = getPkValue(l_indexParam, preLoadDBData);

						// The key is saved only after a successful add, so the file always holds
						// the key of the most recently indexed row; failed rows leave it
						// unchanged.
						if (this.s_sqlmode.equalsIgnoreCase("INCREMENTAL")){
							storeParam(pk);
						}

						// cur counts rows from 1, so it is the number of rows handled so far when
						// passed to the estimate.
						rest_time = NumUtil.calcLeftTime("", l_starttime, cur, totalCount);
						LogUtil.log(LogUtil.STATUS,s_indexpath + " : " + pk + " " + rest_time);

						// 성공에 대한 count를 올린다.
						successCount++;
						break;
					}
					else
					{
						// 5번 실패하면 다음 레코드로 넘어간다.
						if (retry_count == 5)
						{
							LogUtil.log(LogUtil.FATAL, "Exception 5 times again, Next Record");
							failCount++;
							break;
						}
						else
						{
							Thread.sleep(10000);
							LogUtil.log(LogUtil.FATAL, "Java API/Socket Server Error. Retry after 10sec");
							retry_count++;
						}
					}
				}

				cur++;
			}
			// execute done!
			LogUtil.log(LogUtil.STATUS, "");

		}
		catch (Exception e)
		{
			// Any exception stops the remaining rows, and the summary then shows only the counts
			// reached so far.
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
		finally
		{
			try{if (rs != null) rs.close();} catch (Exception ignore){}
			try{if (dbmgr != null) dbmgr.close();} catch (Exception ignore){}
		}

		try
		{
			// This runs outside the indexing try block, so finalSchedule is called whether
			// indexing succeeded or failed.
			schedule.finalSchedule(xmlFileName);
		}
		catch (Exception e)
		{
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}

		Date endtime = new Date();
		long difftime = endtime.getTime() - starttime.getTime();
		String diffstring = DateUtil.getHHmmss(difftime);

		LogUtil.log(LogUtil.STATUS, "-----------------------------");
		LogUtil.log(LogUtil.STATUS, "Complete SQLIndexer!");
		LogUtil.log(LogUtil.STATUS, "-----------------------------");
		LogUtil.log(LogUtil.STATUS, "Index Name    : " + s_indexpath);
		LogUtil.log(LogUtil.STATUS, "Total Count   : " + totalCount);
		LogUtil.log(LogUtil.STATUS, "Success Count : " + successCount);
		LogUtil.log(LogUtil.STATUS, "Fail Count    : " + failCount + "\n");
		LogUtil.log(LogUtil.STATUS, "index time    : " + diffstring + "\n");
	}

	/**
	 * Takes the row value of the last field entry that has a KEY attribute. If there is none, or
	 * its value is null, it uses the first entry's column. For example, with fields [title,
	 * id(KEY)] it returns the id value, and with no KEY it returns the title value.
	 */
	public static String getPkValue(LinkedList l_indexParam, Hashtable preLoadDBData) throws Exception
	{
		String pk_value = null;

		for (int i = 0; i < l_indexParam.size(); i++)
		{
			Hashtable h_indexParam = (Hashtable) l_indexParam.get(i);
			if (h_indexParam.containsKey("KEY"))
				pk_value = (String) preLoadDBData.get(h_indexParam.get("COLUMN_NAME"));
		}

		if (pk_value == null)
		{
			Hashtable h_indexParam = (Hashtable) l_indexParam.get(0);
			pk_value = (String) preLoadDBData.get(h_indexParam.get("COLUMN_NAME"));
		}

		return pk_value;
	}

	/**
	 * For each field entry, this checks DATA_TYPE and COLUMN_NAME, applies any transform class,
	 * and then adds the value to the broker according to DATA_TYPE and the INDEX_TYPE/ANAL_TYPE
	 * pair. It throws on the first invalid entry, so a document is never added with only some of
	 * its fields checked.
	 */
	public static void setIndexParam(IndexBroker indexer, String columnNames[], Hashtable preLoadDBData, String s_indexpath,
			LinkedList l_indexParam) throws Exception
	{
		for (int i = 0; i < l_indexParam.size(); i++)
		{
			Hashtable h_indexParam = (Hashtable) l_indexParam.get(i);
			String DATA_TYPE = (String) h_indexParam.get("DATA_TYPE");
			String COLUMN_NAME = (String) h_indexParam.get("COLUMN_NAME");
			String ANAL_TYPE = (String) h_indexParam.get("ANAL_TYPE");
			String INDEX_TYPE = (String) h_indexParam.get("INDEX_TYPE");
			String FIELD_NAME = (String) h_indexParam.get("FIELD_NAME");

			if (DATA_TYPE == null)
				throw new Exception("Error in INDEXFIELD : DATA_TYPE");
			
			if (COLUMN_NAME == null)
				throw new Exception("Error in COLUMN_NAME : NULL");
			else if (!preLoadDBData.containsKey(COLUMN_NAME))
				throw new Exception("Error in COLUMN_NAME : " + COLUMN_NAME);

			String data = (String) preLoadDBData.get(COLUMN_NAME);

			String TRANSFORM_CLASS = (String) h_indexParam.get("TRANSFORM_CLASS");
			String TRANSFORM_PARAM = (String) h_indexParam.get("TRANSFORM_PARAM");

			DataTransform dataTransform = null;

			if (TRANSFORM_CLASS != null)
			{
				// The transform class is loaded and created with its no-argument constructor once
				// per field per row.
				Class runClass = Class.forName(TRANSFORM_CLASS);
				dataTransform = (DataTransform) runClass.newInstance();

				data = dataTransform.transform(data, TRANSFORM_PARAM);
			}

			if (DATA_TYPE.equals("DATA") || DATA_TYPE.equals("HTML"))
			{
				// Tags are removed after any transform, so the transform sees the raw HTML.
				if (DATA_TYPE.equals("HTML"))
					data = HTMLTagRemover.tagRemove(data);

				// A DATA or HTML field whose INDEX_TYPE/ANAL_TYPE pair matches none of these five
				// combinations is not added to the document.
				if (INDEX_TYPE.equals("KEYWORD") && ANAL_TYPE.equals("PASS"))
				{
					indexer.addField("KEYWORD", FIELD_NAME, data);
				}
				else if (INDEX_TYPE.equals("UNINDEXED") && ANAL_TYPE.equals("PASS"))
				{
					indexer.addField("STORE", FIELD_NAME, data);
				}
				else if (INDEX_TYPE.equals("UNSTORED") && ANAL_TYPE.equals("MORPH"))
				{
					indexer.addCustomField(FIELD_NAME, data, "DEFAULT", true, false, "TEXT", 1.0f);
				}
				else if (INDEX_TYPE.equals("TEXT") && ANAL_TYPE.equals("PASS"))
				{
					indexer.addField("TOKENS", FIELD_NAME, data);
				}
				else if (INDEX_TYPE.equals("TEXT") && ANAL_TYPE.equals("MORPH"))
				{
					indexer.addCustomField(FIELD_NAME, data, "DEFAULT", true, true, "TEXT", 1.0f);
				}
			}
			else if (DATA_TYPE.equals("FILE"))
			{
				String DEFAULT_PATH = (String) h_indexParam.get("DEFAULT_PATH");
				// For FILE fields, the column value is a file name resolved against DEFAULT_PATH
				// and turned into a canonical path.
				indexer.setDORFile(null, new File(DEFAULT_PATH, data).getCanonicalPath(), data, "DEFAULT");
			}
			else
				throw new Exception("Error in INDEXFIELD : DATA_TYPE");
		}
	}

	private ResultSet transformResult(ResultSet rs) throws Exception
	{
	
		// The SQLTRANS class is loaded by name on every run, and the result set it returns
		// replaces the query's result set in run.
		Class runClass = Class.forName(this.s_sqltrans);
		SqlTransform sqlTransform = (SqlTransform) runClass.newInstance();
		
		return sqlTransform.transform(rs);
	}
	public void runIndexing() { run(); }
	/**
	 * Returns a copy through the clone method inherited from Indexer.
	 */
	public Indexer getClone() throws Exception { return (Indexer) this.clone(); }
}
