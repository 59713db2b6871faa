/*
 * Combines several sorts by appending each one's string form to the inherited oStr buffer,
 * separated by a space, in the order they were added.
 */
package com.syrovia.dor.api.common.sort;

public class IN2MultiSort extends IN2Sort {

	public void add(IN2Sort sort) {
		oStr.append(' ');
		oStr.append(sort.toString());
	}

	@Override
	protected String getFunctionName() {
		return null;
	}
}
