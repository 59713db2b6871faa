/*
 * Tracks the largest value seen, as an int; MakeResult has nothing to finalize.
 */
package com.syrovia.dor.api.util.statistics;

public class IN2StatisticsMax extends IN2Statistics {
	private int max;

	public IN2StatisticsMax() {
		// Starting at Integer.MIN_VALUE means an instance that saw no values serializes as
		// -2147483648.
		this.max = Integer.MIN_VALUE;
	}

	@Override
	public void statistics(Number fieldValue) {
		// intValue truncates, so 7.9 counts as 7.
		int currValue = fieldValue.intValue();
		if (this.max < currValue) {
			this.max = currValue;
		}
	}

	@Override
	public void MakeResult() {
	}

	@Override
	public String Serialize() {
		return Integer.toString(this.max);
	}

	@Override
	public void merge(IN2Statistics object) {
		// Other statistic types are ignored here, though MergeData still adds their hit count.
		if (object instanceof IN2StatisticsMax) {
			int currValue = ((IN2StatisticsMax) object).max;
			if (this.max < currValue) {
				this.max = currValue;
			}
		}
	}
}
