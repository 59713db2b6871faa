// A small stand-in for the maker's text-mining engine (weighted term), written from its callers.
package com.syrovia.tms3.common;

/** A term and its weight; equal when the terms are equal. */
public class Feature {
	public String _string;
	public double _d;

	public Feature(String s, double d) { _string = s; _d = d; }

	@Override public boolean equals(Object o) { return o instanceof Feature && _string.equals(((Feature) o)._string); }
	@Override public int hashCode() { return _string.hashCode(); }
	@Override public String toString() { return _string + ":" + _d; }
}
