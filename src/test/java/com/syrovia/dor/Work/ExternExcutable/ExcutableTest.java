package com.syrovia.dor.Work.ExternExcutable;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.dor.SocketServer.DORWorkerFromNameFactory;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2Excutable;
import com.syrovia.dor.util.initDorServer;
import com.syrovia.indexmanager.indexbroker.server.IBWorkerFromNameFactory;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** ExternExcutable: the SEARCHER makes an instance of a named class and runs one of its methods. */
public class ExcutableTest {
	static TestHome home;

	/** The class the server runs: appends text times count to a file. */
	public static class Appender {
		private final String path;

		public Appender(String path) {
			this.path = path;
		}

		public void append(String text, Integer count) throws Exception {
			for (int i = 0; i < count; i++)
				Files.write(new File(path).toPath(), text.getBytes(), java.nio.file.StandardOpenOption.CREATE,
						java.nio.file.StandardOpenOption.APPEND);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		home = new TestHome(null);
		System.setProperty("IN2_SERVER", "SEARCHER");
		initDorServer.init(home.conf + "/in2dor.ini", false);
		SocketServerMain.createServer();
	}

	@AfterClass
	public static void stop() {
		SocketServerMain.closeMain();
	}

	static IN2Excutable client() throws Exception {
		IN2Excutable e = new IN2Excutable();
		e.setServer("127.0.0.1", home.port("SEARCHER"));
		return e;
	}

	/** The job runs in the background after the answer: waits (bounded) for its file. */
	static void await(File f) throws Exception {
		for (int i = 0; i < 400 && !f.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(100);
		assertTrue(f.getPath(), f.exists());
	}

	@Test
	public void runsAMethodOfANewInstance() throws Exception {
		File out = new File(home.home, "out.txt");
		IN2Excutable e = client();
		e.setNewInstance(Appender.class.getName(), out.getPath());
		e.setRunFunction("append", "ab", Integer.valueOf(2));
		assertTrue(e.getLastErrorMessage(), e.runExcutable());
		await(out);
		assertEquals("abab", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void loadsTheClassFromTheGivenClassPath() throws Exception {
		File dir = new File(home.home, "ext");
		dir.mkdirs();
		File src = new File(dir, "Touch.java");
		Files.write(src.toPath(), ("public class Touch { public void touch(String p) throws Exception {"
				+ " new java.io.File(p).createNewFile(); } }").getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath()));
		File out = new File(home.home, "touched");
		IN2Excutable e = client();
		e.addClassPath(dir.getPath());
		e.setNewInstance("Touch");
		e.setRunFunction("touch", out.getPath());
		assertTrue(e.getLastErrorMessage(), e.runExcutable());
		await(out);
	}

	@Test
	public void workerFactoriesKnowTheFunctionByItsName() {
		String name = new ExcutableDataSetInput().getFunctionName();
		assertTrue(DORWorkerFromNameFactory.getinstance().getWorkerFromName(name) instanceof ExcutableWorker);
		assertTrue(DORWorkerFromNameFactory.getinstance().isBackGroudFunction(name));
		assertTrue(IBWorkerFromNameFactory.getinstance().isBackGroudFunction(name));
	}
}
