/*
 * Provides JDBC helpers for the indexer: opening a connection from an XMLScript.DBConnection,
 * counting the rows a SELECT returns, running updates with logging, and reading each row's columns
 * into a map of name to string. getDBConnection copies the connection's useTrimCLob setting into
 * the static flag that readDBColumnData consults when reading CLOB columns, so the flag reflects
 * the most recent successful connection. getColumnNameType is meant to be called once per
 * ResultSet, and its array is then passed to readDBColumnData for every row.
 */
package com.syrovia.taskscheduler.indexer.db;

import com.syrovia.util.LogUtil;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

class DBUtil {
	
	/**
	 * Shared by every caller in the JVM; only getDBConnection writes it and only readDBColumnData
	 * reads it.
	 */
	private static boolean		bUseOracleTrimCLob			= false;

	static Connection getDBConnection(XMLScript.DBConnection m_connStr) {
		Connection conn = null;
	    try {
	    	Class.forName(m_connStr.className);
    		if (m_connStr.user != null && m_connStr.password != null)
    			conn = DriverManager.getConnection(m_connStr.url, m_connStr.user, m_connStr.password);
    		else
    			conn = DriverManager.getConnection(m_connStr.url);

    		// Reached only when getConnection did not throw, so a failed connect leaves the
    		// previous setting in place.
    		DBUtil.bUseOracleTrimCLob = m_connStr.useTrimCLob;
	    } catch (ClassNotFoundException e) {
	    	LogUtil.log(LogUtil.FATAL, "Can not found class!" + m_connStr.className + "," + e.toString());
	    } catch (SQLException e) {
	    	LogUtil.log(LogUtil.FATAL, e.toString());
	    } 
	    // Failures are logged rather than thrown, so callers get null and must check for it.
	    if (conn == null)
	    	LogUtil.log(LogUtil.FATAL, "Can not create db connection! :" + m_connStr.url + "," + m_connStr.user);

	    return conn;
	}


	/**
	 * Slow path: it walks the whole result set and counts rows one by one; on an error it logs and
	 * returns the count reached so far.
	 */
	private static int getRowCount(Statement stmt, String sql) {
		ResultSet rs = null;
		int m_totalDoc = 0;
		try {
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// Logs progress at rows 0, 1000, 2000 and so on.
				if( m_totalDoc%1000==0 )
					LogUtil.log(LogUtil.STATUS, "counting.. " + m_totalDoc);
				m_totalDoc++;
			}
			
			return m_totalDoc;
		} catch(Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		} finally {
			try { if (rs != null) rs.close(); } catch (Exception e) {}
		}
		
