/*
 * Base for numeric aggregates over field values: Statistics and MergeData update the hit count and
 * then hand off to the subclass's statistics and merge.
 */
package com.syrovia.dor.api.statistics;

import java.io.Serializable;

public abstract class IN2Statistics implements Serializable{
    protected long totalHit = 0;

    public IN2Statistics() {
    }

    /**
     * totalHit is added even when the subclass merge ignores an object of another type.
     */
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
