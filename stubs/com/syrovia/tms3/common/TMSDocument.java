// A small stand-in for the maker's text-mining engine (document to analyse), written from its callers.
package com.syrovia.tms3.common;

public class TMSDocument {
	/** document key */
	public String uri;
	/** text: plain or analysed ("term", "term|weight", "a_b" chunks, "text:TAG," entities) */
	public String analysis;
}
