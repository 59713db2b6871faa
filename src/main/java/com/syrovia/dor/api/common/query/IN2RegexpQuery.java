/*
 * Builds one clause whose analyzer text is a fixed string, whatever analyzer was given.
 */
package com.syrovia.dor.api.common.query;

public class IN2RegexpQuery extends IN2Query {

	public IN2RegexpQuery(String Field, String Value) {
		super (Field, Value, null);
	}

	@Override
	protected String modifyAnalyer(String Analyzer) {
		return "REQEXPQUERY#NONE";
	}

}
