package com.syrovia.dor.util.query;

public class IN2PrefixQuery extends IN2Query {   
    /** 
     * <b>이닉스용 검색식의 입/출력</b>
     * <p/>
     * [전문에 포함되어야하는 단어@단어단위로분석:`단어1`] + [전문에 포함되어야하는 단어@단어단위로분석:`단어2`] ^ [전문에 포함되어야하는 단어@단어단위로분석:`단어3`] ...
     * <pre style="font-size:12px;padding-left:10px;line-height:120%">
     * syntax
     *  - 전문에 포함되어야하는 단어 : 복수개의 필드값을 (/)으로 구분하여 정의.
     *  - 분석방법은 PREFIXQUERY#NONE 으로 고정된다.
     * </pre>
     */
    public IN2PrefixQuery(String Value, String FieldList) {
        // The analyzer is passed as null, so init uses NONE and the term reads e.g.
        // [f@PREFIXQUERY#NONE:`v`].
        super(Value, null, FieldList);
    }
    @Override protected String modifyAnalyer(String Analyzer) {
        return new StringBuilder("PREFIXQUERY#").append(Analyzer).toString();
    }   
}
