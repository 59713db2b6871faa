/*
 * Indexes database rows into a search index, either as a full batch over a select query or
 * incrementally from a queue table whose rows ask for documents to be created, updated or deleted.
 * onCreate reads the SQL, queue-table and key-field settings from an XML element, and run opens
 * one connection and sends control to one of four paths, chosen by the run type and the dump-data
 * flag. Every path fills the inherited m_realSourceMap with the current document's values before
 * it calls addDocumentProcess, so the map is cleared or rebuilt for each document. The dump paths
 * first write rows to temporary files through IN2Stream and index from those files afterwards, so
 * the database cursors are closed before indexing starts. All paths release the index writer once
 * a fixed time has passed.
 */
package com.syrovia.taskscheduler.indexer.db;

import com.syrovia.taskscheduler.GlobalStatic;
import com.syrovia.taskscheduler.util.JDOMUtil;
import com.syrovia.util.IN2Stream;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;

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
import java.util.TreeMap;

import org.jdom.Element;

/**
 * Works on inherited members it does not declare (m_keyFields, m_masterSchema, m_indexSchemaes,
 * m_realSourceMap, m_runType) and calls the base class's addDocumentProcess, deleteDocument and
 * its progress and statistics counters.
 */
public class STDIndexer extends BaseIndexer {
	/*
	 * DB설정 파일 위치 및 설정값을 저장 함. [DBConnection] 클래스 참고
	 */
	protected XMLScript.DBConnection m_connStr; // DB설정 클래스

	/*
	 * 배치로 작동하기 위해 DB의 문서정보를 가져오는 SQL
	 */
	protected String m_batchSQL;
	/*
	 * 배치로 작동시 전체 데이터에 대한 색인 카운트가 필요할 경우 사용. [count-sql]설정이 없는 경우는
	 * [batch-sql]의 실행 결과의 카운트를 리턴하여 사용.
	 */
	protected String m_batchSQLCount;

	/**
	 * Caps how many queue rows one doIncrementalUnit call handles. Reaching the cap returns NEXT
	 * so that runIncremental runs the queue query again. The dump path does not apply it.
	 */
	private int m_maxUnit = 50000; // 증분작업에서 작업시 가져오는 레코드 카운트(기본값: 50,000건)
	/*
	 * 증분작업 시 큐 테이블 정보를 이용해 해당 문서를 가져오는 SQL.
	 * [!name!] 플레이스홀더는 큐 테이블의 컬럼 값으로 치환됨.
	 */
	private String m_incSQL;
	/**
	 * Supplies the queue query (sql), its count and delete SQL, the status column and the
	 * name-to-column maps used below. It stays null when the XML has no INCREMENTAL element.
	 */
	protected XMLScript.QueTable m_incQueueTable; // 증분색인 처리시 사용하는 큐테이블 정보
	/*
	 * 증분색인 처리시 사용하는 상태 정보.
	 */
	protected XMLScript.QueueTabueStatus m_incQueueStatus;

	/**
	 * One row per key field: [0] is the index field name and [1] is the queue-table column holding
	 * its value. When there is no queue table the rows are allocated but left null.
	 */
	protected String[][] m_keyFieldToQueueColumn;

	/**
	 * When true, run takes the file-dump variants of batch and incremental indexing. It is read
	 * from USE_DUMPDATA and defaults to false.
	 */
	protected boolean m_bUseDumpData;

	/**
	 * 10800000 ms is three hours. Each indexing loop calls releaseIndexWriter once this much time
	 * has passed since m_lastReleasedTime.
	 */
	private static long INDEX_RELEASE_TIME = 10800000L; // Index 개방(Writer 재생성)
	// 시간
	private long m_lastReleasedTime = 0; // 마지막 Writer 재생성 시간
	/**
	 * The incremental runners return void, so they report failure through this flag. run resets it
	 * before each call and reads it afterwards.
	 */
	private boolean m_bIncFailed = false; // 증분작업 실패 여부

	private HashMap<String, DBUtil.ColumnNameType[]> m_dbColumnTypeMap = null; // 테이블 별로 읽는
																		// 컬럼의
																		// 정보를
																		// 미리
																		// 가지고
																		// 있기
																		// 위해

	private enum INC_DOC_STATUS {
		/**
		 * Labels a queue row by its own status, only to choose the statistics counter and the log
		 * prefix in doIncrementalUnit.
		 */
		CREATE, UPDATE, DELETE
	};

	/**
	 * DONE means the queue is drained, NEXT means m_maxUnit rows were handled and another unit
	 * should run, STOP means a stop was requested, and FAIL means the run must report failure.
	 */
	private enum INC_RESULT {
		DONE, NEXT, STOP, FAIL
	};

	/**
	 * Returns false on any exception or when a key field has no queue column, and the caller then
	 * treats the task as not created.
	 */
	@Override
	protected boolean onCreate(Element root) {
		// The base class fills m_keyFields and m_masterSchema, which the key mapping and the
		// task-name default below read.
		if (!super.onCreate(root))
			return false;
		/*
		 * DBConnection DB 연결 정보를 저장 함.
		 */
		try {
			m_connStr = XMLScript.getDBConnection(root);

			// BATCH is optional. Without it m_batchSQL stays null, and m_batchSQLCount null makes
			// calcIndexCount count the select itself.
			Element oChild = root.getChild("BATCH");
			if (oChild != null) {
				m_batchSQL = JDOMUtil.getChildTextNotEmpty(oChild, "SQL_FOR_SELECT");
				m_batchSQLCount = JDOMUtil.getChildTextNotEmpty(oChild, "SQL_FOR_COUNT");
			}
			oChild = root.getChild("INCREMENTAL");
			if (oChild != null) {
				// A missing MAX_UNIT gives null text, and XMLScript.parseInt is handed 50000 as
				// its fallback.
				m_maxUnit = XMLScript.parseInt(JDOMUtil.getChildTextNotEmpty(oChild, "MAX_UNIT"), 50000);
				m_incSQL = JDOMUtil.getChildTextNotEmpty(oChild, "SQL_FOR_SELECT");
				m_incQueueTable = XMLScript.getQueueTable(oChild);
				m_incQueueStatus = XMLScript.getQueueTableStatus(oChild);
			}
			m_bUseDumpData = XMLScript.parseBoolean(JDOMUtil.getChildTextNotEmpty(root, "USE_DUMPDATA"), false);

			// Example: a key field {fieldName "doc_id", keyValue "K1"} with mapKeyColumn {"K1" ->
			// "SEQ_NO"} gives the row {"doc_id", "SEQ_NO"}. Without a queue table the loop does
			// not run at all.
			m_keyFieldToQueueColumn = new String[m_keyFields.length][2];
			for (int i = 0; m_incQueueTable != null && i < m_keyFields.length; i++) {
				m_keyFieldToQueueColumn[i][0] = m_keyFields[i].fieldName;
				m_keyFieldToQueueColumn[i][1] = m_incQueueTable.mapKeyColumn.get(m_keyFields[i].keyValue);
				// A key field that the queue table cannot supply makes configuration fail, because
				// incremental runs must read every key value from queue rows.
				if (m_keyFieldToQueueColumn[i][1] == null) {
					LogUtil.log(LogUtil.FATAL,
							new StringBuilder().append("Can't find column in queue table").append(m_keyFields[i].keyValue).toString());
					return false;
				}
			}

			/*
			 * 태스크 이름이 없으면 배치 인덱스 이름을 사용함.
			 */
			if (super.getTaskName() == null)
				setTaskName(m_masterSchema.batIndexName);
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			return false;
		}

		return true;
	}

