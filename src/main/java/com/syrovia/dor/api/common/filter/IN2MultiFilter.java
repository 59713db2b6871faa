/*
 * Combines filters by appending a space and each added filter's text to the inherited buffer, with
 * no function name of its own.
 */
package com.syrovia.dor.api.common.filter;

public class IN2MultiFilter extends IN2Filter {

	public IN2MultiFilter() {
	
	}
	
	public void add(IN2Filter filter) {
		oStr.append(' ');
		oStr.append(filter.toString());
	}

	@Override
	protected String getFunctionName() {
		return null;
	}
}
