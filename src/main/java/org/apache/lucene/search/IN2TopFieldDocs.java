package org.apache.lucene.search;

/** Plain TopFieldDocs sent back by a remote searcher. */
public class IN2TopFieldDocs {
  public int totalHits;
  public IN2FieldDoc[] scoreDocs;
  public SortField[] fields;
  public float maxScore;

  public IN2TopFieldDocs(int totalHits, IN2FieldDoc[] scoreDocs, SortField[] fields, float maxScore) {
    this.totalHits = totalHits;
    this.scoreDocs = scoreDocs;
    this.fields = fields;
    this.maxScore = maxScore;
  }
}
