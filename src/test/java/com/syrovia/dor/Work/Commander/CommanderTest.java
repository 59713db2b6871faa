package com.syrovia.dor.Work.Commander;

import static org.junit.Assert.*;

import com.knu.lea.server.MorphServer;
import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.SocketServer.XmlWorkAdapterWrapperForDor;
import com.syrovia.dor.analyzer.CacheQuery;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;
import com.syrovia.tms3.util.ResourceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Commander functions of an INDEXER, called through IN2StdCommander. */
public class CommanderTest {
	static TestHome home;
	static int port;
	static File stopwords;

	@BeforeClass
	public static void start() throws Exception {
		final int morphPort = TestHome.freePort();
		Thread morph = new Thread(() -> {
			try {
				MorphServer.main(new String[] { String.valueOf(morphPort) });
			} catch (Exception e) {
			}
		});
		morph.setDaemon(true);
		morph.start();
		Map<String, String> conf = new HashMap<String, String>();
		conf.put("in2dor.ini:MORPHSERVER.PORT", String.valueOf(morphPort));
		stopwords = File.createTempFile("stopwords", ".txt");
		conf.put("in2dor.ini:CLUSTER.TMSCONFPATH", stopwords.getAbsolutePath());
		home = new TestHome(conf);
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		port = home.port("INDEXER");
	}

	@AfterClass
	public static void stop() {
		SocketServerMain.closeMain();
	}

	static IN2StdCommander commander() {
		IN2StdCommander c = new IN2StdCommander();
		c.setServer("127.0.0.1", port);
		return c;
	}

	/** Indexes documents with ID d0, d1, ... and the given titles; no commit. */
	static void index(String index, String... titles) {
		for (int i = 0; i < titles.length; i++) {
			IN2StdIndexer ix = new IN2StdIndexer();
			ix.setServer("127.0.0.1", port);
			ix.setIndex(index);
			ix.addSource("K", "d" + i, "TEXT");
			ix.addSource("S", titles[i], "TEXT");
			ix.addFieldFTR("ID", "K", "TERM", true, true);
			ix.addFieldFTR("TITLE", "S", "TERMS", true, true);
			assertTrue(ix.getLastErrorMessage(), ix.addDocument());
		}
	}

	static void delete(String index, String id) {
		IN2StdDeleter d = new IN2StdDeleter();
		d.setServer("127.0.0.1", port);
		d.setIndex(index);
		d.addQuery("ID", id);
		assertTrue(d.getLastErrorMessage(), d.DeleteDocument());
	}

	static int committedDocs(String index) throws Exception {
		File dir = new File(home.home, "index/" + index);
		try (FSDirectory fs = FSDirectory.open(dir)) {
			if (!DirectoryReader.indexExists(fs))
				return -1;
			try (DirectoryReader r = DirectoryReader.open(fs)) {
				return r.numDocs();
			}
		}
	}

	@Test
	public void releaseIndexWriterCommits() throws Exception {
		index("rel", "one", "two");
		assertEquals(-1, committedDocs("rel"));
		assertTrue(commander().releaseIndexWriter("rel"));
		assertEquals(2, committedDocs("rel"));
	}

	@Test
	public void listIndexOfDir() throws Exception {
		index("lst", "one", "two", "three");
		IN2StdCommander c = commander();
		List<IN2IndexInfo> list = c.getlistIndex("", IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS | IN2IndexInfo.DOR_INDEX_FULL_PATH);
		assertNotNull(c.getLastErrorMessage(), list);
		IN2IndexInfo found = null;
		for (IN2IndexInfo info : list)
			if (info.IndexName.equals("lst"))
				found = info;
		assertNotNull(found);
		assertEquals(3, found.NumberOfDocuments);
		assertEquals(new File(home.home, "index/lst").getCanonicalPath(), new File(found.IndexPath).getCanonicalPath());
		assertEquals(3, c.getIndexInfo("lst", IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS).NumberOfDocuments);
	}

