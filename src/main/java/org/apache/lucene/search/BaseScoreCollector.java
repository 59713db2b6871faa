package org.apache.lucene.search;

import java.io.IOException;

import org.apache.lucene.index.AtomicReaderContext;

/** Passes on only the hits whose score is at least MinScore. */
public class BaseScoreCollector extends Collector {
  private final Collector collector;
  private final float MinScore;
  private Scorer scorer;

  public BaseScoreCollector(Collector collector, float MinScore) {
    this.collector = collector;
    this.MinScore = MinScore;
  }

  @Override
  public void setScorer(Scorer scorer) throws IOException {
    this.scorer = new ScoreCachingWrappingScorer(scorer);
    collector.setScorer(this.scorer);
  }

  @Override
  public void collect(int doc) throws IOException {
    if (scorer.score() >= MinScore)
      collector.collect(doc);
  }

  @Override
  public void setNextReader(AtomicReaderContext context) throws IOException {
    collector.setNextReader(context);
  }

  @Override
  public boolean acceptsDocsOutOfOrder() {
    return collector.acceptsDocsOutOfOrder();
  }
}
