/*
 * Keeps only recent index commits. Each commit except the last is deleted once its segments file
 * is older than the retention window. At startup, onInit applies the same rule through onCommit.
 * The newest commit is always kept.
 */
package org.apache.lucene.index;

import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.util.List;

/**
*
* < 설명 > Custom IndexDeletionPolicy
* < 주요 설명 > 날라온 commits중에 요청 타임내에 있는 commits은 남기고 나머지는 지운다.
* 마지막 commit은 항상 남긴다.
*/
public class IN2DelayIndexDeletionPolicy extends IndexDeletionPolicy{

	private long m_reflashTime=1000L * 60;//<콜백시간
	
	public IN2DelayIndexDeletionPolicy(long reflashTime){
		// The retention window is 2.5 times the given interval. For example, 60000 ms becomes
		// 150000 ms.
		m_reflashTime = (long)(reflashTime*2.5f);
	}	
	
	public void onInit(List<? extends IndexCommit> commits) throws IOException {
		onCommit(commits);
	}
	
	public void onCommit(List<? extends IndexCommit> commits) throws IOException {

		long currTime= System.currentTimeMillis();
		int size = commits.size();
		// The loop stops before size-1, so the newest commit is never deleted.
		for(int j=0; j < size-1; j++) {
			IndexCommit commit = commits.get(j);
			
			try {
				// Age comes from the segments file's modification time, which means the directory
				// must be an FSDirectory. Any exception is printed, and the loop moves on to the
				// next commit.
				if(new java.io.File(((org.apache.lucene.store.FSDirectory) commit.getDirectory()).getDirectory(), commit.getSegmentsFileName()).lastModified() + m_reflashTime < currTime){
					LogUtil.log(LogUtil.DEBUG, "Delete "+commit.getSegmentsFileName());
					commit.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
