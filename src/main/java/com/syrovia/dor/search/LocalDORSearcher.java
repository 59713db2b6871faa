/*
 * Serves Lucene searchers for local indexes from a static table that maps each index to one
 * IndexSearcherInfo and is shared by every instance. getIndexSearcher acquires a searcher for each
 * requested path through getSearcher, which counts a use, and wraps the results in one
 * MultiSearcher. Callers must then pass the same paths to releaseIndexSearcher so the counts fall
 * again. A non-null ServiceIndexList limits which indexes may be served. The static synchronized
 * methods preload indexes into memory and close, remove or reopen entries, and updateSortField
 * rewrites sort values.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import org.apache.lucene.search.FilterManager;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.SortField;

public class LocalDORSearcher implements DORSearchable {

	/**
	 * Paths that fail to resolve, are filtered out, or time out are skipped, and the result is
	 * null only when none of them yields a searcher.
	 */
	public Searchable getIndexSearcher(ArrayList<String> indexPaths) throws IOException {
		ArrayList<IndexSearcher> indexSearcher = new ArrayList<IndexSearcher>();
		IndexSearcher tIndexer = null;
		for (int i = 0; i < indexPaths.size(); i++) {
			if ((tIndexer = getSearcher(indexPaths.get(i))) != null)
				indexSearcher.add(tIndexer);
		}

		if (indexSearcher.size() == 0) {
			return null;
		} else {
			return new MultiSearcher(indexSearcher.toArray(new IndexSearcher[indexSearcher.size()]));
		}
	}

	/**
	 * Release is attempted for every path, including ones skipped on acquire;
	 * IndexSearcherInfo.release never takes a count below zero.
	 */
	public void releaseIndexSearcher(ArrayList<String> indexPaths) {
		for (int i = 0; i < indexPaths.size(); i++) {
			releaseSearcher(indexPaths.get(i));
		}
	}

	/*** SearchableList ***/
	// IndexSearcherList
	protected static Hashtable<IndexPathInfo, IndexSearcherInfo> SearchableListObject = new Hashtable<IndexPathInfo, IndexSearcherInfo>();

	/**
	 * Null means every index may be served; otherwise only the indexes in the set are served.
	 * Writers swap in a whole new set, and volatile makes the new reference visible to readers.
	 */
	protected static volatile HashSet<IndexPathInfo> ServiceIndexList = null;

	public void addServiceIndexList(ArrayList<String> IndexPathOrNames) {
		if (IndexPathOrNames == null || IndexPathOrNames.size() == 0)
			return;

		// The new set is built as a copy so readers of the current set never see it half filled.
		HashSet<IndexPathInfo> newList = (ServiceIndexList == null) ? new HashSet<IndexPathInfo>()
				: new HashSet<IndexPathInfo>(ServiceIndexList);

		try {
			for (int i = 0; i < IndexPathOrNames.size(); i++)
				newList.add(IndexPathManager.getPathObject(IndexPathOrNames.get(i)));
			ServiceIndexList = newList;
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
			// Any lookup failure clears the restriction entirely rather than keeping the previous
			// set.
			ServiceIndexList = null;
		}
	}

	/**
	 * Returns true when there is no list or the index is not in it. Unlike add, this removes the
	 * entry from the live set in place.
	 */
	public boolean delServiceIndexList(String IndexPathOrNames) {
		if (ServiceIndexList == null)
			return true;

		try {
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexPathOrNames);

			if (!ServiceIndexList.contains(IndexPathObject))
				return true;
			return ServiceIndexList.remove(IndexPathObject);
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
			return false;
		}
	}

	public static IndexSearcher getSearcher(String indexPathOrName) {
		IndexPathInfo IndexPathObject;
		try {
			IndexPathObject = IndexPathManager.getPathObject(indexPathOrName);

			if (!IndexPathObject.isIN2Index())
				return null;

			if (ServiceIndexList != null && !ServiceIndexList.contains(IndexPathObject))
				return null;

			IndexSearcherInfo sInfo = null;
			// Holding the table lock while creating the entry ensures only one IndexSearcherInfo
			// exists per index. The possibly long getSearcher wait below happens after the lock is
			// released.
			synchronized (SearchableListObject) {
				sInfo = (IndexSearcherInfo) SearchableListObject.get(IndexPathObject);
				if (sInfo == null) {
					sInfo = new IndexSearcherInfo(IndexPathObject);
					SearchableListObject.put(IndexPathObject, sInfo);
				}
			}
			return sInfo.getSearcher();
		} catch (Exception e) {
			IndexPathObject = null;
			return null;
		}

	}

	/**
	 * Looks up the existing entry only and never creates one; failures are printed and not
	 * rethrown.
	 */
	public static void releaseSearcher(String indexPathOrName) {
		try {
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(indexPathOrName);

			IndexSearcherInfo sInfo = (IndexSearcherInfo) SearchableListObject.get(IndexPathObject);
			if (sInfo != null)
				sInfo.release();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void registerMemoryLoad(String indexpath) throws Exception {
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(indexpath);

		if (!IndexPathObject.isIN2Index()) {
			LogUtil.log(LogUtil.ERROR, "Index does not exist : " + IndexPathObject.getIndexFullPath());
			LogUtil.log(LogUtil.ERROR, "Checks INDEX.MEMORY_LOAD(in2dor.ini).");
			return;
		}

		long indexSize = IndexPathObject.indexSize();
		// This is the headroom the JVM can still allocate: for example, with a 1024 MB maximum,
		// 512 MB total and 112 MB free, 624 MB remains, so a 700 MB index is refused.
		long availableMemory = Runtime.getRuntime().maxMemory()
				- (Runtime.getRuntime().totalMemory() - (Runtime.getRuntime().freeMemory()));

		if (indexSize > availableMemory) {
			LogUtil.log(LogUtil.ERROR, "Index Size is larger than available Memory : " + IndexPathObject.getIndexName());
			LogUtil.log(LogUtil.ERROR, "Checks INDEX.MEMORY_LOAD(in2dor.ini). Checks JVM Max Memory Size.");
			return;
		}

		// put replaces any entry already stored for this index with the memory-loaded one.
		IndexSearcherInfo sInfo = new IndexSearcherInfo(IndexPathObject, true);
		if (sInfo != null)
			SearchableListObject.put(IndexPathObject, sInfo);
	}

	/**
	 * The entry stays in the table with its count LOCKED and no searcher, so getSearcher calls
	 * wait and return null until reopenIndexSearcher opens it again.
	 */
	public static synchronized void closeIndexSearcher(IndexPathInfo IndexPathObject) throws Exception {
		IndexSearcherInfo sInfo = (IndexSearcherInfo) SearchableListObject.get(IndexPathObject);
		if (sInfo != null)
			sInfo.closeIndex(false);
	}

	/**
	 * Once the entry is dropped, the next getSearcher builds a fresh disk-backed
	 * IndexSearcherInfo.
	 */
	public static synchronized void removeIndexSearcher(IndexPathInfo IndexPathObject) throws Exception {
		IndexSearcherInfo sInfo = (IndexSearcherInfo) SearchableListObject.get(IndexPathObject);
		if (sInfo != null) {
			sInfo.closeIndex(false);
			SearchableListObject.remove(IndexPathObject);
		}
	}

	public static synchronized void reopenIndexSearcher(IndexPathInfo IndexPathObject) throws Exception {
		IndexSearcherInfo sInfo = (IndexSearcherInfo) SearchableListObject.get(IndexPathObject);
		if (sInfo != null) {
			sInfo.closeIndex(true);
		}
	}

	/**
	 * The searcher is acquired here and released in the finally block; when acquiring fails, the
	 * method returns early and no caches are cleared.
	 */
	public static synchronized void updateSortField(String indexpath, String field, String type, int[] docs,
			String[] values) throws Exception {

		SortField fld = null;

		IndexSearcher searcher = getSearcher(indexpath);

		if (searcher == null)
			return;

		try {
		// Each supported type string maps to its own SortField type code; any other string writes
		// nothing but still releases the searcher and clears the caches.
		if (type.equals("SHORT")) {
			fld = new SortField(field, 11);
			searcher.SetSortFieldValue(docs, values, fld);
		} else if (type.equals("INT")) {
			fld = new SortField(field, 12);
			searcher.SetSortFieldValue(docs, values, fld);
		} else if (type.equals("LONG")) {
			fld = new SortField(field, 13);
			searcher.SetSortFieldValue(docs, values, fld);
		}

		if (searcher.maxDoc() < 10000)
			searcher.clearFieldValueBuffer();
		} finally {
		releaseSearcher(indexpath);
		}

		// Result and filter caches are cleared because they may hold orderings based on the old
		// sort values.
		if (IN2DORProperties.m_MaxCacheSize > 0) {
			CacheObject.setCacheTime();
		}
		FilterManager.getInstance().clearCacheFilter();
	}
}
