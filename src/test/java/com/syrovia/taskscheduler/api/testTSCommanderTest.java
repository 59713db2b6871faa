package com.syrovia.taskscheduler.api;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.taskscheduler.socketserver.SocketServerMain;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

/** testTSCommander calls the scheduler of the shipped conf (127.0.0.1:18100) by task name. */
public class testTSCommanderTest {

	static String mark(File f) throws Exception {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	static void waitFor(File f, String text) throws Exception {
		for (int i = 0; i < 300 && !mark(f).endsWith(text); i++)
			Thread.sleep(50);
		assertTrue(mark(f), mark(f).endsWith(text));
	}

	static int status(TSCommander c, String name) {
		for (TaskSchedulerInfo t : c.listTask())
			if (t.taskName.equals(name))
				return t.currentStatus;
		return -1;
	}

	@Test
	public void startsAndStopsTaskByName() throws Exception {
		try (ServerSocket s = new ServerSocket(18100)) {
		} catch (Exception e) {
			Assume.assumeNoException("port 18100 of the shipped conf is taken", e);
		}
		TestHome home = new TestHome(null);
		home.set("in2servermap.ini", "TASKSCHEDULER.PORT", "18100");
		SocketServerMain.main(new String[0]);

		File mark = new File(home.home, "news.mark");
		File script = new File(home.home, "news.xml");
		Files.write(script.toPath(), ("<TASK><TASK_COMMON><TASK_NAME>NEWS_INDEXER</TASK_NAME><JAVA_CLASS>com.syrovia.taskscheduler.MarkTask</JAVA_CLASS>"
				+ "<SCHEDULE><TYPE>MANUAL</TYPE></SCHEDULE></TASK_COMMON><MARK_FILE>" + mark + "</MARK_FILE></TASK>").getBytes("UTF-8"));
		TSCommander c = new TSCommander();
		c.setServer("127.0.0.1", 18100);
		assertTrue(c.getLastErrorMessage(), c.registerTask(script.getPath()));
		// a first run creates the task object, so the stop that follows the start at once finds it
		assertTrue(c.startTask(script.getPath(), "FIRST"));
		waitFor(mark, "start:FIRST\n");
		assertTrue(c.stopTask(script.getPath()));
		waitFor(mark, "stop\n");
		for (int i = 0; i < 100 && status(c, "NEWS_INDEXER") != TaskSchedulerInfo.TASK_STATUS_WAIT; i++)
			Thread.sleep(50);

		testTSCommander.main(new String[0]);
		waitFor(mark, "start:INCREMENTAL\nstop\n");
		SocketServerMain.closeMain();
	}
}
