package com.syrovia.dor.api.common.query;

/** A query written in the query-parser syntax, e.g. "*:*" (as dor.util.query.IN2FormularQuery). */
public class IN2FormularQuery extends IN2Query {
	public IN2FormularQuery(String Value) {
		super((String) null, Value, (String) null);
	}

	@Override
	protected String modifyAnalyer(String Analyzer) {
		return "QUERYPARSER#NONE";
	}
}
