package com.syrovia.dor.util;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.tools.Console;

import java.io.File;
import java.nio.file.Files;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.BeforeClass;
import org.junit.Test;

/** The offline index tools, run from bin/ on indexes made by an INDEXER that has since stopped. */
public class OfflineToolsTest {
	static TestHome home;

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		for (String index : new String[] {"opt", "m1", "m2", "split"}) {
			index(index, "d1", "2019A");
			index(index, "d2", "2019B");
			if (!index.equals("m2"))
				index(index, "d3", "2020A");
		}
		SocketServerMain.closeMain();
	}

	static void index(String index, String id, String year) throws Exception {
		IN2StdIndexer ix = new IN2StdIndexer();
		ix.setServer("127.0.0.1", home.port("INDEXER"));
		ix.setIndex(index);
		ix.addSource("I", id, "TEXT");
		ix.addSource("Y", year, "TEXT");
		ix.addFieldFTR("id", "I", "TERM", true, true);
		ix.addFieldFTR("year", "Y", "TERM", true, true);
		ix.setCloseAtOnce(true);
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());
	}

	static String run(String tool, String... args) throws Exception {
		try (Console c = new Console(home, "com.syrovia.dor.util." + tool, args)) {
			return c.end();
		}
	}

	static DirectoryReader open(String index) throws Exception {
		return DirectoryReader.open(FSDirectory.open(new File(home.home, "index/" + index)));
	}

	@Test
	public void optimizeThenDeleteUnusedFiles() throws Exception {
		try (DirectoryReader r = open("opt")) {
			assertTrue(r.leaves().size() > 1);
		}
		String out = run("OfflineOptimizer", "../index/opt");
		assertTrue(out, out.contains("End Optimize"));
		try (DirectoryReader r = open("opt")) {
			assertEquals(1, r.leaves().size());
			assertEquals(3, r.numDocs());
		}
		File stray = new File(home.home, "index/opt/_99.cfs");
		Files.write(stray.toPath(), new byte[] {1});
		run("DeleteUnuseFiles", "../index/opt");
		assertFalse(stray.exists());
		try (DirectoryReader r = open("opt")) {
			assertEquals(3, r.numDocs());
		}
	}

	@Test
	public void mergeIntoNewIndex() throws Exception {
		run("OfflineMerge", "../index/merged", "../index/m1", "../index/m2");
		try (DirectoryReader r = open("merged")) {
			assertEquals(5, r.numDocs());
		}
		assertTrue(new File(home.home, "index/merged/taxonomy").isDirectory());
	}

	@Test
	public void splitByFieldValueAndByPrefix() throws Exception {
		run("OfflineSplitter", "../index/split", "year", "../parts");
		for (String year : new String[] {"2019A", "2019B", "2020A"})
			try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(home.home, "parts/split_" + year)))) {
				assertEquals(year, 1, r.numDocs());
				assertEquals(year, r.document(0).get("year"));
			}
		run("OfflineSplitter", "../index/split", "year", "../years", "4", "A", "Z");
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(home.home, "years/split_2019")))) {
			assertEquals(2, r.numDocs());
		}
		assertEquals(2, new File(home.home, "years").list().length);
		// one value: its part holds every document
		run("OfflineSplitter", "../index/split", "id", "../ids", "1", "A", "Z");
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(home.home, "ids/split_d")))) {
			assertEquals(3, r.numDocs());
		}
	}

	@Test
	public void charNormalizerDenormalizesTheFileItNames() throws Exception {
		File data = new File(home.home, "bin/E:/eclipse-jee-galileo-DEV/workspace/IN2_DOR_4_0_DEV_SRC/TestSet/data/IndexTestData.txt");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), "\u30AC abc".getBytes("UTF-8"));
		run("CharNormalizer");
		assertEquals("\uFF76\uFF9E\u3000\uFF41\uFF42\uFF43\r\n",
				new String(Files.readAllBytes(new File(home.home, "bin/out.txt").toPath()), "UTF-8"));
	}
}
