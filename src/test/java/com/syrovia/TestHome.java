package com.syrovia;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** A temporary home folder with a copy of conf/ whose server ports are free ones; sets IN2_HOME. */
public class TestHome {
	public final File home;
	public final File conf;

	public TestHome(Map<String, String> settings) throws Exception {
		home = Files.createTempDirectory("in2home").toFile();
		conf = new File(home, "conf");
		conf.mkdirs();
		new File(home, "bin").mkdirs();
		Path from = new File("../conf").toPath();
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator)
			if (p.toFile().isFile()) {
				Path to = conf.toPath().resolve(from.relativize(p).toString());
				to.toFile().getParentFile().mkdirs();
				Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		StringBuilder map = new StringBuilder();
		for (String line : Files.readAllLines(new File(conf, "in2servermap.ini").toPath()))
			map.append(line.matches("[A-Z_0-9]+\\.PORT=.*") ? line.replaceAll("=.*", "=" + freePort()) : line).append('\n');
		Files.write(new File(conf, "in2servermap.ini").toPath(), map.toString().getBytes());
		if (settings != null)
			for (Map.Entry<String, String> e : settings.entrySet())
				set(e.getKey().split(":")[0], e.getKey().split(":")[1], e.getValue());
		System.setProperty("IN2_HOME", home.getAbsolutePath());
	}

	/** Sets key=value in conf/<file>, replacing an existing line. */
	public void set(String file, String key, String value) throws Exception {
		Path p = new File(conf, file).toPath();
		List<String> out = new ArrayList<String>();
		for (String line : p.toFile().exists() ? Files.readAllLines(p) : new ArrayList<String>())
			if (!line.startsWith(key + "="))
				out.add(line);
		out.add(key + "=" + value);
		Files.write(p, out);
	}

	public int port(String server) throws Exception {
		for (String line : Files.readAllLines(new File(conf, "in2servermap.ini").toPath()))
			if (line.startsWith(server + ".PORT="))
				return Integer.parseInt(line.substring(line.indexOf('=') + 1).trim());
		throw new IllegalArgumentException(server);
	}

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Runs a main class in a JVM of its own from home/bin, its output in home/run.out; returns its exit code, or -1000 past the timeout. */
	public int run(String mainClass, long seconds, String... props) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-DIN2_HOME=" + home.getAbsolutePath());
		for (String p : props)
			cmd.add("-D" + p);
		cmd.add(mainClass);
		Process proc = new ProcessBuilder(cmd).directory(new File(home, "bin")).redirectErrorStream(true)
				.redirectOutput(new File(home, "run.out")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(proc::destroyForcibly));
		if (!proc.waitFor(seconds, TimeUnit.SECONDS)) {
			proc.destroyForcibly();
			return -1000;
		}
		return proc.exitValue();
	}

	public String output() throws Exception {
		return new String(Files.readAllBytes(new File(home, "run.out").toPath()), "UTF-8");
	}
}
