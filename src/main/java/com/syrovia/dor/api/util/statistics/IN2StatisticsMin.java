/*
 * Tracks the smallest value seen, as an int; MakeResult has nothing to finalize.
 */
package com.syrovia.dor.api.util.statistics;

public class IN2StatisticsMin extends IN2Statistics {
	private int min;

	public IN2StatisticsMin() {
		// Starting at Integer.MAX_VALUE means an instance that saw no values serializes as
		// 2147483647.
		this.min = Integer.MAX_VALUE;
	}

	@Override
	public void statistics(Number fieldValue) {
		// intValue truncates, so 7.9 counts as 7.
		int currValue = fieldValue.intValue();
		if (this.min > currValue) {
			this.min = currValue;
		}
	}

	@Override
	public void MakeResult() {

	}

	@Override
	public String Serialize() {
		return Integer.toString(this.min);
	}

	@Override
	public void merge(IN2Statistics object) {
		// Other statistic types are ignored here, though MergeData still adds their hit count.
		if (object instanceof IN2StatisticsMin) {
			int currValue = ((IN2StatisticsMin) object).min;
			if (this.min > currValue) {
				this.min = currValue;
			}
		}
	}

}
