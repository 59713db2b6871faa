/*
 * Accumulates field values into a long sum and turns that sum into an average over the inherited
 * hit count. It serializes that average as a decimal string.
 */
package com.syrovia.dor.api.statistics;

public class IN2StatisticsAvg extends IN2Statistics {
    private long sum = 0;
    private double avg = 0;

    public IN2StatisticsAvg() {
    }

    @Override
    public void statistics(Number fieldValue) {
        // longValue drops any fraction, so a value of 2.7 adds 2 to the sum.
        sum += fieldValue.longValue();
    }

    @Override
    public void MakeResult() {
        avg = sum / (double) totalHit;
    }

    @Override
    public String Serialize() {
        return Double.toString(avg);
    }

    @Override
    public void merge(IN2Statistics object) {
        if (object instanceof IN2StatisticsAvg) {
            sum += ((IN2StatisticsAvg) object).sum;
        }
    }
}
