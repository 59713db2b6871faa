/*
 * Tracks the largest value seen, held as an int.
 */
package com.syrovia.dor.api.statistics;

public class IN2StatisticsMax extends IN2Statistics {
    /**
     * Starts at Integer.MIN_VALUE so the first value always replaces it; with no input, Serialize
     * returns "-2147483648".
     */
    private int max = Integer.MIN_VALUE;

    public IN2StatisticsMax() {
    }

    @Override
    public void statistics(Number fieldValue) {
        // intValue truncates, so 7.9 counts as 7, and a long beyond int range wraps.
        int currValue = fieldValue.intValue();
        if (max < currValue) {
            max = currValue;
        }
    }

    @Override
    public void MakeResult() {

    }

    @Override
    public String Serialize() {
        return Integer.toString(max);
    }

    @Override
    public void merge(IN2Statistics object) {
        if (object instanceof IN2StatisticsMax) {
            int currValue = ((IN2StatisticsMax) object).max;
            if (max < currValue) {
                max = currValue;
            }
        }
    }
}
