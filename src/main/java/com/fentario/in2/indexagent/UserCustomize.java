/*
 * Callback contract: customize gets an index broker, a database connection manager, a task id and
 * two hashtables and returns a boolean; finalizeInstance takes no arguments.
 */
package com.fentario.in2.indexagent;

import com.fentario.in2.indexagent.stdindexer.DBConnectionManager;
import com.fentario.in2.indexagent.stdindexer.IndexBroker;

import java.util.Hashtable;

public interface UserCustomize
{
	public boolean customize(IndexBroker idxbrk, DBConnectionManager dbman, 
			String taskid, Hashtable htAttribs, Hashtable htExtensionInfo) throws Exception;
	public boolean finalizeInstance();
}
