/*
 * Remote object that exposes DORSearchable over RMI. getIndexSearcher gets usable searchers from
 * the DORSearchableList singleton and returns them as one MultiSearcher wrapped in
 * RemoteSearchable for the caller. releaseIndexSearcher logs and then releases them. The timestamp
 * and counter are shared by all calls and guarded by this.
 */
package com.syrovia.dor.search;

import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.RemoteSearchable;
import org.apache.lucene.search.Searchable;

public class RMIDORSearcher extends UnicastRemoteObject implements DORSearchable {
	private static final long serialVersionUID = -195203623180279072L;
	private long searchCount = 0;
	private long time;

	public RMIDORSearcher() throws IOException {
		super();
	}

	public Searchable getIndexSearcher(ArrayList<String> indexPaths) throws IOException {

		Searchable[] tSearcher = DORSearchableList.getInstance().getUsableSearcher(indexPaths, false);

		// Only the latest acquire time is kept, so the elapsed time logged on release is measured
		// from the most recent getIndexSearcher by any caller.
		synchronized (this) {
			time = System.currentTimeMillis();
		}

		if (tSearcher == null || tSearcher.length == 0) {
			return null;
		} else {
			return new RemoteSearchable(new MultiSearcher(tSearcher));
		}
	}

	public void releaseIndexSearcher(ArrayList<String> indexPaths) throws IOException {

		synchronized (this) {
			// Logs the calls completed so far, the elapsed milliseconds, and the paths before
			// releasing them.
			LogUtil.log(LogUtil.INFO, "[" + searchCount + "(" + (System.currentTimeMillis() - time) + ")]" + "RemoteCall End "
					+ indexPaths);
		}

		DORSearchableList.getInstance().ReleaseSearcher(indexPaths, false);

		synchronized (this) {
			searchCount++;
		}
	}

}
