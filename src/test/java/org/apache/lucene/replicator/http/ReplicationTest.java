package org.apache.lucene.replicator.http;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** An INDEXER as REPLICATION.PROVIDER serves its index over HTTP; a second server (a JVM of its own) consumes it. */
public class ReplicationTest {

	static void index(int port, String id) {
		IN2StdIndexer ix = new IN2StdIndexer();
		ix.setServer("127.0.0.1", port);
		ix.setIndex("rep");
		ix.addSource("K", id, "TEXT");
		ix.addFieldFTR("ID", "K", "TERM", true, true);
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());
	}

	static long docs(IN2StdCommander c) {
		IN2IndexInfo info = c.getIndexInfo("rep", IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS);
		return info == null ? -1 : info.NumberOfDocuments;
	}

	@Test
	public void consumerReceivesTheProvidedIndex() throws Exception {
		String provider = "127.0.0.1:" + TestHome.freePort();
		Map<String, String> conf = new HashMap<String, String>();
		conf.put("in2dor.ini:REPLICATION.PROVIDER.INFO", provider);
		conf.put("in2dor.ini:REPLICATION.PROVIDER.INDICES", "rep");
		TestHome home = new TestHome(conf);
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		int port = home.port("INDEXER");
		Thread child = null;
		IN2StdCommander c = new IN2StdCommander();
		try {
			IN2StdCommander pc = new IN2StdCommander();
			pc.setServer("127.0.0.1", port);
			// two commits: the consumer's new empty index already stands at the first revision's generation
			index(port, "d0");
			assertTrue(pc.releaseIndexWriter("rep"));
			index(port, "d1");
			assertTrue(pc.releaseIndexWriter("rep"));

			conf.clear();
			conf.put("in2dor.ini:REPLICATION.CONSUMER.PROVIDER.INFO", provider);
			conf.put("in2dor.ini:REPLICATION.CONSUMER.INDICES", "rep");
			conf.put("in2dor.ini:REPLICATION.UPDATE.TIME", "0");
			final TestHome consumer = new TestHome(conf);
			child = new Thread(() -> {
				try {
					consumer.run("com.syrovia.dor.SocketServer.SocketServerMain", 60, "IN2_SERVER=INDEXER");
				} catch (Exception e) {
				}
			});
			child.start();
			c.setServer("127.0.0.1", consumer.port("INDEXER"));
			for (int i = 0; i < 200 && docs(c) != 2; i++)
				Thread.sleep(100);
			assertEquals(consumer.output(), 2, docs(c));

			// with REPLICATION.UPDATE.TIME=0 the consumer takes a new revision on synchIndex only
			index(port, "d2");
			assertTrue(pc.releaseIndexWriter("rep"));
			assertEquals(2, docs(c));
			assertTrue(c.getLastErrorMessage(), c.SynchIndex("rep"));
			assertEquals(3, docs(c));
		} finally {
			if (child != null) {
				c.TerminateServer();
				child.join(30000);
			}
			SocketServerMain.closeMain();
		}
	}
}
