package com.syrovia.dor.clone;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdFieldUpdater;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** INDEXER.CLONE.USE: what one INDEXER indexes, deletes and updates reaches a second INDEXER (a JVM of its own). */
public class CloneQueueTest {

	static IN2StdCommander commander(int port) {
		IN2StdCommander c = new IN2StdCommander();
		c.setServer("127.0.0.1", port);
		return c;
	}

	static void index(int port, String index, String id, long hits) {
		IN2StdIndexer ix = new IN2StdIndexer();
		ix.setServer("127.0.0.1", port);
		ix.setIndex(index);
		ix.addSource("K", id, "TEXT");
		ix.addFieldFTR("ID", "K", "TERM", true, true);
		ix.addUpdateableField("HITS", hits);
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());
	}

	static String hits(IN2StdCommander c, String index, int docNo) {
		IN2DocumentInfo d = c.getDocument(index, docNo, new String[] { "HITS" });
		return d == null || d.getField("HITS") == null ? null : d.getField("HITS").getFieldValue();
	}

	@Test
	public void indexDeleteAndFieldUpdateReachTheCloneTarget() throws Exception {
		final TestHome target = new TestHome(null);
		final int tport = target.port("INDEXER");
		final int[] exit = { 0 };
		Thread child = new Thread(() -> {
			try {
				exit[0] = target.run("com.syrovia.dor.SocketServer.SocketServerMain", 60, "IN2_SERVER=INDEXER");
			} catch (Exception e) {
				exit[0] = -2000;
			}
		});
		child.start();

		Map<String, String> conf = new HashMap<String, String>();
		conf.put("in2dor.ini:INDEXER.CLONE.USE", "true");
		conf.put("in2dor.ini:INDEXER.CLONE.TARGET_INFO.1", "127.0.0.1:" + tport);
		conf.put("in2dor.ini:INDEXER.CLONE.INDEX.1", "cl");
		TestHome home = new TestHome(conf);
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		int port = home.port("INDEXER");
		try {
			index(port, "cl", "d0", 1);
			index(port, "cl", "d1", 1);
			index(port, "cl", "d2", 1);
			index(port, "notcl", "d0", 1);
			IN2StdDeleter del = new IN2StdDeleter();
			del.setServer("127.0.0.1", port);
			del.setIndex("cl");
			del.addQuery("ID", "d0");
			assertTrue(del.getLastErrorMessage(), del.DeleteDocument());
			IN2StdFieldUpdater up = new IN2StdFieldUpdater();
			up.setServer("127.0.0.1", port);
			up.setIndex("cl");
			up.setKey("ID", "d2");
			up.setUpdateData("HITS", 7L);
			assertTrue(up.getLastErrorMessage(), up.update());
			assertTrue(commander(port).releaseIndexWriter("cl"));

			// d2 is the last document; a fully deleted segment may be dropped, so numbers are counted from the end
			IN2StdCommander c = commander(tport);
			IN2IndexInfo info = null;
			for (int i = 0; i < 300 && (info == null || info.NumberOfDocuments != 2 || !"7".equals(hits(c, "cl", (int) info.NumberOfMaxDocument - 1))); i++) {
				Thread.sleep(100);
				info = c.getIndexInfo("cl", IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS | IN2IndexInfo.DOR_NUMBER_OF_MAX_DOCUMENTS);
			}
			assertNotNull(target.output(), info);
			assertEquals(2, info.NumberOfDocuments);
			assertEquals("7", hits(c, "cl", (int) info.NumberOfMaxDocument - 1));
			// only the listed index is cloned
			assertNull(c.getIndexInfo("notcl", IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS));
			// a dropped index is dropped on the target too
			assertTrue(commander(port).dropIndex("cl", "admin", "admin"));
			java.io.File dir = new java.io.File(target.home, "index/cl");
			for (int i = 0; i < 300 && dir.exists(); i++)
				Thread.sleep(100);
			assertFalse(target.output(), dir.exists());
			assertTrue(c.getLastErrorMessage(), c.TerminateServer());
			child.join(30000);
			assertNotEquals("TerminateServer left the target running", -1000, exit[0]);
			assertFalse(child.isAlive());
		} finally {
			SocketServerMain.closeMain();
		}
	}

	@Test
	public void indexPathTargetGetsNoSenderQueue() throws Exception {
		// an index-path target (no port) is no server: the INDEXER starts and keeps no queue for it
		final TestHome home = new TestHome(null);
		home.set("in2dor.ini", "INDEXER.CLONE.USE", "true");
		home.set("in2dor.ini", "INDEXER.CLONE.TARGET_INFO.1", new java.io.File(home.home, "mirror").getAbsolutePath());
		final int port = home.port("INDEXER");
		Thread child = new Thread(() -> {
			try {
				home.run("com.syrovia.dor.SocketServer.SocketServerMain", 60, "IN2_SERVER=INDEXER");
			} catch (Exception e) {
			}
		});
		child.start();
		for (int i = 0; i < 300 && child.isAlive(); i++) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		assertTrue(home.output(), child.isAlive());
		index(port, "cl", "d0", 1);
		String[] queues = new java.io.File(home.home, "index_work/clone_queue").list();
		assertTrue(java.util.Arrays.toString(queues), queues == null || queues.length == 0);
		IN2StdCommander c = commander(port);
		assertTrue(c.getLastErrorMessage(), c.TerminateServer());
		child.join(30000);
	}
}
