package com.syrovia.dor.profiler;

import static org.junit.Assert.*;

import com.knu.lea.server.MorphServer;
import com.sun.net.httpserver.HttpServer;
import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.IN2StdSearcher;
import com.syrovia.dor.api.common.query.IN2TermQuery;
import com.syrovia.dor.tools.Console;
import com.syrovia.dor.util.initDorServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The profilers, run from bin/ beside an INDEXER and a SEARCHER (started behind the licence check as a test may). */
public class ProfilerTest {
	static TestHome home;
	static HttpServer classifier;

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		int morph = home.port("TMSANALYZER");
		Thread t = new Thread(() -> {
			try {
				MorphServer.main(new String[] {Integer.toString(morph)});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		home.set("in2dor.ini", "MORPHSERVER.PORT", Integer.toString(morph));
		classifier = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		classifier.createContext("/classify", x -> {
			x.getRequestBody().readAllBytes();
			byte[] b = "news\t0.75\n".getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		classifier.start();
		System.setProperty("IN2_SERVER", "INDEXER|SEARCHER");
		initDorServer.init(home.conf + "/in2dor.ini", false);
		SocketServerMain.createServer();
		String[][] docs = {{"d1", "alpha beta", "2019"}, {"d2", "beta gamma", "2019"}, {"d3", "gamma delta", "2020"}};
		for (String[] d : docs) {
			IN2StdIndexer ix = new IN2StdIndexer();
			ix.setServer("127.0.0.1", home.port("INDEXER"));
			ix.setIndex("news");
			ix.addSource("I", d[0], "TEXT");
			ix.addSource("B", d[1], "TEXT");
			ix.addSource("Y", d[2], "TEXT");
			ix.addFieldFTR("id", "I", "TERM", true, true);
			ix.addFieldFTR("body", "B", "TOKENS", true, true);
			ix.addFieldFTR("year", "Y", "TERM", true, true);
			assertTrue(ix.getLastErrorMessage(), ix.addDocument());
		}
		IN2StdCommander c = new IN2StdCommander();
		c.setServer("127.0.0.1", home.port("INDEXER"));
		assertTrue(c.getLastErrorMessage(), c.releaseIndexWriter("news"));
	}

	@AfterClass
	public static void stop() {
		classifier.stop(0);
		SocketServerMain.closeMain();
	}

	static File write(String name, String text) throws Exception {
		File f = new File(home.home, "bin/" + name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	static String run(String tool, String... args) throws Exception {
		try (Console c = new Console(home, tool, args)) {
			return c.end();
		}
	}

	static String log(String prefix) throws Exception {
		File[] logs = new File(home.home, "bin").listFiles((d, n) -> n.startsWith(prefix) && !n.endsWith(".query.log"));
		assertEquals(prefix, 1, logs.length);
		String text = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		logs[0].delete();
		return text;
	}

	static int docs(String index) throws Exception {
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(home.home, "index/" + index)))) {
			return r.numDocs();
		}
	}

	@Test
	public void dumpDocumentWritesFilteredDocumentsIntoFolders() throws Exception {
		write("dump.ini", "INDEX_PATH.0=news\nFIELD.0=id\nFIELD.1=body\nOUTPUT_PATH=../dump\nOUTPUT_PATH.SUBFOLDER=FIELD\n"
				+ "OUTPUT_PATH.SUBFOLDER.FIELD=year\nOUTPUT_FILE_NAME_FIELD=id\nFILTER.STRING.FIELD=body\nFILTER.STRING.VALUE=.*beta.*\n");
		run("com.syrovia.dor.profiler.dumpDocument", "dump.ini");
		assertEquals("d1\nalpha beta\n", new String(Files.readAllBytes(new File(home.home, "dump/news/2019/d1.txt").toPath()), "UTF-8"));
		assertTrue(new File(home.home, "dump/news/2019/d2.txt").exists());
		assertFalse(new File(home.home, "dump/news/2020").exists());
	}

	@Test
	public void dumpTermFreqListsTermsWithinTheDocumentFrequencyBounds() throws Exception {
		write("terms.ini", "INDEX_PATH.0=news\nFIELD.0=body\nDOCUMENT_FREQUENCY.MIN=2\n");
		run("com.syrovia.dor.profiler.dumpTermFreq", "terms.ini");
		String out = log("dumpTermFreq_");
		assertTrue(out, out.contains("Documents: 3"));
		assertTrue(out, out.matches("(?s).* +2\t +2\tbeta\n +2\t +2\tgamma\n"));
	}

	static String profileIndexer(String profiler, String settings) throws Exception {
		write("profile.ini", "SOURCE.TEXT=source.txt\nPROFILER.CLASS=com.syrovia.dor.profiler.indexer." + profiler + "\n" + settings);
		String out = run("com.syrovia.dor.profiler.indexer.profileIndexer", "profile.ini");
		String log = log("profileIndexer_");
		assertTrue(out, log.contains("Fail Document[docs]       : 0"));
		return out + log;
	}

	@Test
	public void profileIndexerRunsEachProfilerClass() throws Exception {
		write("source.txt", "alpha one\nbeta two\ngamma three\n");
		profileIndexer("IN2StdIndexer", "IN2STDINDEXER.INDEX=PROF\nIN2STDINDEXER.TMS.PROFILE=false\n");
		assertEquals(3, docs("PROF"));
		profileIndexer("PrimitiveIndexer", "PRIMITIVEINDEXER.INDEX=" + home.home + "/index/PRIM\nPRIMITIVEINDEXER.ANALYZER=BIGRAM\n");
		assertEquals(3, docs("PRIM"));
		assertTrue(profileIndexer("IN2TMSAnalyzer", "").contains("Success Document[docs]    : 3"));
		String out = profileIndexer("IN2HBCAnalyzer", "IN2HBCANALYZER.SERVER.PORT=" + classifier.getAddress().getPort()
				+ "\nIN2HBCANALYZER.PRINT.RESULT=true\n");
		assertTrue(out, out.contains("KORNews0309: news,0.75"));
		File records = new File(home.home, "records");
		records.mkdirs();
		Files.write(new File(records, "a.txt").toPath(), "Title one\n20240101\nkim\nnews\nbody one\n".getBytes("UTF-8"));
		Files.write(new File(records, "b.txt").toPath(), "Title two\n20240102\nlee\nsport\nbody two\n".getBytes("UTF-8"));
		profileIndexer("dev.OwlimTextIndexer", "SOURCE.TEXT=\nSOURCE.PATH=../records\nIN2STDINDEXER.INDEX=OWL\n"
				+ "IN2STDINDEXER.TMS.PROFILE=false\nIN2STDINDEXER.FTR.ANALYZER=TOKENS\n");
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(home.home, "index/OWL_0")))) {
			assertEquals(2, r.numDocs());
			assertNotNull(r.document(0).get("WRITER"));
		}
	}

