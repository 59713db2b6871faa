/*
 * Builds and parses search expressions made of bracketed terms [fields@analyzer:`value`], operator
 * characters and parentheses. Subclasses add a term through init, which appends to qStr and lets
 * modifyAnalyer rewrite the analyzer name, or replace the whole text through setRawQueryString.
 * validate scans qStr, fills qInfoList with operators, parentheses and QueryInfo records in order,
 * and caches the outcome until the text is replaced. toString and getQueryInfoList trigger that
 * scan on demand.
 */
package com.syrovia.dor.util.query;

import java.util.ArrayList;

/**
 * Query Object
 */

public abstract class IN2Query {
    /**
     * validate sees these characters anywhere in the text but records them only outside square
     * brackets.
     */
    public static final char AND = '+';
    public static final char OR  = '^';
    public static final char NOT = '-';
    
    private static final String NIL = "";
    
    /**
     * One parsed bracketed term. Field, Analyzer and Value can each be set once, because a second
     * set on a non-null value throws, and validate turns that into a failed parse. The offsets
     * stay -1 until they are set to the positions of '[' and ']'.
     */
    public class QueryInfo {
        
        private String[] Field = null;
        private String Analyzer= null;
        private String Value   = null;
        private int startoffset = -1;
        private int endoffset   = -1;
        
        public void setOffset(int soff, int eoff) { startoffset = soff; endoffset = eoff; }
        public int getStartOffset() { return startoffset; }
        public int getEndOffset() { return endoffset; }
        
        public void setFeild(String[] Field) throws Exception { if (this.Field != null) { throw new Exception("Field 값이 이미 설정되었습니다."); } this.Field = Field; }
        public String[] getField() { return Field; }
        
        public void setAnalyzer(String Analyzer) throws Exception { if (this.Analyzer != null) { throw new Exception("Analyzer 값이 이미 설정되었습니다."); } this.Analyzer = Analyzer; }
        public String getAnalyzer() { return Analyzer; }
        
        public void setValue(String Value) throws Exception { if (this.Value != null) { throw new Exception("Value 값이 이미 설정되었습니다."); } this.Value = Value; }
        public String getValue() { return Value; }
        
        /**
         * Reads Field, so the fields must be set first. Each field is followed by a slash, as in
         * Field = [title/body/].
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("Field = [");
            for (int i=0;i<this.Field.length;i++) {
                buf.append(this.Field[i]);
                buf.append("/");
            }
            buf.append("] ");
            buf.append("Analyzer = [");buf.append(this.Analyzer);buf.append("] ");
            buf.append("Value = [");buf.append(this.Value);buf.append("] ");
            return buf.toString();
        }
    }
    
    protected final StringBuffer qStr = new StringBuffer();
    /**
     * Holds Character entries for operators and parentheses and QueryInfo entries for terms, in
     * the order they appear in qStr.
     */
    protected final ArrayList<Object> qInfoList = new ArrayList<Object>();
    
    private boolean   parsed  = false;
    private boolean   valid   = false;
    
    /**
     * 파싱정보(캐릭터: 연산자, QueryInfo 객체: 쿼리 정보)들을 반환한다. 아직 파싱되지 않았다면 먼저 파싱한다.
     * <p/>
     * 미리 파싱을 완료하고 싶은 경우 IN2Query.validate()를 실행하면 파싱 정보가 저장된다.
     * A query that fails validate throws rather than giving a partial list.
     * 
     * @return java.util.ArrayList
     * @see com.syrovia.dor.util.query.IN2Query.QueryInfo
     */
    public ArrayList<Object> getQueryInfoList() { if (!this.parsed) { validate(); } if (!this.valid) { throw new RuntimeException("Parse Error " + qStr); } return qInfoList; }
    
    protected IN2Query() {}
    
    /**
     * 전체 쿼리 스트링으로 생성
     * 
     * @param RawQueryString 사용자가 입력한 전체 쿼리식
     */
    public IN2Query(String RawQueryString) { setRawQueryString(RawQueryString); }
    
