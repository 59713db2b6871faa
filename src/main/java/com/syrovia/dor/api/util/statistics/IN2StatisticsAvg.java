/*
 * Averages values as a long sum divided by the hit count kept in the base class.
 */
package com.syrovia.dor.api.util.statistics;

public class IN2StatisticsAvg extends IN2Statistics {
	private long sum = 0;
	private double avg = 0.0;

	@Override
	public void statistics(Number fieldValue) {
		// longValue truncates fractions, so 2.9 adds 2.
		this.sum += fieldValue.longValue();
	}

	@Override
	public void MakeResult() {
		// MakeResult must run before Serialize, which otherwise returns 0.0. With no hits, 0.0/0
		// gives NaN.
		this.avg = (double) this.sum / this.totalHit;
	}

	@Override
	public String Serialize() {
		return Double.toString(this.avg);
	}

	@Override
	public void merge(IN2Statistics object) {
		if (object instanceof IN2StatisticsAvg) {
			this.sum += ((IN2StatisticsAvg) object).sum;
		}
	}
}
