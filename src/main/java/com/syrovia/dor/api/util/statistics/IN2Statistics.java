/*
 * Base for accumulating one statistic over numeric field values. Statistics counts a hit and
 * passes the value on, and MergeData adds another instance's hits and passes it on for combining.
 * MakeResult then finalizes the result before Serialize renders it as text.
 */
package com.syrovia.dor.api.util.statistics;

import java.io.Serializable;

public abstract class IN2Statistics implements Serializable {
	protected long totalHit = 0;

	public void MergeData(IN2Statistics object) {
		this.totalHit += object.getTotalHit();
		merge(object);
	}

	public long getTotalHit() {
		return this.totalHit;
	}

	public void Statistics(Number fieldValue) {
		this.totalHit++;
		statistics(fieldValue);
	}

	public abstract void merge(IN2Statistics object);

	public abstract void statistics(Number fieldValue);

	public abstract void MakeResult();

	public abstract String Serialize();

}
