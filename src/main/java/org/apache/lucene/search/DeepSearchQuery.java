package org.apache.lucene.search;

import com.syrovia.util.StrUtil;

import java.io.IOException;
import java.util.Arrays;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.BinaryDocValues;
import org.apache.lucene.queries.CustomScoreProvider;
import org.apache.lucene.queries.CustomScoreQuery;
import org.apache.lucene.util.BytesRef;

/**
 * Scores each hit of the sub query by the cosine between the base vector and the float vector
 * (4 bytes a value) stored as binary doc values in scoreField. normalize scales the base vector
 * to unit length first. A hit without a vector scores 0.
 */
public class DeepSearchQuery extends CustomScoreQuery {
  private final String scoreField;
  private final float[] vector;

  public DeepSearchQuery(Query subQuery, String scoreField, float[] baseVector, boolean normalize) {
    super(subQuery);
    this.scoreField = scoreField;
    this.vector = baseVector.clone();
    if (normalize) {
      float len = 0;
      for (float f : vector)
        len += f * f;
      len = (float) Math.sqrt(len);
      for (int i = 0; len > 0 && i < vector.length; i++)
        vector[i] /= len;
    }
  }

  @Override
  protected CustomScoreProvider getCustomScoreProvider(AtomicReaderContext context) throws IOException {
    final BinaryDocValues dv = context.reader().getBinaryDocValues(scoreField);
    return new CustomScoreProvider(context) {
      @Override
      public float customScore(int doc, float subQueryScore, float valSrcScore) {
        if (dv == null)
          return 0f;
        BytesRef v = dv.get(doc);
        int n = Math.min(v.length >> 2, vector.length);
        float dot = 0, len = 0;
        for (int i = 0; i < n; i++) {
          float f = StrUtil.decodeFloat(v.bytes, v.offset + (i << 2));
          dot += f * vector[i];
          len += f * f;
        }
        return (len == 0) ? 0f : dot / (float) Math.sqrt(len);
      }
    };
  }

  @Override
  public String name() {
    return "deep(" + scoreField + ")";
  }

  @Override
  public boolean equals(Object o) {
    if (!super.equals(o))
      return false;
    DeepSearchQuery other = (DeepSearchQuery) o;
    return scoreField.equals(other.scoreField) && Arrays.equals(vector, other.vector);
  }

  @Override
  public int hashCode() {
    return super.hashCode() ^ scoreField.hashCode() ^ Arrays.hashCode(vector);
  }
}
