package org.apache.lucene.search;

/** Plain TopDocs sent back by a remote searcher. */
public class IN2TopDocs {
  public int totalHits;
  public IN2ScoreDoc[] scoreDocs;
  public float maxScore;

  public IN2TopDocs(int totalHits, IN2ScoreDoc[] scoreDocs, float maxScore) {
    this.totalHits = totalHits;
    this.scoreDocs = scoreDocs;
    this.maxScore = maxScore;
  }
}
