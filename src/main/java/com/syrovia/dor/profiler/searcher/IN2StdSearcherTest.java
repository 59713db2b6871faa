/*
 * Builds a search request for one index with a parsed bigram query and two returned fields, then
 * prints what getRequestData returns without asserting anything.
 */
package com.syrovia.dor.profiler.searcher;

import com.syrovia.dor.api.IN2StdSearcher;
import com.syrovia.dor.api.common.query.IN2ParseQuery;
import com.syrovia.dor.api.common.query.IN2Query;

import org.junit.Test;

public class IN2StdSearcherTest {

	@Test
	public void test() {
		IN2StdSearcher searcher = new IN2StdSearcher();
		searcher.setServer("127.0.0.1", 10000);
		searcher.addIndex("NEWS_201410");
		
		IN2Query query = new IN2ParseQuery("IN2_INTEGRAION", "검사", "KOR_BIGRAM");
		searcher.setQuery(query);
		
		searcher.addReturnField("title", false);
		searcher.addReturnField("content", false);
		
		System.out.println(searcher.getRequestData());
	}

}
