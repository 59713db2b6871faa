/*
 * Maintains one Lucene index for near-real-time search by wrapping its IndexWriter in a tracking
 * writer and an NRTManager. initManager builds these lazily; the add, delete and commit paths call
 * it first and return quietly when no tracking writer could be made. setConfig chooses the
 * analyzer, the deletion policy, a warmer for merged segments driven by WarmList, and a tiered
 * merge policy. Errors inside operations are logged, not thrown; a locked index raises
 * IndexLockException on add and delete but only makes commit, Optimize and Merge return early.
 */
package com.syrovia.dor.indexObject;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.segment.SegmentCloneManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.MongoDbWrapper;
import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.lucene.analysis.IN2WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IN2DelayIndexDeletionPolicy;
import org.apache.lucene.index.IndexDeletionPolicy;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.KeepOnlyLastCommitDeletionPolicy;
import org.apache.lucene.index.SnapshotDeletionPolicy;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FieldCache;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NRTManager;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SearcherFactory;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.NRTCachingDirectory;
import org.apache.lucene.util.NumericUtils;
import org.apache.lucene.util.Version;

public class IndexObjectNRT extends IndexHandler {
	private IndexWriterConfig WriterConfig;
	/**
	 * Every write goes through this wrapper so the NRTManager can track generations and reopen
	 * searchers that see the change.
	 */
	private NRTManager.TrackingIndexWriter twriter;
	private IN2WhitespaceAnalyzer analyzer;
	/**
	 * Kept so commit can hand a SnapshotDeletionPolicy to the segment clone step; null when the
	 * writer's default policy is in use.
	 */
	private IndexDeletionPolicy IndexManagePolicy;

	public IndexObjectNRT(IndexPathInfo IndexPathObject, List<String> WarmList,List<String> NormList) {
		super(IndexPathObject, WarmList, NormList);
	}

