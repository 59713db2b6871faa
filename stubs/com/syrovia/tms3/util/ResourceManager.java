// A small stand-in for the maker's text-mining engine (resource loader), written from its callers.
package com.syrovia.tms3.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Loads stop words: one per line ('#' starts a comment) from a file, or from every *.txt in a folder. */
public class ResourceManager {
	private static final ResourceManager INSTANCE = new ResourceManager();
	private volatile Set<String> stopwords = Collections.emptySet();

	public static ResourceManager getInstance() { return INSTANCE; }

	public synchronized void load(String path) throws IOException {
		File f = new File(path);
		if (!f.exists()) throw new IOException("TMS resource not found: " + path);
		File[] files = f.isDirectory() ? f.listFiles((d, n) -> n.endsWith(".txt")) : new File[] {f};
		Set<String> words = new HashSet<String>();
		for (File file : files)
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim().toLowerCase();
				if (line.length() > 0 && !line.startsWith("#")) words.add(line);
			}
		stopwords = words;
	}

	public Set<String> getStopwords() { return stopwords; }
}