	@Test
	public void logViewerPrintsWhatIsAppendedAfterItStarts() throws Exception {
		File a = write("a.log", "old line\n");
		File b = write("b.log", "");
		try (Console viewer = new Console(home, "com.syrovia.dor.profiler.LogViewer", "a.log", "b.log")) {
			assertTrue(viewer.quiet().contains("Log Viewer ready"));
			Files.write(a.toPath(), "new line\n".getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND);
			Files.write(b.toPath(), "other file\n".getBytes("UTF-8"));
			Thread.sleep(1000);
			String out = viewer.quiet();
			assertTrue(out, out.contains("new line") && out.contains("other file"));
			assertFalse(out, out.contains("old line"));
		}
	}

	@Test
	public void profileSearcherRampsThreadsAgainstTheSearcher() throws Exception {
		IN2StdSearcher s = new IN2StdSearcher();
		s.addIndex("news");
		s.setQuery(new IN2TermQuery("body", "KEYWORD"));
		s.setReturnPositionCount(0, 10);
		write("queries.txt", "q=beta;\nq=gamma;\n");
		write("profile.xml", "<PROFILE><RUN><THREAD inc=\"1\"><FROM>1</FROM><TO>2</TO></THREAD><TIME>1</TIME></RUN>"
				+ "<QUERY_SET name=\"KEYWORD\"><RANDOM>false</RANDOM><FILE>queries.txt</FILE><TRIM_LEFT>q=</TRIM_LEFT><TRIM_RIGHT>;</TRIM_RIGHT></QUERY_SET>"
				+ "<SERVER><IP>127.0.0.1</IP><PORT>" + home.port("SEARCHER") + "</PORT></SERVER>"
				+ "<SOCKET_TIME_OUT><CONNECTION>5</CONNECTION><RESPONSE>5</RESPONSE></SOCKET_TIME_OUT>"
				+ "<QUERY_LOG_OUT>true</QUERY_LOG_OUT><REQUEST><![CDATA[" + s.getRequestData() + "]]></REQUEST></PROFILE>");
		String out = run("com.syrovia.dor.profiler.searcher.profileSearcher", "profile.xml");
		assertTrue(out, out.contains("[ms]:2==>beta") && out.contains("[ms]:2==>gamma"));
		String log = log("profileSearcher_");
		assertTrue(log, log.contains("Threads          : 1") && log.contains("Threads          : 2"));
		assertFalse(log, log.matches("(?s).*Request Failed   : [1-9].*"));
	}
}
