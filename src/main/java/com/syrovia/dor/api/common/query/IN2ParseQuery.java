package com.syrovia.dor.api.common.query;

/** A query whose value is analyzed and parsed with the query parser (as dor.util.query.IN2ParseQuery). */
public class IN2ParseQuery extends IN2Query {

	public IN2ParseQuery(String Field, String Value, String Analyzer) {
		super(Field, Value, Analyzer);
	}

	@Override
	protected String modifyAnalyer(String Analyzer) {
		return new StringBuilder("QUERYPARSER#").append(Analyzer).toString();
	}
}
