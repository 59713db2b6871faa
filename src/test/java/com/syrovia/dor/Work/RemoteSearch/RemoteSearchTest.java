package com.syrovia.dor.Work.RemoteSearch;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.IN2StdSearcher;
import com.syrovia.dor.api.IN2TMSNEWOwlimSearch;
import com.syrovia.dor.api.IN2TMSSubjectSearch;
import com.syrovia.dor.api.common.query.IN2ParseQuery;
import com.syrovia.dor.api.common.sort.IN2FieldSort;
import com.syrovia.dor.util.initDorServer;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Search across servers: this SEARCHER names two SEARCHERs (child JVMs, each with its own home and index) in DOR.SERVER.n. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteSearchTest {
	static TestHome home, homeA, homeB;
	static Process a, b;

	@BeforeClass
	public static void start() throws Exception {
		homeA = new TestHome(null);
		a = startChild(homeA, "k1", "apple banana", "k2", "apple car");
		homeB = new TestHome(null);
		b = startChild(homeB, "k3", "apple pie", "k4", "pear juice");
		home = new TestHome(null);
		home.set("in2dor.ini", "DOR.SERVER.0", "127.0.0.1:" + homeA.port("SEARCHER"));
		home.set("in2dor.ini", "DOR.SERVER.1", "127.0.0.1:" + homeB.port("SEARCHER"));
		System.setProperty("IN2_SERVER", "SEARCHER");
		initDorServer.init(home.conf + "/in2dor.ini", false);
		SocketServerMain.createServer();
	}

	@AfterClass
	public static void stop() throws Exception {
		SocketServerMain.closeMain();
		for (Process p : new Process[] {a, b})
			if (p != null) {
				p.destroy();
				p.waitFor();
			}
	}

	static Process startChild(TestHome h, String... keyBody) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-DIN2_HOME=" + h.home, "-DIN2_SERVER=INDEXER|SEARCHER", SearcherMain.class.getName())
				.directory(new File(h.home, "bin")).redirectErrorStream(true).redirectOutput(new File(h.home, "run.out")).start();
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", h.port("SEARCHER"))) {
				break;
			} catch (Exception e) {
				assertTrue(h.output(), p.isAlive());
				Thread.sleep(100);
			}
		}
		for (int i = 0; i < keyBody.length; i += 2) {
			IN2StdIndexer ix = new IN2StdIndexer();
			ix.setServer("127.0.0.1", h.port("INDEXER"));
			ix.setIndex("rs");
			ix.addSource("K", keyBody[i], "TEXT");
			ix.addSource("B", keyBody[i + 1], "TEXT");
			ix.addFieldFTR("KEY", "K", "TERM", true, true);
			ix.addFieldFTR("BODY", "B", "TOKENS", true, true);
			assertTrue(ix.getLastErrorMessage(), ix.addDocument());
		}
		IN2StdCommander c = new IN2StdCommander();
		c.setServer("127.0.0.1", h.port("INDEXER"));
		assertTrue(c.getLastErrorMessage(), c.releaseIndexWriter("rs"));
		return p;
	}

	static List<String> keys(String index, String word) throws Exception {
		return keys(index, word, null);
	}

	static List<String> keys(String index, String word, IN2FieldSort sort) throws Exception {
		IN2StdSearcher s = new IN2StdSearcher();
		s.setServer("127.0.0.1", home.port("SEARCHER"));
		s.addIndex(index);
		s.setQuery(new IN2ParseQuery("BODY", word, "TOKENS"));
		s.addReturnField(new String[] {"KEY"});
		s.setReturnPositionCount(0, 10);
		if (sort != null)
			s.setSort(sort);
		assertTrue(s.getLastErrorMessage(), s.searchDocument());
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < s.getDocumentCount(); i++)
			keys.add(s.getValueInDocument(i, "KEY"));
		if (sort == null)
			keys.sort(null);
		return keys;
	}

	@Test
	public void a_searchMergesTheHitsOfBothServers() throws Exception {
		assertEquals(Arrays.asList("k1", "k2", "k3"), keys("rs", "apple"));
	}

	@Test
	public void a_sortedSearchMergesInSortOrder() throws Exception {
		assertEquals(Arrays.asList("k3", "k2", "k1"), keys("rs", "apple", new IN2FieldSort("KEY", false)));
		// the servers' hits are put in the merged id map in parallel: asked again and again, no hit may lose its fields
		for (int i = 0; i < 100; i++)
			assertEquals("query " + i, Arrays.asList("k1", "k2", "k3"), keys("rs", "apple", new IN2FieldSort("KEY", true)));
	}

	@Test
	public void b_tmsAnalysisReadsDocumentsOfBothServers() throws Exception {
		IN2TMSSubjectSearch s = new IN2TMSSubjectSearch();
		s.setServer("127.0.0.1", home.port("SEARCHER"));
		s.addIndex("rs");
		s.setQuery(new IN2ParseQuery("BODY", "apple", "TOKENS"));
		s.setKeyField("KEY");
		s.setContentField("BODY");
		assertTrue(s.getLastErrorMessage(), s.analyzeDocument());
		List<String> words = new ArrayList<String>();
		for (String[] row : s.getSubjectInfo())
			words.add(row[0]);
		words.sort(null);
		assertEquals(Arrays.asList("banana", "car", "pie"), words);

		IN2TMSNEWOwlimSearch o = new IN2TMSNEWOwlimSearch();
		o.setServer("127.0.0.1", home.port("SEARCHER"));
		o.addIndex("rs");
		o.setQuery(new IN2ParseQuery("BODY", "apple", "TOKENS"));
		o.setKeyField("KEY");
		o.setContentField("BODY");
		o.setDepth(3);
		assertTrue(o.getLastErrorMessage(), o.analyzeDocument());
		assertTrue(o.getTopicRank(), o.getTopicRank().contains("name=\"pie\""));
	}

	@Test
	public void c_anIndexNoServerHoldsGivesNoHits() throws Exception {
		assertEquals(new ArrayList<String>(), keys("nosuch", "apple"));
	}

	@Test
	public void d_aServerDownLeavesTheHitsOfTheOther() throws Exception {
		b.destroy();
		b.waitFor();
		assertEquals(Arrays.asList("k1", "k2"), keys("rs", "apple"));
	}
}
