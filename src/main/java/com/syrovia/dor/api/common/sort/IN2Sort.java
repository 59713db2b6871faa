/*
 * Abstract base for sort descriptions, in which each subclass names its sort through
 * getFunctionName. rawStreamSort wraps an existing raw string in an anonymous subclass that has no
 * function name, and it returns null for null or empty input.
 */
package com.syrovia.dor.api.common.sort;

import com.syrovia.dor.api.common.IN2SerialObject;

public abstract class IN2Sort extends IN2SerialObject {

	public IN2Sort() {
	}
	public IN2Sort(String RawSortString) {
		setRawString(RawSortString);
	}
	
	public static IN2Sort rawStreamSort(String RawStreamSort) {
		if (RawStreamSort == null || RawStreamSort.length() == 0)
			return null;
		return new IN2Sort(RawStreamSort) {

			@Override
			protected String getFunctionName() {
				return null;
			} 			
		};
	}

}
