package org.apache.lucene.search.similarities;

/**
 * Lucene 4 counterpart of com.syrovia.dor.search.ConstSimilarity (without a length-norm
 * table): tf, idf, coord and query norm are constant, so scores do not depend on collection
 * statistics.
 */
public class ConstSimilarity extends DefaultSimilarity {

  @Override
  public float queryNorm(float sumOfSquaredWeights) {
    return 1.0f;
  }

  @Override
  public float tf(float freq) {
    return (freq > 0.0f) ? 1.0f : 0.0f;
  }

  @Override
  public float sloppyFreq(int distance) {
    return 1.0f / (distance + 1);
  }

  @Override
  public float idf(long docFreq, long numDocs) {
    return (docFreq > 0) ? 1.0f : 0.0f;
  }

  @Override
  public float coord(int overlap, int maxOverlap) {
    return 1.0f;
  }
}
