package com.fentario.in2.indexagent;

import com.syrovia.TestHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/** Test side: the index agent in a child JVM, its clients in-process, the XML index server, task files, SQL. */
class Agent {
	final TestHome home;
	final Process process;

	Agent(TestHome home) throws Exception {
		this.home = home;
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-DIN2_HOME=" + home.home.getAbsolutePath(), "com.fentario.in2.indexagent.IndexAgent").directory(new File(home.home, "bin"))
				.redirectErrorStream(true).redirectOutput(new File(home.home, "agent.out")).start();
		for (int i = 0; i < 200; i++) {
			try {
				remote();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("index agent did not start");
	}

	RMIIndexAgent remote() throws Exception {
		return (RMIIndexAgent) Naming.lookup("rmi://127.0.0.1:" + home.port("INDEXAGENT") + "/dorm_rmi_index_agent");
	}

	void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}

	/** Runs a client main in-process; returns what it printed. */
	String client(Class<?> main, String... args) throws Exception {
		System.setProperty("IN2_HOME", home.home.getAbsolutePath());
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	/** A task file from the shipped sample conf/agent/<sample>.xml with (old, new) text pairs replaced. */
	String task(String sample, String name, String... replace) throws Exception {
		String xml = new String(Files.readAllBytes(new File("../conf/agent/" + sample + ".xml").toPath()), "UTF-8");
		for (int i = 0; i < replace.length; i += 2) {
			if (!xml.contains(replace[i]))
				throw new IllegalArgumentException(replace[i]);
			xml = xml.replace(replace[i], replace[i + 1]);
		}
		File f = new File(home.home, "tasks/" + name + ".xml");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f.getAbsolutePath();
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/in2test", "in2", "in2");
				Statement s = c.createStatement()) {
			for (String q : statements)
				s.execute(q);
		}
	}

	/** Starts the XML index server stand-in in a daemon thread and waits until it listens. */
	static void xmlServer(int port, File docs, String relay) throws Exception {
		Thread t = new Thread(() -> {
			try {
				com.fentario.in2.xmlindexer.XmlIndexServer.main(relay == null ? new String[] { "" + port, docs.getPath() }
						: new String[] { "" + port, docs.getPath(), relay });
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
	}

	/** The documents the XML index server received so far. */
	static String docs(File docs) throws Exception {
		return docs.exists() ? new String(Files.readAllBytes(docs.toPath()), "UTF-8") : "";
	}

	static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	/** Waits up to seconds until check holds. */
	static boolean await(int seconds, java.util.concurrent.Callable<Boolean> check) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100))
			if (check.call())
				return true;
		return check.call();
	}
}
