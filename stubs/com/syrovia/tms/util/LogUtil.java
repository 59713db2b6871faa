// A small stand-in for the maker's text-mining engine (its logging set-up), written from its callers.
package com.syrovia.tms.util;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {
	public static Logger TMS = LoggerFactory.getLogger("com.syrovia.tms");

	public static void init(String log4jProp, String loggerName) {
		PropertyConfigurator.configure(log4jProp);
		TMS = LoggerFactory.getLogger(loggerName);
	}
}
