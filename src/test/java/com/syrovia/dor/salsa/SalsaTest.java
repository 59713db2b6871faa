package com.syrovia.dor.salsa;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.tools.Console;

import java.io.File;
import java.nio.file.Files;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The index consoles, run from bin/ beside a running INDEXER whose indexes they read and write. */
public class SalsaTest {
	static TestHome home;

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		home.set("in2dor.ini", "SOCKETSERVER.PORT", Integer.toString(home.port("INDEXER")));
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		for (String index : new String[] {"news", "drop", "del"}) {
			index(index, "d1", "alpha beta");
			index(index, "d2", "beta gamma");
			index(index, "d3", "gamma delta");
		}
		IN2StdCommander c = new IN2StdCommander();
		c.setServer("127.0.0.1", home.port("INDEXER"));
		for (String index : new String[] {"news", "drop", "del"})
			assertTrue(c.getLastErrorMessage(), c.releaseIndexWriter(index));
	}

	static void index(String index, String id, String body) throws Exception {
		IN2StdIndexer ix = new IN2StdIndexer();
		ix.setServer("127.0.0.1", home.port("INDEXER"));
		ix.setIndex(index);
		ix.addSource("I", id, "TEXT");
		ix.addSource("B", body, "TEXT");
		ix.addFieldFTR("id", "I", "TERM", true, true);
		ix.addFieldFTR("body", "B", "TOKENS", true, true);
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());
	}

	@AfterClass
	public static void stop() {
		SocketServerMain.closeMain();
	}

	static int docs(String index) throws Exception {
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(home.home, "index/" + index)))) {
			return r.numDocs();
		}
	}

	@Test
	public void readsTheSelectedIndex() throws Exception {
		String out;
		try (Console salsa = new Console(home, "com.syrovia.dor.salsa.Salsa")) {
			out = salsa.type("selectindex news", "listindex", "desc", "search body beta", "count body gamma",
					"tokens body delta", "showdocument 2 -file", "info", "bye").end();
		}
		assertTrue(out, out.matches("(?s).*news +3 .*"));
		assertTrue(out, out.matches("(?s).*body +O +O .*"));
		assertTrue(out, out.contains("Term 'beta' total search count : 2"));
		assertTrue(out, out.contains("2 total documents"));
		assertTrue(out, out.contains(":delta 1\n") && out.contains(":gamma 1\n"));
		assertTrue(out, out.contains("Index has 3 documents."));
		String file = new String(Files.readAllBytes(new File(home.home, "bin/Salsa.out").toPath()), "UTF-8");
		assertTrue(file, file.contains("<body>gamma delta"));
		assertTrue(new String(Files.readAllBytes(new File(home.home, "bin/Salsa.ini").toPath())).contains("salsa.index=news"));
	}

	@Test
	public void optimizesAndMergesIndexFolders() throws Exception {
		String out;
		try (Console salsa = new Console(home, "com.syrovia.dor.salsa.Salsa")) {
			salsa.type("si news", "optimize", "y", "merge").quiet();
			String copy = new File(home.home, "index").list((d, n) -> n.startsWith("news_Optimized_"))[0];
			out = salsa.type(copy, "../index/" + copy, "", "merged", "y", "createindex fresh", "q").end();
		}
		assertTrue(out, out.contains("Complete Optimize Index!"));
		assertTrue(out, out.contains("has already been inputed"));
		assertTrue(out, out.contains("Complete merge indexes!"));
		File[] copies = new File(home.home, "index").listFiles((d, n) -> n.startsWith("news_Optimized_"));
		assertEquals(1, copies.length);
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(copies[0]))) {
			assertEquals(1, r.leaves().size());
			assertEquals(3, r.numDocs());
		}
		assertEquals(3, docs("merged"));
		assertEquals(0, docs("fresh"));
	}

	@Test
	public void dropsAndDeletesThroughTheServer() throws Exception {
		String out;
		try (Console salsa = new Console(home, "com.syrovia.dor.salsa.Salsa")) {
			out = salsa.type("si del", "deletedocument id d2", "y", "", "dropindex drop", "y", "q").end();
		}
		assertTrue(out, out.contains("id:d2 document(s) was deleted!"));
		assertTrue(out, out.contains("drop is dropped"));
		assertFalse(new File(home.home, "index/drop").exists());
		IN2StdCommander c = new IN2StdCommander();
		c.setServer("127.0.0.1", home.port("INDEXER"));
		assertTrue(c.getLastErrorMessage(), c.releaseIndexWriter("del"));
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(home.home, "index/del")))) {
			assertEquals(2, r.numDocs());
			assertEquals(0, new IndexSearcher(r).search(new TermQuery(new Term("id", "d2")), 1).totalHits);
		}
	}

	@Test
	public void secondConsoleKeepsTheSavedIndexAndSearchesAllFields() throws Exception {
		Files.write(new File(home.home, "bin/Salsa.ini").toPath(), "salsa.index=news\nsalsa.returncnt=10000\n".getBytes());
		String out;
		try (Console salsa = new Console(home, "com.fentario.in2.salsa.Salsa")) {
			out = salsa.type("count ALL gamma", "help", "exit").end();
		}
		assertTrue(out, out.contains("news>\nSearching for: id:gamma body:gamma _id:gamma"));
		assertTrue(out, out.contains("2 total documents"));
		assertTrue(out, out.contains("Have a good time"));
	}

	@Test
	public void bothConsolesKeepTheEscapesSavedInSalsaIni() throws Exception {
		for (String main : new String[] {"com.syrovia.dor.salsa.Salsa", "com.fentario.in2.salsa.Salsa"}) {
			File ini = new File(home.home, "bin/Salsa.ini");
			Files.write(ini.toPath(), "salsa.index=news\nsalsa.returncnt=10000\nsalsa.tip=size\\=10 caf\\u00e9\n".getBytes());
			String out;
			try (Console salsa = new Console(home, main)) {
				out = salsa.type("tip", "q").end();
			}
			assertTrue(main + out, out.contains("size=10 caf"));
			assertTrue(main, new String(Files.readAllBytes(ini.toPath())).contains("salsa.tip=size\\=10 caf\\u00e9"));
		}
	}
}
