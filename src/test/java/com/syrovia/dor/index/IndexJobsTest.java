package com.syrovia.dor.index;

import static org.junit.Assert.*;

import com.knu.lea.server.MorphServer;
import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2FastIndexer;
import com.syrovia.dor.api.IN2FastMultiIndexer;
import com.syrovia.dor.api.IN2IndexManager;
import com.syrovia.dor.api.IN2MultiIndexer;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdFieldUpdater;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.common.GeoPoint;
import com.syrovia.dor.api.common.NumericData;
import com.syrovia.dor.api.common.query.IN2FormularQuery;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.api.common.query.IN2TermQuery;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.FacetLabel;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.MultiDocValues;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The index jobs of one INDEXER, called through the client API; results are read back from the index folder. */
public class IndexJobsTest {
	static TestHome home;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		int morphPort = TestHome.freePort();
		Thread morph = new Thread(() -> {
			try {
				MorphServer.main(new String[] { Integer.toString(morphPort) });
			} catch (Exception e) {
			}
		});
		morph.setDaemon(true);
		morph.start();
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", morphPort)) {
				break;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
		home = new TestHome(Collections.singletonMap("in2dor.ini:MORPHSERVER.PORT", Integer.toString(morphPort)));
		home.set("in2dor.ini", "INDEXER.RAM_BUFFER_SIZE", "16.5");
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		port = home.port("INDEXER");
	}

	@AfterClass
	public static void stop() {
		SocketServerMain.closeMain();
	}

	static DirectoryReader open(String index) throws Exception {
		return DirectoryReader.open(FSDirectory.open(new File(home.home, "index/" + index)));
	}

	static int count(String index, String field, String value) throws Exception {
		try (DirectoryReader r = open(index)) {
			return new IndexSearcher(r).search(new TermQuery(new Term(field, value)), 10).totalHits;
		}
	}

	static String terms(DirectoryReader r, String field) throws Exception {
		StringBuilder sb = new StringBuilder();
		Terms t = MultiFields.getTerms(r, field);
		if (t == null)
			return "";
		TermsEnum te = t.iterator(null);
		BytesRef b;
		while ((b = te.next()) != null)
			sb.append(b.utf8ToString()).append(' ');
		return sb.toString();
	}

	static IN2StdIndexer doc(String index, String id, String grp) {
		IN2StdIndexer idx = new IN2StdIndexer();
		idx.setServer("127.0.0.1", port);
		idx.setIndex(index);
		idx.addSource("id", id, IN2StdIndexer.SOURCE_TYPE_TEXT);
		idx.addSource("grp", grp, IN2StdIndexer.SOURCE_TYPE_TEXT);
		idx.addFieldFTR("id", "id", IN2StdIndexer.TOKENIZER_TERM, true, true);
		idx.addFieldFTR("grp", "grp", IN2StdIndexer.TOKENIZER_TERM, true, true);
		idx.setCloseAtOnce(true);
		return idx;
	}

	static void add(String index, String... ids) {
		for (String id : ids) {
			IN2StdIndexer idx = doc(index, id, "g" + id.charAt(0));
			assertTrue(idx.getLastErrorMessage(), idx.addDocument());
		}
	}

	@Test
	public void generalIndexAndUpdateByKey() throws Exception {
		File txt = new File(home.home, "doc.txt");
		Files.write(txt.toPath(), "file body line one\nsecond line".getBytes("UTF-8"));
		IN2StdIndexer idx = doc("gi", "d1", "a");
		idx.addSource("title", "검색엔진을 만들었다", IN2StdIndexer.SOURCE_TYPE_TEXT);
		idx.addSource("body", "<html><body><p>hello world</p></body></html>", IN2StdIndexer.SOURCE_TYPE_HTML);
		idx.addSourceFile("file", txt.getAbsolutePath());
		idx.setFieldDOR("file");
		idx.addFieldFTR("title", "title", IN2StdIndexer.TOKENIZER_KOR_BIGRAM, true, true);
		idx.addFieldFTR("body", "body", IN2StdIndexer.TOKENIZER_BIGRAM, true, true);
		idx.addFieldFTR("file", "file", IN2StdIndexer.TOKENIZER_KOR, true, true);
		idx.addNumericField("year", new NumericData().setIntValue(2024), true, true);
		idx.addTaxonomyField("cat", "news");
		idx.setGeospatial(new GeoPoint(127.0, 37.5));
		assertTrue(idx.addFieldFixed("hits", "3", "LONG"));
		assertTrue(idx.getLastErrorMessage(), idx.addDocument());

		try (DirectoryReader r = open("gi")) {
			assertEquals(1, r.numDocs());
			Document d = r.document(0);
			assertEquals("검색엔진을 만들었다", d.get("title"));
			assertTrue(terms(r, "title_MORPH"), terms(r, "title_MORPH").contains("검색엔진 "));
			assertTrue(terms(r, "title_BIGRAM").contains("엔진 "));
			assertTrue(d.get("body"), d.get("body").contains("hello world") && !d.get("body").contains("<p>"));
			assertTrue(terms(r, "body").contains("wo "));
			assertEquals("file body line one\nsecond line", d.get("file"));
			assertTrue(terms(r, "file").contains("second "));
			assertTrue(d.get("DOR_FIELDS"), d.get("DOR_FIELDS").contains("T,2 second line"));
			assertEquals(1, new IndexSearcher(r).search(NumericRangeQuery.newIntRange("year", 2024, 2024, true, true), 1).totalHits);
			assertEquals("127.0 37.5", d.get(MakeDocumentObject.STRATEGY.getFieldName()));
			assertEquals(3L, MultiDocValues.getNumericValues(r, "hits").get(0));
		}
		try (DirectoryTaxonomyReader tr = new DirectoryTaxonomyReader(FSDirectory.open(new File(home.home, "index/gi/taxonomy")))) {
			assertTrue(tr.getOrdinal(new FacetLabel("cat", "news")) > 0);
		}

		idx = doc("gi", "d1", "b");
		idx.setUpdateQuery("id", "d1");
		assertTrue(idx.getLastErrorMessage(), idx.addDocument());
		try (DirectoryReader r = open("gi")) {
			assertEquals(1, r.numDocs());
			assertEquals("b", r.document(new IndexSearcher(r).search(new TermQuery(new Term("id", "d1")), 1).scoreDocs[0].doc).get("grp"));
		}
	}

	@Test
	public void fastIndexerAndFastMultiIndexer() throws Exception {
		IN2FastIndexer fi = new IN2FastIndexer();
		fi.setServer("127.0.0.1", port);
		fi.setIndex("fast");
		fi.addSource("id", "p1", IN2FastIndexer.SOURCE_TYPE_TEXT);
		fi.addSource("body", "fast indexing works", IN2FastIndexer.SOURCE_TYPE_TEXT);
		fi.addFieldFTR("id", "id", IN2FastIndexer.TOKENIZER_TERM, true, true);
		fi.addFieldFTR("body", "body", IN2FastIndexer.TOKENIZER_ENG, true, true);
		fi.addNumericField("price", new NumericData().setLongValue(42L), true, true);
		fi.addUpdateableField("hits", 5L);
		fi.addWeightedTermIndex("kw", new String[][] { { "lucene", "0.8" } });
		fi.addHierarchicalTaxonomyField("path", new String[] { "a", "b" });
		fi.setDuplicateField("body", "NONE");
		fi.setCloseAtOnce(true);
		assertTrue(fi.getLastErrorMessage(), fi.addDocument());

		IN2FastMultiIndexer mi = new IN2FastMultiIndexer();
		mi.setServer("127.0.0.1", port);
		mi.setThreadCount(2);
		for (String id : new String[] { "p2", "p3" }) {
			IN2FastIndexer d = new IN2FastIndexer();
			d.setIndex("fast");
			d.addSource("id", id, IN2FastIndexer.SOURCE_TYPE_TEXT);
			d.addFieldFTR("id", "id", IN2FastIndexer.TOKENIZER_TERM, true, true);
			d.setCloseAtOnce(true);
			mi.add(d.getIndexObjet().toBuilder());
		}
		assertTrue(mi.getLastErrorMessage(), mi.addDocument());

		try (DirectoryReader r = open("fast")) {
			assertEquals(3, r.numDocs());
			int doc = new IndexSearcher(r).search(new TermQuery(new Term("id", "p1")), 1).scoreDocs[0].doc;
			assertEquals("fast indexing works", r.document(doc).get("body"));
			assertTrue(terms(r, "body"), terms(r, "body").contains("indexing "));
			assertEquals("42", r.document(doc).get("price"));
			assertEquals(5L, MultiDocValues.getNumericValues(r, "hits").get(doc));
			assertEquals("lucene ", terms(r, "kw"));
			assertEquals(1, terms(r, "_DUP_").split(" ").length);
			assertEquals("a b", r.document(doc).get("path"));
			assertEquals(1, new IndexSearcher(r).search(new TermQuery(new Term("id", "p3")), 1).totalHits);
		}
	}

	@Test
	public void multiIndexer() throws Exception {
		IN2MultiIndexer ml = new IN2MultiIndexer(2);
		ml.setServer("127.0.0.1", port);
		for (String id : new String[] { "m1", "m2", "m3" }) {
			IN2StdIndexer d = ml.getIndexer();
			d.setIndex("ml");
			d.addSource("id", id, IN2StdIndexer.SOURCE_TYPE_TEXT);
			d.addFieldFTR("id", "id", IN2StdIndexer.TOKENIZER_TERM, true, true);
			d.setCloseAtOnce(true);
			ml.addDocument();
		}
		assertTrue(ml.getLastErrorMessage(), ml.flush());
		// the server writes the batch in a pool of its own before answering
		await("ml", 3).close();
		assertEquals(1, count("ml", "id", "m3"));
	}

	@Test
	public void generalDelete() throws Exception {
		add("del", "a1", "a2", "b1", "b2", "c1", "c2");
		IN2StdDeleter del = new IN2StdDeleter();
		del.setServer("127.0.0.1", port);
		del.setIndex("del");
		del.addQuery("id", "a1");
		del.setCloseAtOnce(true);
		assertTrue(del.getLastErrorMessage(), del.DeleteDocument());
		assertEquals(0, count("del", "id", "a1"));
		assertEquals(1, count("del", "id", "a2"));

		del.newQuery();
		del.setIndex("del");
		del.addQuery("id", "b*");
		del.setCloseAtOnce(true);
		assertTrue(del.getLastErrorMessage(), del.DeleteDocument());
		assertEquals(0, count("del", "grp", "gb"));

		del.newQuery();
		del.setIndex("del");
		del.setQuery(new IN2TermQuery("id", "c2"));
		del.setCloseAtOnce(true);
		assertTrue(del.getLastErrorMessage(), del.DeleteDocument());
		assertEquals(0, count("del", "id", "c2"));
		assertEquals(1, count("del", "id", "c1"));

		del.newQuery();
		del.setIndex("del");
		del.setQuery(IN2Query.MatchingAllDocQuery());
		del.setCloseAtOnce(true);
		assertTrue(del.getLastErrorMessage(), del.DeleteDocument());
		try (DirectoryReader r = open("del")) {
			assertEquals(0, r.numDocs());
		}
	}

	@Test
	public void fieldUpdate() throws Exception {
		IN2StdIndexer idx = doc("fu", "f1", "a");
		idx.addFieldFixed("hits", "1", "LONG");
		assertTrue(idx.getLastErrorMessage(), idx.addDocument());

		IN2StdFieldUpdater up = new IN2StdFieldUpdater();
		up.setServer("127.0.0.1", port);
		up.setIndex("fu");
		up.setKey("id", "f1");
		up.setUpdateData("hits", 7L);
		assertTrue(up.getLastErrorMessage(), up.update());
		IN2StdCommander cmd = new IN2StdCommander();
		cmd.setServer("127.0.0.1", port);
		assertTrue(cmd.getLastErrorMessage(), cmd.commitIndexWriter("fu"));
		try (DirectoryReader r = open("fu")) {
			assertEquals(7L, MultiDocValues.getNumericValues(r, "hits").get(0));
		}
	}

	/** Waits (bounded) for a background job of the server to leave its result in the index. */
	static DirectoryReader await(String index, int docs) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (new File(home.home, "index/" + index + "/segments.gen").exists()) {
				DirectoryReader r = open(index);
				if (r.numDocs() == docs)
					return r;
				r.close();
			}
			Thread.sleep(100);
		}
		fail(index + " never reached " + docs + " documents");
		return null;
	}

	@Test
	public void indexManagerMergeOptimizeReplace() throws Exception {
		add("src1", "s1", "s2");
		add("src2", "t1");
		IN2IndexManager man = new IN2IndexManager();
		man.setServer("127.0.0.1", port);
		assertTrue(man.getLastErrorMessage(), man.processMerge(new String[] { "src1", "src2" }, "merged"));
		try (DirectoryReader r = await("merged", 3)) {
			assertEquals(1, new IndexSearcher(r).search(new TermQuery(new Term("id", "t1")), 1).totalHits);
		}

		add("opt", "o1");
		add("opt", "o2");
		add("opt", "o3");
		try (DirectoryReader r = open("opt")) {
			assertEquals(3, r.leaves().size());
		}
		assertTrue(man.getLastErrorMessage(), man.processOptimize("opt", 1));
		// the optimize runs in the background and is seen once committed
		IN2StdCommander cmd = new IN2StdCommander();
		cmd.setServer("127.0.0.1", port);
		int segments = 0;
		for (int i = 0; i < 200 && segments != 1; i++) {
			Thread.sleep(100);
			assertTrue(cmd.getLastErrorMessage(), cmd.commitIndexWriter("opt"));
			try (DirectoryReader r = open("opt")) {
				segments = r.leaves().size();
				assertEquals(3, r.numDocs());
			}
		}
		assertEquals(1, segments);

		add("fresh", "n1");
		add("live", "l1", "l2");
		assertTrue(man.getLastErrorMessage(), man.replaceIndex("fresh", "live"));
		assertFalse(new File(home.home, "index/fresh").exists());
		try (DirectoryReader r = open("live")) {
			assertEquals(1, r.numDocs());
			assertEquals("n1", r.document(0).get("id"));
		}
	}

	@Test
	public void errorPaths() throws Exception {
		// an index that does not exist is neither created nor reported by delete, field update and optimize
		IN2StdDeleter del = new IN2StdDeleter();
		del.setServer("127.0.0.1", port);
		del.setIndex("nosuch");
		del.addQuery("id", "x");
		assertTrue(del.DeleteDocument());
		IN2StdFieldUpdater up = new IN2StdFieldUpdater();
		up.setServer("127.0.0.1", port);
		up.setIndex("nosuch");
		up.setKey("id", "x");
		up.setUpdateData("hits", 1L);
		assertTrue(up.update());
		IN2IndexManager man = new IN2IndexManager();
		man.setServer("127.0.0.1", port);
		assertTrue(man.processOptimize("nosuch", 1));

		// a delete query that does not parse is reported to the caller
		add("bad", "u1");
		del.newQuery();
		del.setIndex("bad");
		del.setQuery(new IN2FormularQuery("id:(u1"));
		assertFalse(del.DeleteDocument());
		assertEquals(-1, del.getLastErrorCode());
		assertEquals(1, count("bad", "id", "u1"));

		// an empty source gives no term, an unknown analyzer no indexed field, a delete without a query deletes nothing
		IN2StdIndexer idx = doc("empty", "e1", "");
		idx.addSource("t", "some text", IN2StdIndexer.SOURCE_TYPE_TEXT);
		idx.addFieldFTR("t", "t", "NOSUCH_ANALYZER", true, true);
		assertTrue(idx.getLastErrorMessage(), idx.addDocument());
		del.newQuery();
		del.setIndex("empty");
		del.setCloseAtOnce(true);
		assertTrue(del.DeleteDocument());
		try (DirectoryReader r = open("empty")) {
			assertEquals(1, r.numDocs());
			assertEquals("", terms(r, "grp"));
			assertEquals("", terms(r, "t"));
		}
		assertFalse(new File(home.home, "index/nosuch").exists());
	}

	@Test
	public void queuedIndexRequestIsStoredAndRunLater() throws Exception {
		// built and queued as GeneralIndexWorker does when the index is locked
		IN2StdIndexer idx = doc("queued", "q1", "a");
		idx.setUpdateQuery("id", "q1");
		com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput in = (com.syrovia.dor.Work.GeneralIndex.GeneralIndexDataSetInput) idx.getRequestDataSet();
		in.AnalyzedSource = new PreAnalysisDocument().PreAnalysis(in);
		MakeDocumentObject make = new MakeDocumentObject(in.AnalyzedSource);
		make.createDocument(in);
		ObjectForIndex queued = new ObjectForIndex();
		queued.setDocumentObject(make.getDocument(), null);
		queued.setRequest(in);
		queued.addUpdateQueryTerm(new Term("id", "q1"));
		queued.setIndexName("queued");
		queued.setCloseAtOnce(true);
		OfflineListHandler.WriteObjectToFile(queued, "00000001.queue");
		OfflineListHandler.checkQueueIndex(0, "queued");
		assertEquals(1, count("queued", "id", "q1"));
	}

	@Test
	public void failedAddIsReportedAndLaterAddsGoThrough() throws Exception {
		// a key longer than the 32766 bytes Lucene takes for one term
		char[] key = new char[40000];
		java.util.Arrays.fill(key, 'k');
		IN2StdIndexer idx = doc("failadd", new String(key), "a");
		assertFalse(idx.addDocument());
		add("failadd", "ok1");
		assertEquals(1, count("failadd", "id", "ok1"));
	}

	@Test
	public void fieldUpdateOfAFieldWithoutDocValuesIsReported() throws Exception {
		add("fuerr", "f1");
		IN2StdFieldUpdater up = new IN2StdFieldUpdater();
		up.setServer("127.0.0.1", port);
		up.setIndex("fuerr");
		up.setKey("id", "f1");
		up.setUpdateData("grp", 7L);
		assertFalse(up.update());
	}
}
