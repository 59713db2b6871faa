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

/** The Notes indexers of the index agent on the local Notes stand-in's data (home/notesdata). */
public class NotesIndexersTest {
	static TestHome home;
	static Agent agent;
	static File docs, data;

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		int xmlPort = TestHome.freePort();
		docs = new File(home.home, "docs.xml");
		Agent.xmlServer(xmlPort, docs, "127.0.0.1:" + home.port("INDEXER"));
		home.set("IndexAgent.ini", "Indexer.Socket.SERVER_PORT.1", "" + xmlPort);
		home.set("api.ini", "IN2.DORServer.port", "" + home.port("INDEXER"));
		data = new File(home.home, "notesdata");
		write("board.nsf/database.properties", "title=Board");
		write("board.nsf/all.view", "columns=Subject\nselect=Form = \"Memo\"");
		write("board.nsf/memo.view", "columns=Subject\nselect=Form = \"Memo\"");
		write("board.nsf/D1.doc", "Form=Memo\nSubject=first memo\nBody=hello notes\n$Modified=2026-01-02 10:00:00");
		write("board.nsf/D2.doc", "Form=Memo\nSubject=second memo\nBody=more notes\n$Modified=2026-01-02 11:00:00");
		write("board.nsf/N1.doc", "Form=Note\nSubject=not in the view\n$Modified=2026-01-02 11:30:00");
		agent = new Agent(home);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (agent != null)
			agent.stop();
		SocketServerMain.closeMain();
	}

	static void write(String path, String text) throws Exception {
		File f = new File(data, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	static int sent(String index) throws Exception {
		return Agent.count(Agent.docs(docs), "<INDEX_NAME>" + index + "</INDEX_NAME>");
	}

	@Test
	public void dbIndexerIndexesTheViewAndThenOnlyWhatChanged() throws Exception {
		String task = agent.task("NotesCORBADBIndexer", "notesdb", "<TYPE>PERIOD</TYPE>", "<TYPE>IMMEDIATE</TYPE>");
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(20, () -> sent("notes") == 2 && agent.client(GetTaskInfo.class).contains("No registered Task.")));
		String d = Agent.docs(docs);
		assertTrue(d, d.contains("<DATA>D1</DATA>") && d.contains("<DATA>second memo</DATA>") && d.contains("<DATA>BOARD</DATA>"));
		assertFalse(d.contains("not in the view"));
		assertTrue(new File(home.home, "conf_xml/trigger/BOARD_ALL.nkey").exists());

		write("board.nsf/D3.doc", "Form=Memo\nSubject=third memo\nBody=new\n$Modified=2026-01-03 09:00:00");
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(20, () -> sent("notes") >= 3 && agent.client(GetTaskInfo.class).contains("No registered Task.")));
		assertEquals(3, sent("notes"));
		d = Agent.docs(docs);
		assertTrue(d.substring(d.lastIndexOf("<INDEX_NAME>notes</INDEX_NAME>")).contains("<DATA>D3</DATA>"));
	}

	@Test
	public void triggerIndexerDeletesWhatTheQueueNamesAndIndexesTheView() throws Exception {
		IN2StdIndexer idx = new IN2StdIndexer();
		idx.setServer("127.0.0.1", home.port("INDEXER"));
		idx.setIndex("notest");
		idx.addSource("UNID", "D9", IN2StdIndexer.SOURCE_TYPE_TEXT);
		idx.addFieldFTR("UNID", "UNID", IN2StdIndexer.TOKENIZER_TERM, true, true);
		idx.setCloseAtOnce(true);
		assertTrue(idx.getLastErrorMessage(), idx.addDocument());
		write("queue.nsf/Q1.doc", "Form=Deleted\nDocUNID=D9");
		write("queue.nsf/Q2.doc", "Form=Other\nDocUNID=D1");
		String task = agent.task("NotesCORBATriggerIndexer", "notestrig", "<INDEX_NAME>notes</INDEX_NAME>", "<INDEX_NAME>notest</INDEX_NAME>",
				"<VIEWNAME>all</VIEWNAME>", "<VIEWNAME>memo</VIEWNAME>", "<TYPE>PERIOD</TYPE>", "<TYPE>IMMEDIATE</TYPE>");
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(20, () -> sent("notest") >= 2 && !new File(data, "queue.nsf/Q1.doc").exists()));
		assertTrue(new File(data, "queue.nsf/Q2.doc").exists());
		IN2StdCommander cmd = new IN2StdCommander();
		cmd.setServer("127.0.0.1", home.port("INDEXER"));
		assertTrue(cmd.getLastErrorMessage(), cmd.releaseIndexWriter("notest"));
		try (DirectoryReader r = DirectoryReader.open(FSDirectory.open(new File(home.home, "index/notest")))) {
			assertEquals(0, r.numDocs());
		}
	}

	@Test
	public void communityTriggerRegistersATaskForANewDatabase() throws Exception {
		write("board/b1.nsf/all.view", "columns=Subject");
		write("board/b1.nsf/B1.doc", "Subject=community board memo\n$Modified=2026-01-05 10:00:00");
		write("community.nsf/queue.view", "columns=DbPath");
		write("community.nsf/C1.doc", "DbType=BOARD\nDbPath=board/b1.nsf\nDbCreated=2026-01-05\nDbAction=C");
		String template = agent.task("NotesTemplate", "NotesTemplate");
		File batch = new File(home.home, "tasks/community_tasks.sh");
		String task = agent.task("NotesCORBACommunityTrigger", "community", "<TYPE>PERIOD</TYPE>", "<TYPE>IMMEDIATE</TYPE>",
				"../conf/agent/NotesTemplate.xml", template, "../conf/agent/community_tasks.sh", batch.getPath());
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(20, () -> sent("BOARD_B1") == 1));
		assertTrue(Agent.docs(docs).contains("<DATA>community board memo</DATA>"));
		File derived = new File(home.home, "tasks/NotesB1.xml");
		assertTrue(new String(Files.readAllBytes(derived.toPath()), "UTF-8").contains("<DBNAME>board/b1</DBNAME>"));
		assertTrue(Agent.await(20, () -> !new File(data, "community.nsf/C1.doc").exists() && batch.exists()));
		assertTrue(new String(Files.readAllBytes(batch.toPath()), "UTF-8").contains("TaskRegister \"" + derived.getPath() + "\""));

		// D: the task is unregistered, its copy and index dropped, its line taken out of the batch file
		assertTrue(Agent.await(20, () -> !agent.client(GetTaskInfo.class).contains(task)));
		write("community.nsf/C2.doc", "DbType=BOARD\nDbPath=board/b1.nsf\nDbCreated=2026-01-05\nDbAction=D");
		agent.client(TaskRegister.class, task);
		assertTrue(Agent.await(40, () -> !new String(Files.readAllBytes(batch.toPath()), "UTF-8").contains(derived.getPath())));
		assertFalse(derived.exists() || new File(home.home, "index/BOARD_B1").exists());
		assertFalse(agent.client(GetTaskInfo.class).contains(derived.getPath()));
	}
}
