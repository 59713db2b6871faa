// A small stand-in for the maker's text-mining engine (topic term with its vector), written from its callers.
package com.syrovia.tms3.common;

public class Topic {
	public String name;
	public double weight;
	public DocVector vector;

	public Topic(String name, double weight, DocVector vector) { this.name = name; this.weight = weight; this.vector = vector; }
}
