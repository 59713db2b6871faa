package com.syrovia.dor.util.query;

public class IN2ParseQuery extends IN2Query {
    /*
     * <p/>
     * [전문에 포함되어야하는 단어@단어단위로분석:`단어1`] + [전문에 포함되어야하는 단어@단어단위로분석:`단어2`] ^ [전문에 포함되어야하는 단어@단어단위로분석:`단어3`] ...
     * <pre style="font-size:12px;padding-left:10px;line-height:120%">
     * syntax
     *  - 전문에 포함되어야하는 단어 : 복수개의 필드값을 (/)으로 구분하여 정의.
     *  - 분석방법 앞에 QUERYPARSER# 를 붙인다.
     * </pre>
     */
    public IN2ParseQuery(String Value, String Analyzer, String FieldList) {
        super(Value, Analyzer, FieldList);
    }
    public IN2ParseQuery(String Value, String Analyzer, String[] FieldList) {
        super(Value, Analyzer, FieldList);
    }
    /**
     * init turns a null or empty analyzer into NONE before this runs, so analyzer X gives
     * QUERYPARSER#X and no analyzer gives QUERYPARSER#NONE.
     */
    @Override protected String modifyAnalyer(String Analyzer) { return new StringBuilder("QUERYPARSER#").append(Analyzer).toString(); } 
}
