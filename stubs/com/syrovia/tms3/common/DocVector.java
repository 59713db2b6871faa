// A small stand-in for the maker's text-mining engine (sparse term vector), written from its callers.
package com.syrovia.tms3.common;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocVector {
	public final Map<String, Double> weights = new LinkedHashMap<String, Double>();

	public void setWeight(String term, double w) { weights.put(term, w); }
	public void setWeight(Feature f) { weights.put(f._string, f._d); }
	public double getWeight(String term) { Double d = weights.get(term); return d == null ? 0 : d; }

	public double getSumWeight() {
		double s = 0;
		for (double d : weights.values()) s += d;
		return s;
	}

	/** Heaviest first; equal weights keep insertion order. */
	public Feature[] sortByWeight() {
		Feature[] fs = new Feature[weights.size()];
		int i = 0;
		for (Map.Entry<String, Double> e : weights.entrySet()) fs[i++] = new Feature(e.getKey(), e.getValue());
		Arrays.sort(fs, (a, b) -> Double.compare(b._d, a._d));
		return fs;
	}

	public double cosine(DocVector o) {
		double dot = 0, na = 0, nb = 0;
		for (Map.Entry<String, Double> e : weights.entrySet()) { dot += e.getValue() * o.getWeight(e.getKey()); na += e.getValue() * e.getValue(); }
		for (double d : o.weights.values()) nb += d * d;
		return (na == 0 || nb == 0) ? 0 : dot / Math.sqrt(na * nb);
	}
}
