package com.syrovia.dor.etc;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdIndexer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SocketLoggerTest {

	static void index(int port, String id) throws Exception {
		IN2StdIndexer ix = new IN2StdIndexer();
		ix.setServer("127.0.0.1", port);
		ix.setIndex("logged");
		ix.addSource("I", id, "TEXT");
		ix.addFieldFTR("id", "I", "TERM", true, true);
		assertTrue(ix.getLastErrorMessage(), ix.addDocument());
	}

	static String[] dumps(TestHome home) {
		String[] names = new File(home.home, "logs").list((d, n) -> n.endsWith("GeneralIndex-In.json"));
		return names == null ? new String[0] : names;
	}

	@Test
	public void switchesTheServersRequestLog() throws Exception {
		TestHome home = new TestHome(null);
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		try {
			int port = home.port("INDEXER");
			index(port, "before");
			assertEquals(0, dumps(home).length);
			SocketLogger.main(new String[] {"127.0.0.1", Integer.toString(port), "START"});
			index(port, "logged-doc");
			String[] logged = dumps(home);
			assertEquals(1, logged.length);
			assertTrue(new String(Files.readAllBytes(new File(home.home, "logs/" + logged[0]).toPath()), "UTF-8").contains("logged-doc"));
			SocketLogger.main(new String[] {"127.0.0.1", Integer.toString(port), "STOP"});
			index(port, "after");
			assertEquals(1, dumps(home).length);
		} finally {
			SocketServerMain.closeMain();
		}
	}
}
