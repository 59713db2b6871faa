/*
 * Tracks, for one index directory, a status code, a sub-status code and the id of the caller that
 * last set the status, plus at most one open IndexWriter. openIndexWriter builds the writer once
 * from the global properties and reuses it on later calls. closeIndexWriter commits or closes it,
 * and when a snapshot deletion policy is active and the index is marked for cloning, it passes
 * that policy to the segment clone step.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.segment.SegmentCloneManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.lucene.analysis.IN2WhitespaceAnalyzer;
import org.apache.lucene.index.IN2DelayIndexDeletionPolicy;
import org.apache.lucene.index.IndexDeletionPolicy;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.KeepOnlyLastCommitDeletionPolicy;
import org.apache.lucene.index.LogByteSizeMergePolicy;
import org.apache.lucene.index.SnapshotDeletionPolicy;
import org.apache.lucene.misc.SweetSpotSimilarity;
import org.apache.lucene.search.similarities.PerFieldSimilarityWrapper;
import org.apache.lucene.search.similarities.Similarity;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.Version;

class DirStatus{
	private int status_code;   // 상태 코드
	private int ssb_code;   // 하위 상태 코드
	private int cid=-1;
	
	private IndexWriter writer;
		
	private IndexDeletionPolicy IndexManagePolicy = null;
	private String IndexName = null;
	

	public DirStatus(int i_cid){
		status_code=0;
		ssb_code=0;
		cid=i_cid;
	}

	public IndexWriter getIndexWriter(){
		return writer;
	}
	
	/**
	 * True only when the id equals the one stored by the constructor or the last setStatusCode
	 * call.
	 */
	public boolean isMyLock(int i_cid){
		if (cid == i_cid)
			return true;
		return false;
	}

	public int getStatusCode(){
		return status_code;
	}
	
	public int getSStatusCode(){	
		return ssb_code;	
	}
	
	/**
	 * Status and owner change together, so after setStatusCode(2, 7), isMyLock(7) is true and
	 * isMyLock(5) is false.
	 */
	public void setStatusCode(int code,int i_cid ){
		status_code=code;
		cid=i_cid;
	}
	
	public void setSubStatusCode(int scode){	
		ssb_code=scode;	
	}
	
	public IndexWriter openIndexWriter(IndexPathInfo IndexPathObject,ArrayList<NormFactor> normfactor){
		
		try{
			// An open writer is returned unchanged, so other path or norm arguments have no effect
			// until closeIndexWriter(true) clears it.
			if(writer!=null)
			   return writer;
				
			Directory directory = IndexPathObject.getDirectory();
			
			/* overwrite 여부 설정*/
			boolean create = false;
			// A directory without an index is opened in CREATE mode; an existing index is opened
			// in APPEND mode.
			if (!DirectoryReader.indexExists(directory)){
			   create = true;
			   LogUtil.log(LogUtil.INFO, "index create : " + IndexPathObject.getIndexFullPath());
			}

			IndexName = IndexPathObject.getIndexName();
			// Lazy deletion takes priority. Otherwise the snapshot policy is used only when the
			// hot backup method is "IDX". In every other case the policy stays null, the default
			// applies and no cloning happens on close.
			if (IN2DORProperties.m_bUseLazyIndexDelete)
				IndexManagePolicy = new IN2DelayIndexDeletionPolicy(IN2DORProperties.m_lIndexReloadTime);
			else{
				if (IN2DORProperties.m_sHotBackUpMethod.equals("IDX"))
					IndexManagePolicy = new SnapshotDeletionPolicy(new KeepOnlyLastCommitDeletionPolicy());
			}

			IndexWriterConfig wconf = new IndexWriterConfig(Version.LUCENE_4_10_4, new IN2WhitespaceAnalyzer(Version.LUCENE_4_10_4));
			wconf.setOpenMode(create ? IndexWriterConfig.OpenMode.CREATE : IndexWriterConfig.OpenMode.APPEND);
			if (IndexManagePolicy != null)
				wconf.setIndexDeletionPolicy(IndexManagePolicy);
			// (1) Writer 기본 설정
			wconf.setUseCompoundFile(IN2DORProperties.m_UseCompoundFile);		
			wconf.setRAMBufferSizeMB(IN2DORProperties.m_RAMBufferSizeMB);	
			
			// A byte-size merge cap wins over a document-count cap. The count cap applies only
			// when the size cap is -1 and the count is not Integer.MAX_VALUE.
			if (IN2DORProperties.m_MaxMergeSize != -1) {
				LogByteSizeMergePolicy mp = new LogByteSizeMergePolicy();
				mp.setMaxMergeMB(IN2DORProperties.m_MaxMergeSize);
				wconf.setMergePolicy(mp);
			} else {
				/* Document Merge 한계설정 */
				if (IN2DORProperties.m_MaxMergeDocs != Integer.MAX_VALUE)
				{
					LogByteSizeMergePolicy mp = new LogByteSizeMergePolicy();
					mp.setMaxMergeDocs(IN2DORProperties.m_MaxMergeDocs);
					wconf.setMergePolicy(mp);
				}
			}

			
			
            // (2) NORM FACTOR LOAD	
			String INDEXNAME = IndexPathObject.getIndexName();
			
			
			if(normfactor!=null){
		         final HashMap<String, SweetSpotSimilarity> similarity = new HashMap<String, SweetSpotSimilarity>();
		         for(int i=0;i<normfactor.size();++i){
		        	 NormFactor o = normfactor.get(i);
		        	 // "$ALL" entries apply to every index and other entries only to the matching
		        	 // name. A later entry for the same field replaces an earlier one.
		        	 if (o.IndexName.equals("$ALL") || o.IndexName.equals(INDEXNAME))
		        	 {
		        		 similarity.put(o.FieldName, new SweetSpotSimilarity());
		                 similarity.get(o.FieldName).setLengthNormFactors(o.min, o.max, o.steepness, true);	
		        	 }
		         }	
		         // Fields without a norm factor keep the similarity already set in the config.
		         final Similarity base = wconf.getSimilarity();
		         wconf.setSimilarity(new PerFieldSimilarityWrapper() {
		        	 public Similarity get(String name) { return similarity.containsKey(name) ? similarity.get(name) : base; }
		         });		        
			}
			writer = new IndexWriter(directory, wconf);
			
			
		}catch(Exception e){
			// Failures are only printed. Since the writer is assigned last, the method then
			// returns null and callers must check for it.
			e.printStackTrace();
		}
		return writer;
	}
	
	public void closeIndexWriter(boolean bClose){
		try{
			if(writer!=null){
				
				// Closing also clears the writer; otherwise only a commit is made and the writer
				// stays open for reuse.
				if (bClose){
					writer.close();
					writer=null;
				}
				else
					writer.commit();
				
				// 클론 대상 인덱스이면 스냅샷을 이용해 세그먼트를 복제한다.
				if(IndexManagePolicy != null && IndexManagePolicy instanceof SnapshotDeletionPolicy){
					// The path object is looked up by the name remembered in openIndexWriter.
					IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName);
					if (CloneProperties.getInstance().isCloneIndex(IndexPathObject.getIndexName()))
						SegmentCloneManager.clone((SnapshotDeletionPolicy)IndexManagePolicy, IndexPathObject);
				}
				if (bClose){
					// Clearing the policy makes the next openIndexWriter choose one again from the
					// current properties.
					IndexManagePolicy = null;
					writer=null;
				}
			}
		}catch(Exception e){
			// Errors from commit, close or cloning are logged, not rethrown.
			LogUtil.log(LogUtil.ERROR, e);
		}
	}

}
