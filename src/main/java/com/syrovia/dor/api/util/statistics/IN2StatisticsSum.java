/*
 * Totals values as a long. MakeResult has nothing to finalize, and toString gives the same text as
 * Serialize.
 */
package com.syrovia.dor.api.util.statistics;

public class IN2StatisticsSum extends IN2Statistics {

	private long sum = 0;

	@Override
	public void statistics(Number fieldValue) {
		// longValue truncates fractions, so 2.9 adds 2.
		this.sum += fieldValue.longValue();
	}

	@Override
	public void MakeResult() {
	}

	@Override
	public String Serialize() {
		return Long.toString(this.sum);
	}

	@Override
	public void merge(IN2Statistics object) {
		// Other statistic types add only their hit count, through MergeData.
		if (object instanceof IN2StatisticsSum) {
			IN2StatisticsSum o = (IN2StatisticsSum) object;
			this.sum += o.sum;
		}
	}

	@Override
	public String toString() {
		return Long.toString(this.sum);
	}
}
