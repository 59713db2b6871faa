package com.syrovia.dor.search;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2DeepTopicRank;
import com.syrovia.dor.api.IN2FacetSearcher;
import com.syrovia.dor.api.IN2FacetSimSearcher;
import com.syrovia.dor.api.IN2SimSearcher;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.IN2StdSearcher;
import com.syrovia.dor.api.IN2StdStatistics;
import com.syrovia.dor.api.IN2Summarizer;
import com.syrovia.dor.api.common.GeoPoint;
import com.syrovia.dor.api.common.NumericData;
import com.syrovia.dor.api.common.SummaryDocument;
import com.syrovia.dor.api.common.filter.*;
import com.syrovia.dor.api.common.query.*;
import com.syrovia.dor.api.common.sort.*;
import com.syrovia.dor.api.common.weight.*;
import com.syrovia.dor.util.initDorServer;
import com.syrovia.util.StrUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The search jobs of a SEARCHER (started behind the licence check, as a test may) over documents of its INDEXER. */
public class SearchJobsTest {
	static TestHome home;
	static int searcher;

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		int morph = TestHome.freePort();
		Thread t = new Thread(() -> {
			try {
				com.knu.lea.server.MorphServer.main(new String[] {Integer.toString(morph)});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket c = new java.net.Socket("127.0.0.1", morph)) {
				break;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
		home.set("in2dor.ini", "MORPHSERVER.PORT", Integer.toString(morph));
		System.setProperty("IN2_SERVER", "INDEXER|SEARCHER");
		initDorServer.init(home.conf + "/in2dor.ini", false);
		SocketServerMain.createServer();
		searcher = home.port("SEARCHER");
		index("d1", "apple banana market. Fresh apple prices rise in the market.", "fruit", 10, 127.0, 37.5);
		index("d2", "apple pie recipe. Bake the pie in the market.", "food", 20, 127.1, 37.6);
		index("d3", "car engine speed. The engine of the car runs at high speed.", "auto", 30, 129.0, 35.1);
		for (String[] d : new String[][] {{"u1", "same news text"}, {"u2", "same news text"}, {"u3", "other news"}}) {
			IN2StdIndexer ix = indexer("dup");
			ix.addSource("K", d[0], "TEXT");
			ix.addSource("B", d[1], "TEXT");
			ix.addFieldFTR("KEY", "K", "TERM", true, true);
			ix.addFieldFTR("BODY", "B", "TOKENS", true, true);
			ix.setDuplicateField("B", "NONE");
			assertTrue(ix.getLastErrorMessage(), ix.addDocument());
		}
		word("king", 1f, 0f, 0f);
		word("queen", 0.9f, 0.1f, 0f);
		word("car", 0f, 0f, 1f);
		IN2StdCommander c = new IN2StdCommander();
		c.setServer("127.0.0.1", home.port("INDEXER"));
		assertTrue(c.getLastErrorMessage(), c.releaseIndexWriter("gs"));
		assertTrue(c.getLastErrorMessage(), c.releaseIndexWriter("dt"));
		assertTrue(c.getLastErrorMessage(), c.releaseIndexWriter("dup"));
	}

	@AfterClass
	public static void stop() {
		SocketServerMain.closeMain();
	}

	static IN2StdIndexer indexer(String index) throws Exception {
		IN2StdIndexer ix = new IN2StdIndexer();
		ix.setServer("127.0.0.1", home.port("INDEXER"));
		ix.setIndex(index);
		return ix;
	}

	static void index(String key, String body, String cat, int year, double x, double y) throws Exception {
		IN2StdIndexer ix = indexer("gs");
		ix.addSource("K", key, "TEXT");
		ix.addSource("B", body, "TEXT");
		ix.addSource("C", cat, "TEXT");
		ix.addFieldFTR("KEY", "K", "TERM", true, true);
		ix.addFieldFTR("BODY", "B", "TOKENS", true, true);
		ix.addFieldFTR("CAT", "C", "TERM", true, true);
		ix.addNumericField("YEAR", new NumericData().setIntValue(year), true, true);
		ix.addNumericField("PRICE", new NumericData().setFloatValue(year / 10f), true, true);
		ix.addTaxonomyField("TAX", cat);
		ix.addHierarchicalTaxonomyField("PATH", new String[] {cat.equals("auto") ? "thing" : "eat", cat});
		ix.addFieldTMS("TMS", "ENG", "B", true, 10);
		ix.setGeospatial(new GeoPoint(x, y));
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());
	}

	static void word(String w, float... v) throws Exception {
		byte[] b = new byte[v.length * 4];
		for (int i = 0; i < v.length; i++)
			StrUtil.encodeFloat(v[i], b, i * 4);
		IN2StdIndexer ix = indexer("dt");
		ix.addSource("W", w, "TEXT");
		ix.addFieldFTR("WORD", "W", "TERM", true, true);
		ix.addUpdateableField("VEC", b);
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());
	}

