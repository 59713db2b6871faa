package com.syrovia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/** Properties read as text in a given encoding (e.g. UTF-8) instead of ISO-8859-1. */
public class UTF8Properties extends Properties {
	public synchronized void load(InputStream is, String encoding) throws IOException {
		load(new InputStreamReader(is, encoding));
	}
}
