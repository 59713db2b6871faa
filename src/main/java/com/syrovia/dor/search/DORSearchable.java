/*
 * Remote contract that hands out a Lucene Searchable over a list of index names and releases it
 * when the caller is done.
 */
package com.syrovia.dor.search;

import java.io.IOException;
import java.rmi.Remote;
import java.util.ArrayList;

import org.apache.lucene.search.Searchable;

public interface DORSearchable extends Remote {
	Searchable getIndexSearcher(ArrayList<String> indexList) throws IOException;
	void releaseIndexSearcher(ArrayList<String> indexList) throws IOException;
}