    /**
     * Clearing the results and the parsed flag makes the next validate or toString rescan the new
     * text.
     */
    protected void setRawQueryString(String RawQuery) {
        qStr.setLength(0);
        qStr.append(RawQuery);
        qInfoList.clear();
        this.parsed = false;
    }
    
    /**
     * Multi-Field Search가 가능한 형태의 쿼리 식 생성
     * 
     * @param Value      분석하기 위한 쿼리 정보
     * @param Analyzer   분석방법에 대한 설정
     * @param FieldList  분석과 관련된 정보를 어떤 필드에서 저장할 것인지 정한다.
     */
    public IN2Query(String Value, String Analyzer, String[] FieldList) {
        StringBuffer buf = new StringBuffer();
        // Joins the array with slashes, so {"title","body"} gives title/body. The first element is
        // read unconditionally, so the array needs at least one entry.
        buf.append(FieldList[0]);
        for (int i=1;i<FieldList.length;i++) { buf.append("/"); buf.append(FieldList[i]); }
        init(Value, Analyzer, buf.toString());
    }
    
    /**
     * Multi-Field Search가 가능한 형태의 쿼리 식 생성
     * 
     * @param Value      분석하기 위한 쿼리 정보
     * @param Analyzer   분석방법에 대한 설정
     * @param FieldList  분석과 관련된 정보를 어떤 필드에서 저장할 것인지 정한다. (단, 복수개의 필드값을 (/)으로 구분하여 정의)
     */
    public IN2Query(String Value, String Analyzer, String FieldList) { init(Value, Analyzer, FieldList); }
    
    /**
     * Appends one term without clearing qStr. A null or empty analyzer becomes NONE before
     * modifyAnalyer sees it, so a parse query with field title and value x gives
     * [title@QUERYPARSER#NONE:`x`].
     */
    protected void init(String Value, String Analyzer, String FieldList) {
        if (FieldList == null) { FieldList = NIL; }
        if (Analyzer == null || Analyzer.length() == 0) { Analyzer = "NONE"; }
        if (Value == null) { Value = NIL; }
        
        qStr.append("[");
        qStr.append(FieldList);
        qStr.append("@");
        qStr.append(modifyAnalyer(Analyzer));
        qStr.append(":");
        qStr.append("`");
        // Doubling backticks keeps validate's quote toggle ending outside the value, and getvalue
        // turns each pair back into one backtick.
        qStr.append(Value.replaceAll("`", "``"));
        qStr.append("`");
        qStr.append("]");
    }
    
    /**
     * Multi-Field Search가 가능한 형태의 쿼리 분석 설정을 변경
     * @param Analyzer 환경 변경
     * @return 환경 변경된 Analyzer
     */
    protected abstract String modifyAnalyer(String Analyzer);
    
    /**
     * Splits the text between '[' and '@' on slashes and trims each part, so " title / body "
     * gives title and body.
     */
    private String[] getfield(int soff, int eoff) throws Exception {
        String field = qStr.substring(soff, eoff);
        String[] Fields = field.split("\\/");
        for (int i=0;i<Fields.length;i++) {
            Fields[i] = Fields[i].trim();
        }
        return Fields;
    }
    
    private String getanalyzer(int soff, int eoff) throws Exception {
        String analyzer = qStr.substring(soff, eoff);
        return analyzer.trim();
    }
    
    /**
     * The text between ':' and ']' must start and end with a backtick and hold more than two
     * characters. The quotes are stripped, the rest is trimmed and doubled backticks are undone,
     * so "` a``b `" gives a`b. A space before the opening backtick fails the check.
     */
    private String getvalue(int soff, int eoff) throws Exception {
        if (soff != -1 && eoff != -1) {
            String value = qStr.substring(soff, eoff);
            if (value.charAt(0)=='`' && value.charAt(value.length()-1) == '`') {
                if (value.length() <= 2) {
                    throw new Exception("Value의 값이 적절하지 않습니다 " + qStr);
                }
                value = value.substring(1, value.length()-1);
                value = value.trim().replaceAll("``", "`");
                return value;
            } else {
                throw new Exception("Value의 값의 인용부호가 틀립니다. " + qStr);
            }
        } else {
            throw new Exception("Value의 값이 적절하지 않습니다 " + qStr);
        }
    }
    
