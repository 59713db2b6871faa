/*
 * Keeps a process-wide cache of FieldValueContainer objects for each index and field, opened from
 * the index directory on first request and reused afterwards. getContainer creates and caches
 * containers. deleteAllField removes one id from every field container of an index, using a
 * per-index set of field names built once from the directory's .extf files. close closes an
 * index's containers and drops both cached entries for that index. Every method synchronizes on
 * the class, so the two static maps are only touched under that lock.
 */
package com.syrovia.dor.util.DocIdMapper;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.initDorServer;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class DocIdMapper
{

	/**
	 * Maps index name to field name to open container; getContainer adds an entry only when
	 * loadObject succeeds.
	 */
	private static HashMap<String, HashMap<String,FieldValueContainer>> LoadedFieldValueObj = new HashMap<String, HashMap<String,FieldValueContainer>>();
	/**
	 * Maps index name to the field names that deleteAllField visits; getContainer adds newly
	 * loaded fields to an existing set so later deletes reach them.
	 */
	private static HashMap<String, HashSet<String>> DeleteObjList = new HashMap<String, HashSet<String>>();
	public static final String EXT_PREFIX = "external_";
	public static final String FileExt = ".extf";
	public static final int NIL_INT = Integer.MIN_VALUE;
	public static final short NIL_SHORT = Short.MIN_VALUE;
	public static final long NIL_LONG = Long.MIN_VALUE;

	public static synchronized void close(String index) {
		HashMap<String,FieldValueContainer> FieldObj = LoadedFieldValueObj.get(index);
		if (FieldObj == null)
			return;
		// The keys are copied first so entries can be removed without iterating the live key set.
		String[] keys = new String[FieldObj.size()];
		FieldObj.keySet().toArray(keys);
		for (int i=0;i<keys.length;i++) {
			FieldValueContainer container = FieldObj.remove(keys[i]);
			container.close();
		}
		DeleteObjList.remove(index);
	}

	public static synchronized void deleteAllField(String index,long _id) {
		if (index == null) return;
		try {
			Iterator<String> itfield = null;
			HashSet<String> FieldObj = DeleteObjList.get(index);
			if (FieldObj == null) {
				IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(index);
				String[] names = IndexPathObject.getIndexFileObject().list(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(FileExt);
                    }
                });
				FieldObj = new HashSet<String>();
				// When the directory cannot be listed, nothing is cached, so the next call lists
				// it again.
				if (names == null) return;
				for (int i=0;i<names.length;i++) {
					String[] sp = names[i].split("_");
					FieldObj.add(sp[1]);
				}
				DeleteObjList.put(index, FieldObj);
			}
			itfield = FieldObj.iterator();
			while (itfield.hasNext()) {
				FieldValueContainer container = getContainer(index, itfield.next(), "deleteAllField");
				if (container != null)
					container.deleteValue(_id);
			}
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	public static synchronized FieldValueContainer getContainer(String index,String field,String DebugWhere) {
		HashMap<String,FieldValueContainer> FieldObj = LoadedFieldValueObj.get(index);
		if (FieldObj == null) {
			FieldObj = new HashMap<String,FieldValueContainer>();
			LoadedFieldValueObj.put(index, FieldObj);
		}
		try {
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(index);
			File IndexPath = IndexPathObject.getIndexFileObject();
			if(IndexPath.exists() == false)
				return null;
			FieldValueContainer container = FieldObj.get(field);
			if (container != null) 
				return container;
			// Containers open read-only unless this process runs as the indexer.
			boolean ReadOnly = !initDorServer.m_bIsIndexer;
			container = new FieldValueContainer(IndexPath,field,ReadOnly);
			if (container.loadObject() == true) {
				FieldObj.put(field, container);
				HashSet<String> tObj = DeleteObjList.get(index);
				if (tObj != null) {
					tObj.add(field);
				}
			}
			return container;
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR,LogUtil.getTrace(e));
			return null;
		}
	}
}
