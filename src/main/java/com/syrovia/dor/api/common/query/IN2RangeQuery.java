/*
 * Builds a single-clause range query whose value is the two bounds joined by RSP and wrapped in
 * brackets or braces. The analyzer text is RANGEQUERY followed by a type tag. For example,
 * newIntRange("age", 1, 10, true, false) gives the value [1, RSP, 10} with the analyzer
 * RANGEQUERY#INTEGER. Because the range brackets sit inside the backquoted value, validate does
 * not read them as clause delimiters.
 */
package com.syrovia.dor.api.common.query;

public class IN2RangeQuery extends IN2Query {


	private IN2RangeQuery(String Field, String From, String To,
			boolean inclusiveLower, boolean inclusiveUpper, String Analyzer) {
		// Square brackets mark inclusive bounds and braces mark exclusive ones, and each end is
		// chosen independently.
		char sop = '[';
		char eop = ']';

		if (inclusiveLower == false) {
			sop = '{';
		}
		if (inclusiveUpper == false) {
			eop = '}';
		}

		StringBuilder buf = new StringBuilder();
		buf.append(sop);
		buf.append(From);
		buf.append(RSP);
		buf.append(To);
		buf.append(eop);
		init(Field, buf.toString(), Analyzer);
	}

	public static IN2RangeQuery newStringRange(String field, String from,
			String to, boolean inclusiveLower, boolean inclusiveUpper) {
		return new IN2RangeQuery(field, from, to, inclusiveLower,
				inclusiveUpper, "#STRING");
	}

	public static IN2RangeQuery newIntRange(String field, int from, int to,
			boolean inclusiveLower, boolean inclusiveUpper) {
		return new IN2RangeQuery(field, Integer.toString(from), Integer
				.toString(to), inclusiveLower, inclusiveUpper, "#INTEGER");
	}

	public static IN2RangeQuery newLongRange(String field, long from, long to,
			boolean inclusiveLower, boolean inclusiveUpper) {
		return new IN2RangeQuery(field, Long.toString(from), Long.toString(to),
				inclusiveLower, inclusiveUpper, "#LONG");
	}

	public static IN2RangeQuery newFloatRange(String field, float from,
			float to, boolean inclusiveLower, boolean inclusiveUpper) {
		return new IN2RangeQuery(field, Float.toString(from), Float
				.toString(to), inclusiveLower, inclusiveUpper, "#FLOAT");
	}

	public static IN2RangeQuery newDoubleRange(String field, double from,
			double to, boolean inclusiveLower, boolean inclusiveUpper) {
		return new IN2RangeQuery(field, Double.toString(from), Double
				.toString(to), inclusiveLower, inclusiveUpper, "#DOUBLE");
	}

	@Override
	protected String modifyAnalyer(String Analyzer) {
		StringBuilder buf = new StringBuilder();
		buf.append("RANGEQUERY");
		buf.append(Analyzer);
		return buf.toString();
	}
	
}
