/*
 * Tracks the highest score among every document collected, across all segments, since
 * setNextReader keeps no per-segment state.
 */
package org.apache.lucene.search;

import java.io.IOException;

import org.apache.lucene.index.AtomicReaderContext;

/**
* 
* < 설명 > 해당 검색결과 스코어의 최대 값을 구하는 클래스
*/
public class JustCalculateMaxScoreCollector extends Collector {
	private Scorer scorer;
	float max_score;
	@Override
	public void setScorer(Scorer scorer) throws IOException {
		this.scorer = scorer;
	}
	@Override
	public void collect(int doc) throws IOException {
		float score = scorer.score();
		// max_score starts at 0, so if every score is negative the result stays 0.
		if(max_score < score){
			max_score = score;
		}
	}
	@Override
	public void setNextReader(AtomicReaderContext context)
			throws IOException {
	}
	@Override
	public boolean acceptsDocsOutOfOrder() {
		return false;
	}
	
	public float getMaxScore(){
		return max_score;
	}
}
