package com.syrovia.dor.Work.Commander;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdSearcher;
import com.syrovia.dor.api.common.query.IN2TermQuery;
import com.syrovia.dor.util.initDorServer;

import org.junit.Test;

/** GetSearchAccumulation counts the searches a server has taken (a SEARCHER is started behind its licence check as the tests do). */
public class SearchAccumulationTest {

	@Test
	public void searchAccumulationCountsSearches() throws Exception {
		TestHome home = new TestHome(null);
		System.setProperty("IN2_SERVER", "INDEXER|SEARCHER");
		initDorServer.init(home.conf + "/in2dor.ini", false);
		SocketServerMain.createServer();
		try {
			IN2StdCommander c = new IN2StdCommander();
			c.setServer("127.0.0.1", home.port("SEARCHER"));
			assertEquals(0L, c.getSearchAccumulation());
			for (int i = 0; i < 2; i++) {
				IN2StdSearcher s = new IN2StdSearcher();
				s.setServer("127.0.0.1", home.port("SEARCHER"));
				s.addIndex("acc");
				s.setQuery(new IN2TermQuery("ID", "d0"));
				s.searchDocument();
			}
			assertEquals(2L, c.getSearchAccumulation());
		} finally {
			SocketServerMain.closeMain();
		}
	}
}
