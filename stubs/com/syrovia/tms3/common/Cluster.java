// A small stand-in for the maker's text-mining engine (cluster of keywords and documents), written from its callers.
package com.syrovia.tms3.common;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/** Orders by internSimilarity, strongest first. */
public class Cluster implements Comparable<Cluster> {
	public int id;
	public DocVector keywords = new DocVector();
	public Set<String> documents = new LinkedHashSet<String>();
	public Vector<Cluster> children;
	public double internSimilarity;

	@Override public int compareTo(Cluster o) { return Double.compare(o.internSimilarity, internSimilarity); }
}
