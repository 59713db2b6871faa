/*
 * Builds a filter named FV_FILTER from a field and its negate flag written as text.
 */
package com.syrovia.dor.api.common.filter;

public class IN2FieldValueFilter extends IN2Filter {

	
	public IN2FieldValueFilter(String field, boolean negate) {
		init(field, Boolean.toString(negate));
	}

	@Override
	protected String getFunctionName() {
		return "FV_FILTER";
	}
	
}
