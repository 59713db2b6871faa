package com.syrovia.indexmanager.balancer.client.offline;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.indexmanager.docidmanager.DocIdIndexer;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.util.IN2Stream;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.Test;

public class OfflineToolsTest {

	/** Runs a main with arguments in a JVM of its own from home/bin; returns its output. */
	static String run(TestHome home, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-DIN2_HOME=" + home.home, main));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(new File(home.home, "bin")).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(out, p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
		return out;
	}

	static int numDocs(File dir) throws Exception {
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(dir))) {
			return r.numDocs();
		}
	}

	@Test
	public void balanceSplitIndexMovesListedDocuments() throws Exception {
		TestHome home = new TestHome(null);
		// the tool's fixed Windows paths are plain names in its working folder
		File bin = new File(home.home, "bin");
		File news = new File(bin, "E:\\WORK_HOME\\WORK2\\[IN2] Discovery 2.5\\index/news");
		File temp = new File(bin, "E:\\WORK_HOME\\WORK2\\[IN2] Discovery 2.5\\temp");
		try (IndexWriter w = new IndexWriter(FSDirectory.open(news), new IndexWriterConfig(Version.LATEST, new KeywordAnalyzer()))) {
			for (int i = 1; i <= 4; i++) {
				Document d = new Document();
				d.add(new StringField("__C__CATEGORY", i % 2 == 0 ? "even" : "odd", Field.Store.NO));
				d.add(new StringField("SEQ", Integer.toString(i), Field.Store.YES));
				w.addDocument(d);
			}
		}
		String out = run(home, "com.syrovia.indexmanager.balancer.client.offline.BalanceSplitIndex");
		assertTrue(out, out.contains("Remain Number = 0"));
		assertEquals(4, numDocs(new File(temp, "news_001")));
		assertEquals(0, numDocs(new File(temp, "news_000")));
		IN2Stream.IN2InputStream list = IN2Stream.getReader(new File(bin, "000_news_000000000.in2stm").getPath());
		List<String> keys = new ArrayList<String>();
		while (list.hasNext()) {
			List<String> row = list.read();
			assertEquals(Arrays.asList("0", "1", "news"), row.subList(1, 4));
			keys.add(KeyTerm.deserialize(row.get(4)).value);
		}
		list.close();
		keys.sort(null);
		assertEquals("[1, 2, 3, 4]", keys.toString());
	}

	@Test
	public void docIdIndexUpdateRecordsTheTargetServer() throws Exception {
		TestHome home = new TestHome(null);
		File moves = new File(home.home, "bin/moves");
		moves.mkdirs();
		IN2Stream.IN2OutputStream w = IN2Stream.getWriter(new File(moves, "000_news_000000000.in2stm").getPath());
		w.write(Arrays.asList("0", "0", "1", "news", new KeyTerm("SEQ", "7").serialize()));
		w.write(Arrays.asList("1", "0", "2", "news", new KeyTerm("SEQ", "8").serialize()));
		w.close();
		w = IN2Stream.getWriter(new File(moves, "001_news_000000000.in2stm").getPath());
		w.write(Arrays.asList("2", "0", "1", "news", new KeyTerm("SEQ", "9").serialize()));
		w.close();
		String out = run(home, "com.syrovia.indexmanager.balancer.client.offline.DocIdIndexUpdate", "moves", "../conf/IndexBroker.ini");
		assertTrue(out, out.contains("END TOTAL 2 000_news_000000000.in2stm"));
		DocIdIndexer ids = DocIdIndexer.getInstance();
		ids.init(new File(home.home, "dump/index").getPath());
		assertEquals(1, ids.getServerNumber("news", new KeyTerm("SEQ", "7").serialize()));
		assertEquals(2, ids.getServerNumber("news", new KeyTerm("SEQ", "8").serialize()));
		assertEquals(1, ids.getServerNumber("news", new KeyTerm("SEQ", "9").serialize()));
		ids.close();
	}

	@Test
	public void emptyChunkFileReadsBackEmpty() throws Exception {
		File f = File.createTempFile("empty", ".in2stm");
		IN2Stream.IN2OutputStream w = IN2Stream.getWriter(f.getPath());
		w.setTotalDocumentCount(0);
		w.close();
		IN2Stream.IN2InputStream r = IN2Stream.getReader(f.getPath());
		assertEquals(0, r.getTotalDocument());
		assertFalse(r.hasNext());
		r.close();
	}
}
