/*
 * Combines other queries with operator characters into one parenthesized expression. Queries are
 * kept in insertion order with their operators. validate rebuilds the text from each child's
 * toString on every call, stores it as the raw query and parses it in the base class, whose
 * toString also runs validate.
 */
package com.syrovia.dor.util.query;

import java.util.ArrayList;

public class IN2BooleanQuery extends IN2Query {   
    /**
     * Pairs a child query with its operator. Whether the child is itself a boolean query is fixed
     * when it is added.
     */
    private final class IN2QueryInfo {
        private final IN2Query query;
        private final char op;
        private final boolean isBooleanQuery;
        
        public IN2QueryInfo(IN2Query query, char op) {
            this.query = query;
            this.op = op;
            isBooleanQuery = query instanceof IN2BooleanQuery;
        }
        
        public IN2Query getQueryObject() { return query; }
        public char getOp() { return op; }
        public boolean isBoolean() { return isBooleanQuery; }
    }
    
    /** 
     * <b>이닉스용 검색식의 입/출력</b>
     * <p/>
     * [전문에 포함되어야하는 단어@단어단위로분석:`단어1`] + [전문에 포함되어야하는 단어@단어단위로분석:`단어2`] ^ [전문에 포함되어야하는 단어@단어단위로분석:`단어3`] ...
     * <pre style="font-size:12px;padding-left:10px;line-height:120%">
     * syntax
     *  - 검색어를 AND, OR로 묶어서 질의
     * </pre>
     */
    private final ArrayList<IN2QueryInfo> QueryList = new ArrayList<IN2QueryInfo>();

    @Override protected String modifyAnalyer(String Analyzer) { return null; }

    public void add(IN2Query query, char op) {
        QueryList.add(new IN2QueryInfo(query, op));
    }
    
    public void addAll(char op, IN2Query... querylist) {
        for (int i=0;i<querylist.length;i++) {
            QueryList.add(new IN2QueryInfo(querylist[i], op));
        }
    }

    @Override public boolean validate() {
        StringBuffer buf = new StringBuffer();
        // An empty list yields false without touching the raw text or the cached parse state.
        if (QueryList.size() == 0) {
            return false;
        } else if (QueryList.size() == 1) {
            IN2Query q = QueryList.get(0).getQueryObject();
            setRawQueryString(q.toString());
            return super.validate();
        }
        
        // Each operator is written before its query, including the first one, so children with
        // text A and B added with OR give (^A^B).
        buf.append("(");
        for (int i=0;i<QueryList.size();i++) {
            IN2QueryInfo qinfo = QueryList.get(i);
            buf.append(qinfo.getOp());
            IN2Query q = qinfo.getQueryObject();
            boolean isBoolean = qinfo.isBoolean();
            // A boolean child gets an extra pair of parentheses around its own text.
            if (isBoolean) { buf.append("("); }
            buf.append(q.toString());
            if (isBoolean) { buf.append(")"); }
        }
        buf.append(")");
        setRawQueryString(buf.toString());
        
        return super.validate();
    }
}
