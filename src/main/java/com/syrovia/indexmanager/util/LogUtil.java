package com.syrovia.indexmanager.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {
	/** Index broker logger; usable before init (offline tools, tests). */
	public static Logger IndexBroker = LoggerFactory.getLogger("com.syrovia.dor.indexbroker");

	public static void init(String log4jProp, String brokerClassInfo) {
		PropertyConfigurator.configure(log4jProp);
		IndexBroker = LoggerFactory.getLogger(brokerClassInfo);
	}

	public static String getTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
