/*
 * Holds the program's shared SLF4J loggers as static fields: init configures log4j from a
 * properties file and rebinds Indexer and Searcher to the given logger names, while Server stays
 * null until setMainServer supplies one.
 */
package com.syrovia.dor.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {
	public static Logger Server = null;
	public static Logger Indexer = LoggerFactory.getLogger("com.syrovia.dor.indexer");	// usable before init (offline tools)
	public static Logger Searcher = LoggerFactory.getLogger("com.syrovia.dor.searcher");

	public static void init(String log4jProp, String indexerClassInfo, String searcherClassInfo){
		PropertyConfigurator.configure(log4jProp);

		Indexer = LoggerFactory.getLogger(indexerClassInfo);
		Searcher = LoggerFactory.getLogger(searcherClassInfo);
	}

	/** Server System LOGGER */
	public static void setMainServer(Logger prvLogger) {
		Server = prvLogger;
	}

	public static String getTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		// Returns the full stack trace text with each match of the Lucene package prefix rewritten
		// to another package prefix.
		return sw.toString().replaceAll("org.apache.lucene.", "com.fentario.in2.neo.");
	}
}
