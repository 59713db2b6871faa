package org.apache.lucene.search.function;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.search.ComplexExplanation;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Similarity;
import org.apache.lucene.search.Weight;
import org.apache.lucene.util.ToStringUtils;

/**
 * <code>IN2ValueSourceQuery</code> returns documents ranked by a
 * {@link ValueSource} function value,
 * like a query which matches all documents, and scores each document
 * according to the {@link ValueSource} function.
 * <p>
 * The query weight is fixed at 1 and is not affected by normalization,
 * so the score of a document is the value of the function.
 */
public class IN2ValueSourceQuery extends ValueSourceQuery {

  /**
   * Create a value source query
   * @param valSrc provides the values defines the function to be used for scoring 
   */
  public IN2ValueSourceQuery(ValueSource valSrc) {
    super(valSrc);
  }

  /* (non-Javadoc) @see org.apache.lucene.search.Query#rewrite(org.apache.lucene.index.IndexReader) */
  @Override
  public Query rewrite(IndexReader reader) throws IOException {
    // Returned unchanged, since there is nothing to rewrite.
    return this;
  }

  // constant weight of 1, normalization is ignored
  private class IN2ValueSourceWeight extends Weight {
    Similarity similarity;
    float queryNorm;
    /**
     * Fixed at 1, so a document's score is the function value whatever the boost.
     */
    float queryWeight = 1.0f;

    public IN2ValueSourceWeight(Searcher searcher) {
      this.similarity = getSimilarity(searcher);
    }

    @Override
    public Query getQuery() {
      return IN2ValueSourceQuery.this;
    }

    @Override
    public float getValue() {
      return queryWeight;
    }

    @Override
    public float sumOfSquaredWeights() throws IOException {
      // Contributes a constant 1 to the normalization sum, whatever the boost.
      return 1.0f;
    }

    /*(non-Javadoc) @see org.apache.lucene.search.Weight#normalize(float) */
    @Override
    public void normalize(float norm) {
      // The given norm is ignored. queryNorm stays 1, so scores are never rescaled.
      this.queryNorm = 1.0f;
    }

    /*(non-Javadoc) @see org.apache.lucene.search.Weight#explain(org.apache.lucene.index.IndexReader, int) */
    @Override
    public Explanation explain(IndexReader reader, int doc) throws IOException {
      DocValues vals = valSrc.getValues(reader);
      // Same product as score(). The boost and queryNorm details below are listed but do not enter
      // sc.
      float sc = queryWeight * vals.floatVal(doc);

      Explanation result = new ComplexExplanation(true, sc, IN2ValueSourceQuery.this.toString() + ", product of:");
      result.addDetail(vals.explain(doc));
      result.addDetail(new Explanation(getBoost(), "boost"));
      result.addDetail(new Explanation(queryNorm, "queryNorm"));
      return result;
    }

    /*(non-Javadoc) @see org.apache.lucene.search.Weight#scorer(org.apache.lucene.index.IndexReader, boolean, boolean) */
    @Override
    public Scorer scorer(org.apache.lucene.index.IndexReader reader, boolean scoreDocsInOrder,
        boolean topScorer) throws IOException {
      // scoreDocsInOrder and topScorer are ignored. The scorer always walks docs in increasing
      // order.
      return new IN2ValueSourceScorer(similarity, reader, this);
    }
  }

  /*
   * Iterates over all documents of the reader and scores each by the value source.
   */
  private class IN2ValueSourceScorer extends Scorer {
    private final float qWeight;
    private final DocValues vals;
    private final TermDocs termDocs;
    /**
     * -1 until nextDoc or advance is first called, as docID() must report before iteration starts.
     */
    private int doc = -1;

    private IN2ValueSourceScorer(Similarity similarity, IndexReader reader, IN2ValueSourceWeight w)
        throws IOException {
      super(similarity, w);
      qWeight = w.getValue();
      vals = valSrc.getValues(reader);
      // A null term enumerates every document not deleted, so the query matches all live docs.
      termDocs = reader.termDocs(null);
    }

    /*(non-Javadoc) @see org.apache.lucene.search.Scorer#nextDoc() */
    @Override
    public int nextDoc() throws IOException {
      return doc = termDocs.next() ? termDocs.doc() : NO_MORE_DOCS;
    }

    @Override
    public int docID() {
      return doc;
    }

    /*(non-Javadoc) @see org.apache.lucene.search.Scorer#advance(int) */
    @Override
    public int advance(int target) throws IOException {
      // Moves to the first doc at or after target, or to NO_MORE_DOCS once exhausted.
      return doc = termDocs.skipTo(target) ? termDocs.doc() : NO_MORE_DOCS;
    }

    /*(non-Javadoc) @see org.apache.lucene.search.Scorer#score() */
    @Override
    public float score() throws IOException {
      // Valid only while positioned on a doc, that is, after nextDoc or advance returned a real
      // id.
      return qWeight * vals.floatVal(termDocs.doc());
    }
  }

  /*(non-Javadoc) @see org.apache.lucene.search.Query#createWeight(org.apache.lucene.search.Searcher) */
  @Override
  public Weight createWeight(Searcher searcher) {
    return new IN2ValueSourceWeight(searcher);
  }

  /*(non-Javadoc) @see org.apache.lucene.search.Query#toString(java.lang.String) */
  @Override
  public String toString(String field) {
    return valSrc.toString() + ToStringUtils.boost(getBoost());
  }

  /** Returns true if <code>o</code> is equal to this. */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!super.equals(o)) {
      return false;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    IN2ValueSourceQuery other = (IN2ValueSourceQuery) o;
    // Boosts must be exactly equal, on top of super.equals.
    return this.getBoost() == other.getBoost() && this.valSrc.equals(other.valSrc);
  }

  /** Returns a hash code value for this object. */
  @Override
  public int hashCode() {
    // + binds tighter than ^, so this is (class hash + valSrc hash) ^ boost bits.
    return this.getClass().hashCode() + valSrc.hashCode() ^ Float.floatToIntBits(getBoost());
  }
}
