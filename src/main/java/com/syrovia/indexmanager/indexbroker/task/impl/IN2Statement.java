/*
 * Turns a SQL template with [!NAME!] placeholders into an executable JDBC statement and runs it
 * with caller-supplied values. The constructor splits the template once into fixed and variable
 * parts and counts the variable parts. It then either prepares a statement with ? at each
 * placeholder, when a field type is given, or keeps a plain Statement whose SQL text is rebuilt by
 * substitution on every call. For child queries the placeholder names are also collected, so
 * callers can see which source fields the query needs.
 */
package com.syrovia.indexmanager.indexbroker.task.impl;

import com.syrovia.indexmanager.util.LogUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IN2Statement {

    // 미리 Define된 Data Type
    private static final int STRING = 1;
    private static final int INT = 2;
    private static final int LONG = 4;
    private static final int SHORT = 8;
    private static final int DOUBLE = 16;
    private static final int FLOAT = 32;
    private static final int BIGDECIMAL = 64;

    // ParameterQuery가 필요한 경우 쓸 Statement
    private final boolean isPrepared;
    /**
     * Only one of stmt and pstmt is created, chosen by isPrepared; the other stays null, so each
     * execute and close path checks the mode first.
     */
    private Statement stmt;
    private PreparedStatement pstmt;


    // 저장된 쿼리
    private final String Query;

    // 사용하려고 하는 Data Type
    private final int FieldType;

    // 미리 생성한 문자열 리스트
    private final List<String[]> varStr;

    // 필요한 필드셋 (내부쿼리 인 경우)
    private final Set<String> NeedFieldSet;

    /**
     * Number of placeholder parts in the template; in prepared mode it is also the number of ?
     * parameters bound on each call.
     */
    private int loopCount;

    // 쿼리 치환 기호 (ex. [!FIELD_NAME!])
    private static final String SUBSTR_HEAD = "[!";
    private static final String SUBSTR_TAIL = "!]";
    /**
     * Length of both markers, used to step over [! to reach the name and to step past !] to the
     * text that follows.
     */
    private static final int SUBSTR_SIZE = 2;

    public IN2Statement(Connection conn, String Query, int FieldType, boolean isChildQuery) throws SQLException {
        this.Query = Query;
        this.FieldType = FieldType;
        // NeedFieldSet must be assigned before makeVarString runs, because makeVarString adds each
        // placeholder name to it whenever it is non-null.
        if (isChildQuery) {
            NeedFieldSet = new HashSet<>();
        } else {
            NeedFieldSet = null;
        }
        varStr = makeVarString(Query);

        loopCount = 0;
        // Counts parts whose kind flag is not '0'. Example: "SELECT * FROM T WHERE ID=[!ART_ID!]"
        // splits into one fixed part and one variable part ART_ID, so loopCount is 1.
        for (int i = 0; i < varStr.size(); i++) {
            String[] part = varStr.get(i);
            if (part[0].charAt(0) != '0') {
                loopCount++;
            }
        }

        // A field type of -1, which ConvertTypeStringtoInt returns for any unrecognised name,
        // selects plain text substitution; any other value prepares the statement once, here.
        if (FieldType != -1) {
            isPrepared = true;
            pstmt = conn.prepareStatement(MakePreparedStatementQuery());
        } else {
            isPrepared = false;
            stmt = conn.createStatement();
        }
    }

    public IN2Statement(Connection conn, String Query, int FieldType) throws SQLException {
        this(conn, Query, FieldType, false);
    }

    public Set<String> getNeedFieldSet() {
        return NeedFieldSet;
    }

    /**
     * Maps a type name to one of the private codes. Matching is case-sensitive, so "string" yields
     * -1, and a null Type throws NullPointerException from equals.
     */
    public static int ConvertTypeStringtoInt(String Type) {
        int tnum = -1;
        if (Type.equals("STRING")) {
            tnum = STRING;
        } else if (Type.equals("INT")) {
            tnum = INT;
        } else if (Type.equals("LONG")) {
            tnum = LONG;
        } else if (Type.equals("SHORT")) {
            tnum = SHORT;
        } else if (Type.equals("DOUBLE")) {
            tnum = DOUBLE;
        } else if (Type.equals("FLOAT")) {
            tnum = FLOAT;
        } else if (Type.equals("BIGDECIMAL")) {
            tnum = BIGDECIMAL;
        }
        return tnum;
    }// end static

    /**
     * Rebuilds the template with each placeholder replaced by ?, so the example above becomes
     * "SELECT * FROM T WHERE ID=?".
     */
    private String MakePreparedStatementQuery() {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < varStr.size(); i++) {
            String[] part = varStr.get(i);
            if (part[0].charAt(0) == '0') {
                query.append(part[1]);
            } else {
                query.append('?');
            }
        }
        return query.toString();
    }

    public int getloopCount() {
        return loopCount;
    }

    /**
     * Pastes the same raw Value into every placeholder with no quoting; a null Value logs the
     * placeholder name and yields a null query string.
     */
    private String MakeStatementQuery(String Value) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < varStr.size(); i++) {
            String[] part = varStr.get(i);
            if (part[0].charAt(0) == '0') {
                query.append(part[1]);
            } else {
                if (Value == null) {
                    LogUtil.IndexBroker.error("readChildTable: Can't find source id: {}", part[1]);
                    return null;
                }
                query.append(Value);
            }
        }
        return query.toString();
    }

    /**
     * Looks up each placeholder name in Values and pastes its value; the first missing name logs
     * and yields null rather than a partial query.
     */
    private String MakeStatementQuery(Map<String, String> Values) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < varStr.size(); i++) {
            String[] part = varStr.get(i);
            if (part[0].charAt(0) == '0') {
                query.append(part[1]);
            } else {
                String Value = Values.get(part[1]);
                if (Value == null) {
                    LogUtil.IndexBroker.error("readChildTable: Can't find source id: {}", part[1]);
                    return null;
                }
                query.append(Value);
            }
        }
        return query.toString();
    }

    private void addValue(String Value) throws SQLException {
        // Binds Value to parameters 1 through loopCount, because JDBC indexes start at 1,
        // converting it with the parse method for FieldType; a non-numeric Value for a numeric
        // type throws NumberFormatException.
        for (int i = 0; i < loopCount; i++) {
            if (FieldType == -1) {
                return;
            }
            // A null Value logs the template, clears any parameters already bound and stops
            // binding.
            if (Value == null) {
                LogUtil.IndexBroker.error("readChildTable: Can't find source id for query: {}", Query);
                pstmt.clearParameters();
                return;
            }
            switch (FieldType) {
                case STRING:
                    pstmt.setString(i + 1, Value);
                    break;
                case INT:
                    pstmt.setInt(i + 1, Integer.parseInt(Value));
                    break;
                case LONG:
                    pstmt.setLong(i + 1, Long.parseLong(Value));
                    break;
                case SHORT:
                    pstmt.setShort(i + 1, Short.parseShort(Value));
                    break;
                case DOUBLE:
                    pstmt.setDouble(i + 1, Double.parseDouble(Value));
                    break;
                case FLOAT:
                    pstmt.setFloat(i + 1, Float.parseFloat(Value));
                    break;
                case BIGDECIMAL:
                    BigDecimal bignum = new BigDecimal(Value);
                    pstmt.setBigDecimal(i + 1, bignum);
                    break;
            }
        }
    }

    public void ExcuteUpdate(String Value) throws SQLException {
        if (isPrepared) {
            // Binding and executing run under the statement's lock, so two threads sharing this
            // instance cannot overwrite each other's parameters between addValue and
            // executeUpdate.
            synchronized (pstmt) {
                addValue(Value);
                pstmt.executeUpdate();
            }
        } else {
            synchronized (stmt) {
                stmt.executeUpdate(MakeStatementQuery(Value));
            }
        }
    }

    /**
     * Goes through the plain Statement with name-keyed substitution, so each placeholder can take
     * a different value here.
     */
    public ResultSet ExcuteQuery(Map<String, String> Values) throws SQLException {
        return stmt.executeQuery(MakeStatementQuery(Values));
    }

    /**
     * Returns the driver's ResultSet for the caller to close; under JDBC, executing the same
     * statement again closes the ResultSet it returned before.
     */
    public ResultSet ExcuteQuery(String Value) throws SQLException {
        ResultSet resultSet;
        if (isPrepared) {
            addValue(Value);
            resultSet= pstmt.executeQuery();
        } else {
            resultSet= stmt.executeQuery(MakeStatementQuery(Value));
        }
        return resultSet;
    }

    public void close() throws SQLException {
        if (isPrepared) {
            pstmt.close();
        } else {
            stmt.close();
        }
    }

    public String getQuery() {
        return Query;
    }


    /**
     * Splits source into an ordered list of two-element arrays: kind "0" holding literal text, or
     * kind "1" holding a placeholder name. Returns null for null input or when a [! has no closing
     * !].
     */
    private List<String[]> makeVarString(String source) {
        if (source == null) {
            return null;
        }

        int tail = 0, head = 0, start = 0;
        List<String[]> varList = new ArrayList<>();

        // Each pass finds the next [! from start, emits the text before it and the name between
        // the markers, then resumes after the !].
        do {
            head = source.indexOf(SUBSTR_HEAD, start);
            // No more markers: the rest of the string, possibly empty, becomes the final fixed
            // part.
            if (head < 0) {
                String[] part = new String[2];
                part[0] = "0"; //fixedText
                part[1] = source.substring(start);
                varList.add(part);
                return varList;
            }

            tail = source.indexOf(SUBSTR_TAIL, head);
            // indexOf returns -1 when !] is absent, so an unclosed [! ends parsing.
            if (tail <= 0) {
                LogUtil.IndexBroker.error("Invalid SQL. Check pair string  [! ~ !] :{}", source);
                return null;
            }

            String[] part = new String[2];
            part[0] = "0"; //fixedText
            part[1] = source.substring(start, head);
            varList.add(part);

            part = new String[2];
            part[0] = "1"; //variableText
            part[1] = source.substring(head + SUBSTR_SIZE, tail);
            varList.add(part);
            if (NeedFieldSet != null) {
                NeedFieldSet.add(part[1]);
            }

            // If the template ends right after !], start equals the length, the loop stops and no
            // trailing fixed part is added.
            start = tail + SUBSTR_SIZE;
        } while (start < source.length());
        return varList;
    }
}//end class
