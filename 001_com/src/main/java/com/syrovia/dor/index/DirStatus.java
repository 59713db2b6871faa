package com.syrovia.dor.index;

import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.segment.SegmentCloneManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.util.ArrayList;

import org.apache.lucene.analysis.IN2WhitespaceAnalyzer;
import org.apache.lucene.index.IN2DelayIndexDeletionPolicy;
import org.apache.lucene.index.IndexDeletionPolicy;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.KeepOnlyLastCommitDeletionPolicy;
import org.apache.lucene.index.LogByteSizeMergePolicy;
import org.apache.lucene.index.SnapshotDeletionPolicy;
import org.apache.lucene.search.SweetSpotSimilarity;
import org.apache.lucene.store.Directory;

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
	
	public void setStatusCode(int code,int i_cid ){
		status_code=code;
		cid=i_cid;
	}
	
	public void setSubStatusCode(int scode){	
		ssb_code=scode;	
	}
	
	public IndexWriter openIndexWriter(IndexPathInfo IndexPathObject,ArrayList<NormFactor> normfactor){
		
		try{
			if(writer!=null)
			   return writer;
				
			Directory directory = IndexPathObject.getDirectory();
			
			/* overwrite 여부 설정*/
			boolean create = false;
			if (!IndexReader.indexExists(directory)){
			   create = true;
			   LogUtil.log(LogUtil.INFO, "index create : " + IndexPathObject.getIndexFullPath());
			}

			IndexName = IndexPathObject.getIndexName();
			if (IN2DORProperties.m_bUseLazyIndexDelete)
				IndexManagePolicy = new IN2DelayIndexDeletionPolicy(IN2DORProperties.m_lIndexReloadTime);
			else{
				if (IN2DORProperties.m_sHotBackUpMethod.equals("IDX"))
					IndexManagePolicy = new SnapshotDeletionPolicy(new KeepOnlyLastCommitDeletionPolicy());
			}

			writer = new IndexWriter(directory,new IN2WhitespaceAnalyzer(),create, IndexManagePolicy, IndexWriter.MaxFieldLength.UNLIMITED);
			// (1) Writer 기본 설정
			writer.setUseCompoundFile(IN2DORProperties.m_UseCompoundFile);		
			writer.setRAMBufferSizeMB(IN2DORProperties.m_RAMBufferSizeMB);	
			
			if (IN2DORProperties.m_MaxMergeSize != -1) {
				LogByteSizeMergePolicy mp = new LogByteSizeMergePolicy();
				mp.setMaxMergeMB(IN2DORProperties.m_MaxMergeSize);
				writer.setMergePolicy(mp);
			} else {
				/* Document Merge 한계설정 */
				if (IN2DORProperties.m_MaxMergeDocs != Integer.MAX_VALUE)
					writer.setMaxMergeDocs(IN2DORProperties.m_MaxMergeDocs);
			}

			
			
            // (2) NORM FACTOR LOAD	
			String INDEXNAME = IndexPathObject.getIndexName();
			
			
			if(normfactor!=null){
		         SweetSpotSimilarity similarity = new SweetSpotSimilarity();
		         for(int i=0;i<normfactor.size();++i){
		        	 NormFactor o = normfactor.get(i);
		        	 if (o.IndexName.equals("$ALL") || o.IndexName.equals(INDEXNAME))
		                 similarity.setLengthNormFactors(o.FieldName, o.min, o.max, o.steepness);	
		         }	
		         writer.setSimilarity(similarity);		        
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return writer;
	}
	
	public void closeIndexWriter(boolean bClose){
		try{
			if(writer!=null){
				
				if (bClose)
					writer.close();
				else
					writer.commit();
				
				// 클론 대상 인덱스이면 스냅샷을 이용해 세그먼트를 복제한다.
				if(IndexManagePolicy != null && IndexManagePolicy instanceof SnapshotDeletionPolicy){
					IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName);
					if (CloneProperties.getInstance().isCloneIndex(IndexPathObject.getIndexName()))
						SegmentCloneManager.clone((SnapshotDeletionPolicy)IndexManagePolicy, IndexPathObject);
				}
				if (bClose){
					IndexManagePolicy = null;
					writer=null;
				}
			}
		}catch(Exception e){
			LogUtil.log(LogUtil.ERROR, e);
		}
	}

}
