/*
 * Opens JDBC connections, counts the rows a query returns and reads the current row of a result
 * set into a map of column name to string. Row counting first tries to rewrite a plain SELECT into
 * a COUNT(*) query through getRowCountSQL, and falls back to walking the full result set when it
 * can't. Reading a row is a two-step sequence: getColumnNameType takes the column names and types
 * from the result set metadata once, and readDBColumnData then uses that array for each row the
 * caller has moved to. Failures are logged rather than thrown, so callers get null, zero or empty
 * strings instead.
 */
package com.syrovia.indexmanager.util.db;

import com.syrovia.indexmanager.indexbroker.task.impl.schema.STDIndexSchema;
import com.syrovia.indexmanager.util.LogUtil;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class DBUtil {

    /**
     * Loads the driver class named in the schema entry, then connects. Any failure is logged and
     * null is returned, so callers must check for null before using the connection.
     */
    public static Connection getDBConnection(STDIndexSchema.DBConnection m_connStr) {
        Connection conn = null;

        try {
            Class.forName(m_connStr.getClassName());

            // Credentials are passed only when both user and password are set; if either is null,
            // the URL alone must carry whatever the driver needs.
            if (m_connStr.getUser() != null && m_connStr.getPassword() != null)
                conn = DriverManager.getConnection(m_connStr.getUrl(), m_connStr.getUser(), m_connStr.getPassword());
            else
                conn = DriverManager.getConnection(m_connStr.getUrl());
        }
        catch (ClassNotFoundException e) {
            LogUtil.IndexBroker.error("Can not found class! {}, {}", m_connStr.getClassName(), e.toString());
        }
        catch (SQLException e) {
            LogUtil.IndexBroker.error(LogUtil.getTrace(e));
        }

        if ( conn == null ) {
            LogUtil.IndexBroker.error("Can not create db connection! : {}, {}", m_connStr.getUrl(), m_connStr.getUser());
        }

        return conn;
    }


    /**
     * Counts rows by stepping through the full result set, so the cost grows with the number of
     * rows. If the query or a step fails, the count reached so far is returned. Only the result
     * set is closed; the statement stays open for the caller.
     */
    private static int getRowCount(Statement stmt, String sql) {
        ResultSet rs = null;
        int n = 0;

        try {
            rs = stmt.executeQuery(sql);

            while ( rs.next() ) {
                // Logs progress at 0, 1000, 2000 and so on, before each of those rows is counted.
                if ( n % 1000 == 0 ) {
                    LogUtil.IndexBroker.info("counting..{}", n);
                }
                ++n;
            }
        }
        catch (Exception e) {
            LogUtil.IndexBroker.error(LogUtil.getTrace(e));
        }
        finally {
            try {
                if ( rs != null ) rs.close();
            }
            catch (Exception e) {}
        }

        return n;
    }


    /**
     * Rewrites a SELECT into a COUNT(*) over the same FROM and WHERE part, or returns null when it
     * can't. For example, "select a from t where x=1 order by a" has its last FROM at 9 and ORDER
     * BY at 26, so it becomes "SELECT COUNT(*) FROM t where x=1 ". The text is cut from the
     * trimmed original, so the original case is kept, while the search runs on the upper-cased
     * copy.
     */
    private static String getRowCountSQL(String sql) {
        sql = sql.trim();
        String sqlCopy = sql.toUpperCase();

        if ( !sqlCopy.startsWith("SELECT"))
            return null;
        if (sqlCopy.indexOf("GROUP BY") >= 0 || sqlCopy.indexOf("DISTINCT") >= 0)
            return null;

        int fromPos;
        // The last FROM is used, and a FROM at position 0 or no FROM at all gives null.
        if ((fromPos = sqlCopy.lastIndexOf("FROM")) <= 0 )
            return null;

        int orderByPos = sqlCopy.lastIndexOf("ORDER BY");

        // This also holds when there is no ORDER BY, since lastIndexOf then gives -1; the tail
        // after FROM is then kept whole.
        if ( orderByPos < fromPos ) {
            return new StringBuilder("SELECT COUNT(*) FROM").append(sql.substring(fromPos+4)).toString();
        }
        else {
            return new StringBuilder("SELECT COUNT(*) FROM").append(sql.substring(fromPos+4, orderByPos)).toString();
        }
    }


    /**
     * Returns the first column of the COUNT(*) query. It falls back to getRowCount when no rewrite
     * exists, when that query fails (only a warning is logged) or when it returns no row. Both
     * paths run on the caller's statement, which under JDBC closes any result set that statement
     * had open.
     */
    public static int getRowCountQuick(Statement stmt, String sql) {
        String sqlQuick;

        if ((sqlQuick = getRowCountSQL(sql)) == null )
            return getRowCount(stmt, sql);

        ResultSet rs = null;

        try {
            rs = stmt.executeQuery(sqlQuick);

            if ( rs.next() ) {
                return rs.getInt(1);
            }
        }
        catch (Exception e) {
            LogUtil.IndexBroker.warn("Fail to count quick sql! {}", sqlQuick);
        }
        finally {
            try {
                if ( rs != null ) rs.close();
            }
            catch (Exception e) {}
        }

        return getRowCount(stmt, sql);
    }


    /**
     * Name and SQL type name of a single column, filled by getColumnNameType and read by
     * readDBColumnData.
     */
    public static class ColumnNameType {
        String name;
        String type;
    }

    /**
     * Builds one entry per result-set column, in column order. It returns null if reading the
     * metadata fails, and readDBColumnData cannot take null.
     */
    public static ColumnNameType[] getColumnNameType(ResultSet rs) {
        try {
            ResultSetMetaData metadata = rs.getMetaData();
            int columnCount = metadata.getColumnCount();
            ColumnNameType[] o = new ColumnNameType[columnCount];

            // 1부터 시작!!
            for (int i = 0 ; i < columnCount ; i++)
            {
                o[i] = new ColumnNameType();
                o[i].name = metadata.getColumnName(i + 1);
                o[i].type = metadata.getColumnTypeName(i + 1);
            }
            return o;
        }
        catch (Exception e) {
            LogUtil.IndexBroker.error(LogUtil.getTrace(e));
        }

        return null;
    }

    /**
     * Reads every listed column of the current row by name into a new map, turning SQL NULL and
     * read failures into empty strings. If two columns share a name, the later one overwrites the
     * earlier map entry.
     */
    public static HashMap<String, String> readDBColumnData(ResultSet rs, ColumnNameType[] columnNameType) {
        HashMap<String, String> table = new HashMap<String, String>();
        Reader input;

        for (int i = 0; i < columnNameType.length ; i++)
        {
            String val = "";

            // Only a type name of exactly "CLOB" takes this path; other spellings are read with
            // getString.
            if ( columnNameType[i].type != null && columnNameType[i].type.equals("CLOB") ) {
                // CLOB 타입의 컬럼인 경우 별도 처리
                input = null;

                try {
                    StringBuilder sb = new StringBuilder();
                    input = rs.getCharacterStream(columnNameType[i].name);

                    if ( input != null ) {
                        char[] buffer = new char[1024];
                        int byteRead;

                        // Reads the character stream in chunks of up to 1024 chars until it ends,
                        // so the value's length is not limited by the buffer.
                        while((byteRead = input.read(buffer, 0, buffer.length)) != -1)
                        {
                            sb.append(buffer, 0, byteRead);
                        }

                        val = sb.toString();
                    }

                }
                catch (Exception e) {
                    LogUtil.IndexBroker.error(LogUtil.getTrace(e));
                }
                finally {
                    try {
                        if ( input != null ) input.close();
                    }
                    catch (Exception e) {}
                }
            }
            else {
                try {
                    val = rs.getString(columnNameType[i].name);
                }
                catch (SQLException e) {
                    val = "";
                    LogUtil.IndexBroker.info("Can't read column with java.sql.ResultSetMetaData.getColumnName()!");

                    // A failure whose message contains this text is logged only at info level; any
                    // other failure logs its state, column name and type as errors.
                    if ( e.getMessage().indexOf("input stream returned zero") > -1 ) {
                        LogUtil.IndexBroker.info("Message    : {}", e.getMessage());
                        LogUtil.IndexBroker.info("SQLState   : {}", e.getSQLState());
                        LogUtil.IndexBroker.info("ColumnName : {}", columnNameType[i].name);
                        LogUtil.IndexBroker.info("ColumnType : {}", columnNameType[i].type);
                    }
                    else {
                        LogUtil.IndexBroker.info("Message    : {}", e.getMessage());
                        LogUtil.IndexBroker.error("SQLState   : {}", e.getSQLState());
                        LogUtil.IndexBroker.error("ColumnName : {}", columnNameType[i].name);
                        LogUtil.IndexBroker.error("ColumnType : {}", columnNameType[i].type);
                        LogUtil.IndexBroker.info("If database is mysql. then  you should add \"useOldAliasMetadataBehavior=true\" as a configuration parameter in your JDBC URL.");
                    }

                }
            }

            // getString returns null for SQL NULL, so this keeps every map value non-null.
            val = val == null ? "" : val;
            table.put(columnNameType[i].name, val);
        }

        return table;
    }

}
