/*
 * Tracks the smallest value seen, held as an int.
 */
package com.syrovia.dor.api.statistics;

public class IN2StatisticsMin extends IN2Statistics{
    /**
     * Starts at Integer.MAX_VALUE so the first value always replaces it; with no input, Serialize
     * returns "2147483647".
     */
    private int min = Integer.MAX_VALUE;
    public IN2StatisticsMin() {
    }

    @Override
    public void statistics(Number fieldValue) {
        int currValue = fieldValue.intValue();
        if (min > currValue) {
            min = currValue;
        }
    }

    @Override
    public void MakeResult() {

    }

    @Override
    public String Serialize() {
        return Integer.toString(min);
    }

    @Override
    public void merge(IN2Statistics object) {
        // Objects of another statistic type are ignored here, although MergeData has already added
        // their hit count.
        if (object instanceof IN2StatisticsMin) {
            int currValue = ((IN2StatisticsMin) object).min;
            if (min > currValue) {
                min = currValue;
            }
        }
    }
}
