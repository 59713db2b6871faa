package com.syrovia.dor.Work.GeneralSearch.TMSSearch;

import static org.junit.Assert.*;

import com.knu.lea.server.MorphServer;
import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.IN2TMSNETopicRank;
import com.syrovia.dor.api.IN2TMSNEWOwlimSearch;
import com.syrovia.dor.api.IN2TMSNewCluster;
import com.syrovia.dor.api.IN2TMSOldOwlimSearch;
import com.syrovia.dor.api.IN2TMSSubjectSearch;
import com.syrovia.dor.api.IN2TopNSearch;
import com.syrovia.dor.api.common.TMSSearch;
import com.syrovia.dor.api.common.query.IN2ParseQuery;
import com.syrovia.dor.util.initDorServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The TMS functions of a SEARCHER (started behind the licence check, as a test may) over an index of its INDEXER. */
public class TMSSearchTest {
	static TestHome home;
	static int searcher;

	@BeforeClass
	public static void start() throws Exception {
		int morph = TestHome.freePort();
		Thread t = new Thread(() -> {
			try {
				MorphServer.main(new String[] {Integer.toString(morph)});
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		home = new TestHome(Collections.singletonMap("in2dor.ini:MORPHSERVER.PORT", Integer.toString(morph)));
		File stop = new File(home.conf, "tms-stopwords.txt");
		Files.write(stop.toPath(), "the\n".getBytes());
		home.set("in2dor.ini", "CLUSTER.TMSCONFPATH", stop.getName());
		System.setProperty("IN2_SERVER", "INDEXER|SEARCHER");
		initDorServer.init(home.conf + "/in2dor.ini", false);
		SocketServerMain.createServer();
		searcher = home.port("SEARCHER");
		index("d1", "apple banana market price the", "Prices rose at Big Farm in 2024년.");
		index("d2", "apple banana fruit salad the", "Big Farm sold 3개 in 2023년.");
		index("d3", "apple car engine speed the", "A test at Fast Motors in 2024년.");
		index("d4", "apple car wheel speed the", "Winners were Big Farm.");
		index("d5", "pear juice", "Made by Big Farm.");
		IN2StdCommander c = new IN2StdCommander();
		c.setServer("127.0.0.1", home.port("INDEXER"));
		assertTrue(c.getLastErrorMessage(), c.releaseIndexWriter("tms"));
	}

	@AfterClass
	public static void stop() {
		SocketServerMain.closeMain();
	}

	static void index(String key, String body, String ne) throws Exception {
		IN2StdIndexer ix = new IN2StdIndexer();
		ix.setServer("127.0.0.1", home.port("INDEXER"));
		ix.setIndex("tms");
		ix.addSource("K", key, "TEXT");
		ix.addSource("B", body, "TEXT");
		ix.addSource("N", ne, "TEXT");
		ix.addFieldFTR("KEY", "K", "TERM", true, true);
		ix.addFieldFTR("BODY", "B", "TOKENS", true, true);
		ix.addFieldTMS("TMS", "KOR", "N", false, 0, true, null);
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());
	}

	static <T extends TMSSearch> T prepare(T s, String index, String word) {
		s.setServer("127.0.0.1", searcher);
		s.addIndex(index);
		if (word != null)
			s.setQuery(new IN2ParseQuery("BODY", word, "TOKENS"));
		s.setKeyField("KEY");
		s.setContentField("BODY");
		return s;
	}

	@Test
	public void newClusterGroupsTheHits() {
		IN2TMSNewCluster s = prepare(new IN2TMSNewCluster(), "tms", "apple");
		s.setClusterLevel(1);
		assertTrue(s.getLastErrorMessage(), s.analyzeDocument());
		String[][] info = s.getClusterInfo();
		assertTrue(info.length >= 2);
		List<String> docs = new ArrayList<String>();
		for (String[] row : info) {
			assertFalse(row[2], row[2].contains("apple"));
			docs.addAll(Arrays.asList(s.getDocumentListofCluster(row[0])));
		}
		docs.sort(null);
		assertEquals(Arrays.asList("d1", "d2", "d3", "d4"), docs);
	}

	@Test
	public void subjectAndTopNListKeywords() {
		IN2TMSSubjectSearch s = prepare(new IN2TMSSubjectSearch(), "tms", "apple");
		s.setResultCount(3);
		assertTrue(s.getLastErrorMessage(), s.analyzeDocument());
		String[][] info = s.getSubjectInfo();
		assertEquals(3, info.length);
		assertTrue(s.getSubjectXmlInfo(), s.getSubjectXmlInfo().contains("<RESULT>TRUE</RESULT>"));
		assertTrue(Arrays.asList("banana", "car", "speed").contains(info[0][0]));

		IN2TopNSearch t = prepare(new IN2TopNSearch(), "tms", null);
		t.setResultCount(1);
		assertTrue(t.getLastErrorMessage(), t.analyzeDocument());
		assertEquals("apple", t.getSubjectInfo()[0][0]);
	}

	@Test
	public void owlimSearchesBuildTopicGraphs() {
		IN2TMSOldOwlimSearch o = prepare(new IN2TMSOldOwlimSearch(), "tms", "apple");
		o.setDepth(2);
		assertTrue(o.getLastErrorMessage(), o.analyzeDocument());
		assertTrue(o.getTopicRank(), o.getTopicRank().contains("name=\"apple\" score=\"0\""));
		assertTrue(o.getTopicRank(), o.getTopicRank().contains("name=\"banana\""));

		IN2TMSNEWOwlimSearch n = prepare(new IN2TMSNEWOwlimSearch(), "tms", "apple");
		n.setMainToggle("fruit");
		n.setDepth(2);
		assertTrue(n.getLastErrorMessage(), n.analyzeDocument());
		assertTrue(n.getTopicRank(), n.getTopicRank().contains("name=\"fruit\""));
		assertTrue(n.getTopicRank(), n.getTopicRank().contains("name=\"car\""));
	}

	@Test
	public void neTopicRankCountsEntitiesOfTheHits() {
		IN2TMSNETopicRank s = prepare(new IN2TMSNETopicRank(), "tms", "apple");
		s.setContentField("TMS_NE_STREAM");
		s.setNeTagInstanceList("OG");
		assertTrue(s.getLastErrorMessage(), s.analyzeDocument());
		assertTrue(s.getNETopicRank(), s.getNETopicRank().contains("<![CDATA[Big Farm:OG:3,Fast Motors:OG:1]]>"));
	}

	@Test
	public void unknownIndexAndMissingQueryFail() {
		IN2TMSSubjectSearch s = prepare(new IN2TMSSubjectSearch(), "nosuch", "apple");
		assertFalse(s.analyzeDocument());
		assertNotNull(s.getLastErrorMessage());

		IN2TMSNewCluster c = prepare(new IN2TMSNewCluster(), "tms", null);
		assertFalse(c.analyzeDocument());
		assertTrue(c.getLastErrorMessage(), c.getLastErrorMessage().contains("질의어가 없음"));
	}
}
