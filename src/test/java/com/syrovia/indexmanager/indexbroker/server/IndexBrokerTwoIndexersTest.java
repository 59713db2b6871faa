package com.syrovia.indexmanager.indexbroker.server;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.common.SimpleServerInfo;
import com.syrovia.indexmanager.indexbroker.api.IndexBrokerCommander;
import com.syrovia.indexmanager.indexbroker.api.TaskSchedulerInfo;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.TreeSet;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A broker (child JVM) over two DOR INDEXERs: one in this JVM, one in a child JVM of another home. */
public class IndexBrokerTwoIndexersTest {
	static TestHome home, homeB;
	static Process dorB, broker;
	static int portA, portB, brokerPort;
	static Connection db;

	static Process start(TestHome h, String main, String... props) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-DIN2_HOME=" + h.home));
		for (String p : props) cmd.add("-D" + p);
		cmd.add(main);
		return new ProcessBuilder(cmd).directory(new File(h.home, "bin")).redirectErrorStream(true)
				.redirectOutput(new File(h.home, "run.out")).start();
	}

	@BeforeClass
	public static void startAll() throws Exception {
		homeB = new TestHome(null);
		portB = homeB.port("INDEXER");
		dorB = start(homeB, "com.syrovia.dor.SocketServer.SocketServerMain", "IN2_SERVER=INDEXER");
		home = new TestHome(null);
		portA = home.port("INDEXER");
		home.set("IndexBroker.ini", "Indexer.Socket.SERVER_PORT.1", Integer.toString(portA));
		home.set("IndexBroker.ini", "Indexer.Socket.SERVER_IP.2", "127.0.0.1");
		home.set("IndexBroker.ini", "Indexer.Socket.SERVER_PORT.2", Integer.toString(portB));
		System.setProperty("IN2_SERVER", "INDEXER");
		com.syrovia.dor.SocketServer.SocketServerMain.startMain();
		broker = start(home, "com.syrovia.indexmanager.indexbroker.server.SocketServerMain");
		brokerPort = home.port("INDEX_BROKER");
		IN2StdCommander b = new IN2StdCommander();
		b.setServer("127.0.0.1", portB);
		for (int i = 0; i < 150 && (commander().listTask() == null || b.getSearchAccumulation() < 0); i++) Thread.sleep(100);
		db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/in2test", "in2", "in2");
		try (Statement st = db.createStatement()) {
			st.execute("DROP TABLE IF EXISTS BRK_MDOC");
			st.execute("CREATE TABLE BRK_MDOC (ID INT PRIMARY KEY, TITLE VARCHAR(100))");
			st.execute("INSERT INTO BRK_MDOC VALUES (1,'one'),(2,'two'),(3,'three'),(4,'four')");
		}
	}

	@AfterClass
	public static void stopAll() throws Exception {
		try (Statement st = db.createStatement()) {
			st.execute("DROP TABLE IF EXISTS BRK_MDOC");
		}
		db.close();
		broker.destroy();
		dorB.destroy();
		broker.waitFor();
		dorB.waitFor();
		com.syrovia.dor.SocketServer.SocketServerMain.closeMain();
	}

	static IndexBrokerCommander commander() {
		IndexBrokerCommander c = new IndexBrokerCommander();
		c.setServer("127.0.0.1", brokerPort);
		return c;
	}

	static TreeSet<String> ids(TestHome h) throws Exception {
		TreeSet<String> s = new TreeSet<String>();
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(h.home, "index/brk_multi")))) {
			for (int i = 0; i < r.maxDoc(); i++) s.add(r.document(i).get("ID"));
		}
		return s;
	}

	@Test
	public void documentsSpreadAndServerInfoQueryFindsTheirIndexer() throws Exception {
		String xml = "<TASK><TASK_COMMON><TASK_NAME>multi</TASK_NAME>"
			+ "<JAVA_CLASS>com.syrovia.indexmanager.indexbroker.task.impl.STDIndexer</JAVA_CLASS><SCHEDULE><TYPE>MANUAL</TYPE></SCHEDULE>"
			+ "<TASK_ARGUMENTS DEFAULT=\"BATCH\"><ARGUMENT>BATCH</ARGUMENT></TASK_ARGUMENTS></TASK_COMMON>"
			+ "<DB_CONNECTION><CLASSNAME>org.mariadb.jdbc.Driver</CLASSNAME><URL>jdbc:mariadb://127.0.0.1:3306/in2test</URL><USER>in2</USER><PASSWORD>in2</PASSWORD></DB_CONNECTION>"
			+ "<INDEX_SCHEMA name=\"MASTER\"><INDEX_BATCH>brk_multi</INDEX_BATCH><SOURCE_DEFINE/><DOCUMENT_DEFINE>"
			+ "<FIELD><NAME>ID</NAME><ANALYZER>TERM</ANALYZER><SOURCE_IDS>ID</SOURCE_IDS><KEY_VALUE>true</KEY_VALUE></FIELD>"
			+ "<FIELD><NAME>TITLE</NAME><ANALYZER>TERMS</ANALYZER><SOURCE_IDS>TITLE</SOURCE_IDS></FIELD></DOCUMENT_DEFINE></INDEX_SCHEMA>"
			+ "<BATCH><SQL_FOR_SELECT>SELECT ID, TITLE FROM BRK_MDOC ORDER BY ID</SQL_FOR_SELECT></BATCH>"
			+ "<INCREMENTAL><QUEUE_TABLE><DOCUMENT_KEY_COLUMN>ID</DOCUMENT_KEY_COLUMN></QUEUE_TABLE></INCREMENTAL></TASK>";
		File f = new File(home.home, "multi.xml");
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		String s = f.getAbsolutePath();
		IndexBrokerCommander c = commander();
		assertTrue(c.getLastErrorMessage(), c.registerTask(s));
		assertTrue(c.startTask(s, "BATCH"));
		TaskSchedulerInfo t = null;
		for (int i = 0; i < 300 && (t == null || t.lastRunTime.length() == 0 || t.currentStatus != TaskSchedulerInfo.TASK_STATUS_WAIT); i++) {
			Thread.sleep(100);
			for (TaskSchedulerInfo x : commander().listTask())
				if (x.scriptFilePathName.equals(s)) t = x;
		}
		TreeSet<String> onA = ids(home), onB = ids(homeB);
		assertEquals("[1, 3]", onA.toString());
		assertEquals("[2, 4]", onB.toString());
		for (String id : new String[] {"1", "2", "3", "4"}) {
			SimpleServerInfo si = commander().getServerInfoByIndexAndKeyValue("brk_multi", "ID", id);
			assertEquals(id, onA.contains(id) ? portA : portB, si.ServerPort);
		}
		assertNull(commander().getServerInfoByIndexAndKeyValue("brk_multi", "ID", "9"));
	}
}
