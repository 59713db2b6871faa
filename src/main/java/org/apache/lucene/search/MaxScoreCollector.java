/*
 * Records the highest score seen among collected hits so MakeCollector can turn a percentage into
 * an absolute threshold; it starts at 0, so no hits give 0.
 */
package org.apache.lucene.search;

import java.io.IOException;

import org.apache.lucene.index.AtomicReaderContext;

public class MaxScoreCollector extends Collector {
	private Scorer scorer;
	float max_score;

	@Override
	public void setScorer(Scorer scorer) throws IOException {
		this.scorer=scorer;
	}

	@Override
	public void collect(int doc) throws IOException {
		float score = this.scorer.score();
		if(max_score<score)
			max_score = score;
	}

	@Override
	public void setNextReader(AtomicReaderContext context) throws IOException {
	}

	@Override
	public boolean acceptsDocsOutOfOrder() {
		// Taking a maximum does not depend on document order.
		return true;
	}
	
	public float getMaxScore() {
		return max_score;
	}
}