    /**
     * Scans qStr once. sf, sa and sv mark where the current term's fields, analyzer and value
     * start, and ss marks its '['. validvalue is false between backticks, so structural characters
     * there are ignored. validopposion is false inside brackets, and oc and cc count parentheses.
     */
    public boolean validate() {
        if (parsed) { return valid; }
        boolean validflag = true;
        QueryInfo info = null;
        int cc = 0;
        int oc = 0;
        int ss = -1;
        int sv = -1;
        int sa = -1;
        int sf = -1;
        
        boolean validvalue    = true;
        boolean validopposion = true;
        
        //구문 분석
        try {
            for (int i=0;i<qStr.length();i++) {
                char ch = qStr.charAt(i);
                // A backtick is rejected unless a ':' has opened a value, and each backtick flips
                // the inside-value state.
                if (ch == '`') {
                    if (sv == -1) {
                        throw new Exception("필드값이 아닌곳에서 인용부호가 발견됨");
                    }
                    validvalue = !validvalue;
                } else if ((validvalue && (ch == '(' || ch == ')' || ch == '[' || ch == ']' || ch == '@' || ch == ':')) || ch == OR || ch == AND || ch == NOT) {
                    
                    switch(ch) {
                        // Each '@' starts a new record, taking its fields from after the '['.
                        case '@': {
                            info = new QueryInfo();
                            info.setFeild(getfield(sf, i));
                            sa = i+1;
                        } break;
                        case '(': {
                            qInfoList.add(ch);
                            oc++;
                        } break;
                        case ')': {
                            qInfoList.add(ch);
                            cc++;
                        } break;
                        case '[': {
                            ss = i;
                            sf = ss+1;
                            validopposion = false;
                        } break;
                        // An empty pair [] adds no record. For ([a@NONE:`x`]+[b@NONE:`y`]) the
                        // list becomes '(', a term with offsets 1 and 12, '+', a second term, then
                        // ')'.
                        case ']': {
                            if (ss+1 != i) {
                                info.setValue(getvalue(sv, i));
                                info.setOffset(ss, i);
                                sv = -1; ss = -1;
                                qInfoList.add(info);
                            }
                            validopposion = true;
                        } break;
                        // A second ':' within one term fails, because the analyzer can be set only
                        // once.
                        case ':': {
                            info.setAnalyzer(getanalyzer(sa, i));
                            sv = i+1;
                        } break;
                        default: {
                            // 연산자(^, +, -)는 [] 바깥에서만 기록
                            if (validopposion) {
                                qInfoList.add(ch);
                            }
                            break;
                        }
                    }
                }
            }
            // Only the totals are compared, not the order of the parentheses.
            if (oc != cc) { throw new Exception("괄호의 개수가 틀립니다."); }
        } catch(Exception e) {
            // Any exception raised during the scan marks the text invalid, and entries added
            // before it stay in qInfoList.
            e.printStackTrace();
            validflag = false;
        }
        // Failures are cached too, so later calls return false without rescanning until the text
        // is replaced.
        parsed = true;
        valid = validflag;
        
        return validflag;
    }
    
    /**
     * Runs validate first, which for a boolean query also builds the text, but returns the text
     * whether or not it parsed.
     */
    public String toString() {
        if (!parsed) { validate(); }
        return qStr.toString();
    }
    
    /**
     * Takes a complete expression as is. modifyAnalyer is never reached, since no term is built
     * through init.
     */
    public static IN2Query rawStreamQuery(String RawStreamQuery) {
        return new IN2Query(RawStreamQuery) { @Override protected String modifyAnalyer(String Analyzer) { return null; } };
    }
}
