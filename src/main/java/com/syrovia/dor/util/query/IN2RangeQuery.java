package com.syrovia.dor.util.query;

public class IN2RangeQuery extends IN2Query {
    /**
     * <b>이닉스용 검색식의 입/출력</b>
     * <p/>
     * [전문에 포함되어야하는 단어@단어단위로분석:`단어1`] + [전문에 포함되어야하는 단어@단어단위로분석:`단어2`] ^ [전문에 포함되어야하는 단어@단어단위로분석:`단어3`] ...
     * <pre style="font-size:12px;padding-left:10px;line-height:120%">
     * syntax
     *  - [전문에 포함되어야하는 단어@RANGEQUERY#NONE:`[시작값:끝값]`]
     *  - exclusive 인 경우 범위를 {시작값:끝값} 으로 표시.
     *  - 전문에 포함되어야하는 단어 : 복수개의 필드값을 (/)으로 구분하여 정의.
     * </pre>
     */
    public IN2RangeQuery(String Field, String From, String To, boolean exclusive) {
        // Square brackets mark an inclusive range and curly braces an exclusive one: From 1, To 9,
        // exclusive gives the value {1:9}. The parser reads it as text because it sits inside
        // backticks.
        char sop = '[';
        char eop = ']';
        if (exclusive) { sop = '{'; }
        if (exclusive) { eop = '}'; }
        
        StringBuffer buf = new StringBuffer();
        buf.append(sop);
        buf.append(From);
        buf.append(':');
        buf.append(To);
        buf.append(eop);

        init(buf.toString(), null, Field);
    }
    
    @Override
    protected String modifyAnalyer(String Analyzer) { return "RANGEQUERY#NONE"; }
}