	@Test
	public void fieldNamesOfIndex() throws Exception {
		IN2StdIndexer ix = new IN2StdIndexer();
		ix.setServer("127.0.0.1", port);
		ix.setIndex("fld");
		ix.addSource("S", "one", "TEXT");
		ix.addFieldFTR("TITLE", "S", "TERMS", true, true);
		ix.addFieldFTR("STOREDONLY", "S", "TERMS", false, true);
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());
		List<String> all = Arrays.asList(commander().getFieldNamesIndexedOrNot("fld", false));
		assertTrue(all.toString(), all.containsAll(Arrays.asList("TITLE", "STOREDONLY")));
		List<String> indexed = Arrays.asList(commander().getFieldNamesIndexedOrNot("fld", true));
		assertTrue(indexed.toString(), indexed.contains("TITLE"));
		assertFalse(indexed.toString(), indexed.contains("STOREDONLY"));
	}

	@Test
	public void documentOfIndexAndDeletion() throws Exception {
		index("doc", "first title", "second title", "third title");
		delete("doc", "d1");
		IN2StdCommander c = commander();
		IN2DocumentInfo d = c.getDocument("doc", 2, new String[] { "TITLE" });
		assertNotNull(c.getLastErrorMessage(), d);
		assertEquals("third title", d.getField("TITLE").getFieldValue());
		assertEquals(0, c.isDocumentDeleted("doc", 0));
		assertEquals(1, c.isDocumentDeleted("doc", 1));
		// a deleted document answers with the number of the next live one
		assertNull(c.getDocument("doc", 1, null));
		assertEquals("2", c.getLastErrorMessage());
		assertEquals(-2, c.isDocumentDeleted("doc", 99));
		assertNull(c.getDocument("doc", 99, null));
	}

	@Test
	public void unknownIndexAnswersEmpty() throws Exception {
		IN2StdCommander c = commander();
		assertNull(c.getIndexInfo("nosuchindex", IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS));
		assertEquals(0, c.getFieldNames("nosuchindex", "ALL").length);
		assertEquals(0, c.getDocument("nosuchindex", 0, null).getFieldCount());
		assertFalse(new File(home.home, "index/nosuchindex").exists());
	}

	@Test
	public void lockSearcherClosesTheIndexAndReopensIt() throws Exception {
		index("lck", "one", "two");
		IN2StdCommander c = commander();
		assertTrue(c.getLastErrorMessage(), c.LockSearcher("lck", true));
		// the lock closes the writer, which commits what was indexed
		assertEquals(2, committedDocs("lck"));
		assertTrue(c.LockSearcher("lck", false));
		index("lck", "three");
		assertEquals(3, c.getIndexInfo("lck", IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS).NumberOfDocuments);
	}

	@Test
	public void dropIndexNeedsTheAdminPassword() throws Exception {
		index("drp", "one");
		assertTrue(commander().releaseIndexWriter("drp"));
		File dir = new File(home.home, "index/drp");
		IN2StdCommander c = commander();
		assertFalse(c.dropIndex("drp", "admin", "wrong"));
		assertTrue(c.getLastErrorMessage(), c.getLastErrorMessage().contains("Log On Error"));
		assertTrue(dir.exists());
		assertTrue(c.getLastErrorMessage(), c.dropIndex("drp", "admin", "admin"));
		assertFalse(dir.exists());
		assertNull(c.getIndexInfo("drp", IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS));
	}

	@Test
	public void morphAnalysis() throws Exception {
		IN2StdCommander c = commander();
		String result = c.analyzeText("학교에서 공부를 했다", "KOR");
		assertNotNull(c.getLastErrorMessage(), result);
		assertTrue(result, result.contains("학교"));
		assertFalse(result, result.contains("에서"));
		// the analysis takes a language, a bigram or a trigram analyzer only
		assertNull(c.analyzeText("text", "TERM"));
		assertTrue(c.getLastErrorMessage(), c.getLastErrorMessage().contains("Unkownd Analyzer:TERM"));
	}

	@Test
	public void socketLogSwitchDumpsRequests() throws Exception {
		File logs = new File(home.home, "logs");
		IN2StdCommander c = commander();
		assertTrue(c.SocketLogSwitch(true));
		c.getSearchAccumulation();
		assertTrue(c.SocketLogSwitch(false));
		String[] dumps = logs.list((d, n) -> n.endsWith("GetSearchAccumulation-In.json"));
		assertNotNull(dumps);
		assertEquals(1, dumps.length);
		c.getSearchAccumulation();
		assertEquals(1, logs.list((d, n) -> n.endsWith("GetSearchAccumulation-In.json")).length);
	}

	@Test
	public void clearSearchCache() throws Exception {
		CacheQuery.insert_query("analyzer_cache_KOR", "q", "analyzed");
		assertEquals("analyzed", CacheQuery.search_query("analyzer_cache_KOR", "q"));
		assertTrue(commander().clearSearchCache());
		assertNull(CacheQuery.search_query("analyzer_cache_KOR", "q"));
	}

	@Test
	public void reloadClusterReadsTheResourcesAgain() throws Exception {
		Files.write(stopwords.toPath(), "zebra\n".getBytes());
		assertTrue(commander().ReloadClusteringEngine());
		assertTrue(ResourceManager.getInstance().getStopwords().contains("zebra"));
	}

	@Test
	public void functionCodeIsCheckedByTheNameItStandsFor() {
		// 'D' is GeneralDelete, an INDEXER function
		XmlWorkAdapterWrapperForDor w = new XmlWorkAdapterWrapperForDor();
		w.init("D", 0);
		w.setServerRole("INDEXER");
		String reply = w.call();
		assertFalse(reply, reply.contains("<ERRORCODE>-23</ERRORCODE>"));
	}
}
