package com.syrovia.dor;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.util.ArrayList;

import org.junit.Test;

public class DorServerStartTest {

	@Test
	public void indexerStartsAndAnswersCommander() throws Exception {
		TestHome home = new TestHome(null);
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();

		IN2StdCommander commander = new IN2StdCommander();
		commander.setServer("127.0.0.1", home.port("INDEXER"));
		assertEquals(0L, commander.getSearchAccumulation());
		ArrayList<IN2IndexInfo> list = commander.getlistIndex("", IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS | IN2IndexInfo.DOR_INDEX_FULL_PATH);
		assertNotNull(commander.getLastErrorMessage(), list);
		assertEquals(0, list.size());
		SocketServerMain.closeMain();
	}

	@Test
	public void searcherWithoutLicenceEnds() throws Exception {
		TestHome home = new TestHome(null);
		int code = home.run("com.syrovia.dor.SocketServer.SocketServerMain", 120, "IN2_SERVER=SEARCHER");
		assertNotEquals("the SEARCHER kept running without a licence", -1000, code);
		assertNotEquals(0, code);
		assertTrue(home.output(), home.output().contains("certification.ini"));
	}
}
