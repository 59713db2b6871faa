/*
 * Joins other weight specs, space-separated, into one composite string with no function name.
 */
package com.syrovia.dor.api.common.weight;

public class IN2MultiFieldWeight extends IN2FieldWeight{

	public void add(IN2FieldWeight weight) {
		oStr.append(' ');
		oStr.append(weight.toString());
	}

	@Override
	protected String getFunctionName() {
		return null;
	}
}
