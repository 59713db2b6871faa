/*
 * Lucene FieldSelector that loads only the stored fields named through add and skips all others,
 * so with no names added nothing is loaded.
 */
package com.syrovia.dor.search;

import java.util.TreeSet;

import org.apache.lucene.document.FieldSelector;
import org.apache.lucene.document.FieldSelectorResult;

public class OnlyfdLoad implements FieldSelector {
	private static final long serialVersionUID = 8287868744100485999L;
	/**
	 * A set, so adding the same name twice has no effect.
	 */
	final private TreeSet<String> SearchableField = new TreeSet<String>();

	public OnlyfdLoad() {

	}

	public void add(String fld) {
		SearchableField.add(fld);
	}

	public FieldSelectorResult accept(String fieldName) {
		if (SearchableField.contains(fieldName))
			return FieldSelectorResult.LOAD;
		return FieldSelectorResult.NO_LOAD;
	}
}
