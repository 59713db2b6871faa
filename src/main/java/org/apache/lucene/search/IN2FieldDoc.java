package org.apache.lucene.search;

/** Sorted hit; each sort value is encoded by RemoteSearchHandler.ObjectToByte. */
public class IN2FieldDoc extends IN2ScoreDoc {
  public byte[][] fields;

  public IN2FieldDoc(int doc, float score, byte[][] fields) {
    super(doc, score);
    this.fields = fields;
  }
}