	static IN2StdSearcher search(IN2Query q) {
		IN2StdSearcher s = new IN2StdSearcher();
		s.setServer("127.0.0.1", searcher);
		s.addIndex("gs");
		s.setQuery(q);
		s.addReturnField(new String[] {"KEY"});
		s.setReturnPositionCount(0, 10);
		return s;
	}

	static String keys(IN2StdSearcher s) {
		assertTrue(s.getLastErrorMessage(), s.searchDocument());
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.getDocumentCount(); i++)
			b.append(i == 0 ? "" : ",").append(s.getValueInDocument(i, "KEY"));
		return b.toString();
	}

	static IN2Query all() {
		return IN2Query.MatchingAllDocQuery();
	}

	static IN2Query typed(String field, String value, final String type) {
		return new IN2Query(field, value, null) {
			protected String modifyAnalyer(String a) {
				return type + "#" + a;
			}
		};
	}

	@Test
	public void generalSearchParsesRanksAndHighlights() {
		IN2StdSearcher s = search(new IN2ParseQuery("BODY", "apple", "TOKENS"));
		s.addReturnField("BODY", true);
		s.addReturnField("[SCORE]", false);
		s.setMergedReturnField("ALL", 100, new String[] {"KEY", "CAT"});
		s.setHighlightTag("<b>", "</b>");
		assertEquals("d1,d2", keys(s));
		assertEquals(2, s.getTotalDocumentCount());
		assertTrue(s.getValueInDocument(0, "BODY"), s.getValueInDocument(0, "BODY").contains("<b>apple</b>"));
		assertEquals("100.0", s.getValueInDocument(0, "[SCORE]"));
		assertEquals("d2 food ", s.getValueInDocument(1, "ALL"));
	}

	@Test
	public void queryTypes() {
		assertEquals("d3", keys(search(new IN2TermQuery("CAT", "auto"))));
		assertEquals("d1,d2", keys(search(typed("BODY", "mark", "PREFIXQUERY"))));
		assertEquals("d2", keys(search(new IN2RegexpQuery("BODY", "pi.?"))));
		assertEquals("d2,d3", keys(search(IN2RangeQuery.newIntRange("YEAR", 20, 30, true, true))));
		assertEquals("d2", keys(search(IN2RangeQuery.newIntRange("YEAR", 10, 30, false, false))));
		assertEquals("d2", keys(search(IN2RangeQuery.newFloatRange("PRICE", 1.5f, 2.5f, true, true))));
		assertEquals("d1", keys(search(typed("PATH", "`eat` `fruit`", "FACETQUERY"))));
	}

	@Test
	public void filters() {
		IN2StdSearcher s = search(all());
		s.setFilter(new IN2TermsFilter("CAT", new String[] {"food", "auto"}, null));
		assertEquals(2, s.searchDocument() ? s.getTotalDocumentCount() : -1);
		s = search(all());
		s.setFilter(new IN2RangeFilter("YEAR", "15", "40", "int", true, true));
		assertEquals(2, s.searchDocument() ? s.getTotalDocumentCount() : -1);
		s = search(all());
		s.setFilter(new IN2GeoSpatialFilter(new GeoPoint(127.0, 37.5), 50));
		assertEquals(2, s.searchDocument() ? s.getTotalDocumentCount() : -1);
		s.setFilter(new IN2GeoSpatialFilter(new GeoPoint(130, 34), new GeoPoint(128, 36)));
		assertEquals("d3", keys(s));
		s = search(all());
		s.addIndex("dup");
		s.setSort(new IN2FieldSort("KEY", true));
		s.setFilter(new IN2FieldValueFilter("CAT", true));
		assertEquals("u1,u2,u3", keys(s));
		s.setFilter(new IN2FieldValueFilter("CAT", false));
		assertEquals("d1,d2,d3", keys(s));
		s = search(all());
		IN2MultiFilter m = new IN2MultiFilter();
		m.add(new IN2TermsFilter("CAT", new String[] {"food", "auto"}, null));
		m.add(new IN2RangeFilter("YEAR", "25", "40", "int", true, true, '-'));
		s.setFilter(m);
		assertEquals("d2", keys(s));
	}

	@Test
	public void sortsAndWeights() {
		IN2StdSearcher s = search(all());
		s.setSort(new IN2FieldSort("YEAR", false, "int"));
		assertEquals("d3,d2,d1", keys(s));
		s = search(all());
		s.setSort(new IN2FieldSort("KEY", true));
		assertEquals("d1,d2,d3", keys(s));
		s = search(all());
		s.setSort(new IN2GeoDistanceSort(new GeoPoint(127.2, 37.7), 1000.0, true));
		assertEquals("d2,d1,d3", keys(s));
		s = search(new IN2ParseQuery("BODY", "apple", "TOKENS"));
		s.setSort(new IN2ScoreSort(true));
		assertEquals("d2,d1", keys(s));
		s = search(new IN2ParseQuery("BODY", "apple", "TOKENS"));
		s.setFieldWeight(new IN2FieldWeightCaseValue("CAT", new String[] {"food"}, new float[] {100f}, '+'));
		assertEquals("d2,d1", keys(s));
		s = search(all());
		s.setFieldWeight(new IN2FieldWeightByFieldValue("YEAR", "int"));
		assertEquals("d3,d2,d1", keys(s));
		s = search(all());
		s.setFieldWeight(new IN2FieldWeightBaseScore("YEAR", 25, 15, 10f));
		assertEquals("d2", keys(s).substring(0, 2));
	}

	@Test
	public void pagingCountOnlyMinScoreAndDuplicates() {
		IN2StdSearcher s = search(all());
		s.setSort(new IN2FieldSort("KEY", true));
		s.setReturnPositionCount(1, 1);
		assertEquals("d2", keys(s));
		assertEquals(3, s.getTotalDocumentCount());
		s.setReturnPositionCount(2, 10);
		assertEquals("d3", keys(s));
		s.setReturnPositionCount(5, 10);
		assertEquals("", keys(s));
		assertEquals(0, s.getDocumentCount());
		s.setReturnPositionCount(-1, 10);
		assertEquals("", keys(s));
		assertEquals(3, s.getTotalDocumentCount());
		s = search(new IN2ParseQuery("BODY", "apple", "TOKENS"));
		s.setMinScore(1000f);
		assertEquals("", keys(s));
		s = new IN2StdSearcher();
		s.setServer("127.0.0.1", searcher);
		s.addIndex("dup");
		s.setQuery(new IN2ParseQuery("BODY", "news", "TOKENS"));
		s.addReturnField(new String[] {"KEY"});
		assertEquals(3, s.searchDocument() ? s.getTotalDocumentCount() : -1);
		s.setDuplicateDocExcept(true);
		assertEquals(2, s.searchDocument() ? s.getTotalDocumentCount() : -1);
	}

	@Test
	public void twoIndexesSearchedAsOne() {
		IN2StdSearcher s = search(IN2Query.MatchingAllDocQuery());
		s.addIndex("dup");
		s.setSort(new IN2FieldSort("KEY", false));
		assertEquals("u3,u2,u1,d3,d2,d1", keys(s));
		assertEquals(6, s.getTotalDocumentCount());
	}

	@Test
	public void unknownIndexGivesNoHitsAndEmptyQueryFails() {
		IN2StdSearcher s = new IN2StdSearcher();
		s.setServer("127.0.0.1", searcher);
		s.addIndex("nosuch");
		s.setQuery(all());
		assertEquals("", keys(s));
		assertTrue(s.getResponseData(), s.getResponseData().contains("No Index Found") && s.getResponseData().contains("nosuch"));
		s = new IN2StdSearcher();
		s.setServer("127.0.0.1", searcher);
		s.addIndex("gs");
		assertFalse(s.searchDocument());
		assertTrue(s.getLastErrorMessage(), s.getLastErrorMessage().contains("Null Query"));
	}

	@Test
	public void malformedClauseFailsTheSearch() {
		IN2StdSearcher s = search(IN2Query.rawStreamQuery("[CAT@TERMQUERY#NONE:`auto`]+[CAT@TERMQUERY#NONE:``]"));
		assertFalse(s.searchDocument());
		assertTrue(s.getLastErrorMessage(), s.getLastErrorMessage().contains("Parse Error"));
		s = search(all());
		s.setFilter(IN2Filter.rawStreamFilter(new IN2TermsFilter("CAT", new String[] {"food"}, null) + " [YEAR@RANGE_FILTER:``]"));
		assertFalse(s.searchDocument());
		assertTrue(s.getLastErrorMessage(), s.getLastErrorMessage().contains("Parse Error"));
	}

	@Test
	public void customQuerySearchesItsValue() {
		com.syrovia.dor.util.query.IN2CustomQuery q = new com.syrovia.dor.util.query.IN2CustomQuery("apple",
				java.util.Arrays.asList("TOKENS"), java.util.Arrays.asList("BODY"));
		assertTrue(q.toString(), q.validate());
		assertEquals("d1,d2", keys(search(IN2Query.rawStreamQuery(q.toString()))));
	}

	@Test
	public void facetSearchCountsLabels() {
		IN2FacetSearcher f = new IN2FacetSearcher();
		f.setServer("127.0.0.1", searcher);
		f.addIndex("gs");
		f.setQuery(new IN2ParseQuery("BODY", "apple", "TOKENS"));
		f.addSimpleFacet("TAX", 10);
		f.addFacet("PATH", 10, "eat");
		f.addSimpleFacet("CAT", 10, 1);
		assertTrue(f.getLastErrorMessage(), f.searchDocument());
		assertEquals("[(1)f:2]", f.getFacetResult("CAT").getRoot().toString());
		assertEquals("[(1)fruit:1, (2)food:1]", f.getFacetResult("TAX").getRoot().toString());
		assertEquals("[(1)fruit:1, (2)food:1]", f.getFacetResult("PATH").getRoot().toString());
	}

	@Test
	public void simSearchesFindTheNeighbour() {
		IN2SimSearcher s = new IN2SimSearcher();
		s.setServer("127.0.0.1", searcher);
		s.addIndex("gs");
		s.setCentralDoc("gs", "KEY", "d1", true);
		s.addSimFieldWeight("TMS_SIMILARITY", 1f);
		s.addReturnField(new String[] {"KEY"});
		assertTrue(s.getLastErrorMessage(), s.searchDocument());
		assertEquals("d2", s.getValueInDocument(0, "KEY"));
		s.newQuery();
		s.addIndex("gs");
		s.addCentralField("TMS_SIMILARITY", "ENG", new String[] {"Engine. High speed."}, new String[] {"B:1.0:FEATURE"}, 10);
		s.addReturnField(new String[] {"KEY"});
		assertTrue(s.getLastErrorMessage(), s.searchDocument());
		assertEquals(1, s.getTotalDocumentCount());
		assertEquals("d3", s.getValueInDocument(0, "KEY"));

		IN2FacetSimSearcher f = new IN2FacetSimSearcher();
		f.setServer("127.0.0.1", searcher);
		f.addIndex("gs");
		f.setCentralDoc("gs", "KEY", "d1", true);
		f.addSimFieldWeight("TMS_SIMILARITY", 1f);
		f.addSimpleFacet("TAX", 10);
		assertTrue(f.getLastErrorMessage(), f.searchDocument());
		assertEquals("food", f.getFacetResult("TAX").getRoot().get(0).label);
	}

	@Test
	public void statisticsOverTheHits() {
		IN2StdStatistics s = new IN2StdStatistics();
		s.setServer("127.0.0.1", searcher);
		s.addIndex("gs");
		s.setQuery(new IN2ParseQuery("BODY", "apple", "TOKENS"));
		assertEquals(Long.valueOf(30), s.getSumValue("YEAR", "int"));
		assertEquals(15.0, s.getAvgValue("YEAR", "int"), 0.001);
		assertEquals(Integer.valueOf(10), s.getMinValue("YEAR", "int"));
		assertEquals(Integer.valueOf(20), s.getMaxValue("YEAR", "int"));
	}

	@Test
	public void summary() {
		IN2Summarizer s = new IN2Summarizer();
		s.setServer("127.0.0.1", searcher);
		s.setDocument("gs", "KEY", "d3", new String[] {"BODY"}, "ENG", new double[] {1.0}, "TMS_SIMILARITY", 3, 1);
		SummaryDocument d = s.getSummary();
		assertNotNull(s.getLastErrorMessage(), d);
		assertTrue(d.getKeyWordList(), d.getKeyWordList().contains("engine"));
		s.setDocument("gs", "KEY", "d9", new String[] {"BODY"}, "ENG", new double[] {1.0}, "TMS_SIMILARITY", 3, 1);
		assertNull(s.getSummary());
		assertTrue(s.getLastErrorMessage(), s.getLastErrorMessage().contains("No Document Found"));
	}

	@Test
	public void deepTopicRank() {
		IN2DeepTopicRank d = new IN2DeepTopicRank();
		d.setServer("127.0.0.1", searcher);
		float[] v = d.getTermScore("dt", "WORD", "car", "VEC");
		assertNotNull(d.getLastErrorMessage(), v);
		assertArrayEquals(new float[] {0f, 0f, 1f}, v, 0.0001f);
		String json = d.getTopicCluster("dt", "WORD", "king", "VEC", 2, 1);
		assertNotNull(d.getLastErrorMessage(), json);
		assertTrue(json, json.contains("queen"));
		java.util.List<java.util.AbstractMap.SimpleEntry<String, Float>> rank = d.getTopicRank("dt", "WORD", "king", "VEC", 2);
		assertNotNull(d.getLastErrorMessage(), rank);
		assertEquals("queen", rank.get(0).getKey());
	}
}
