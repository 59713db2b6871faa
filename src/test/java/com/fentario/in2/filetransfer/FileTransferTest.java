package com.fentario.in2.filetransfer;

import static org.junit.Assert.*;

import com.syrovia.TestHome;
import com.syrovia.WorkDefine.Socket.NIOSocketAcceptor;
import com.syrovia.WorkDefine.Socket.NIOSocketWorker;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.SocketServer.NIO.NIOSocketThread;
import com.syrovia.dor.api.NIOFileTransCommander;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.FileGetterRMI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.rmi.Naming;

import org.junit.Test;

/** FileTransfer serves files over RMI (on the port its callers name, 18101) to TestFileTransfer and the DOR server's FileGetterRMI. */
public class FileTransferTest {

	@Test
	public void filesAreFetchedOverRmi() throws Exception {
		TestHome home = new TestHome(null);
		File base = new File(home.home, "files");
		new File(base, "sub").mkdirs();
		byte[] body = "attached file body".getBytes("UTF-8");
		Files.write(new File(base, "sub/a.txt").toPath(), body);
		new File(home.home, "temp").mkdirs(); // the DOR server's $IN2TEMP, where FileGetterRMI puts what it fetches
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"com.fentario.in2.filetransfer.FileTransfer", base.getAbsolutePath(), "18101").redirectErrorStream(true)
				.redirectOutput(new File(home.home, "ft.out")).start();
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		try {
			for (int i = 0; i < 200; i++) {
				try {
					Naming.lookup("rmi://127.0.0.1:18101/" + FileTransfer.SERVER_NAME);
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			String out = testFileTransfer("127.0.0.1\nsub/a.txt\n");
			assertTrue(out, out.contains("File Exists!") && out.contains("File Size : " + body.length));
			out = testFileTransfer("127.0.0.1\nsub/none.txt\n");
			assertTrue(out, out.contains("File Not Found : sub/none.txt"));

			FileGetterRMI getter = new FileGetterRMI("127.0.0.1", new File(base, "sub/a.txt").getAbsolutePath(), "a.txt");
			File got = getter.getTempFile();
			assertNotNull(got);
			assertArrayEquals(body, Files.readAllBytes(got.toPath()));
			getter.deleteTempFile();
			assertFalse(got.exists());
		} finally {
			SocketServerMain.closeMain();
			server.destroy();
			server.waitFor();
		}
	}

	/** The file receivers (NIOSocketThread, NIOSocketWorker) save what the clone sends into $IN2INDEX/<index>, and nothing outside the server folders. */
	@Test
	public void receivedFilesStayInsideTheServerFolders() throws Exception {
		TestHome home = new TestHome(null);
		Files.write(new File(home.home, "seg.txt").toPath(), "segment".getBytes("UTF-8"));
		System.setProperty("IN2_SERVER", "INDEXER");
		SocketServerMain.startMain();
		try {
			int threadPort = TestHome.freePort();
			NIOSocketThread receiver = new NIOSocketThread();
			assertTrue(receiver.init("FILETRANSFER", threadPort, 30000, 2, 2));
			receiver.setDaemon(true);
			receiver.start();
			int workerPort = TestHome.freePort();
			NIOSocketAcceptor acceptor = new NIOSocketAcceptor("FILETRANSFER", workerPort, 30000, 2, 2, NIOSocketWorker.class, null);
			acceptor.setDaemon(true);
			acceptor.start();
			File index = new File(IN2DORProperties.getIn2Path("$IN2INDEX")); // loaded once per JVM, by the first start
			for (int port : new int[] { threadPort, workerPort }) {
				NIOFileTransCommander sender = new NIOFileTransCommander();
				String saved = sender.SendFile("127.0.0.1", port, home.home.getPath(), "seg.txt", "$IN2INDEX" + File.separator + "cl" + port, "seg.txt");
				assertEquals(sender.getLastError(), new File(index, "cl" + port + "/seg.txt").getCanonicalPath(), saved);
				File outside = new File(index.getParentFile().getParentFile(), home.home.getName() + "." + port);
				assertNull(sender.SendFile("127.0.0.1", port, home.home.getPath(), "seg.txt", "$IN2INDEX", "../../" + outside.getName()));
				assertFalse(outside.exists());
			}
		} finally {
			SocketServerMain.closeMain();
		}
	}

	static String testFileTransfer(String input) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			TestFileTransfer.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}
}
