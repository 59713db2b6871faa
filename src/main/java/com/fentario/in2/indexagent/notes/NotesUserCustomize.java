/*
 * Contract for per-document customization: customize receives the broker, the getter, the database
 * name, the document table and the index table; finalizeInstance takes no arguments.
 */
package com.fentario.in2.indexagent.notes;

import com.fentario.in2.indexagent.stdindexer.IndexBroker;

import java.util.Hashtable;

public interface NotesUserCustomize
{
	public boolean customize(IndexBroker ib, NotesFileGetter getter, String DBName, Hashtable docTable, Hashtable indexTable) throws Exception;

	public boolean finalizeInstance();
}
