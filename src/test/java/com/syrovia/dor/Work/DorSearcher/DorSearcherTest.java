package com.syrovia.dor.Work.DorSearcher;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2DorSearcher;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.util.initDorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** GeneralIndexQuery: one document by its key, its fields and DOR paragraphs highlighted. */
public class DorSearcherTest {
	static TestHome home;

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		System.setProperty("IN2_SERVER", "INDEXER|SEARCHER");
		initDorServer.init(home.conf + "/in2dor.ini", false);
		SocketServerMain.createServer();
		index("k1", "<DOC><DORM-TEXT>1 hello apple world</DORM-TEXT><DORM-CELL>2,3 apple cell</DORM-CELL>"
				+ "<DORM-TEXT>4 nothing here</DORM-TEXT><DORM-IMAGE>5 apple image</DORM-IMAGE></DOC>");
		index("k2", "<DOC><DORM-TEXT>1 other apple</DORM-TEXT></DOC>");
		IN2StdCommander c = new IN2StdCommander();
		c.setServer("127.0.0.1", home.port("INDEXER"));
		assertTrue(c.getLastErrorMessage(), c.releaseIndexWriter("dor"));
	}

	@AfterClass
	public static void stop() {
		SocketServerMain.closeMain();
	}

	static void index(String key, String dorXml) throws Exception {
		IN2StdIndexer ix = new IN2StdIndexer();
		ix.setServer("127.0.0.1", home.port("INDEXER"));
		ix.setIndex("dor");
		ix.addSource("K", key, "TEXT");
		ix.addSource("D", dorXml, "DORXML");
		ix.addFieldFTR("KEY", "K", "TERM", true, true);
		ix.addFieldFTR("BODY", "D", "TOKENS", true, true);
		ix.setFieldDOR("D");
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());
	}

	static IN2DorSearcher searcher(String index, String key) throws Exception {
		IN2DorSearcher s = new IN2DorSearcher();
		s.setServer("127.0.0.1", home.port("SEARCHER"));
		s.setDocument(index, "KEY", key);
		s.setQuery("apple");
		s.setHighlightTag("<b>", "</b>");
		return s;
	}

	@Test
	public void generalIndexQueryReturnsTheDocumentAndItsMatchingParagraphs() throws Exception {
		IN2DorSearcher s = searcher("dor", "k1");
		s.addReturnField("KEY", false);
		s.addReturnField("BODY", true);
		s.setDorReturnField(7, "DOR_TEXT/DOR_CELL", true);
		assertTrue(s.getLastErrorMessage(), s.searchDocument());
		assertEquals("k1", s.getValueInDocument("KEY"));
		assertEquals("hello <b>apple</b> world <b>apple</b> cell nothing here <b>apple</b> image", s.getValueInDocument("BODY"));
		assertEquals(2, s.getDorValueCountInDocument());
		assertEquals("hello <b>apple</b> world", s.getDorTextInDocument(0));
		assertEquals("1", s.getDorPosInDocument(0));
		assertEquals("DOR_TEXT", s.getDorTypeInDocument(0));
		assertEquals("2,3", s.getDorPosInDocument(1));
		assertEquals("DOR_CELL", s.getDorTypeInDocument(1));
	}

	@Test
	public void fieldsAloneOrAllParagraphsWithoutMatching() throws Exception {
		IN2DorSearcher s = searcher("dor", "k2");
		s.addReturnField("KEY", false);
		assertTrue(s.getLastErrorMessage(), s.searchDocument());
		assertEquals("k2", s.getValueInDocument("KEY"));
		assertEquals(0, s.getDorValueCountInDocument());

		s = searcher("dor", "k1");
		s.setDorReturnField(1, "DOR_FIELDS", false);
		assertTrue(s.getLastErrorMessage(), s.searchDocument());
		assertEquals(4, s.getDorValueCountInDocument());
		assertEquals("nothing here", s.getDorTextInDocument(2));
		assertEquals("", s.getDorPosInDocument(2));
	}

	@Test
	public void unknownKeyAndUnknownIndexFail() throws Exception {
		IN2DorSearcher s = searcher("dor", "nokey");
		s.setDorReturnField(1, "DOR_TEXT", true);
		assertFalse(s.searchDocument());
		assertTrue(s.getLastErrorMessage(), s.getLastErrorMessage().contains("no result"));
		s = searcher("nosuch", "k1");
		assertFalse(s.searchDocument());
		assertNotNull(s.getLastErrorMessage());
	}
}
