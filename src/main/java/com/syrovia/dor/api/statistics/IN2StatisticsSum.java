/*
 * Adds up every value as a long and reports the total as decimal text.
 */
package com.syrovia.dor.api.statistics;

public class IN2StatisticsSum extends IN2Statistics {
    private long sum = 0;

    public IN2StatisticsSum() {
    }

    @Override
    public void statistics(Number fieldValue) {
        // longValue truncates fractions, so adding 2.5 twice gives 4, and overflow wraps as Java
        // long arithmetic does.
        sum += fieldValue.longValue();
    }

    @Override
    public void MakeResult() {

    }

    @Override
    public String Serialize() {
        return Long.toString(sum);
    }

    @Override
    public void merge(IN2Statistics object) {
        if (object instanceof IN2StatisticsSum) {
            IN2StatisticsSum o = (IN2StatisticsSum) object;
            sum += o.sum;
        }
    }

    public String toString() {
        return Long.toString(sum);
    }
}
