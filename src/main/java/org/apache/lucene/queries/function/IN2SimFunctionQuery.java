/*
 * A FunctionQuery whose scorer divides by the per-document function value instead of using it
 * directly, scoring qWeight / (InputNorm * value) * FieldWeight. createWeight returns a weight
 * whose scorer builds an IN2SimAllScorer, and that scorer reads InputNorm and FieldWeight from the
 * enclosing query. explain computes the same number and lists the function value, boost and query
 * norm as details.
 */
package org.apache.lucene.queries.function;

import java.io.IOException;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.search.ComplexExplanation;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;
import org.apache.lucene.util.Bits;

public class IN2SimFunctionQuery extends FunctionQuery{
  /**
   * Both are fixed at construction and read by every scorer this query creates.
   */
  private final float InputNorm;
  private final float FieldWeight;
  
  public IN2SimFunctionQuery(ValueSource func, float InputNorm, float FieldWeight){
    super(func);
    this.InputNorm = InputNorm;
    this.FieldWeight = FieldWeight;
  }
  @Override
  public Weight createWeight(IndexSearcher searcher) throws IOException {
    return new IN2SimFunctionWeight(searcher);
  }
  protected class IN2SimFunctionWeight extends FunctionWeight
  {
    public IN2SimFunctionWeight(IndexSearcher searcher) throws IOException {
      super(searcher);
    }
    
    @Override
    public Scorer scorer(AtomicReaderContext context, Bits acceptDocs) throws IOException {
      return new IN2SimAllScorer(context, acceptDocs, this, queryWeight);
    }

  }
  protected class IN2SimAllScorer extends AllScorer
  {
    public IN2SimAllScorer(AtomicReaderContext context, Bits acceptDocs, FunctionWeight w, float qWeight) throws IOException {
      super(context, acceptDocs, w, qWeight);
    }

    @Override
    public float score() throws IOException {
      // Example: qWeight 2, InputNorm 0.5, value 4 and FieldWeight 3 give 2 / (0.5 * 4) * 3 = 3.
      float score = (qWeight / (InputNorm * vals.floatVal(doc))) * IN2SimFunctionQuery.this.FieldWeight;
      // Negative infinity and NaN both fail the comparison and become -Float.MAX_VALUE; positive
      // infinity passes through.
      return score > Float.NEGATIVE_INFINITY ? score : -Float.MAX_VALUE;
    }

    @Override
    public Explanation explain(int doc) throws IOException {
      // Same formula as score() but without the replacement of NaN or negative infinity.
      float sc = (qWeight / (IN2SimFunctionQuery.this.InputNorm * vals.floatVal(doc))) * IN2SimFunctionQuery.this.FieldWeight;

      Explanation result = new ComplexExplanation(true, sc,  "FunctionQuery("+func+"), product of:");

      result.addDetail(vals.explain(doc));
      result.addDetail(new Explanation(IN2SimFunctionQuery.this.getBoost(), "boost"));
      result.addDetail(new Explanation(weight.queryNorm,"queryNorm"));

      return result;
    }

  }

}
