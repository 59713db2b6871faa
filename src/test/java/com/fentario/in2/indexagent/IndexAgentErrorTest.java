package com.fentario.in2.indexagent;

import static org.junit.Assert.*;

import com.fentario.in2.indexagent.stdindexer.IndexBroker;
import com.syrovia.TestHome;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the index agent refuses, and a task whose indexer is unreachable at first. */
public class IndexAgentErrorTest {
	static TestHome home;
	static Agent agent;
	static int xmlPort;
	static Socket reserved;
	static File docs;

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		// held (bound, not listening) so that no other socket takes the port before the server starts on it
		reserved = new Socket();
		reserved.bind(new InetSocketAddress("127.0.0.1", 0));
		xmlPort = reserved.getLocalPort();
		docs = new File(home.home, "docs.xml");
		home.set("IndexAgent.ini", "Indexer.Socket.SERVER_PORT.1", "" + xmlPort);
		Agent.sql("drop table if exists ia_err", "create table ia_err (ID int primary key, TITLE varchar(100), BODY text)",
				"insert into ia_err values (1, 'one', 'b1'), (2, 'two', 'b2')");
		agent = new Agent(home);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (agent != null)
			agent.stop();
		Agent.sql("drop table if exists ia_err");
	}

	@Test
	public void registerRefusesAnUnknownFileABadScheduleOrFunction() throws Exception {
		RMIIndexAgent remote = agent.remote();
		assertFalse(remote.registerTask(new File(home.home, "tasks/none.xml").getAbsolutePath()));
		assertFalse(remote.registerTask(agent.task("DBIndexer", "weekly", "<TYPE>PERIOD</TYPE>", "<TYPE>WEEKLY</TYPE>")));
		assertFalse(remote.registerTask(agent.task("DBIndexer", "period0", "<PERIOD>10</PERIOD>", "<PERIOD>0</PERIOD>")));
		assertFalse(remote.registerTask(agent.task("SqlIndexer", "baddate", "<DATE>2026-01-01</DATE>", "<DATE>first of May</DATE>")));
		assertFalse(remote.registerTask(agent.task("FileIndexer", "nofunc", "<FUNCTION>FileIndexer</FUNCTION>", "<FUNCTION>NoSuchIndexer</FUNCTION>")));
		assertTrue(agent.client(GetTaskInfo.class).contains("No registered Task."));
	}

	@Test
	public void anUnreachableIndexerIsRetriedAndStopEndsTheRun() throws Exception {
		String task = agent.task("DBIndexer", "retry", "<INDEX_NAME>board</INDEX_NAME>", "<INDEX_NAME>retry</INDEX_NAME>",
				"<SQLMODE>INCREMENTAL</SQLMODE>", "<SQLMODE>BATCH</SQLMODE>", "from ia_board where ID &gt; [!KEY1!]", "from ia_err",
				"<TYPE>PERIOD</TYPE>", "<TYPE>IMMEDIATE</TYPE>");
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(10, () -> agent.client(GetTaskInfo.class).contains("동작중")));
		Thread.sleep(3000); // the first row has met the closed port and waits 10 s to retry
		assertTrue(agent.remote().stopTask(task));
		assertTrue(agent.client(GetTaskInfo.class).contains("정지중"));
		reserved.close();
		Agent.xmlServer(xmlPort, docs, null);
		// the row in hand is sent on a retry; the stop ends the run before the next row
		assertTrue(Agent.await(15, () -> Agent.count(Agent.docs(docs), "<INDEX_NAME>retry</INDEX_NAME>") == 1));
		assertTrue(Agent.await(10, () -> agent.client(GetTaskInfo.class).contains("No registered Task.")));
		assertEquals(1, Agent.count(Agent.docs(docs), "<INDEX_NAME>retry</INDEX_NAME>"));
		assertTrue(Agent.docs(docs).contains("<DATA>one</DATA>"));
	}

	@Test
	public void aDocumentTheServerRejectsOrDropsIsNotReportedAsIndexed() throws Exception {
		int port = TestHome.freePort();
		Agent.xmlServer(port, new File(home.home, "bin"), null); // a folder: the server cannot store it and answers FALSE
		com.syrovia.util.PropertiesUtil.getInstance().setFilePath(new File(home.conf, "IndexAgent.ini").getPath());
		IndexAgent.m_dorServerIp = new String[] { "127.0.0.1" };
		IndexAgent.m_dorServerPort = new int[] { port };
		IndexBroker broker = new IndexBroker();
		broker.setIndex("rejected");
		broker.addField(IndexBroker.FIELD_STORE, "TITLE", "one");
		assertFalse(broker.addDocument());
		// a server that reads the document and closes without an answer
		try (java.net.ServerSocket dropping = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket c = dropping.accept()) {
					while (c.getInputStream().read() > 0)
						;
				} catch (Exception e) {
				}
			}).start();
			IndexAgent.m_dorServerPort = new int[] { dropping.getLocalPort() };
			assertFalse(broker.addDocument());
		}
	}
}