	/**
	 * Opens a connection for this run only and always closes it in finally. That connection is
	 * also handed to the customizer for file processing.
	 */
	@Override
	protected boolean run(RUN_ARGUMENT runType) {
		/*
		 * 각각의 테이블 조인을 위해 DB 커넥션 생성.
		 */
		Connection conn = DBUtil.getDBConnection(m_connStr);
		// A failed connection ends the run as a failure before any work starts.
		if (conn == null)
			return false;
		/**
		 * 파일처리 임시로 생성된 디비커넥션을 저장한다. 파일처리에서 디비 커넥션을 필요로 할 경우 사용 가능하다.
		 */
		super.setCustomizerDBConnection(conn);
		/*
		 * 현재 실행 구분에 따라 BATCH 또는 INCREMENTAL로 구분하여 실행 함.
		 */
		try {
			// Dispatch reads the m_runType field. A run type other than BATCH or INCREMENTAL does
			// nothing and returns true.
			if (m_runType == RUN_ARGUMENT.BATCH) {
				if (m_bUseDumpData) {
					if (!runBatchWithDumpMasterTable(conn))
						return false;
				} else {
					if (!runBatch(conn))
						return false;
				}
			} else if (m_runType == RUN_ARGUMENT.INCREMENTAL) {
				// Cleared before each incremental run so that a failure from an earlier run is not
				// reported again.
				m_bIncFailed = false;
				if (m_bUseDumpData) {
					runIncrementalWithDump(conn);
				} else {
					runIncremental(conn);
				}
				if (m_bIncFailed)
					return false;
			}
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			return false;
		} finally {
			// Clearing the metadata cache makes the next run read column types afresh.
			if (m_dbColumnTypeMap != null) {
				m_dbColumnTypeMap.clear();
			}
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}

		return true;
	}

	/**
	 * Logs the SQL text that failed at FATAL, then rethrows so the caller's handler still sees the
	 * exception.
	 */
	private ResultSet executeQueryForLog(Statement stmt, String sql) throws SQLException {
		try {
			return stmt.executeQuery(sql);
		} catch (SQLException e) {
			LogUtil.log(LogUtil.FATAL, sql);
			throw e;
		}
	}

	/**
	 * Same as executeQueryForLog, but for update statements such as the queue-row delete.
	 */
	private int executeUpdateForLog(Statement stmt, String sql) throws SQLException {
		try {
			return stmt.executeUpdate(sql);
		} catch (SQLException e) {
			LogUtil.log(LogUtil.FATAL, sql);
			throw e;
		}
	}

	// 처음으로 읽는 컬럼정보를 Map data 구조에 저장해둔다.(for processing running time)
	private DBUtil.ColumnNameType[] getDBColumnTypeMap(ResultSet rs, String name) {
		DBUtil.ColumnNameType[] o;
		if (m_dbColumnTypeMap != null) {
			o = m_dbColumnTypeMap.get(name);
			if (o != null) {
				return o;
			}
		}
		// The map is created lazily. A null metadata result is returned without being cached, so
		// the next call with that name tries again. Callers must use one name only for one column
		// layout, because a cached entry is returned whatever ResultSet is passed.
		if (m_dbColumnTypeMap == null) {
			m_dbColumnTypeMap = new HashMap<String, DBUtil.ColumnNameType[]>();
		}
		DBUtil.ColumnNameType[] o1 = DBUtil.getColumnNameType(rs);
		if (o1 == null) {
			return null;
		}
		m_dbColumnTypeMap.put(name, o1);
		return o1;
	}

	/**
	 * Tries the column name as configured, then in upper case, so "title" still finds a row key
	 * "TITLE". If both miss it logs the column and the whole row at WARN and returns null, and
	 * callers then skip that source.
	 */
	static String getDBColumnData(HashMap<String, String> preLoadDBData, String column) {
		String data = preLoadDBData.get(column);

		if (data != null)
			return data;

		data = preLoadDBData.get(column.toUpperCase());
		if (data != null) {
			return data;
		}

		LogUtil.log(LogUtil.WARN, new StringBuilder().append("Cannot read data from column of table-row!").append(column).toString());
		LogUtil.log(LogUtil.WARN, new StringBuilder().append("table-row :").append(preLoadDBData.toString()).toString());
		return null;
	}

	/**
	 * Turns one row map into VarRealSource entries under "<id>@<nRow>". Example: source "body" in
	 * row 2 is stored as "body@2". Text sources keep the column value, file sources keep an
	 * optional file name and a required path, and sources of any other type are ignored.
	 */
	private void readTable(HashMap<String, String> resultMap, HashMap<String, XMLScript.VarSource> sourceMap, int nRow) {
		VarRealSource realSource;
		String data, fileName, filePath;
		Iterator<XMLScript.VarSource> iter = sourceMap.values().iterator();
		String suffixID = new StringBuilder().append('@').append(Integer.toString(nRow)).toString();
		while (iter.hasNext()) {
			XMLScript.VarSource source = iter.next();
			// 예약된 소스는 색인시 읽지 않는다.
			if (source.bReserved)
				continue;
			if (source.type == XMLScript.VarSource.TYPE.text) {
				data = getDBColumnData(resultMap, source.column);

				if (data == null)
					continue;
				realSource = new VarRealSource(source.id, source.docType, data);// 데이터를
																		// 그대로
																		// 읽음.
				m_realSourceMap.put(new StringBuilder().append(source.id).append(suffixID).toString(), realSource);
			} else if (source.type == XMLScript.VarSource.TYPE.file) {
				// A file source with no file-name column passes a null name. Only a missing path
				// drops the source.
				fileName = (source.fileName == null) ? null : getDBColumnData(resultMap, source.fileName);
				filePath = getDBColumnData(resultMap, source.filePathName);

				if (filePath == null)
					continue;
				realSource = new VarRealSource(source.id, fileName, filePath, null);
				m_realSourceMap.put(new StringBuilder().append(source.id).append(suffixID).toString(), realSource);
			}
		}
	}

