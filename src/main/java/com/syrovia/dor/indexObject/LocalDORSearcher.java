/*
 * Builds MultiSearchers over local index searchers obtained from IndexObjectManager and records
 * each acquired searcher in a static table under a generated id. Callers later pass those ids to
 * releaseIndexSearcher, which returns each searcher to IndexObjectManager.
 */
package com.syrovia.dor.indexObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;

public class LocalDORSearcher implements DORSearchable {
	
	/**
	 * Pairs a searcher with its index path so release can return it to the right owner.
	 */
	private static final class srchInfo {
		protected IndexSearcher searcher;
		protected IndexPathInfo indexPaths;
		
		public srchInfo(IndexPathInfo indexPaths,IndexSearcher searcher,long createTime) {
			this.searcher = searcher;
			this.indexPaths = indexPaths;			
		}
	}
	
	private AtomicLong genId = new AtomicLong(0);
	private long serverID;
	/**
	 * Static, so ids from every instance share one table.
	 */
	private static final Hashtable<Long,srchInfo> searchList = new Hashtable<Long,srchInfo>();
	
	public LocalDORSearcher(int ServerID) {	
		// server id occupies the upper 16 bits of every generated searcher id
		serverID = ((long)ServerID)<<48;
	}
	
	@Override
	public SearchableObject getIndexSearcher(List<String> indexPaths) throws IOException {
		ArrayList<IndexSearcher> indexSearcher = new ArrayList<IndexSearcher>();
		IndexSearcher tIndexer = null;
		SearchableObject obj = new SearchableObject();
		boolean done = false;
		try {
		for(int i=0;i<indexPaths.size();i++) {		
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(indexPaths.get(i));
			// Paths with no available searcher are skipped.
			if((tIndexer=IndexObjectManager.getInstance().getIndexSearcher(IndexPathObject)) != null) {
				indexSearcher.add(tIndexer);
				
				long currId = genId.getAndIncrement();
				// With ServerID 3 and counter value 5 the id is 0x0003000000000005.
				currId = currId | serverID;
				obj.id.add(currId);
				searchList.put(currId,new srchInfo(IndexPathObject,tIndexer,System.currentTimeMillis()));
			}
		}
		
		if(indexSearcher.size() > 0) {			
			obj.searchers = new MultiSearcher(indexSearcher.toArray(new IndexSearcher[indexSearcher.size()]));
		}else {
			// Null when none of the paths yielded a searcher.
			obj = null;
		}
		done = true;
		} finally {
			// If anything throws mid-loop, searchers already acquired are released.
			if(!done) {
				try {
					releaseIndexSearcher(obj.id);
				} catch(IOException e) {
					// keep the original exception
				}
			}
		}
		
		return obj;
	}

	@Override
	public void releaseIndexSearcher(List<Long> id) throws IOException {
		for(int i=0;i<id.size();i++) {
			// Removing first makes a repeated or unknown id a no-op.
			srchInfo info = searchList.remove(id.get(i));
			if(info != null) {
				IndexObjectManager.getInstance().releaseIndexSearcher(info.indexPaths, info.searcher);
			}
		}
	}

}
