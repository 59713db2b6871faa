package com.syrovia.indexmanager.indexbroker.server;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdFieldUpdater;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.common.SimpleServerInfo;
import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.indexmanager.indexbroker.api.IndexBrokerCommander;
import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.apache.lucene.index.AtomicReader;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.SlowCompositeReaderWrapper;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The index broker and a DOR INDEXER in this JVM; task data in MariaDB tables of this test. */
public class IndexBrokerTest {
	static TestHome home;
	static int dorPort, brokerPort;
	static Connection db;

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		dorPort = home.port("INDEXER");
		home.set("IndexBroker.ini", "Indexer.Socket.SERVER_PORT.1", Integer.toString(dorPort));
		// a task class outside the class path, in a folder named by java.classpath.0
		File lib = new File(home.home, "lib");
		File src = new File(home.home, "ExtTask.java");
		Files.write(src.toPath(), ("package ext; public class ExtTask extends com.syrovia.indexmanager.indexbroker.task.TaskRunnable {"
				+ " protected boolean onCreate(org.jdom.Element e) { return true; } protected boolean run() { return true; } }").getBytes());
		lib.mkdirs();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", lib.getPath(),
				"-cp", System.getProperty("java.class.path"), src.getPath()));
		home.set("IndexBroker.ini", "java.classpath.0", lib.getPath());
		System.setProperty("IN2_SERVER", "INDEXER");
		com.syrovia.dor.SocketServer.SocketServerMain.startMain();
		SocketServerMain.main(new String[0]);
		brokerPort = home.port("INDEX_BROKER");
		db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/in2test", "in2", "in2");
		sql("DROP TABLE IF EXISTS BRK_DOC", "DROP TABLE IF EXISTS BRK_DOC_Q",
			"CREATE TABLE BRK_DOC (ID INT PRIMARY KEY, TITLE VARCHAR(100))",
			"CREATE TABLE BRK_DOC_Q (SEQ BIGINT AUTO_INCREMENT PRIMARY KEY, ID INT, FLAG CHAR(1))");
	}

	@AfterClass
	public static void stop() throws Exception {
		sql("DROP TABLE IF EXISTS BRK_DOC", "DROP TABLE IF EXISTS BRK_DOC_Q");
		db.close();
		SocketServerMain.closeMain();
		com.syrovia.dor.SocketServer.SocketServerMain.closeMain();
	}

	static void sql(String... s) throws Exception {
		try (Statement st = db.createStatement()) {
			for (String q : s) st.execute(q);
		}
	}

	static void rows() throws Exception {
		sql("DELETE FROM BRK_DOC", "DELETE FROM BRK_DOC_Q", "INSERT INTO BRK_DOC VALUES (1,'alpha one'),(2,'beta two'),(3,'gamma three')");
	}

	static IndexBrokerCommander commander() {
		IndexBrokerCommander c = new IndexBrokerCommander();
		c.setServer("127.0.0.1", brokerPort);
		return c;
	}

	/** A task script over BRK_DOC/BRK_DOC_Q into index idx; returns its path. */
	static String script(String name, String idx, String schedule, String extra) throws Exception {
		return script(name, "STDIndexer", idx, schedule, extra, "jdbc:mariadb://127.0.0.1:3306/in2test");
	}

	static String script(String name, String cls, String idx, String schedule, String extra, String url) throws Exception {
		String xml = "<TASK><TASK_COMMON><TASK_NAME>" + name + "</TASK_NAME>"
			+ "<JAVA_CLASS>com.syrovia.indexmanager.indexbroker.task.impl." + cls + "</JAVA_CLASS>"
			+ "<SCHEDULE>" + schedule + "</SCHEDULE>"
			+ "<TASK_ARGUMENTS DEFAULT=\"BATCH\"><ARGUMENT>BATCH</ARGUMENT><ARGUMENT>INCREMENTAL</ARGUMENT></TASK_ARGUMENTS></TASK_COMMON>"
			+ extra
			+ "<DB_CONNECTION><CLASSNAME>org.mariadb.jdbc.Driver</CLASSNAME><URL>" + url + "</URL><USER>in2</USER><PASSWORD>in2</PASSWORD></DB_CONNECTION>"
			+ "<INDEX_SCHEMA name=\"MASTER\"><INDEX_BATCH>" + idx + "</INDEX_BATCH><INDEX_INCREMENTAL>" + idx + "</INDEX_INCREMENTAL>"
			+ "<SOURCE_DEFINE><SOURCE><ID>ID</ID><COLUMN>ID</COLUMN><DOC_TYPE>TEXT</DOC_TYPE></SOURCE><SOURCE><ID>TITLE</ID><COLUMN>TITLE</COLUMN><DOC_TYPE>TEXT</DOC_TYPE></SOURCE></SOURCE_DEFINE>"
			+ "<DOCUMENT_DEFINE><FIELD><NAME>ID</NAME><ANALYZER>TERM</ANALYZER><SOURCE_IDS>ID</SOURCE_IDS><KEY_VALUE>true</KEY_VALUE></FIELD>"
			+ "<FIELD><NAME>TITLE</NAME><ANALYZER>TERMS</ANALYZER><SOURCE_IDS>TITLE</SOURCE_IDS></FIELD></DOCUMENT_DEFINE></INDEX_SCHEMA>"
			+ "<BATCH><CLASS_NAME>com.syrovia.indexmanager.indexbroker.task.impl.JdbcStreamer</CLASS_NAME>"
			+ "<SQL_FOR_SELECT>SELECT ID, TITLE FROM BRK_DOC ORDER BY ID</SQL_FOR_SELECT><SQL_FOR_COUNT>SELECT COUNT(*) FROM BRK_DOC</SQL_FOR_COUNT></BATCH>"
			+ "<INCREMENTAL><CLASS_NAME>com.syrovia.indexmanager.indexbroker.task.impl.JdbcStreamer</CLASS_NAME>"
			+ "<SQL_FOR_SELECT>SELECT ID, TITLE FROM BRK_DOC WHERE ID = [!ID!]</SQL_FOR_SELECT><QUEUE_TABLE>"
			+ "<SQL_FOR_SELECT>SELECT SEQ, ID, FLAG FROM BRK_DOC_Q ORDER BY SEQ</SQL_FOR_SELECT><SQL_FOR_COUNT>SELECT COUNT(*) FROM BRK_DOC_Q</SQL_FOR_COUNT>"
			+ "<SQL_FOR_DELETE>DELETE FROM BRK_DOC_Q WHERE SEQ = [!SEQ!]</SQL_FOR_DELETE>"
			+ "<DOCUMENT_KEY_COLUMN TYPE=\"INT\">ID</DOCUMENT_KEY_COLUMN><QUEUE_KEY_COLUMN TYPE=\"LONG\">SEQ</QUEUE_KEY_COLUMN><STATUS_COLUMN>FLAG</STATUS_COLUMN>"
			+ "<STATUS_VAULE><INSERT>I</INSERT><UPDATE>U</UPDATE><DELETE>D</DELETE></STATUS_VAULE></QUEUE_TABLE></INCREMENTAL></TASK>";
		return write(name, xml);
	}

	static String write(String name, String text) throws Exception {
		File f = new File(home.home, "task/" + name + ".xml");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getAbsolutePath();
	}

	/** ID -> TITLE of the live documents of a DOR index, read from its folder; empty when there is none. */
	static TreeMap<String, String> docs(String idx) throws Exception {
		TreeMap<String, String> m = new TreeMap<String, String>();
		File dir = new File(home.home, "index/" + idx);
		if (!new File(dir, "segments.gen").exists()) return m;
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(dir))) {
			Bits live = SlowCompositeReaderWrapper.wrap(r).getLiveDocs();
			for (int i = 0; i < r.maxDoc(); i++)
				if (live == null || live.get(i)) m.put(r.document(i).get("ID"), r.document(i).get("TITLE"));
		}
		return m;
	}

	static TaskSchedulerInfo task(String script) {
		for (TaskSchedulerInfo t : commander().listTask())
			if (t.scriptFilePathName.equals(script)) return t;
		return null;
	}

	/** Waits until the task has run (and ended) after the given time. */
	static TaskSchedulerInfo waitRun(String script, long after, long sec) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long end = System.currentTimeMillis() + sec * 1000;
		while (System.currentTimeMillis() < end) {
			TaskSchedulerInfo t = task(script);
			if (t != null && t.lastRunTime.length() > 0 && f.parse(t.lastRunTime).getTime() >= after / 1000 * 1000 && t.currentStatus == TaskSchedulerInfo.TASK_STATUS_WAIT) return t;
			Thread.sleep(100);
		}
		fail("task did not run: " + script);
		return null;
	}

	static void runOnce(String script, String argument) throws Exception {
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);	// run times are kept in whole seconds
		long now = System.currentTimeMillis();
		IndexBrokerCommander c = commander();
		assertTrue(c.getLastErrorMessage(), c.startTask(script, argument));
		waitRun(script, now, 30);
	}

	@Test
	public void registerStartStopRemoveThroughCommander() throws Exception {
		rows();
		String s = script("manual", "brk_manual", "<TYPE>MANUAL</TYPE>", "");
		IndexBrokerCommander c = commander();
		assertTrue(c.getLastErrorMessage(), c.registerTask(s));
		assertEquals("board", task(new File("../conf/task/DBStdIndexer.xml").getPath()).taskName);	// loaded at start
		TaskSchedulerInfo t = task(s);
		assertEquals("manual", t.taskName);
		assertEquals(TaskSchedulerInfo.RUN_MANUAL, t.scheduleType);
		assertEquals("", t.lastRunTime);
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		long now = System.currentTimeMillis();
		assertTrue(c.startTaskWithName("manual", "BATCH"));	// by its TASK_NAME
		waitRun(s, now, 30);
		assertEquals("{1=alpha one, 2=beta two, 3=gamma three}", docs("brk_manual").toString());

		// a stop ends a running task: here while it still counts its rows
		sql("INSERT INTO BRK_DOC VALUES (4,'delta')");
		String slow = script("slow", "brk_slow", "<TYPE>MANUAL</TYPE>", "");
		Files.write(new File(slow).toPath(), new String(Files.readAllBytes(new File(slow).toPath()), "UTF-8")
				.replace("SELECT COUNT(*) FROM BRK_DOC<", "SELECT COUNT(*) FROM BRK_DOC WHERE SLEEP(1)=0<").getBytes("UTF-8"));
		assertTrue(c.registerTask(slow));
		now = System.currentTimeMillis();
		assertTrue(c.startTask(slow, "BATCH"));
		for (int i = 0; i < 50 && task(slow).currentStatus != TaskSchedulerInfo.TASK_STATUS_ACTIVE; i++) Thread.sleep(100);
		assertEquals(TaskSchedulerInfo.TASK_STATUS_ACTIVE, task(slow).currentStatus);
		assertTrue(c.stopTaskWithName("slow"));
		waitRun(slow, now, 30);
		assertEquals(0, docs("brk_slow").size());

		assertTrue(c.removeTask(s));
		assertNull(task(s));
		sql("INSERT INTO BRK_DOC VALUES (5,'epsilon')");
		assertTrue(c.startTask(s, "BATCH"));	// a start of a task not registered is ignored
		Thread.sleep(1000);
		assertEquals(3, docs("brk_manual").size());
	}

	@Test
	public void taskClassFromExtraClassPath() throws Exception {
		String s = write("ext", "<TASK><TASK_COMMON><TASK_NAME>ext</TASK_NAME><JAVA_CLASS>ext.ExtTask</JAVA_CLASS>"
				+ "<SCHEDULE><TYPE>MANUAL</TYPE></SCHEDULE><TASK_ARGUMENTS DEFAULT=\"X\"/></TASK_COMMON></TASK>");
		assertTrue(commander().registerTask(s));
		assertNotNull(task(s));
		runOnce(s, "X");
	}

	@Test
	public void incrementalFromQueueTable() throws Exception {
		rows();
		sql("INSERT INTO BRK_DOC_Q (ID, FLAG) VALUES (1,'I'),(2,'I'),(3,'I')");
		String s = script("inc", "brk_inc", "<TYPE>MANUAL</TYPE>", "");
		assertTrue(commander().registerTask(s));
		runOnce(s, "INCREMENTAL");
		assertEquals("{1=alpha one, 2=beta two, 3=gamma three}", docs("brk_inc").toString());

		sql("UPDATE BRK_DOC SET TITLE='beta changed' WHERE ID=2", "DELETE FROM BRK_DOC WHERE ID=3",
			"INSERT INTO BRK_DOC_Q (ID, FLAG) VALUES (2,'U'),(3,'D'),(7,'X')");
		runOnce(s, "INCREMENTAL");
		assertEquals("{1=alpha one, 2=beta changed}", docs("brk_inc").toString());
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT ID, FLAG FROM BRK_DOC_Q")) {
			assertTrue(rs.next());	// a row of unknown flag stays in the queue, the others are taken
			assertEquals("7X", rs.getString(1) + rs.getString(2));
			assertFalse(rs.next());
		}
	}

	@Test
	public void dumpThenIndex() throws Exception {
		rows();
		String dump = script("dump", "brk_dump", "<TYPE>MANUAL</TYPE>", "<TASK_TYPE>DUMP</TASK_TYPE>");
		String index = script("index", "brk_dump", "<TYPE>MANUAL</TYPE>", "<TASK_TYPE>INDEX</TASK_TYPE>");
		assertTrue(commander().registerTask(dump));
		assertTrue(commander().registerTask(index));
		File chunks = new File(home.home, "dump/chunk");
		runOnce(dump, "BATCH");
		assertEquals(0, docs("brk_dump").size());
		assertEquals(1, chunks.list().length);
		runOnce(index, "BATCH");
		assertEquals(0, chunks.list().length);
		assertEquals("{1=alpha one, 2=beta two, 3=gamma three}", docs("brk_dump").toString());
	}

	@Test
	public void schedules() throws Exception {
		rows();
		long now = System.currentTimeMillis();
		String imm = script("imm", "brk_imm", "<TYPE>IMMEDIATE</TYPE>", "");
		String fixed = script("fixed", "brk_fixed", "<TYPE>FIXED_TIME</TYPE><TIME>"
				+ new SimpleDateFormat("HH:mm:ss").format(new Date(now + 3000)) + "</TIME>", "");
		String period = script("period", "brk_period", "<TYPE>PERIOD</TYPE><PERIOD>1</PERIOD>", "");
		for (String s : new String[] {imm, fixed, period})
			assertTrue(commander().registerTask(s));
		assertEquals("", task(fixed).lastRunTime);
		waitRun(imm, now, 30);
		assertEquals(3, docs("brk_imm").size());
		TaskSchedulerInfo p = waitRun(period, now, 30);
		assertEquals(3, docs("brk_period").size());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(60000L, p.schedulePeriod);
		assertEquals(60000L, f.parse(p.nextRunTime).getTime() - f.parse(p.lastRunTime).getTime());
		waitRun(fixed, now + 2000, 30);
		assertEquals(3, docs("brk_fixed").size());
	}

	@Test
	public void batchOnlyScriptAndOneTimeArgument() throws Exception {
		rows();
		String s = script("batchonly", "brk_batchonly", "<TYPE>MANUAL</TYPE>", "");
		Files.write(new File(s).toPath(), new String(Files.readAllBytes(new File(s).toPath()), "UTF-8")
				.replaceAll("<INCREMENTAL>.*</INCREMENTAL>", "").replace(" DEFAULT=\"BATCH\"", "").getBytes("UTF-8"));
		assertTrue(commander().registerTask(s));
		runOnce(s, "BATCH");
		assertEquals("{1=alpha one, 2=beta two, 3=gamma three}", docs("brk_batchonly").toString());
		assertNotEquals("BATCH", task(s).argumentDefault);	// the one-time argument does not stay
	}

	@Test
	public void customIndexer() throws Exception {
		rows();
		String s = script("custom", "CustomIndexer", "brk_custom", "<TYPE>MANUAL</TYPE>", "", "jdbc:mariadb://127.0.0.1:3306/in2test");
		assertTrue(commander().registerTask(s));
		runOnce(s, "BATCH");
		assertEquals("{1=alpha one, 2=beta two, 3=gamma three}", docs("brk_custom").toString());
	}

	@Test
	public void serverInfoQueryAndFieldUpdate() throws Exception {
		IN2StdIndexer ix = new IN2StdIndexer();
		ix.setServer("127.0.0.1", dorPort);
		ix.setIndex("brk_upd");
		ix.addSource("K", "k1", "TEXT");
		ix.addFieldFTR("ID", "K", "TERM", true, true);
		ix.addUpdateableField("HIT", 1L);
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());

		SimpleServerInfo si = commander().getServerInfoByIndexAndKeyValue("brk_upd", "ID", "k1");
		assertEquals("127.0.0.1:" + dorPort, si.ServerIp + ":" + si.ServerPort);

		IN2StdFieldUpdater up = new IN2StdFieldUpdater();
		up.setServer("127.0.0.1", brokerPort);
		up.setIndex("brk_upd");
		up.setKey("ID", "k1");
		up.setUpdateData("HIT", 77L);
		assertTrue(up.getLastErrorMessage(), up.update());
		IN2StdCommander c = new IN2StdCommander();
		c.setServer("127.0.0.1", dorPort);
		assertTrue(c.releaseIndexWriter("brk_upd"));
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(home.home, "index/brk_upd")))) {
			AtomicReader a = SlowCompositeReaderWrapper.wrap(r);
			NumericDocValues v = a.getNumericDocValues("HIT");
			assertEquals(77L, v.get(0));
		}
	}

	@Test
	public void socketLogSwitch() throws Exception {
		String tool = "com.syrovia.dor.etc.SocketLogger";
		cli(tool, "127.0.0.1", Integer.toString(brokerPort), "START");
		assertTrue(SocketLogger.isStartLog());
		cli(tool, "127.0.0.1", Integer.toString(brokerPort), "STOP");
		assertFalse(SocketLogger.isStartLog());
	}

	@Test
	public void commandLine() throws Exception {
		rows();
		String s = script("cli", "brk_cli", "<TYPE>MANUAL</TYPE>", "");
		String cli = "com.syrovia.indexmanager.util.Commander";
		assertTrue(cli(cli, "register", s).contains("IndexBroker :127.0.0.1," + brokerPort));
		assertNotNull(task(s));
		String out = cli(cli, "list");
		assertTrue(out, out.contains("cli\tBATCH,BATCH|INCREMENTAL\tMANUAL\t") && out.contains(s));
		long now = System.currentTimeMillis();
		cli(cli, "start", "BATCH", s);
		waitRun(s, now, 30);
		assertEquals(3, docs("brk_cli").size());
		cli(cli, "stop", s);
		cli(cli, "remove", s);
		assertNull(task(s));
	}

	@Test
	public void terminateServer() throws Exception {
		final TestHome other = new TestHome(null);
		System.setProperty("IN2_HOME", home.home.getAbsolutePath());
		FutureTask<Integer> run = new FutureTask<Integer>(new Callable<Integer>() {
			public Integer call() throws Exception {
				return other.run("com.syrovia.indexmanager.indexbroker.server.SocketServerMain", 60);
			}
		});
		new Thread(run).start();
		IndexBrokerCommander c = new IndexBrokerCommander();
		c.setServer("127.0.0.1", other.port("INDEX_BROKER"));
		for (int i = 0; i < 100 && c.listTask() == null; i++) Thread.sleep(100);
		assertTrue(c.getLastErrorMessage(), c.TerminateServer());
		assertEquals(other.output(), 0, (int) run.get(30, TimeUnit.SECONDS));
		assertTrue(other.output(), other.output().contains("Server is shutdowned safetly!"));
	}

	/** Runs a main with arguments in a JVM of its own from home/bin; returns its output. */
	static String cli(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-DIN2_HOME=" + home.home, main));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(new File(home.home, "bin")).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(out, p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
		return out;
	}

	@Test
	public void badScriptsAreNotRegistered() throws Exception {
		String unknownClass = script("nocls", "NoSuchIndexer", "brk_bad", "<TYPE>MANUAL</TYPE>", "", "jdbc:x");
		String badSchedule = script("nosched", "brk_bad", "<TYPE>WEEKLY</TYPE>", "");
		String badXml = write("badxml", "<TASK><TASK_COMMON>");
		String noKey = write("nokey", new String(Files.readAllBytes(new File(script("nokey", "brk_bad", "<TYPE>MANUAL</TYPE>", "")).toPath()), "UTF-8")
				.replace("<KEY_VALUE>true</KEY_VALUE>", ""));
		String missing = new File(home.home, "task/none.xml").getAbsolutePath();
		for (String s : new String[] {unknownClass, badSchedule, badXml, noKey, missing}) {
			assertTrue(commander().registerTask(s));
			assertNull(s, task(s));
		}
	}

	@Test
	public void lostDatabaseConnection() throws Exception {
		rows();
		sql("INSERT INTO BRK_DOC_Q (ID, FLAG) VALUES (1,'I')");
		String s = script("nodb", "STDIndexer", "brk_nodb", "<TYPE>MANUAL</TYPE>", "",
				"jdbc:mariadb://127.0.0.1:" + TestHome.freePort() + "/in2test?connectTimeout=1000");
		assertTrue(commander().registerTask(s));
		runOnce(s, "BATCH");
		runOnce(s, "INCREMENTAL");
		assertEquals(0, docs("brk_nodb").size());
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM BRK_DOC_Q")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}
}
