package com.syrovia.dor.api.util.pairwise;

import static org.junit.Assert.*;

import com.knu.lea.server.MorphServer;
import com.syrovia.TestHome;

import org.junit.Test;

public class MakeSimilarityTermTest {

	@Test
	public void mainMergesTermsFromTheConfiguredAnalyzer() throws Exception {
		TestHome home = new TestHome(null);
		int morph = TestHome.freePort();
		Thread t = new Thread(() -> {
			try {
				MorphServer.main(new String[] {Integer.toString(morph)});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		home.set("in2dor.ini", "MORPHSERVER.PORT", Integer.toString(morph));
		int code = home.run("com.syrovia.dor.api.util.pairwise.MakeSimilarityTerm", 60);
		assertEquals(home.output(), 0, code);
		assertTrue(home.output(), home.output().matches("(?s)(.*\n)?in-situ : 0\\.\\d+\n.*"));
	}
}
