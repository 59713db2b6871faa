// Small stand-in for the HBC classification client (com.syrovia.hbc), written from its callers.
package com.syrovia.hbc.common;

public class ClassificationFeature {
    private final String name;
    private final Double weight;

    public ClassificationFeature(String name, Double weight) { this.name = name; this.weight = weight; }

    public String getName() { return name; }

    public Double getWeight() { return weight; }
}
