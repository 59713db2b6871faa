package com.syrovia.taskscheduler.socketserver;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.WorkDefine.Socket.SimpleSocketAcceptor;
import com.syrovia.WorkDefine.Socket.SimpleSocketClient;
import com.syrovia.WorkDefine.Socket.SimpleSocketWorker;
import com.syrovia.dor.api.IN2StdFixFieldUpdater;
import com.syrovia.taskscheduler.api.TSCommander;
import com.syrovia.taskscheduler.api.TaskSchedulerInfo;
import com.syrovia.taskscheduler.util.Commander;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.tools.ToolProvider;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The task scheduler started as its main does, with a DOR INDEXER in the same JVM for the STDIndexer task. */
public class SocketServerMainTest {
	static TestHome home;
	static int port;
	static File extDir;
	static final String DB = "jdbc:mariadb://127.0.0.1:3306/in2test";
	static final String TABLE = "TSB" + Long.toHexString(System.nanoTime());

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		port = home.port("TASKSCHEDULER");
		// a task class outside the class path, reached through java.classpath.N
		extDir = new File(home.home, "ext");
		File src = new File(extDir, "ext/ExtTask.java");
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), "package ext; public class ExtTask extends com.syrovia.taskscheduler.MarkTask {}".getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), src.getPath()));
		src.delete();
		home.set("TaskScheduler.ini", "java.classpath.3", extDir.getAbsolutePath());
		home.set("TaskScheduler.ini", "Indexer.Socket.SERVER_PORT.1", "" + home.port("INDEXER"));

		System.setProperty("IN2_SERVER", "INDEXER");
		com.syrovia.dor.SocketServer.SocketServerMain.startMain();
		SocketServerMain.main(new String[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		try (Connection c = DriverManager.getConnection(DB, "in2", "in2"); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS " + TABLE);
			s.execute("DROP TABLE IF EXISTS " + TABLE + "_QUEUE");
		}
		SocketServerMain.closeMain();
		com.syrovia.dor.SocketServer.SocketServerMain.closeMain();
	}

	static TSCommander commander() {
		TSCommander c = new TSCommander();
		c.setServer("127.0.0.1", port);
		return c;
	}

	static String markScript(String name, String javaClass) throws Exception {
		File f = new File(home.home, name + ".xml");
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><TASK><TASK_COMMON><TASK_NAME>" + name
				+ "</TASK_NAME><JAVA_CLASS>" + javaClass + "</JAVA_CLASS><SCHEDULE><TYPE>MANUAL</TYPE></SCHEDULE>"
				+ "<TASK_ARGUMENTS DEFAULT=\"BATCH\"><ARGUMENT>BATCH</ARGUMENT></TASK_ARGUMENTS></TASK_COMMON><MARK_FILE>"
				+ new File(home.home, name + ".mark") + "</MARK_FILE></TASK>").getBytes("UTF-8"));
		return f.getAbsolutePath();
	}

	static String mark(String name) throws Exception {
		File f = new File(home.home, name + ".mark");
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	static void waitFor(String name, String text) throws Exception {
		for (int i = 0; i < 300 && !mark(name).contains(text); i++)
			Thread.sleep(50);
		assertTrue(mark(name), mark(name).contains(text));
	}

	static TaskSchedulerInfo task(String script) {
		TaskSchedulerInfo[] list = commander().listTask();
		assertNotNull(list);
		for (TaskSchedulerInfo t : list)
			if (t.scriptFilePathName.equals(script))
				return t;
		return null;
	}

	static String cli(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			Commander.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void autoLoadRegistersTheShippedSampleAtStart() {
		TaskSchedulerInfo t = task("../conf/task/TSStdIndexer.xml");
		assertNotNull("Schedule.AutoLoad.0 was not registered", t);
		assertEquals("board", t.taskName);
		assertEquals(TaskSchedulerInfo.RUN_MANUAL, t.scheduleType);
		assertEquals("INCREMENTAL", t.argumentDefault);
		assertEquals(Arrays.asList("BATCH", "INCREMENTAL"), Arrays.asList(t.arguments));
	}

	@Test
	public void commanderRegistersListsStartsStopsAndRemoves() throws Exception {
		String script = markScript("cli", "com.syrovia.taskscheduler.MarkTask");
		cli("register", script);
		assertTrue(cli("list").contains("cli\tBATCH,BATCH\tMANUAL"));
		cli("start", "INCREMENTAL", script);
		waitFor("cli", "start:INCREMENTAL");
		assertEquals(TaskSchedulerInfo.TASK_STATUS_ACTIVE, task(script).currentStatus);
		cli("stop", script);
		waitFor("cli", "stop");
		cli("remove", script);
		assertFalse(cli("list").contains(script));
		assertNull(task(script));
	}

	@Test
	public void listTaskCarriesAScriptPathWithMarkup() throws Exception {
		File script = new File(home.home, "R&D/amp.xml");
		script.getParentFile().mkdirs();
		Files.copy(new File(markScript("amp", "com.syrovia.taskscheduler.MarkTask")).toPath(), script.toPath());
		TSCommander c = commander();
		assertTrue(c.getLastErrorMessage(), c.registerTask(script.getPath()));
		try {
			assertNotNull(task(script.getPath()));
		} finally {
			c.removeTask(script.getPath());
		}
	}

	@Test
	public void taskClassIsLoadedFromJavaClasspathN() throws Exception {
		String script = markScript("ext", "ext.ExtTask");
		TSCommander c = commander();
		assertTrue(c.getLastErrorMessage(), c.registerTask(script));
		assertTrue(c.startTask(script, null));
		waitFor("ext", "start:BATCH");
		assertTrue(c.stopTaskWithName("ext"));
		waitFor("ext", "stop");
	}

	@Test
	public void protocolErrorReplies() throws Exception {
		SimpleSocketClient s = new SimpleSocketClient("127.0.0.1", port);
		s.sendCommand("<?xml version=\"1.0\" encoding=\"UTF-8\"?><API><VERSION>1.0</VERSION><FUNCTION>noSuchTask</FUNCTION></API>");
		String reply = s.getResponse().toString();
		assertTrue(reply, reply.contains("<RESULT>false</RESULT>") && reply.contains("<ERRORCODE>-1</ERRORCODE>"));
		s.sendCommand("<?xml version=\"1.0\" encoding=\"UTF-8\"?><API><VERSION>1.0</VERSION><FUNCTION>listTask</FUNCTION>");
		reply = s.getResponse().toString();
		assertTrue(reply, reply.contains("<RESULT>false</RESULT>") && reply.contains("<ERRORCODE>-2</ERRORCODE>"));
		s.sendCommand("PING");
		assertEquals("PONG", s.getResponse().toString());
	}

	@Test
	public void excuteIsFalseWhenTheReplyCarriesAnErrorCode() {
		// the scheduler does not serve FixFieldUpdate and answers with ERRORCODE -1
		IN2StdFixFieldUpdater u = new IN2StdFixFieldUpdater();
		u.setServer("127.0.0.1", port);
		u.setIndex("board");
		assertFalse(u.Excute());
		assertEquals(-1, u.getLastErrorCode());
	}

	@Test
	public void acceptorKeepsAcceptingAfterAFailedAccept() throws Exception {
		final int[] accepts = { 0 };
		int p = TestHome.freePort();
		SimpleSocketAcceptor server = new SimpleSocketAcceptor("TEST", p, 3000, 1, 2, SimpleSocketWorker.class,
				XmlWorkAdapterWrapperForTaskscheduler.class) {
			@Override
			public Object accept() throws Exception {
				if (accepts[0]++ == 0)
					throw new java.io.IOException("accept failed once");
				return super.accept();
			}
		};
		server.setDaemon(true);
		server.start();
		SimpleSocketClient s = new SimpleSocketClient("127.0.0.1", p);
		s.setTimeOut(3000, 3000);
		s.sendCommand("PING");
		assertEquals("PONG", s.getResponse().toString());
	}

	@Test
	public void commanderReportsASchedulerItCannotReach() throws Exception {
		String script = markScript("gone", "com.syrovia.taskscheduler.MarkTask");
		TSCommander c = commander();
		assertTrue(c.registerTask(script));
		c.setServer("127.0.0.1", TestHome.freePort());
		assertFalse(c.removeTask(script));
		assertNull(c.listTask());
		assertTrue(c.getLastErrorMessage(), c.isNetWorkError());
	}

	// ---- STDIndexer: JDBC rows into the DOR INDEXER ----

	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(DB, "in2", "in2"); Statement s = c.createStatement()) {
			for (String q : statements)
				s.execute(q);
		}
	}

	/** The shipped sample script pointed at this test's tables and index. */
	static String indexerScript(String index) throws Exception {
		String xml = new String(Files.readAllBytes(new File("../conf/task/TSStdIndexer.xml").toPath()), "UTF-8")
				.replace("BOARD", TABLE).replace(">board<", ">" + index + "<");
		File f = new File(home.home, index + ".xml");
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f.getAbsolutePath();
	}

	static void runTask(String script, String argument) throws Exception {
		TSCommander c = commander();
		assertTrue(c.getLastErrorMessage(), c.registerTask(script));
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);	// run times are kept in whole seconds
		long after = System.currentTimeMillis() / 1000 * 1000;
		assertTrue(c.startTask(script, argument));
		for (int i = 0; i < 600; i++) {
			TaskSchedulerInfo t = task(script);
			if (t.lastRunTime.length() > 0 && t.currentStatus == TaskSchedulerInfo.TASK_STATUS_WAIT
					&& new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.lastRunTime).getTime() >= after)
				return;
			Thread.sleep(50);
		}
		fail("task did not end");
	}

	/** ID -> TITLE of the live documents of a DOR index. */
	static Map<String, String> indexed(String index) throws Exception {
		Map<String, String> docs = new TreeMap<String, String>();
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(home.home, "index/" + index)))) {
			Bits live = MultiFields.getLiveDocs(r);
			for (int i = 0; i < r.maxDoc(); i++)
				if (live == null || live.get(i)) {
					Document d = r.document(i);
					docs.put(d.get("ID"), d.get("TITLE"));
				}
		}
		return docs;
	}

	@Test
	public void stdIndexerBatchAndIncremental() throws Exception {
		sql("CREATE TABLE " + TABLE + " (ID INT PRIMARY KEY, TITLE VARCHAR(100), BODY TEXT)",
				"CREATE TABLE " + TABLE + "_QUEUE (SEQ BIGINT AUTO_INCREMENT PRIMARY KEY, ID INT, FLAG CHAR(1))",
				"INSERT INTO " + TABLE + " VALUES (1,'first title','first body'),(2,'second title','second body')");
		String script = indexerScript("tsboard");
		runTask(script, "BATCH");
		Map<String, String> expected = new TreeMap<String, String>();
		expected.put("1", "first title");
		expected.put("2", "second title");
		assertEquals(expected, indexed("tsboard"));

		sql("INSERT INTO " + TABLE + " VALUES (3,'third title','third body')", "UPDATE " + TABLE + " SET TITLE='new title' WHERE ID=2",
				"DELETE FROM " + TABLE + " WHERE ID=1",
				"INSERT INTO " + TABLE + "_QUEUE (ID, FLAG) VALUES (3,'I'),(2,'U'),(1,'D')");
		runTask(script, "INCREMENTAL");
		expected.remove("1");
		expected.put("2", "new title");
		expected.put("3", "third title");
		assertEquals(expected, indexed("tsboard"));
		try (Connection c = DriverManager.getConnection(DB, "in2", "in2"); Statement s = c.createStatement();
				java.sql.ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + TABLE + "_QUEUE")) {
			assertTrue(rs.next());
			assertEquals("the queue rows were not deleted", 0, rs.getInt(1));
		}
		// a script without an INCREMENTAL section runs its batch
		String batchOnly = indexerScript("tsbatch");
		Files.write(new File(batchOnly).toPath(), new String(Files.readAllBytes(new File(batchOnly).toPath()), "UTF-8")
				.replaceAll("(?s)<INCREMENTAL>.*</INCREMENTAL>", "").getBytes("UTF-8"));
		runTask(batchOnly, "BATCH");
		assertEquals(expected, indexed("tsbatch"));
	}
}
