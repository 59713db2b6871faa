/*
 * Serializable holder of a Lucene Searchable together with lists of Long id and Short sid values.
 */
package com.syrovia.dor.indexObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.lucene.search.Searchable;

public class SearchableObject implements Serializable {
	public Searchable searchers;
	public ArrayList<Long> id = new ArrayList<Long>();
	public ArrayList<Short> sid = new ArrayList<Short>();
}
