package com.syrovia.dor.tools;

import com.syrovia.TestHome;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A main run in a JVM of its own from home/bin, with lines typed into it one at a time as a user would. */
public class Console implements AutoCloseable {
	private final Process proc;
	private final StringBuffer out = new StringBuffer();

	public Console(TestHome home, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-DIN2_HOME=" + home.home.getAbsolutePath(), mainClass));
		cmd.addAll(Arrays.asList(args));
		proc = new ProcessBuilder(cmd).directory(new File(home.home, "bin")).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (Reader r = new InputStreamReader(proc.getInputStream(), "UTF-8")) {
				for (int c; (c = r.read()) >= 0;)
					out.append((char) c);
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits (at most 20 s) until the program has printed something and then stayed still for half a second. */
	public String quiet() throws Exception {
		int seen = -1;
		for (int i = 0; i < 200 && (out.length() == 0 || out.length() != seen) && proc.isAlive(); i++) {
			seen = out.length();
			Thread.sleep(500);
		}
		return out.toString();
	}

	public Console type(String... lines) throws Exception {
		for (String line : lines) {
			quiet();
			if (!proc.isAlive())
				break;
			proc.getOutputStream().write((line + "\n").getBytes("UTF-8"));
			proc.getOutputStream().flush();
		}
		return this;
	}

	/** Closes the input and waits for the program to end; returns all it printed. */
	public String end() throws Exception {
		quiet();
		if (proc.isAlive())
			proc.getOutputStream().close();
		if (!proc.waitFor(20, TimeUnit.SECONDS))
			proc.destroyForcibly();
		return out.toString();
	}

	@Override
	public void close() {
		proc.destroyForcibly();
	}
}