	private boolean readJoinTable(XMLScript.IndexSchema schema, Statement stmt) {
		ResultSet resultSet = null;
		String sqlSelect = schema.extraMap.get("SQL_FOR_SELECT");
		if (sqlSelect == null)
			return true;

		XMLScript.VarString[] vars = XMLScript.makeVarString(sqlSelect);
		StringBuffer sb = new StringBuffer();
		VarRealSource value;
		for (XMLScript.VarString var : vars) {
			// type 0: SQL 텍스트, 그 외: 마스터 소스 값으로 치환
			if (var.type == 0) {
				sb.append(var.value);
			} else {
				value = m_realSourceMap.get(new StringBuilder().append(var.value).append('@').append('0').toString());
				// A value the template needs but the map lacks fails this document, so no query
				// runs with a gap in it.
				if (value == null || value.data == null) {
					LogUtil.log(LogUtil.FATAL,
							new StringBuilder().append("readChildTable: Can't find source id: ").append(var.value).toString());
					return false;
				} else {
					sb.append(value.data);
				}
			}
		}
		try {
			resultSet = stmt.executeQuery(sb.toString());
			DBUtil.ColumnNameType[] columnNameTypes = getDBColumnTypeMap(resultSet, schema.name);
			// maxRows numbers the join rows from 0, so each row's sources get suffixes @0, @1 and
			// so on. Afterwards it holds the row count, which is 0 when the query returns nothing.
			schema.maxRows = 0;
			while (resultSet.next()) {
				HashMap<String, String> resultMap = DBUtil.readDBColumnData(resultSet, columnNameTypes);
				readTable(resultMap, schema.sourceMap, schema.maxRows);
				schema.maxRows++;
			}
		} catch (SQLException e) {
			LogUtil.log(LogUtil.FATAL, e.toString());
			LogUtil.log(LogUtil.FATAL, sb.toString());
			return false;
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			return false;
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception ex) {
			}
		}
		return true;
	}

	/**
	 * Reads the row that rs is already positioned on as row 0. The caller must have called next()
	 * first.
	 */
	private void readMasterTable(ResultSet rs, DBUtil.ColumnNameType[] columnNameTypes) {
		HashMap<String, String> resultMap = DBUtil.readDBColumnData(rs, columnNameTypes);
		readTable(resultMap, m_masterSchema.sourceMap, 0);
		m_masterSchema.maxRows = 1;
	}

	/**
	 * Does nothing and succeeds when there are no schemas or only the master one. It stops at the
	 * first join that fails.
	 */
	private boolean readJoinTables(Statement stmt) {
		if (m_indexSchemaes == null)
			return true;
		if (m_indexSchemaes.length <= 1)
			return true;

		for (XMLScript.IndexSchema schema : m_indexSchemaes) {
			// 마스터 테이블 데이터는 이미 위에서 읽었음.
			if (schema == m_masterSchema)
				continue;
			// Join Table 읽기
			if (!readJoinTable(schema, stmt))
				return false;
		}
		return true;
	}

	/**
	 * Prefers the count query's first column of its first row. If countSQL is null or throws
	 * (logged at WARN), it falls back to DBUtil.getRowCountQuick on the select. A count query that
	 * returns no rows still counts as done and yields 0.
	 */
	private int calcIndexCount(Statement stmt, String selectSQL, String countSQL) {
		int totalCount = 0;
		boolean bCount = false;
		if (countSQL != null) {
			ResultSet rs = null;
			try {
				rs = stmt.executeQuery(countSQL);
				if (rs.next()) {
					totalCount = rs.getInt(1);
				}
				bCount = true;
			} catch (Exception e) {
				LogUtil.log(LogUtil.WARN, new StringBuilder().append("Fail to execute sql! ").append(countSQL).toString());
				LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
			} finally {
				try {
					if (rs != null)
						rs.close();
				} catch (Exception ex) {
				}
			}
		}
		if (!bCount) {
			totalCount = DBUtil.getRowCountQuick(stmt, selectSQL);
		}
		return totalCount;
	}

	/**
	 * Builds "field=value" pairs joined by commas, e.g. "id=7,lang=en", for logging. A missing key
	 * value returns null, which the batch paths turn into an exception.
	 */
	private String getBatchIndexKeyValueString() {
		StringBuffer sbKeyValue = new StringBuffer();
		VarRealSource oSource;
		for (int i = 0; i < m_keyFields.length; i++) {
			oSource = m_realSourceMap.get(m_keyFields[i].sourceID);
			if (oSource == null || oSource.data == null) {
				LogUtil.log(LogUtil.FATAL, new StringBuilder().append("Can't find field-value : ").append(m_keyFields[i].fieldName).toString());
				return null;
			}
			if (i > 0)
				sbKeyValue.append(",");
			sbKeyValue.append(m_keyFields[i].fieldName);
			sbKeyValue.append('=');
			sbKeyValue.append(oSource.data);
		}
		return sbKeyValue.toString();

	}

	/**
	 * Counts first so progress has a maximum, then streams the batch query. Join queries use a
	 * separate stmtChild because running a new query on a JDBC Statement closes the ResultSet it
	 * already has open, which would end the master loop.
	 */
	private boolean runBatch(Connection conn) {
		Statement stmtMaster = null;
		Statement stmtChild = null;
		ResultSet resultSet = null;
		boolean workResult = false;

		long l_starttime = System.currentTimeMillis();
		// The release timer starts with the batch, so the first writer release comes three hours
		// in.
		m_lastReleasedTime = l_starttime;

		try {
			stmtMaster = conn.createStatement();
			stmtChild = conn.createStatement();
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Counting data count");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			int totalCount = calcIndexCount(stmtMaster, m_batchSQL, m_batchSQLCount);
			LogUtil.log(LogUtil.STATUS, new StringBuilder().append("There is(are) ").append(totalCount).append(" count(s) of data to be indexed.").toString());
			super.setProgressMax(totalCount);
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Indexing document");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");

			resultSet = executeQueryForLog(stmtMaster, m_batchSQL);
			DBUtil.ColumnNameType[] columnNameTypes = DBUtil.getColumnNameType(resultSet);

			String szKeyValue;
			// i counts indexed documents from 1 for calcIndexTime's estimate. It is not advanced
			// for rows skipped after a join failure.
			int i = 1;
			while (resultSet.next() && !super.bStopRequest()) {
				/*
				 * 사용했던 인덱싱 설정을 초기화.(재사용한다.)
				 */
				if (m_realSourceMap != null)
					m_realSourceMap.clear();
				else
					m_realSourceMap = new TreeMap<String, VarRealSource>();

				/*
				 * DB테이블의 Master 정보를 읽어서 색인에 적용 될 수 있도록 설정
				 */
				readMasterTable(resultSet, columnNameTypes);
				/*
				 * Check stop signal
				 */
				if (super.bStopRequest())
					return true;
				/*
				 * DB테이블의 Join 정보가 있다면 읽어서 색인에 적용될 수 있도록 설정
				 */
				if (!readJoinTables(stmtChild)) {
					// A join failure costs only this row. It is counted as a failure and the batch
					// goes on with the next master row.
					super.increaseFailCount();
					continue;
				}
				/*
				 * Check stop signal
				 */
				if (super.bStopRequest())
					return true;
				szKeyValue = getBatchIndexKeyValueString();
				if (szKeyValue == null) {
					// A missing key value stops the whole batch: the exception reaches the catch
					// below and the method returns false.
					throw new Exception("XML has no unique-key. You must set a key field.");
				}
				/*
				 * 색인 작업 호출
				 */
				workResult = super.addDocumentProcess();
				// Unlike a join failure, one failed addDocumentProcess ends the batch with false.
				if (!workResult) {
					super.increaseFailCount();
					LogUtil.log(LogUtil.STATUS, new StringBuilder().append("STATISTICS | FAIL ").append(m_masterSchema.batIndexName).append(" : ").append(szKeyValue).toString());
					return false;
				} else {
					super.increaseSuccessCount();
					long nowTime = System.currentTimeMillis();
					// Example: a document finishing 3 h 1 min after the last release triggers
					// releaseIndexWriter and restarts the three-hour clock.
					if ((nowTime - m_lastReleasedTime) >= INDEX_RELEASE_TIME) {
						super.releaseIndexWriter();
						m_lastReleasedTime = nowTime;
					}
					String leftTime = calcIndexTime(nowTime - l_starttime, i, totalCount);
					LogUtil.log(LogUtil.STATUS, new StringBuilder("STATISTICS | CREATE ").append(m_masterSchema.batIndexName).append(" : ").append(szKeyValue).append(" ").append(leftTime).toString());
				}

				i++;

			}
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			return false;
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception ex) {
			}
			try {
				if (stmtMaster != null)
					stmtMaster.close();
			} catch (Exception ex) {
			}
			try {
				if (stmtChild != null)
					stmtChild.close();
			} catch (Exception ex) {
			}
		}
		return true;
	}

	/**
	 * Runs in two phases. The first reads the batch query and its joins and writes each document's
	 * source map as one record to a temporary file named from the dump prefix, the index name and
	 * the current milliseconds. It then closes the cursor, statements, writer and connection. The
	 * second opens a new connection, rebuilds each map from the file and indexes it. The method
	 * returns false on an exception or on the first indexing failure.
	 */
	private boolean runBatchWithDumpMasterTable(Connection conn) {
		Statement stmtMaster = null;
		Statement stmtChild = null;
		ResultSet resultSet = null;
		boolean existjoinTable = true;
		boolean bIndexFail = false;
		IN2Stream.IN2OutputStream writer = null;
		IN2Stream.IN2InputStream reader = null;
		int totalCount = 0;
		String TempDumpFileName = new StringBuilder().append(GlobalStatic.m_DumpTempPathPrefix).append(m_masterSchema.batIndexName).append("_").append(Long.toString(System.currentTimeMillis())).append(".txt").toString();
		long l_starttime = System.currentTimeMillis();
		m_lastReleasedTime = l_starttime;

		// With no join schema, stmtChild is never created and readJoinTables is never called.
		if (m_indexSchemaes == null || m_indexSchemaes.length <= 1) // 조인 테이블이 없는 경우
		{
			existjoinTable = false;
		}
		try {
			if (conn != null) {
				writer = IN2Stream.getWriter(TempDumpFileName);
				stmtMaster = conn.createStatement();
				if (existjoinTable) {
					stmtChild = conn.createStatement();
				}
				LogUtil.log(LogUtil.STATUS, "-----------------------------\n" + "Counting data count\n" + "-----------------------------");
				totalCount = calcIndexCount(stmtMaster, m_batchSQL, m_batchSQLCount);
				LogUtil.log(LogUtil.STATUS, new StringBuilder().append("There is(are) ").append(totalCount).append(" count(s) of data to be indexed.").toString());
				super.setProgressMax(totalCount);
				LogUtil.log(LogUtil.STATUS, "-----------------------------\n" + "Indexing document\n" + "-----------------------------");

				resultSet = executeQueryForLog(stmtMaster, m_batchSQL);
				DBUtil.ColumnNameType[] columnNameTypes = DBUtil.getColumnNameType(resultSet);

				String szKeyValue;
				int i = 1;
				while (resultSet.next() && !super.bStopRequest()) {
					if (m_realSourceMap != null) // get Master table Data
						m_realSourceMap.clear();
					else
						m_realSourceMap = new TreeMap<String, VarRealSource>();
					readMasterTable(resultSet, columnNameTypes);

					// A stop request here leaves phase one for phase two, whose loop condition
					// checks the stop again and so indexes nothing.
					if (super.bStopRequest())
						break;

					if (existjoinTable) {
						if (!readJoinTables(stmtChild)) { // Join된 테이블에서 data 가져오기
							super.increaseFailCount();
							continue;
						}
					}
					if (super.bStopRequest())
						break;

					szKeyValue = getBatchIndexKeyValueString();
					if (szKeyValue == null) {
						throw new Exception("XML has no unique-key. You must set a key field.");
					}
					// Each record holds five strings per source, written by dumpMasterSourceMap.
					dumpMasterSourceMap(writer, m_realSourceMap);
					long nowTime = System.currentTimeMillis();
					String leftTime = calcIndexTime(nowTime - l_starttime, i, totalCount);
					LogUtil.log(LogUtil.STATUS, new StringBuilder().append("STATISTICS | DUMP ").append(m_masterSchema.batIndexName).append(" : ").append(szKeyValue).append(" ").append(leftTime).toString());
					i++;
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (stmtMaster != null) {
					stmtMaster.close();
					stmtMaster = null;
				}
				if (stmtChild != null) {
					stmtChild.close();
					stmtChild = null;
				}
				if (writer != null) {
					writer.close();
					writer = null;
				}
				// Phase two gets a fresh connection. run's finally closes the original one again,
				// and JDBC treats close on an already closed connection as a no-op.
				if (conn != null) {
					conn.close();
					conn = null;
				}
			}
			{
				l_starttime = System.currentTimeMillis();
				m_lastReleasedTime = l_starttime;
				VarRealSource s;
				String key, type, data, filename, filepath;
				String szKeyValue;
				int dnum = 1;

				// The new connection replaces the customizer's closed one. If it is null, the
				// earlier setting is left in place.
				conn = DBUtil.getDBConnection(m_connStr);
				if (conn != null)
					super.setCustomizerDBConnection(conn);
				reader = IN2Stream.getReader(TempDumpFileName);
				while (reader.hasNext() && !super.bStopRequest()) {
					List<String> info = reader.read();
					m_realSourceMap.clear();
					int i = 0;
					// Records are read in groups of five: key, docType, data, fileName, filePath.
					// For example, ten strings rebuild two sources. An empty fileName, which the
					// dump writes for null, restores a text source.
					while (i < info.size()) {
						key = info.get(i++);
						type = info.get(i++);
						data = info.get(i++);
						filename = info.get(i++);
						filepath = info.get(i++);

						if (filename.length() == 0) {
							s = new VarRealSource(key, type, data);
						} else {
							s = new VarRealSource(key, filename, filepath, null);
						}
						m_realSourceMap.put(key, s);
					}
					szKeyValue = getBatchIndexKeyValueString();

					// The first indexing failure is counted and logged, and bIndexFail ends the
					// loop and sets the return value.
					if (!super.addDocumentProcess()) {
						super.increaseFailCount();
						LogUtil.log(LogUtil.STATUS, new StringBuilder().append("STATISTICS | FAIL ").append(m_masterSchema.batIndexName).append(" : ").append(szKeyValue).toString());
						bIndexFail = true;
						break;
					}
					super.increaseSuccessCount();

					long nowTime = System.currentTimeMillis();
					if ((nowTime - m_lastReleasedTime) >= INDEX_RELEASE_TIME) {
						super.releaseIndexWriter();
						m_lastReleasedTime = nowTime;
					}

					// dnum counts documents indexed in phase two against the total counted in
					// phase one.
					String leftTime = calcIndexTime(nowTime - l_starttime, dnum, totalCount);
					LogUtil.log(LogUtil.STATUS, new StringBuilder().append("STATISTICS | CREATE ").append(m_masterSchema.batIndexName).append(" : ").append(szKeyValue).append(" ").append(leftTime).toString());
					dnum++;
				}
				if (reader != null) {
					reader.close();
					reader = null;
				}
			}
			// The temporary file is deleted once both phases have finished.
			File f = new File(TempDumpFileName);
			f.delete();

		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			return false;
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception ex) {
			}
			try {
				if (stmtMaster != null)
					stmtMaster.close();
			} catch (Exception ex) {
			}
			try {
				if (stmtChild != null)
					stmtChild.close();
			} catch (Exception ex) {
			}
			try {
				if (writer != null)
					writer.close();
			} catch (Exception ex) {
			}
			try {
				if (reader != null)
					reader.close();
			} catch (Exception ex) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
			}
		}

		return !bIndexFail;
	}

	/**
	 * Flattens the map into one list, five strings per entry in TreeMap key order. Null data,
	 * fileName and filePath become "" so the reader can tell a text source by its empty fileName.
	 */
	private void dumpMasterSourceMap(IN2Stream.IN2OutputStream writer, TreeMap<String, VarRealSource> SourceMap) throws Exception {
		ArrayList<String> SourceList = new ArrayList<String>();
		Iterator<String> it = SourceMap.keySet().iterator();

		while (it.hasNext()) {
			String key = it.next();
			VarRealSource s = SourceMap.get(key);

			SourceList.add(key);
			SourceList.add(s.docType);
			SourceList.add((s.data == null ? "" : s.data));
			SourceList.add((s.fileName == null ? "" : s.fileName));
			SourceList.add((s.filePath == null ? "" : s.filePath));
		}

		writer.write(SourceList);
	}

	// 증분 작업시 키 값을 이용 작업 구분을 위해 사용하는 키 값(콤마로 연결)
	private String getIncrementalIndexKeyValueString(String[][] fieldKeyValue) {
		// Example: {{"id","7"},{"lang","en"}} gives "id=7,lang=en". The incremental paths use this
		// string as the key for merging duplicate queue rows, and an empty array gives "".
		StringBuffer sbKeyValue = new StringBuffer();
		for (int i = 0; i < fieldKeyValue.length; i++) {
			if (i > 0)
				sbKeyValue.append(",");
			sbKeyValue.append(fieldKeyValue[i][0]);
			sbKeyValue.append('=');
			sbKeyValue.append(fieldKeyValue[i][1]);
		}
		return sbKeyValue.toString();
	}

	// 큐테이블의 Record에서 키 필드 값을 읽는다. 반환값 2차원 배열은 필드명, 컬럼 값 쌍의 목록
	private String[][] getIncrementalIndexKeyValue(ResultSet resultSet) {
		String[][] fieldKeyValue = new String[m_keyFieldToQueueColumn.length][2];
		String columnValue;
		for (int i = 0; i < m_keyFieldToQueueColumn.length; i++) {
			columnValue = null;
			try {
				// Reads by queue column name and trims the value. A value that is null or blank
				// after trimming returns null, and the callers turn that into INC_RESULT.FAIL.
				columnValue = resultSet.getString(m_keyFieldToQueueColumn[i][1]);
			} catch (SQLException e) {
				LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
				return null;
			}
			if (columnValue != null)
				columnValue = columnValue.trim();
			if (columnValue == null || columnValue.length() <= 0) {
				LogUtil.log(LogUtil.FATAL,
						new StringBuilder().append("Can't read column from queue-table: ").append(m_keyFieldToQueueColumn[i][1]).toString());
				return null;
			}
			fieldKeyValue[i][0] = m_keyFieldToQueueColumn[i][0];
			fieldKeyValue[i][1] = columnValue;
		}
		return fieldKeyValue;
	}

	/**
	 * For every name-to-column pair in mapColumn, replaces "[!name!]" in sql with the trimmed
	 * column value from the current queue row. Example: with {"SEQ" -> "Q_SEQ"} and Q_SEQ " 42 ",
	 * "WHERE seq=[!SEQ!]" becomes "WHERE seq=42". It returns null on SQLException.
	 */
	private String makeSQLWithQueueResultSet(String sql, ResultSet resultSet) {
		try {
			String name, column, columnValue;
			Iterator<String> it = m_incQueueTable.mapColumn.keySet().iterator();
			while (it.hasNext()) {
				name = it.next();
				column = m_incQueueTable.mapColumn.get(name);
				columnValue = resultSet.getString(column).trim();
				sql = StrUtil.doReplace(sql, new StringBuilder().append("[!").append(name).append("!]").toString(), columnValue);
			}
			return sql;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the same queue columns, but keys them by column name, not placeholder name, so they
	 * can be dumped to file and later fed to makeSQLWithQueueStoredData and to the key-field
	 * lookups by column.
	 */
	private HashMap<String, String> getQueueKeyColumnValue(ResultSet resultSet) {
		HashMap<String, String> result = new HashMap<String, String>();
		String name, column, columnValue;
		try {
			Iterator<String> it = m_incQueueTable.mapColumn.keySet().iterator();
			while (it.hasNext()) {
				name = it.next();
				column = m_incQueueTable.mapColumn.get(name);
				columnValue = resultSet.getString(column).trim();
				result.put(column, columnValue);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Does the same placeholder substitution as makeSQLWithQueueResultSet, but from a stored map
	 * keyed by column name, so it works after the queue cursor is closed.
	 */
	private String makeSQLWithQueueStoredData(String sql, HashMap<String, String> resultSet) {
		String name, column, columnValue;

		Iterator<String> it = m_incQueueTable.mapColumn.keySet().iterator();
		while (it.hasNext()) {
			name = it.next();
			column = m_incQueueTable.mapColumn.get(name);
			columnValue = resultSet.get(column).trim();
			sql = StrUtil.doReplace(sql, new StringBuilder().append("[!").append(name).append("!]").toString(), columnValue);
		}
		return sql;
	}

	/*
	 * make column data from Data-Source-Query String and ResultSet
	 */
	private boolean MakeColumnData(Statement stmtMaster, Statement stmtChild, String selectSQL) {
		ResultSet resultSet = null;
		try {
			resultSet = stmtMaster.executeQuery(selectSQL);

			if (!resultSet.next())
				return true;

			// All incremental master queries share this one cache entry, so they must return the
			// same column layout.
			DBUtil.ColumnNameType[] columnNameTypes = getDBColumnTypeMap(resultSet, "@KAY_MASTER@");
			// get Master table data
			readMasterTable(resultSet, columnNameTypes);
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, e.toString());
			LogUtil.log(LogUtil.FATAL, selectSQL);
			return false;
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (Exception ex) {
			}
			resultSet = null;
		}
		// Join된 테이블에서 data 가져오기
		return readJoinTables(stmtChild);
	}

	/*
	 * m_realSourceMap 초기화 후 호출할 것. 문서 데이터를 읽어 색인에 추가
	 */
	private boolean insertToIndex(Statement stmtMaster, Statement stmtChild, String selectSQL) {
		// Indexes whatever MakeColumnData left in the map, and that includes an empty map when the
		// select matched no row.
		if (!MakeColumnData(stmtMaster, stmtChild, selectSQL))
			return false;
		return super.addDocumentProcess();
	}

	private INC_RESULT doIncrementalUnit(long l_starttime, Statement stmtMain, Statement stmtMaster, Statement stmtSecond) {
		ResultSet resultSet = null;
		int nCurrent;
		try {
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Read Queue");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			resultSet = executeQueryForLog(stmtMain, m_incQueueTable.sql);
			Map<String, IndexTaskFlag> runTaskMap = new HashMap<String, IndexTaskFlag>();
			String status;
			// Both passes stop after m_maxUnit rows, so they cover the same rows.
			for (nCurrent = 0; resultSet.next() && nCurrent < m_maxUnit; nCurrent++) {
				if (super.bStopRequest())
					return INC_RESULT.STOP;

				status = resultSet.getString(m_incQueueTable.statusColumn).trim();String[][] fieldKeyValue = getIncrementalIndexKeyValue(resultSet);
				if (fieldKeyValue == null) {
					return INC_RESULT.FAIL;
				}
				String szKeyValue = getIncrementalIndexKeyValueString(fieldKeyValue);

				boolean possibleRun = status.equalsIgnoreCase(m_incQueueStatus.delete) || status.equalsIgnoreCase(m_incQueueStatus.update) || status.equalsIgnoreCase(m_incQueueStatus.insert);
				// Rows with an unknown status are logged here and skipped in the second pass, so
				// their queue rows are not deleted.
				if (!(possibleRun)) {
					LogUtil.log(LogUtil.STATUS, new StringBuilder().append("Unknown Queue Flag '").append(status).append("' ").toString());
				} else {
					//ONLY real do actions need to be done. Can't ignore "I" after, there may be "U/D" action need to do ...
					IndexTaskFlag taskMeta = runTaskMap.get(szKeyValue);
					if (taskMeta == null) {
						taskMeta = new IndexTaskFlag();
						runTaskMap.put(szKeyValue, taskMeta);
					}
					if (status.equalsIgnoreCase(m_incQueueStatus.delete)) {
						//Must not have "INSERT"
						taskMeta.delete = true;
						taskMeta.insert = false;
					} else if (status.equalsIgnoreCase(m_incQueueStatus.update)) {
						//do both actions
						taskMeta.delete = true;
						taskMeta.insert = true;
					} else if (status.equalsIgnoreCase(m_incQueueStatus.insert)){
						taskMeta.insert = true;
					}
				}
			}
			// An empty queue ends the incremental run with DONE.
			if(0 == nCurrent)return INC_RESULT.DONE;
			// Duplicates are rows minus distinct keys: 10 rows over 7 keys gives 3.
			String mesage = String.format("Queue Size: %,d, Index Count: %,d, Duplicates Key Count: %,d ", nCurrent, runTaskMap.size(), nCurrent - runTaskMap.size());
			LogUtil.log(LogUtil.STATUS, mesage);


			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Indexing document");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			// Rewinding needs the scroll-insensitive statement that runIncremental creates.
			resultSet.beforeFirst();

			for (nCurrent = 0; resultSet.next() && nCurrent < m_maxUnit; nCurrent++) {
				if (super.bStopRequest())
					return INC_RESULT.STOP;
				boolean workResult = true;
				if (m_realSourceMap != null)
					m_realSourceMap.clear();
				else
					m_realSourceMap = new TreeMap<String, VarRealSource>();

				String[][] fieldKeyValue = getIncrementalIndexKeyValue(resultSet);
				if (fieldKeyValue == null) {
					return INC_RESULT.FAIL;
				}
				String szKeyValue = getIncrementalIndexKeyValueString(fieldKeyValue);

				INC_DOC_STATUS docStatus;
				String statusValue = resultSet.getString(m_incQueueTable.statusColumn).trim();
				if (statusValue.equalsIgnoreCase(m_incQueueStatus.delete)) {
					docStatus = INC_DOC_STATUS.DELETE;
				} else if (statusValue.equalsIgnoreCase(m_incQueueStatus.update)) {
					docStatus = INC_DOC_STATUS.UPDATE;
				} else if (statusValue.equalsIgnoreCase(m_incQueueStatus.insert)) {
					docStatus = INC_DOC_STATUS.CREATE;
				} else {
					continue;
				}

				//Ignore "I" merge "U/D" to real action ...
				IndexTaskFlag taskMeta = runTaskMap.remove(szKeyValue);
				if(taskMeta != null){
					// Delete runs before insert, so an update removes the old document first. A
					// failed delete aborts the unit.
					if(taskMeta.delete && !super.deleteDocument(fieldKeyValue)){
						return INC_RESULT.FAIL;
					}
					if(taskMeta.insert) {
						// The document query takes its placeholders from the current queue row,
						// which is the key's first row.
						String selectSQL = makeSQLWithQueueResultSet(m_incSQL, resultSet);
						workResult = insertToIndex(stmtMaster, stmtSecond, selectSQL);
					}
				}

				// On an insert failure it deletes any document by that key, counts the failure and
				// stops the unit, leaving the remaining rows queued.
				if (!workResult) {
					super.deleteDocument(fieldKeyValue);
					super.increaseFailCount();
					super.addStatisticsFail();

					String leftTime = calcIndexTime(System.currentTimeMillis() - l_starttime, super.getProgressNow(), super.getProgressMax());
					LogUtil.log(LogUtil.STATUS, new StringBuilder().append("STATISTICS | FAIL ").append(m_masterSchema.incIndexName).append(szKeyValue).append(":").append(leftTime).toString());

					return INC_RESULT.FAIL;
				} else {
					super.increaseSuccessCount();

					// The queue row is deleted only after success. In debug mode queue rows stay
					// in place.
					String deleteSQL = makeSQLWithQueueResultSet(m_incQueueTable.sqlForDelete, resultSet);
					if (!bIsDebugMode()) {
						executeUpdateForLog(stmtMaster, deleteSQL);
					}

					long nowTime = System.currentTimeMillis();
					if ((nowTime - m_lastReleasedTime) >= INDEX_RELEASE_TIME) {
						super.releaseIndexWriter();
						m_lastReleasedTime = nowTime;
					}

					String leftTime = calcIndexTime(System.currentTimeMillis() - l_starttime, super.getProgressNow(), super.getProgressMax());

					String prefixStatistics;
					// Statistics follow this row's own status, even when the action applied came
					// from the merged flag.
					if (docStatus == INC_DOC_STATUS.DELETE) {
						super.addStatisticsDelete();
						prefixStatistics = "DELETE";
					} else if (docStatus == INC_DOC_STATUS.UPDATE) {
						super.addStatisticsUpdate();
						prefixStatistics = "UPDATE";
					} else if (docStatus == INC_DOC_STATUS.CREATE) {
						super.addStatisticsCreate();
						prefixStatistics = "CREATE";
					} else {
						super.addStatisticsFail();
						prefixStatistics = "FAIL";
					}

					LogUtil.log(LogUtil.STATUS, new StringBuilder().append("STATISTICS | ").append(prefixStatistics).append(" ").append(m_masterSchema.incIndexName).append(" : ").append(szKeyValue).append(" ").append(leftTime).toString());
				}
			}
			// Reaching the cap returns NEXT, and runIncremental then runs the queue query again
			// with a new unit.
			if (nCurrent >= m_maxUnit)
				return INC_RESULT.NEXT; // 증분작업 중 다시 루프 돌기위한 값을 반환.(limit size가
										// 넘었을 경우를 제외한 나머지는 종료.)
		} catch (SQLException sqle) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(sqle));
			return INC_RESULT.FAIL;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (Exception ex) {
			}
		}

		return INC_RESULT.DONE;
	}

	/**
	 * Runs three phases through two files named from the start time and the incremental index
	 * name. The first dumps queue rows and records each key's last option in KeySet. The second
	 * writes exactly one data record per queue record ("I", "U", "D" or "S"). The third reads both
	 * files in step, applies each action and deletes the queue row. Both files are deleted in
	 * finally whatever the outcome.
	 */
	private INC_RESULT doIncrementalUnitWithDump(long l_starttime, Statement stmtMain, Statement stmtMaster, Statement stmtSecond) {
		ResultSet resultSet = null;
		IN2Stream.IN2OutputStream writer = null;
		IN2Stream.IN2InputStream reader = null;
		IN2Stream.IN2InputStream Dumpreader = null;

		// Bit flags: INSERT=1, DELETE=2, and their union 3 stands for update.
		final int INSERT = 1;
		final int DELETE = 1 << 1;
		// DumpFileName
		String DumpPreFix = new StringBuilder().append(GlobalStatic.m_DumpTempPathPrefix).append(Long.toString(l_starttime)).append("_").append(m_masterSchema.incIndexName).toString();
		String DataDumpFileName = null;
		String QueueDumpFileName = null;

		try {
			DataDumpFileName = new StringBuilder().append(DumpPreFix).append("_INDEX").append(".txt").toString();
			QueueDumpFileName = new StringBuilder().append(DumpPreFix).append("_QUEUE").append(".txt").toString();

			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Read Queue");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			writer = IN2Stream.getWriter(QueueDumpFileName);
			long localTime = System.currentTimeMillis();

			resultSet = executeQueryForLog(stmtMain, m_incQueueTable.sql);

			HashMap<String, Integer> KeySet = new HashMap<String, Integer>();
			int nCurrent = 0;
			while (resultSet.next()) {
				if (bStopRequest())
					return INC_RESULT.STOP;

				String Status = resultSet.getString(m_incQueueTable.statusColumn).trim(); // Get
																							// Status
																							// action
																							// of
																							// data
				String[][] fieldKeyValue = getIncrementalIndexKeyValue(resultSet);
				if (fieldKeyValue == null) {
					return INC_RESULT.FAIL;
				}
				String szKeyValue = getIncrementalIndexKeyValueString(fieldKeyValue); // get
																						// DB
																						// Key
				HashMap<String, String> klist = getQueueKeyColumnValue(resultSet); // get
																					// Data
																					// Linker

				if (klist == null) {
					return INC_RESULT.FAIL;
				}
				int IndexOption = 0;
				if (Status.equalsIgnoreCase(m_incQueueStatus.delete)) {
					// Must not have "INSERT"
					IndexOption = IndexOption | DELETE;
				} else if (Status.equalsIgnoreCase(m_incQueueStatus.update)) {
					// do both actions
					IndexOption = IndexOption | DELETE | INSERT;
				} else if (Status.equalsIgnoreCase(m_incQueueStatus.insert)) {
					IndexOption = IndexOption | INSERT;

					Integer PrvOption = KeySet.get(szKeyValue);
					// if the previous action was delete, do both actions
					if (PrvOption != null && PrvOption.intValue() == DELETE) {
						IndexOption |= DELETE;
					}
				} else {
					LogUtil.log(LogUtil.STATUS, new StringBuilder().append("Unknown Queue Flag '").append(Status).append("' ").toString());
					// Unknown statuses are counted in nCurrent but get no dump record and no
					// KeySet entry.
					nCurrent++;
					continue;
				}
				// After the loop KeySet holds each key's final option, which the second phase
				// matches against.
				KeySet.put(szKeyValue, IndexOption);

				// dump (DB Key value, option, DB Linker data)
				List<String> fieldValueList = new ArrayList<String>();
				fieldValueList.add(szKeyValue);
				fieldValueList.add(Integer.toString(IndexOption)); // 1:insert,
																	// 2:delete,
																	// 3:update
				for (String key : klist.keySet()) {
					String value = klist.get(key);
					fieldValueList.add(key);
					fieldValueList.add(value);
				}
				writer.write(fieldValueList);

				String leftTime = calcIndexTime(System.currentTimeMillis() - localTime, nCurrent + 1, super.getProgressMax());
				LogUtil.log(LogUtil.STATUS, new StringBuilder().append("STATISTICS | DUMP QUEUEDATA ").append(m_masterSchema.incIndexName).append(" : ").append(szKeyValue).append(" ").append(leftTime).toString());

				nCurrent++;
			}
			writer.close();
			writer = null;
			if (resultSet != null) {
				resultSet.close();
				resultSet = null;
			}
			// stmtMain is closed early because the queue is now on file. runIncrementalWithDump's
			// later close is a no-op under JDBC.
			if (stmtMain != null) {
				stmtMain.close();
				stmtMain = null;
			}
			String mesage = String.format("Queue Size: %,d, Index Count: %,d, Duplicates Key Count: %,d ", nCurrent, KeySet.size(), nCurrent - KeySet.size());
			LogUtil.log(LogUtil.STATUS, mesage);
			if (nCurrent == 0)
				return INC_RESULT.DONE;

			// make ReadDatafromTableAndDumpToFile
			long localTime1 = System.currentTimeMillis();
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Dump document");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");

			reader = IN2Stream.getReader(QueueDumpFileName);
			writer = IN2Stream.getWriter(DataDumpFileName);

			// Makes sure each key is fetched and applied at most once.
			HashSet<String> WorkedSet = new HashSet<String>(KeySet.size());
			int nCurrent1 = 0;
			while (reader.hasNext()) {
				if (bStopRequest())
					return INC_RESULT.STOP;

				List<String> data = reader.read();
				String szKeyValue = data.get(0);
				Integer IndexOption = Integer.parseInt(data.get(1));

				HashMap<String, String> FieldValue = new HashMap<String, String>();
				for (int i = 2; i < data.size(); i += 2) {
					FieldValue.put(data.get(i), data.get(i + 1));
				}

				List<String> fieldValueList = new ArrayList<String>();
				// Only the first record whose option equals the key's final option does any work.
				// Example: D(2) then I(3) writes "S" for D and "U" for I. I(1) then I(1) writes
				// "I" first and "S" second.
				int LastIndexOption = KeySet.get(szKeyValue).intValue();
				boolean alreadyWorked = WorkedSet.contains(szKeyValue);
				if (alreadyWorked || IndexOption.intValue() != LastIndexOption) {
					fieldValueList.add("S"); // Skip
				} else {
					if ((IndexOption.intValue() & INSERT) > 0) {
						if (m_realSourceMap != null)
							m_realSourceMap.clear();
						else
							m_realSourceMap = new TreeMap<String, VarRealSource>();
						String selectSQL = makeSQLWithQueueStoredData(m_incSQL, FieldValue);
						// A fetch failure aborts the unit before any index change, and the finally
						// block discards both files.
						if (!MakeColumnData(stmtMaster, stmtSecond, selectSQL)) {
							super.increaseFailCount();
							super.addStatisticsFail();
							return INC_RESULT.FAIL;
						}
						// An update whose content row has gone is written as "S", so phase three
						// neither deletes nor re-adds that key.
						if (m_realSourceMap.size() != 0) {
							if ((IndexOption.intValue() & DELETE) > 0) {
								fieldValueList.add("U");
							} else {
								fieldValueList.add("I");
							}
							for (String key : m_realSourceMap.keySet()) {
								VarRealSource s = m_realSourceMap.get(key);

								fieldValueList.add(key);
								fieldValueList.add(s.docType);
								fieldValueList.add((s.data == null ? "" : s.data));
								fieldValueList.add((s.fileName == null ? "" : s.fileName));
								fieldValueList.add((s.filePath == null ? "" : s.filePath));
							}
						} else {
							/**
							 * m_realSourceMap size가 0 이면 MakeColumnData에서 쿼리
							 * 결과를 읽지 못했다. situation: 1. insert/update후 데이터가 content
							 * table에서 delete 될 수 있다. 2. MakeColumnData시 조인하고 있는 다른 테이블에서 데이터를 읽지
							 * 못 할 때.
							 */
							LogUtil.log(LogUtil.WARN, new StringBuilder().append("STATISTICS | WARN ").append(m_masterSchema.incIndexName).append(" : ").append(szKeyValue).toString());
							fieldValueList.add("S");
						}
					} else if ((IndexOption.intValue() & DELETE) > 0) {
						fieldValueList.add("D");
					}
					WorkedSet.add(szKeyValue);
				}
				// Writing a record for every queue record, skips included, keeps the two files
				// aligned line for line, and the third phase pairs them by position.
				writer.write(fieldValueList);
				String leftTime = calcIndexTime(System.currentTimeMillis() - localTime1, nCurrent1 + 1, super.getProgressMax());
				LogUtil.log(LogUtil.STATUS, new StringBuilder().append("STATISTICS | DUMP INDEXDATA ").append(m_masterSchema.incIndexName).append(" : ").append(szKeyValue).append(" ").append(leftTime).toString());
				nCurrent1++;
			}
			reader.close();
			reader = null;
			writer.close();
			writer = null;
			// Join queries are finished, so stmtSecond is closed. stmtMaster stays open for the
			// queue-row deletes.
			if (stmtSecond != null) {
				stmtSecond.close();
				stmtSecond = null;
			}
			KeySet.clear();
			WorkedSet.clear();

			// DB table cleanup and indexing
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Index document");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			reader = IN2Stream.getReader(DataDumpFileName);
			Dumpreader = IN2Stream.getReader(QueueDumpFileName);

			// Queue record n pairs with data record n. The queue record supplies the key columns,
			// and the data record supplies the action and the sources.
			while (reader.hasNext() && Dumpreader.hasNext()) {
				List<String> qdata = Dumpreader.read();
				String szKeyValue = qdata.get(0);

				HashMap<String, String> KeyMap = new HashMap<String, String>();
				for (int i = 2; i < qdata.size(); i += 2) {
					KeyMap.put(qdata.get(i), qdata.get(i + 1));
				}

				boolean workResult = true;

				List<String> Indexdata = reader.read();
				String Status = Indexdata.get(0);
				int IndexOption = 0;
				// "S" leaves IndexOption at 0: no delete and no insert, workResult stays true, the
				// queue row is deleted and the record is logged as SKIP.
				if (Status.equals("D"))
					IndexOption = IndexOption | DELETE;
				else if (Status.equals("U"))
					IndexOption = IndexOption | DELETE | INSERT;
				else if (Status.equals("I"))
					IndexOption = IndexOption | INSERT;

				// Control Delete
				if ((IndexOption & DELETE) > 0) {// if Status is delete(2) or
													// updated(3)
					// Execute delete command!!
					String[][] fieldKeyValue = new String[m_keyFieldToQueueColumn.length][2];
					// Key values come from the stored queue columns named in
					// m_keyFieldToQueueColumn[k][1].
					for (int k = 0; k < m_keyFieldToQueueColumn.length; k++) {
						fieldKeyValue[k][0] = m_keyFieldToQueueColumn[k][0];
						fieldKeyValue[k][1] = KeyMap.get(m_keyFieldToQueueColumn[k][1]);
					}
					workResult = deleteDocument(fieldKeyValue);
				}

				if ((IndexOption & INSERT) > 0) {
					if (m_realSourceMap != null)
						m_realSourceMap.clear();
					else
						m_realSourceMap = new TreeMap<String, VarRealSource>();
					{
						VarRealSource s;
						String key, type, data, filename, filepath;
						int i = 1;
						// Sources start at index 1, after the status, in groups of five, rebuilt
						// as in runBatchWithDumpMasterTable.
						while (i < Indexdata.size()) {
							key = Indexdata.get(i++);
							type = Indexdata.get(i++);
							data = Indexdata.get(i++);
							filename = Indexdata.get(i++);
							filepath = Indexdata.get(i++);

							if (filename.length() == 0) {
								s = new VarRealSource(key, type, data);
							} else {
								s = new VarRealSource(key, filename, filepath, null);
							}
							m_realSourceMap.put(key, s);
						}
					}
					// IndexAdd
					workResult = addDocumentProcess();
				}

				// Delete Queue Table
				String deleteSQL = makeSQLWithQueueStoredData(m_incQueueTable.sqlForDelete, KeyMap);
				// The queue row is kept when the action failed or in debug mode.
				if (workResult && !bIsDebugMode()) {
					executeUpdateForLog(stmtMaster, deleteSQL);
				}

				// A failure stops the unit. Records already applied have had their queue rows
				// deleted.
				if (!workResult) {
					super.increaseFailCount();
					super.addStatisticsFail();

					String leftTime = calcIndexTime(System.currentTimeMillis() - l_starttime, super.getProgressNow(), super.getProgressMax());
					LogUtil.log(LogUtil.STATUS, new StringBuilder().append("STATISTICS | FAIL ").append(m_masterSchema.incIndexName).append(" : ").append(szKeyValue).append(" ").append(leftTime).toString());

					return INC_RESULT.FAIL;
				} else {
					super.increaseSuccessCount();

					long nowTime = System.currentTimeMillis();
					if ((nowTime - m_lastReleasedTime) >= INDEX_RELEASE_TIME) {
						super.releaseIndexWriter();
						m_lastReleasedTime = nowTime;
					}

					String prefixStatistics = "";
					if (Status.equals("U")) {
						super.addStatisticsUpdate();
						prefixStatistics = "UPDATE";
					} else if (Status.equals("I")) {
						super.addStatisticsCreate();
						prefixStatistics = "CREATE";
					} else if (Status.equals("D")) {
						super.addStatisticsDelete();
						prefixStatistics = "DELETE";
					} else {
						prefixStatistics = "SKIP";
					}

					String leftTime = calcIndexTime(System.currentTimeMillis() - l_starttime, super.getProgressNow(), super.getProgressMax());
					LogUtil.log(LogUtil.STATUS, new StringBuilder().append("STATISTICS | ").append(prefixStatistics).append(" ").append(m_masterSchema.incIndexName).append(" : ").append(szKeyValue).append(" ").append(leftTime).toString());
				}

				// A stop is honoured only after the current record is fully applied and its queue
				// row handled.
				if (bStopRequest())
					return INC_RESULT.STOP;
			}

			Dumpreader.close();
			Dumpreader = null;
			reader.close();
			reader = null;
			if (stmtMaster != null) {
				stmtMaster.close();
				stmtMaster = null;
			}

			return INC_RESULT.DONE;
		} catch (Exception E) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(E));
			return INC_RESULT.FAIL;
		} finally {
			// Readers and writers are closed here on every exit path before their files are
			// deleted.
			if (writer != null) {
				writer.close();
				writer = null;
			}
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (Dumpreader != null) {
				Dumpreader.close();
				Dumpreader = null;
			}
			if (QueueDumpFileName != null) {
				new File(QueueDumpFileName).delete();
			}
			if (DataDumpFileName != null) {
				new File(DataDumpFileName).delete();
			}
		}

	}

	/**
	 * Counts the queue for progress, then makes a single doIncrementalUnitWithDump call with no
	 * NEXT loop. Only FAIL marks the run failed, and STOP counts as success.
	 */
	private void runIncrementalWithDump(Connection conn) {
		Statement stmtMain = null;
		Statement stmtMaster = null;
		Statement stmtSecond = null;
		try {
			// DB table에서 저장되어 있는 테이블정보를 tempFile에 dump
			// DB에서 읽어서 dump를 읽으면서 doAddToIndex
			stmtMain = conn.createStatement();
			stmtMaster = conn.createStatement();
			stmtSecond = conn.createStatement();

			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Counting data count");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			int totalCount = calcIndexCount(stmtMain, m_incQueueTable.sql, m_incQueueTable.sqlForCount);
			LogUtil.log(LogUtil.STATUS, new StringBuilder().append("There is(are) ").append(totalCount).append(" count(s) of data to be indexed.").toString());
			super.setProgress(0, totalCount, 0);

			long l_starttime = System.currentTimeMillis();
			m_lastReleasedTime = l_starttime;

			m_bIncFailed = doIncrementalUnitWithDump(l_starttime, stmtMain, stmtMaster, stmtSecond) == INC_RESULT.FAIL;
		} catch (SQLException sqle) {
			m_bIncFailed = true;
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(sqle));
		} catch (Exception e) {
			m_bIncFailed = true;
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		} finally {
			try {
				if (stmtMain != null) {
					stmtMain.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (stmtMaster != null) {
					stmtMaster.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (stmtSecond != null) {
					stmtSecond.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * stmtMain is scrollable and read-only because doIncrementalUnit rewinds it with beforeFirst.
	 * Every unit shares l_starttime, so time estimates cover the whole run.
	 */
	private void runIncremental(Connection conn) {
		Statement stmtMain = null;
		Statement stmtMaster = null;
		Statement stmtSecond = null;
		try {
			stmtMain = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmtMaster = conn.createStatement();
			stmtSecond = conn.createStatement();
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			LogUtil.log(LogUtil.STATUS, "Counting data count");
			LogUtil.log(LogUtil.STATUS, "-----------------------------");
			int totalCount = calcIndexCount(stmtMain, m_incQueueTable.sql, m_incQueueTable.sqlForCount);
			LogUtil.log(LogUtil.STATUS, new StringBuilder().append("There is(are) ").append(totalCount).append(" count(s) of data to be indexed.").toString());
			super.setProgress(0, totalCount, 0);
			INC_RESULT result;
			long l_starttime = System.currentTimeMillis();
			m_lastReleasedTime = l_starttime;

			// Units repeat while each one fills m_maxUnit. The first DONE, STOP or FAIL ends the
			// loop.
			do {
				result = doIncrementalUnit(l_starttime, stmtMain, stmtMaster, stmtSecond);
			} while (result == INC_RESULT.NEXT);
			m_bIncFailed = result == INC_RESULT.FAIL;
		} catch (SQLException sqle) {
			m_bIncFailed = true;
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(sqle));
		} catch (Exception e) {
			m_bIncFailed = true;
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		} finally {
			try {
				if (stmtMain != null) {
					stmtMain.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (stmtMaster != null) {
					stmtMaster.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (stmtSecond != null) {
					stmtSecond.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Holds the merged action for one key in doIncrementalUnit. When both flags are set the delete
	 * runs first, then the insert.
	 */
	private class IndexTaskFlag{
		private boolean delete = false;
		private boolean insert = false;
		@Override
		public String toString() {
			return "IndexTaskFlag [delete=" + delete + ", insert=" + insert + "]";
		}
	}

}
