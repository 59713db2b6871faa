/*
 * Keeps one Lucene IndexSearcher open for one index and hands it out under a use count that also
 * serves as a lock state. The count is LOCKED (-1) while the index is being closed, INIT (0) when
 * no caller holds it, and positive while callers hold it. getSearcher first lets _checkIndex
 * reopen a changed index, then increments the count; each caller must call release afterwards to
 * decrement it. closeIndex waits for the count to reach zero, locks it, clears caches, and then
 * either drops the searcher or reopens it through _open, which resets the count to zero and so
 * unlocks it.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;

import java.io.File;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.FieldSortedHitQueue;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;

public final class IndexSearcherInfo {
	public static final int INIT = 0;
	public static final int LOCKED = -1;
	/**
	 * Time of the last _open; _checkIndex uses it to space out version checks.
	 */
	private long LastLoadTime = -1;
	/**
	 * Reader version at the last _open, compared with the directory's current version to detect
	 * changes.
	 */
	private long LastLoadVersion = -1;
	private IndexSearcher m_searcher = null;
	/**
	 * Guarded by m_useCountLock: -1 means LOCKED, 0 means free, and n > 0 means n callers hold the
	 * searcher.
	 */
	private Integer m_useCount = -1;
	private final Object m_useCountLock = new Object();
	private IndexPathInfo m_IndexPathObject = null;
	/**
	 * When true, the index is copied into a RAMDirectory and always opened fresh instead of
	 * through reader.reopen().
	 */
	private boolean m_isMemoryLoad = false;

	public IndexSearcherInfo(IndexPathInfo IndexPathObject) throws Exception {
		init(IndexPathObject, false);
	}

	public IndexSearcherInfo(IndexPathInfo IndexPathObject, boolean isMemoryLoad) throws Exception {
		init(IndexPathObject, isMemoryLoad);
	}

	@Override
	public String toString() {
		String out = "indexName = " + m_IndexPathObject.getIndexName() + " useCount= " + m_useCount;

		return out;
	}

	/**
	 * Does nothing if init never ran; otherwise opens the current index and logs it.
	 */
	private void _reopen() throws Exception {
		if (m_IndexPathObject == null)
			return;

		_open();

		LogUtil.log(LogUtil.INFO, "Reopen IndexSearcher " + m_IndexPathObject.getIndexName());
	}

	private void _open() throws Exception {
		IndexReader reader = null;

		// For a disk index that is already open, reopen() returns the same reader when nothing
		// changed, so the old reader is closed only when a new one came back.
		if (m_searcher != null && !m_isMemoryLoad) {
			IndexReader prv_reader = m_searcher.getIndexReader();

			reader = prv_reader.reopen();

			if (prv_reader != reader)
				prv_reader.close();
		} else {
			Directory dir = m_IndexPathObject.getDirectory();

			// Memory mode copies the whole index into RAM on every open, so each reload reads the
			// directory again in full.
			if (m_isMemoryLoad)
				dir = new RAMDirectory(dir);

			reader = IndexReader.open(dir);

			if (m_searcher != null)
				m_searcher.getIndexReader().close();
		}

		// A new searcher is built even when the reader is unchanged, and resetting the count to 0
		// releases a LOCKED state.
		m_searcher = new IndexSearcher(reader);
		m_useCount = 0;
		LastLoadTime = System.currentTimeMillis();
		LastLoadVersion = m_searcher.getIndexReader().getVersion();
	}

	private void init(IndexPathInfo IndexPathObject, boolean isMemoryLoad) throws Exception {
		synchronized (m_useCountLock) {
			m_IndexPathObject = IndexPathObject;
			m_isMemoryLoad = isMemoryLoad;

			_open();

			LogUtil.log(LogUtil.INFO, "New IndexSearcher " + m_IndexPathObject.getIndexName());
		}
	}

	public void release() {
		synchronized (m_useCountLock) {
			if (m_useCount > 0) {
				m_useCount--;
			}
		}
	}

	/**
	 * Example: with a sort-cache directory set and index name "idx", the tree
	 * "<dir><separator>_SORT_idx" is deleted.
	 */
	private void clearCaches(String IndexName) {
		if (IN2DORProperties.m_MaxCacheSize > 0)
			CacheObject.setCacheTime();

		if (IN2DORProperties.m_FileSortCacheMainDir != null) {
			String filePath = IN2DORProperties.m_FileSortCacheMainDir + File.separator + "_SORT_" + IndexName;
			if (!FileUtil.deleteTree(filePath)) {
				LogUtil.log(LogUtil.ERROR, "directory exist but failure to delete : " + filePath);
			}
		}
	}

	/**
	 * With 7 ms steps the wait ends once currWaitTime reaches 10003, after 1429 sleeps. If that
	 * happens the count is never set to LOCKED, but the close or reopen still goes ahead and an
	 * error is logged. If another close already locked the index, a reopen request reopens it at
	 * once and a plain close returns.
	 */
	public synchronized void closeIndex(boolean Usereopen) throws Exception {
		int maxWaitTime = 10000; // Maximum wait time 10second
		int currWaitTime = 0;

		while (true) {
			synchronized (m_useCountLock) {
				if (m_useCount == LOCKED) {
					if (Usereopen)
						_reopen();
					return;
				} else if (m_useCount == INIT) {
					m_useCount = LOCKED;
					break;
				}
			}

			if (currWaitTime > maxWaitTime)
				break;

			Thread.sleep(7);
			currWaitTime += 7;
		}

		if (m_searcher != null) {
			String CacheIndexName = m_searcher.getIndexReader().directory().getName();
			clearCaches(CacheIndexName);

			FieldSortedHitQueue.clearFieldCache(m_searcher.getIndexReader());

			// With Usereopen, _reopen below replaces the reader through reopen(), so the reader is
			// left open here.
			if (!Usereopen) // If open, the index is still used
			{
				LogUtil.log(LogUtil.INFO, "IndexSeacher is Close!");
				IndexReader reader = m_searcher.getIndexReader();
				reader.close();
				m_searcher.close();
				m_searcher = null;
			}
		}

		if (Usereopen) {
			_reopen();
		}
		if (currWaitTime > maxWaitTime) {
			LogUtil.log(LogUtil.ERROR, "IndexSearcher is killed!");
		}
	}

	/**
	 * Synchronized on this, like closeIndex, so two callers that both see a new version cannot
	 * reopen concurrently. Example: with a reload time of 60000 and a load 30 s ago, it returns
	 * without reading the directory.
	 */
	private synchronized void _checkIndex() throws Exception {
		if (IN2DORProperties.m_lIndexReloadTime <= 0)
			return;

		if ((System.currentTimeMillis() - LastLoadTime) < IN2DORProperties.m_lIndexReloadTime)
			return;

		if (IndexReader.getCurrentVersion(m_IndexPathObject.getDirectory()) != LastLoadVersion)
			closeIndex(true);

	}

	/**
	 * Any count of 0 or more means not locked, so any number of callers can hold the searcher at
	 * once. While the count is LOCKED, for example after closeIndex(false), the method polls until
	 * currWaitTime reaches 5005 and then returns null.
	 */
	public IndexSearcher getSearcher() throws Exception {
		int maxWaitTime = 5000; // Maximum wait time 5seconds
		int currWaitTime = 0;

		_checkIndex();

		while (true) {
			synchronized (m_useCountLock) {
				if (m_useCount > LOCKED) {
					m_useCount++;
					return m_searcher;
				}
			}

			if (currWaitTime > maxWaitTime)
				break;

			Thread.sleep(7);
			currWaitTime += 7;
		}

		return null;
	}
}
