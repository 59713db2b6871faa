/*
 * Builds one clause whose analyzer text is TERMQUERY# followed by the given type, or by NONE when
 * the type is null or empty.
 */
package com.syrovia.dor.api.common.query;

public class IN2TermQuery extends IN2Query {

	public IN2TermQuery(String Field, String Value)
	{
		super (Field, Value, null);
	}
	
	public IN2TermQuery(String Field, String Value, String Type)
	{
		super(Field, Value, Type);
	}

	@Override
	protected String modifyAnalyer(String Analyzer) {
		StringBuilder buf = new StringBuilder();
		buf.append("TERMQUERY#");
		buf.append(Analyzer);
		return buf.toString();
	}

}
