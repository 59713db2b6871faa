package com.syrovia.dor.util.query;

import java.util.List;

public class IN2CustomQuery extends IN2Query {
	/** 
     * <b>이닉스용 검색식의 입/출력</b>
     * <p/>
     * [전문에 포함되어야하는 단어@단어단위로분석:`단어1`] + [전문에 포함되어야하는 단어@단어단위로분석:`단어2`] ^ [전문에 포함되어야하는 단어@단어단위로분석:`단어3`] ...
     * <pre style="font-size:12px;padding-left:10px;line-height:120%">
     * syntax
     *  - 전문에 포함되어야하는 단어 : 복수개의 필드값을 (/)으로 구분하여 정의.
     *  - Analyzer 목록의 각 항목마다 파싱 쿼리를 만들어 OR로 묶는다.
     * </pre>
     */
	public IN2CustomQuery(String Value, List<String> Analyzer, List<String> FieldList) {
		// The casts select the String field-list constructor. With all nulls it writes an empty
		// field list and an empty value, which the OR query below replaces.
		super((String)null, (String)null, (String)null);
		
		String[] fields = new String[FieldList.size()];
		FieldList.toArray(fields);
		
		IN2ParseQuery[] query = new IN2ParseQuery[Analyzer.size()];
		
		IN2BooleanQuery extendQuery = new IN2BooleanQuery();
		// Builds one parse query per analyzer over every field, joined with OR.
		for(int i = 0; i < Analyzer.size(); i++) {
			query[i] = new IN2ParseQuery(Value, Analyzer.get(i), fields);
			extendQuery.add(query[i], IN2BooleanQuery.OR);
		}
		setRawQueryString(extendQuery.toString());
	}
	
	@Override
	protected String modifyAnalyer(String Analyzer) {
		return Analyzer;
	}
}
