/*
 * Reads column names and type names from a JDBC ResultSet's metadata and counts the rows a query
 * returns. getRowCountQuick first tries a rewritten SELECT COUNT(*) query, and falls back to
 * getRowCount, which walks the whole result, when the rewrite is refused or the count query fails.
 * The counting methods close only the ResultSet they open; the Statement stays with the caller.
 */
package com.syrovia.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class DBUtil {
	public static String[] getColumnTypes(ResultSet rs) throws Exception {
		ResultSetMetaData metadata = rs.getMetaData();
		int columnCount = metadata.getColumnCount();
		String columnTypes[] = new String[columnCount];
		// JDBC column indexes start at 1, so array slot i holds column i+1; a result with no
		// columns yields an empty array.
		for (int i = 0; i < columnCount; i++)
			columnTypes[i] = metadata.getColumnTypeName(i + 1);

		return columnTypes;
	}

	public static String[] getColumnNames(ResultSet rs) throws Exception {
		ResultSetMetaData metadata = rs.getMetaData();
		int columnCount = metadata.getColumnCount();
		String columnNames[] = new String[columnCount];
		for (int i = 0; i < columnCount; i++)
			columnNames[i] = metadata.getColumnName(i + 1);

		return columnNames;
	}

	public static int getRowCount(Statement stmt, String sql) {
		ResultSet rs = null;
		int i = 0;
		try {			
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// The check runs before the increment, so the first row already logs "counting..
				// 0", and after that every thousandth row logs.
				if (i % 1000 == 0)
					LogUtil.log(LogUtil.STATUS, "counting.. " + i);
				i++;
			}		
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
		}
		return i;
	}
	/**
	 * Rewrites only a plain SELECT. It returns null if the text does not start with SELECT,
	 * contains GROUP BY or DISTINCT, or has no FROM after position 0. Matching uses an uppercased
	 * copy, but the cut is taken from the trimmed original, which has the same indexes. Example:
	 * "select a from t order by a" has FROM at 9 and ORDER BY at 16, so it returns "SELECT
	 * COUNT(*) FROM t ".
	 */
	private static String getRowCountSQL(String sql){
		sql = sql.trim();
		String sqlCopy =  sql.toUpperCase();
		if(!sqlCopy.startsWith("SELECT")) return null;
		if(sqlCopy.indexOf("GROUP BY")>=0 || sqlCopy.indexOf("DISTINCT")>=0) return null;
		int fromPos=0;
		if((fromPos = sqlCopy.indexOf("FROM"))<=0) return null;
		int orderByPos = sqlCopy.lastIndexOf("ORDER BY");
		if(orderByPos<fromPos){
			return "SELECT COUNT(*) FROM" + sql.substring(fromPos+4);
		}
		else {
			return "SELECT COUNT(*) FROM" + sql.substring(fromPos+4,orderByPos);
		}
	}
	public static int getRowCountQuick(Statement stmt, String sql) {
		String sqlQuick;
		if((sqlQuick = getRowCountSQL(sql))==null) return getRowCount(stmt, sql);
		ResultSet rs = null;
		try {			
			rs = stmt.executeQuery(sqlQuick);
			
			if(rs.next()) return rs.getInt(1);	
		} catch (Exception e) {
			LogUtil.log(LogUtil.WARN,"Fail to count quick sql! "+sqlQuick);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
		}
		return getRowCount(stmt, sql);
	}

	public static void executeUpdate(Statement stmt, String sql) throws Exception {
		ResultSet rs = null;
		try {			
			stmt.executeUpdate(sql);
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
		}
	}

}
