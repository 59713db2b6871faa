/*
 * Base for profilers that receive text through process. The LoadProperties, printStartLog, open
 * and close hooks default to doing nothing, and getPropertyTrim returns the default for a missing
 * or blank key.
 */
package com.syrovia.dor.profiler.indexer;

import com.syrovia.dor.profiler.ProfileLogger;

import java.util.Properties;

abstract class BaseProfiler 
{
	String m_szSourceType = null;

	public abstract boolean process(String text) throws Exception;

	public void LoadProperties(Properties oProperties) throws Exception {}

	public void printStartLog(ProfileLogger oLogger) {}

	public void open() throws Exception {}

	public void close() throws Exception {}
	
	static final String getPropertyTrim(Properties oProperties, String key, String defaultValue)
	{
		String szValue = oProperties.getProperty(key);
		if ( szValue == null )
			return defaultValue;
		
		szValue = szValue.trim();
		if ( szValue.length() <= 0)
			return defaultValue;
		
		return szValue;
	}	
}
