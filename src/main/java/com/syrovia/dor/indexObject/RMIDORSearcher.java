/*
 * Exports over RMI a DORSearchable that gathers usable searchers from SearchableListManager and
 * joins them into one MultiSearcher behind a RemoteSearchable. It releases searchers by id and
 * logs the call count and elapsed time.
 */
package com.syrovia.dor.indexObject;

import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.RemoteSearchable;
import org.apache.lucene.search.Searchable;

public class RMIDORSearcher extends UnicastRemoteObject implements DORSearchable {
	private long searchCount = 0;
	/**
	 * Overwritten by each getIndexSearcher, so the logged duration is measured from the latest
	 * call on this object.
	 */
	private long time;
	
	public RMIDORSearcher() throws IOException {} 
	
	@Override
	public SearchableObject getIndexSearcher(List<String> indexPaths) throws IOException {
		SearchableObject[] tSearcher = SearchableListManager.getInstance().getUsableSearcher(indexPaths,false);
		time = System.currentTimeMillis();
		if(tSearcher == null || tSearcher.length == 0)
			return null;								
		Searchable[] ts = new Searchable[tSearcher.length];
		SearchableObject so = new SearchableObject();
		for(int i=0;i<ts.length;i++) {
			ts[i] = tSearcher[i].searchers;
			// All ids are collected so one release call frees every searcher.
			so.id.addAll(tSearcher[i].id);
		}		
		
		so.searchers = new RemoteSearchable(new MultiSearcher(ts));
		return so;
	}
	
	public void releaseIndexSearcher(List<Long> id) throws IOException {	
		LogUtil.log(LogUtil.INFO,"DEBUG ["+searchCount+"("+(System.currentTimeMillis()-time)+")"+"]"+"RemoteCall End ");
		SearchableListManager.getInstance().ReleaseSearcher(id,false);
		// Only the counter update is synchronized.
		synchronized (this) {
			searchCount++;
		}		
	}
}
