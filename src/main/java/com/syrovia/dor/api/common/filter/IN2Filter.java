/*
 * Base for filter objects. rawStreamFilter wraps a caller-supplied raw string, returning null for
 * null or empty input.
 */
package com.syrovia.dor.api.common.filter;

import com.syrovia.dor.api.common.IN2SerialObject;

public abstract class IN2Filter extends IN2SerialObject {
	public IN2Filter() {
	}
	public IN2Filter(String RawFilterString) {
		setRawString(RawFilterString);
	}
	public static IN2Filter rawStreamFilter(String RawStreamFilter) {
		if(RawStreamFilter == null || RawStreamFilter.length() == 0) return null;
		return new IN2Filter(RawStreamFilter) {
			@Override
			protected String getFunctionName() {
				return null;
			}
		};
	}
}
