/*
 * Caches FieldValueContainer objects per index and field, and deletes a document id from every
 * external field of an index. getContainer loads and caches containers, deleteAllField finds the
 * index's .extf files once and calls deleteValue through getContainer, and close closes and
 * forgets an index's containers. All methods are synchronized on the class, which guards the two
 * static maps.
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

public class DocIdMapper {
	private static HashMap<String, HashMap<String, FieldValueContainer>> LoadedFieldValueObj =
		new HashMap<String, HashMap<String, FieldValueContainer>>();
	private static HashMap<String, HashSet<String>> DeleteObjList = new HashMap<String, HashSet<String>>();

	public static final String EXT_PREFIX = "external_";
	public static final String FileExt = ".extf";

	public static final int NIL_INT = Integer.MIN_VALUE;
	public static final short NIL_SHORT = Short.MIN_VALUE;
	public static final long NIL_LONG = Long.MIN_VALUE;

	public static synchronized void close(final String index) {
		HashMap<String, FieldValueContainer> fieldObj = LoadedFieldValueObj.get(index);

		if (fieldObj == null)
			return;

		// Keys are copied to an array first, because removing entries from the map while iterating
		// its key set would break the iteration.
		String[] keys = new String[fieldObj.size()];
		fieldObj.keySet().toArray(keys);

		for (int i = 0; i < keys.length; i++) {
			fieldObj.remove(keys[i]).close();
		}

		// Dropping the field set makes the next deleteAllField rescan the index directory.
		DeleteObjList.remove(index);
	}

	public synchronized static void deleteAllField(final String index, final long _id) {

		if (index == null)
			return;

		try {
			Iterator<String> itfield = null;
			HashSet<String> fieldObj = DeleteObjList.get(index);

			if (fieldObj == null) {

				IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(index);

				String[] names = IndexPathObject.getIndexFileObject()
						.list(new FilenameFilter() {
							public boolean accept(File dir, String name) {
								return name.endsWith(FileExt);
							}
						});

				fieldObj = new HashSet<String>();

				// Each file name is split on underscores and its second token is taken as the
				// field name, so a_title_x.extf gives title.
				for (int i = 0; i < names.length; i++) {
					String[] sp = names[i].split("_");
					fieldObj.add(sp[1]);
				}

				DeleteObjList.put(index, fieldObj);
			}

			itfield = fieldObj.iterator();

			while (itfield.hasNext()) {
				FieldValueContainer container = getContainer(index, itfield.next(), "deleteAllField");

				if (container != null)
					container.deleteValue(_id);
			}

		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	public synchronized static FieldValueContainer getContainer(
			final String index, final String field, final String DebugWhere) {

		HashMap<String, FieldValueContainer> fieldObj = LoadedFieldValueObj.get(index);
		if (fieldObj == null) {
			fieldObj = new HashMap<String, FieldValueContainer>();
			LoadedFieldValueObj.put(index, fieldObj);
		}

		try {
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(index);
			File IndexPath = IndexPathObject.getIndexFileObject();
			// When the index directory is gone no container is returned, but the empty per-index
			// map created above stays registered.
			if (!IndexPath.exists())
				return null;

			FieldValueContainer container = fieldObj.get(field);
			if (container != null)
				return container;

			// Only the indexer role opens containers writable.
			boolean ReadOnly = (initDorServer.m_bIsIndexer) ? false : true;

			container = new FieldValueContainer(IndexPath, field, ReadOnly);

			// A container is cached only when loadObject succeeds; otherwise the unloaded instance
			// is still returned and is rebuilt on the next call.
			if (container.loadObject()) {
				fieldObj.put(field, container);

				HashSet<String> tObj = DeleteObjList.get(index);

				// The field joins the delete set only if deleteAllField has already built one for
				// this index; otherwise the set is built from the directory later.
				if (tObj != null)
					tObj.add(field);
			}

			return container;

		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}

		return null;
	}

}
