package org.apache.lucene.search;

/** Plain hit (doc, score) sent back by a remote searcher. */
public class IN2ScoreDoc {
  public int doc;
  public float score;

  public IN2ScoreDoc(int doc, float score) {
    this.doc = doc;
    this.score = score;
  }
}