		return m_totalDoc;
	}

	/**
	 * SELECT 문의 마지막 FROM 이후 부분(ORDER BY 제외)으로 COUNT(*) 쿼리를 만든다.
	 * SELECT 문이 아니거나 FROM 을 찾지 못하면 null 을 리턴한다.
	 * @param sql
	 * @return
	 */
	private static String getRowCountSQL(String sql) {
		sql = sql.trim();
		String sqlCopy = sql.toUpperCase();

		int fromPos;
		if( !sqlCopy.startsWith("SELECT") )
			return null;
		// GROUP BY or DISTINCT would make COUNT(*) over the FROM part differ from the number of
		// result rows, so these queries take the slow path.
		if( sqlCopy.indexOf("GROUP BY")>=0 || sqlCopy.indexOf("DISTINCT")>=0 )
			return null;
		// The last FROM is used, and a position of 0 or no match is rejected, because the text
		// must start with SELECT.
		if( (fromPos=sqlCopy.lastIndexOf("FROM"))<=0 )
			return null;
		int orderByPos = sqlCopy.lastIndexOf("ORDER BY");
		// This also covers a missing ORDER BY (position -1). Example: "SELECT id FROM doc WHERE
		// x=1 ORDER BY id" becomes "SELECT COUNT(*) FROM doc WHERE x=1 ".
		if( orderByPos<fromPos )
			return "SELECT COUNT(*) FROM" + sql.substring(fromPos+4);
		else
			return "SELECT COUNT(*) FROM" + sql.substring(fromPos+4, orderByPos);
	}
	
	/**
	 * 빠르게 카운트를 얻어오는 함수
	 * @param stmt
	 * @param sql
	 * @return
	 */
	public static int getRowCountQuick(Statement stmt, String sql) {
		String sqlQuick;
		// A null rewrite means the SQL can't be safely reduced to a count, so the full iteration
		// is used instead.
		if( (sqlQuick=getRowCountSQL(sql)) == null )
			return getRowCount(stmt, sql);
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery(sqlQuick);
			if( rs.next() )
				return rs.getInt(1);
		} catch(Exception e) {
			LogUtil.log(LogUtil.WARN, "Fail to count quick sql! " +sqlQuick);
		} finally {
			try { if (rs != null) rs.close(); } catch (Exception e) {}
		}
		// Reached when the count query fails or returns no row, falling back to counting the
		// original query.
		return getRowCount(stmt, sql);
	}


	public static void executeUpdate( Statement stmt, String sql ) throws SQLException {
		try {
			stmt.executeUpdate(sql);
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			// Rethrows after logging so the caller still sees the failure.
			throw e;
		}
	}

	static class ColumnNameType {
		String name;
		String type;
	}

	static ColumnNameType[] getColumnNameType(ResultSet rs) {
		try {
			ResultSetMetaData metadata = rs.getMetaData();
			int columnCount = metadata.getColumnCount();
			ColumnNameType[] columns = new ColumnNameType[columnCount];
			// JDBC metadata columns are 1-based, so index i maps to column i + 1.
			for (int i = 0; i < columnCount; i++) {
				columns[i] = new ColumnNameType();
				columns[i].name = metadata.getColumnName(i + 1);
				columns[i].type = metadata.getColumnTypeName(i + 1);
			}

			return columns;
		} catch (SQLException e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			e.printStackTrace();
			// Null on a metadata error; readDBColumnData would fail on a null array.
			return null;
		}
	}

	
	static HashMap<String, String> readDBColumnData(ResultSet rs, ColumnNameType[] columnNameTypes) {
		HashMap<String, String> table = new HashMap<String, String>();

		for (int i = 0; i < columnNameTypes.length; i++) {
			String val = "";

			// CLOB columns are read through a character stream in chunks of 1024 characters
			// instead of getString.
			if (columnNameTypes[i].type != null && columnNameTypes[i].type.equals("CLOB")) {
				Reader	input	= null;
				try {
					StringBuffer sb = new StringBuffer();
					input = rs.getCharacterStream(columnNameTypes[i].name);
					if(input!=null) {
						char[] buffer = new char[1024];
						int byteRead = 0;
						int totalRead = 0;

						while ((byteRead = input.read(buffer, 0, buffer.length)) != -1) {
							sb.append(buffer, 0,  byteRead);
							totalRead += byteRead;
						}

						// bUseOracleTrimCLob 이 true 인 경우에만 읽은 길이만큼 잘라서 사용한다.
						if (bUseOracleTrimCLob)
							val = sb.substring(0, totalRead);
						else
							val = sb.toString();
					}
				} catch (Exception e) {
					// A read error is only printed, and the column keeps the empty value.
					e.printStackTrace();
				} finally {
					try { if (input != null) input.close(); } catch (Exception e) {}
				}
			} else {
				try {
					val = rs.getString(columnNameTypes[i].name);
				} catch (SQLException e) {
					val = "";
					LogUtil.log(LogUtil.INFO, "Can't read column with java.sql.ResultSetMetaData.getColumnName()!");
					// Messages containing this phrase are logged at INFO only; all other errors
					// are logged at FATAL along with a MySQL hint. In both cases the value is
					// empty.
					if (e.getMessage().indexOf("input stream returned zero") > -1) {
						LogUtil.log(LogUtil.INFO, "Message    : " + e.getMessage());
						LogUtil.log(LogUtil.INFO, "SQLState   : " + e.getSQLState());
						LogUtil.log(LogUtil.INFO, "ColumnName : " + columnNameTypes[i].name);
						LogUtil.log(LogUtil.INFO, "ColumnType : " + columnNameTypes[i].type);
					} else {
						LogUtil.log(LogUtil.FATAL, "Message    : " + e.getMessage());
						LogUtil.log(LogUtil.FATAL, "SQLState   : " + e.getSQLState());
						LogUtil.log(LogUtil.FATAL, "ColumnName : " + columnNameTypes[i].name);
						LogUtil.log(LogUtil.FATAL, "ColumnType : " + columnNameTypes[i].type);
						LogUtil.log(LogUtil.INFO, "If database is mysql. then  you should add \"useOldAliasMetadataBehavior=true\" as a configuration parameter in your JDBC URL.");
					}
				}
			}

			val = (val == null) ? "" : val;
			// A value that starts or ends with a backspace character is kept untrimmed; every
			// other value is trimmed.
			if (!val.startsWith("\b") && !val.endsWith("\b"))
				val = val.trim();

			// The key is the metadata column name, so a repeated name overwrites the earlier
			// column's value.
			table.put(columnNameTypes[i].name, val);
		}
		return table;
	}
}