	@Override
	protected synchronized void initManager() {
		if(manager == null) {
			try {
				WriterConfig = setConfig();
				IndexWriter writer = new IndexWriter(IndexPathObject.getDirectory(),WriterConfig);
				twriter = new NRTManager.TrackingIndexWriter(writer);
				// The true flag asks the manager to apply all buffered deletes whenever it reopens
				// a searcher.
				manager = new NRTManager(twriter,new SearcherFactory(),true);
				this.LastReflashSearcherTime = System.currentTimeMillis();			
			} catch (Exception e) {
				LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));			
			}			
		}
	}	

	/**
	 * Policy choice: lazy delete gives IN2DelayIndexDeletionPolicy. Hot backup "IDX" wraps that
	 * policy, or KeepOnlyLastCommitDeletionPolicy when lazy delete is off, in a
	 * SnapshotDeletionPolicy. With neither, no policy is set.
	 */
	private IndexWriterConfig setConfig() throws IOException {
		IndexDeletionPolicy CustomPolicy = null;
		this.IndexManagePolicy = null;
		analyzer = new IN2WhitespaceAnalyzer(Version.LUCENE_30);
		analyzer.setStrictWhiteSpace(mbBigramStrictWhitespace);
		analyzer.setHanjaToHangulData(mConvertHanjaToHangul);
		IndexWriterConfig wconf = new IndexWriterConfig(Version.LUCENE_30,analyzer);
		wconf.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		if(IN2DORProperties.m_bUseLazyIndexDelete) {
			CustomPolicy = new IN2DelayIndexDeletionPolicy(IN2DORProperties.m_lIndexReloadTime);
			IndexManagePolicy = CustomPolicy;
		}	
		if(IN2DORProperties.m_sHotBackUpMethod.equals("IDX")) {
			if(CustomPolicy == null) {
				CustomPolicy = new KeepOnlyLastCommitDeletionPolicy();
			}
			IndexManagePolicy = new SnapshotDeletionPolicy(CustomPolicy);
		}	
		// The warmer runs on each newly merged segment before it becomes searchable, filling
		// FieldCache entries so later sorts or lookups on that segment skip the load.
		wconf.setMergedSegmentWarmer(new IndexWriter.IndexReaderWarmer() {
			private void load(final String fieldName,final String Case,final IndexReader reader) throws IOException {
				// Type names are matched exactly; any other value loads nothing.
				if (Case.equals("INT")) {													
					FieldCache.DEFAULT.getInts(reader, fieldName);
				} else if(Case.equals("LONG")) {							
					FieldCache.DEFAULT.getLongs(reader, fieldName);						
				} else if(Case.equals("STRING")) {							
					FieldCache.DEFAULT.getStringIndex(reader, fieldName);	
				}					
			}

			@Override
			public void warm(IndexReader reader) throws IOException {
				if(WarmList==null || WarmList.isEmpty())
					return;

				// entries are "field:type" or "index:field:type"
				for(int i=0;i<WarmList.size();i++) {
					// For example "price:INT" loads price as ints for every index, while
					// "books:price:LONG" loads it only when this index is named books. Entries
					// with another number of parts are skipped.
					final String[] sp = WarmList.get(i).split("\\:");
					if(sp.length == 2 && sp[0] != null && sp[1] != null && sp[0].length() > 0) {
						load(sp[0],sp[1],reader);
					} else if(sp.length == 3 && 
							sp[0] != null && sp[1] != null && sp[1].length() > 0 && sp[0].equals(IndexPathObject.getIndexName())) {
						load(sp[1],sp[2],reader);
					}	
				}
			}				
		});
		// Without a chosen policy the writer keeps its own default.
		if(IndexManagePolicy != null)
			wconf.setIndexDeletionPolicy(IndexManagePolicy);

		wconf.setRAMBufferSizeMB(IN2DORProperties.m_RAMBufferSizeMB);
		wconf.setTermIndexInterval(IN2DORProperties.m_TermIndexInterval);

		TieredMergePolicy Mp = new TieredMergePolicy(); 			
		Mp.setReclaimDeletesWeight(IN2DORProperties.m_ReclaimDeletesWeight);
		Mp.setUseCompoundFile(IN2DORProperties.m_UseCompoundFile);			
		// A setting of -1 keeps TieredMergePolicy's default size limit.
		if(IN2DORProperties.m_MaxMergeSize != -1) 
			Mp.setMaxMergedSegmentMB(IN2DORProperties.m_MaxMergeSize);

		wconf.setMergePolicy(Mp);

		// The cast requires the path's directory to be an NRTCachingDirectory; otherwise the
		// exception reaches initManager's catch and no writer is built.
		NRTCachingDirectory cachedFSDir = (NRTCachingDirectory) IndexPathObject.getDirectory();	
		// The directory supplies the scheduler so it can tell which files come from merges.
		wconf.setMergeScheduler(cachedFSDir.getMergeScheduler());
		wconf.setSimilarity(getSimilarity());
		return wconf;
	}

	@Override
	public void addDocument(List<Term> key,Document doc,Hashtable<String,String> PayLoadInfo) throws IndexLockException {
		if(isLocked()) throw new IndexLockException();		
		initManager();
		// The payload table is placed on the shared analyzer the writer uses to tokenize doc.
		analyzer.setPayloadData(PayLoadInfo);		
		try{				
			if(twriter == null) return;				
			
			if(key != null) {					
				// Several terms delete every document that holds all of them, then add doc as a
				// separate step. For example, key [site:a, no:7] removes documents having both
				// terms.
				if(key.size() != 1) {
					BooleanQuery bQuery = new BooleanQuery();
					for(int i=0;i<key.size();i++)
						bQuery.add(new TermQuery(key.get(i)), BooleanClause.Occur.MUST);

					twriter.deleteDocuments(bQuery);
					twriter.addDocument(doc);	
				} else {
					// A single-term key uses updateDocument, which deletes and adds in one call.
					twriter.updateDocument(key.get(0), doc);	
				}
			} else {
				// With no key the document is just appended, so duplicates are possible.
				twriter.addDocument(doc);
			}
		}catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	@Override
	public void deleteDocument(Query query) throws IndexLockException {
		// Refused when MongoDB is in use, because the matching MongoDB records would not be
		// removed. This check comes before the lock check, so no exception is thrown.
		if(IN2DORProperties.bUseMongoDb) {
			LogUtil.log(LogUtil.WARN,"Do not accept method of delete by Query when using Mongodb");
			return;
		}
		if(isLocked()) throw new IndexLockException();		
		initManager();
		try{
			if(twriter != null)
				twriter.deleteDocuments(query);
		}catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	@Override
	public void deleteDocument(Term key) throws IndexLockException {
		if(isLocked()) throw new IndexLockException();
		initManager();
		try{
			if(twriter != null) {
				twriter.deleteDocuments(key);
				// The MongoDB delete runs only after the index delete returned without error.
				if(IN2DORProperties.bUseMongoDb) {
					MongoDbWrapper runner = MongoDbWrapper.getInstance();
					// An _id term holds a prefix-coded long, decoded here back to a number; other
					// fields go to MongoDB as raw text.
					if(key.field().equals("_id"))
						runner.deleteDocument(IndexPathObject.getIndexName(), NumericUtils.prefixCodedToLong(key.text()));
					else							
						runner.deleteDocument(IndexPathObject.getIndexName(), key.field(), key.text());
				}						
			}

		}catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	@Override
	public void deleteDocument(int docid) throws IndexLockException {
		if(docid < 0) return;
		
		// docid must refer to the reader of the searcher obtained here. Its _id value is read from
		// the field cache, and the searcher is released before delegating to the Term overload. No
		// searcher means nothing is deleted.
		IndexSearcher searcher = getIndexSearcher();
		long uid = -1;
		if(searcher != null) {
			uid = searcher.getIndexReader().getFieldValueInCache(docid, "_id", 6);
			releaseIndexSearcher(searcher);
			Term term = new Term("_id",NumericUtils.longToPrefixCoded(uid));
			deleteDocument(term);
		}
	}

	@Override
	public void terminate() {
		// Each shared server entry has the form host:port; a port that is not a number throws from
		// parseInt.
		if(IN2DORProperties.ShareIndexSearcherList.size() <=0) return;

		ArrayList<String> serverList = IN2DORProperties.ShareIndexSearcherList;
		for(int i=0;i<serverList.size();i++) {
			final String[] sp = serverList.get(i).split("\\:");
			// A new commander per server, each with one-second timeouts, asks that server to drop
			// its searcher for this index.
			IN2StdCommander commander = new IN2StdCommander();
			commander.setServer(sp[0],Integer.parseInt(sp[1]));
			commander.setSocketTimeOut(1000,1000);
			commander.newQuery();

			commander.removeIndexSearcher(IndexPathObject.getIndexName());
		}		
	}


	@Override
	public void commit(boolean bClose) {
		// Locked indexes skip plain commits but may still be closed.
		if(isLocked.get() && !bClose) return;
		
		initManager();
		try{ 
			if(twriter == null) return;	

			if(bClose) {
				twriter.getIndexWriter().close(true);
				LogUtil.log(LogUtil.INFO, "Close IndexWriter "+IndexPathObject);
			} else {
				// Backdating the last-refresh time by one reload interval makes that interval
				// count as already elapsed.
				this.LastReflashSearcherTime = System.currentTimeMillis()-IN2DORProperties.m_lIndexReloadTime;
				twriter.getIndexWriter().commit();
			}
					
			// Cloning runs after the commit or close, so the snapshot policy sees the newest
			// commit, and only for indexes configured for cloning.
			if(IndexManagePolicy != null && IndexManagePolicy instanceof SnapshotDeletionPolicy && 
					CloneProperties.getInstance().isCloneIndex(IndexPathObject.getIndexName())) {
				SegmentCloneManager.clone((SnapshotDeletionPolicy)IndexManagePolicy,IndexPathObject);
			}
		}catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	@Override
	public void Optimize(int maxNumSegments) {
		// Unlike the write methods this does not build the manager; it runs only if one exists.
		// The true flag waits for the merge, so maxNumSegments 1 returns with a single segment.
		if(isLocked()) return;	
		if(manager == null ) return;
		
		try{
			if(twriter != null) {
				twriter.getIndexWriter().forceMerge(maxNumSegments,true);						
				LogUtil.log(LogUtil.INFO, "Optimize Complete! "+IndexPathObject);
			}
		}catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));				
		}		
	}	

	@Override
	public boolean Merge(Directory[] dirs) {
		if(isLocked()) return false;	
		if(manager == null ) return false;
		
		try{
			if(twriter != null) {
				twriter.getIndexWriter().addIndexes(dirs);
				twriter.getIndexWriter().commit();
				LogUtil.log(LogUtil.INFO, "Merge Complete! "+IndexPathObject);
			}
			return true;
		}catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));				
		}
		return false;
	}
}
