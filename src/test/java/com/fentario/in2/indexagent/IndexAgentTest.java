package com.fentario.in2.indexagent;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdIndexer;

import java.io.File;
import java.nio.file.Files;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The index agent's jobs: its clients, the DB/trigger/SQL/file indexers and their schedules, documents to the DOR servers. */
public class IndexAgentTest {
	static TestHome home;
	static Agent agent;
	static File docs;

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		int xmlPort = TestHome.freePort();
		docs = new File(home.home, "docs.xml");
		Agent.xmlServer(xmlPort, docs, "127.0.0.1:" + home.port("INDEXER"));
		home.set("IndexAgent.ini", "Indexer.Socket.SERVER_PORT.1", "" + xmlPort);
		for (String t : new String[] { "ia_batch", "ia_inc", "ia_trig", "ia_sql" })
			Agent.sql("drop table if exists " + t, "create table " + t + " (ID int primary key, TITLE varchar(100), BODY text)",
					"insert into " + t + " values (1, 'first title', '<b>hello</b> world'), (2, 'second', 'body two')");
		Agent.sql("drop table if exists ia_trig_q",
				"create table ia_trig_q (SEQ int auto_increment primary key, TBL varchar(30), KEYVAL varchar(30), STATUS char(1))");
		agent = new Agent(home);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (agent != null)
			agent.stop();
		SocketServerMain.closeMain();
		Agent.sql("drop table if exists ia_batch", "drop table if exists ia_inc", "drop table if exists ia_trig",
				"drop table if exists ia_sql", "drop table if exists ia_trig_q");
	}

	static int sent(String index) throws Exception {
		return Agent.count(Agent.docs(docs), "<INDEX_NAME>" + index + "</INDEX_NAME>");
	}

	static int committed(String index) throws Exception {
		File dir = new File(home.home, "index/" + index);
		if (!DirectoryReader.indexExists(FSDirectory.open(dir)))
			return -1;
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(dir))) {
			return r.numDocs();
		}
	}

	static void indexOnIndexer(String index, String id, boolean commit) {
		IN2StdIndexer idx = new IN2StdIndexer();
		idx.setServer("127.0.0.1", port());
		idx.setIndex(index);
		idx.addSource("ID", id, IN2StdIndexer.SOURCE_TYPE_TEXT);
		idx.addFieldFTR("ID", "ID", IN2StdIndexer.TOKENIZER_TERM, true, true);
		idx.setCloseAtOnce(commit);
		assertTrue(idx.getLastErrorMessage(), idx.addDocument());
	}

	static int port() {
		try {
			return home.port("INDEXER");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void clientsRegisterListStartAndUnregisterAPeriodTask() throws Exception {
		indexOnIndexer("batch", "0", false);
		assertEquals(-1, committed("batch"));
		String task = agent.task("DBIndexer", "batch", "<INDEX_NAME>board</INDEX_NAME>", "<INDEX_NAME>batch</INDEX_NAME>",
				"<SQLMODE>INCREMENTAL</SQLMODE>", "<SQLMODE>BATCH</SQLMODE>", "from ia_board where ID &gt; [!KEY1!]", "from ia_batch",
				"<PERIOD>10</PERIOD>", "<PERIOD>60</PERIOD>");
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(20, () -> sent("batch") == 2));
		// the run ends with a writer release on the DOR server, which commits what it holds
		assertTrue(Agent.await(10, () -> committed("batch") == 1));
		assertTrue(Agent.await(10, () -> agent.client(GetTaskInfo.class).contains(task + "|batch|DBIndexer|PERIOD|null|0|60|")));
		assertTrue(Agent.await(10, () -> agent.client(GetTaskInfo.class).contains("대기중")));

		Agent.sql("insert into ia_batch values (3, 'third', 'three')");
		assertTrue(agent.remote().startTask(task));
		assertTrue(Agent.await(20, () -> sent("batch") == 5));
		assertTrue(Agent.docs(docs).contains("<DATA>third</DATA>"));

		agent.client(TaskUnregister.class, task);
		assertTrue(agent.client(GetTaskInfo.class).contains("No registered Task."));
	}

	@Test
	public void dbIndexerIncrementalGoesOnFromItsKeyFile() throws Exception {
		String task = agent.task("DBIndexer", "inc", "<INDEX_NAME>board</INDEX_NAME>", "<INDEX_NAME>inc</INDEX_NAME>", "ia_board", "ia_inc",
				"<TYPE>PERIOD</TYPE>", "<TYPE>IMMEDIATE</TYPE>");
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(20, () -> new File(task + ".key").exists() && readKey(task).equals("2")));
		assertEquals(2, sent("inc"));

		Agent.sql("insert into ia_inc values (3, 'third', 'three')");
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(20, () -> readKey(task).equals("3")));
		assertEquals(3, sent("inc"));
		String last = Agent.docs(docs).substring(Agent.docs(docs).lastIndexOf("<INDEX_NAME>inc</INDEX_NAME>"));
		assertTrue(last, last.contains("<DATA>third</DATA>"));
	}

	static String readKey(String task) throws Exception {
		return new String(Files.readAllBytes(new File(task + ".key").toPath()), "ISO-8859-1").trim();
	}

	@Test
	public void triggerIndexerCreatesUpdatesAndDeletesFromTheQueue() throws Exception {
		indexOnIndexer("trig", "2", true);
		indexOnIndexer("trig", "9", true);
		assertEquals(2, committed("trig"));
		Agent.sql("insert into ia_trig_q (TBL, KEYVAL, STATUS) values ('ia_trig', '1', 'C'), ('ia_trig', '2', 'U'), ('ia_trig', '9', 'D')");
		String task = agent.task("TriggerIndexer", "trig", "<INDEX_NAME>board</INDEX_NAME>", "<INDEX_NAME>trig</INDEX_NAME>",
				"ia_queue", "ia_trig_q", "ia_board", "ia_trig", "<TYPE>PERIOD</TYPE>", "<TYPE>IMMEDIATE</TYPE>");
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(20, () -> sent("trig") == 2 && queueSize() == 0));
		String d = Agent.docs(docs);
		assertTrue(d.contains("<DATA>first title</DATA>") && d.contains("<DATA>body two</DATA>"));
		assertTrue(d, d.contains("<DATA>hello world</DATA>"));
		// the deletes of U and D went to the INDEXER
		IN2StdCommander cmd = new IN2StdCommander();
		cmd.setServer("127.0.0.1", port());
		assertTrue(cmd.getLastErrorMessage(), cmd.releaseIndexWriter("trig"));
		assertEquals(0, committed("trig"));
	}

	static int queueSize() throws Exception {
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/in2test", "in2", "in2");
				java.sql.ResultSet rs = c.createStatement().executeQuery("select count(*) from ia_trig_q")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void sqlIndexerRunsAtAFixedTime() throws Exception {
		String task = agent.task("SqlIndexer", "sql", "<INDEXPATH>board</INDEXPATH>", "<INDEXPATH>sqlidx</INDEXPATH>", "ia_board", "ia_sql");
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(20, () -> sent("sqlidx") == 2 && new File(task + ".key").exists() && readKey(task).equals("2")));
		assertTrue(Agent.docs(docs).contains("<NAME>BODY</NAME>\n\t\t\t<DATA>hello world</DATA>"));
		String later = agent.task("SqlIndexer", "sqllater", "<INDEXPATH>board</INDEXPATH>", "<INDEXPATH>sqlidx</INDEXPATH>", "2026-01-01", "2099-01-01");
		agent.client(TaskRegister.class, later);
		assertTrue(agent.client(GetTaskInfo.class).contains(later + "|sqlidx|SqlIndexer|FIXED_TIME|2099-01-01|00:00:00|null|"));
		agent.client(TaskUnregister.class, later);
	}

	@Test
	public void fileIndexerIndexesAndMovesTheFiles() throws Exception {
		File src = new File(home.home, "data/inbox"), trg = new File(home.home, "data/done");
		new File(src, "sub").mkdirs();
		Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes());
		Files.write(new File(src, "sub/b.txt").toPath(), "beta".getBytes());
		String task = agent.task("FileIndexer", "file", "<TYPE>IMMEDIATE</TYPE>", "<TYPE>PERIOD</TYPE><TIME>0</TIME><PERIOD>60</PERIOD>");
		agent.client(TaskRegister.class, task);
		assertTrue(agent.client(GetTaskInfo.class).contains(task + "|files|FileIndexer|PERIOD|null|0|60|"));
		assertTrue(Agent.await(20, () -> sent("files") == 2 && new File(trg, "sub/b.txt").exists()));
		assertTrue(new File(trg, "a.txt").exists());
		assertFalse(new File(src, "a.txt").exists() || new File(src, "sub/b.txt").exists());
		String d = Agent.docs(docs);
		assertTrue(d.contains("<FILE_NAME>a.txt</FILE_NAME>") && d.contains("<FILE_PATHNAME>" + new File(src, "sub/b.txt").getCanonicalPath()));
		agent.client(TaskUnregister.class, task);
	}
}
