/*
 * Scores documents by combining a sub-query score with the values of several IN2FunctionQuery
 * functions, where each function's operation char decides whether its value is added or multiplied
 * in. The query keeps the function array and gives it to a new provider for each segment context.
 * customScore and customExplain read queries[i].getOperation() by position, so the array order
 * must match the order of the value-source scores passed in. With several values, '+' values are
 * summed, all others multiplied, and the result is prod * sub + sum.
 */
package org.apache.lucene.queries.function;

import java.io.IOException;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.queries.CustomScoreProvider;
import org.apache.lucene.queries.CustomScoreQuery;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Query;

public class IN2CustomScoreQuery extends CustomScoreQuery {
  /**
   * The same array given to the superclass, kept typed so providers can read each element's
   * operation char.
   */
  private final IN2FunctionQuery[] queries;
  
  public IN2CustomScoreQuery(Query subQuery, IN2FunctionQuery[] scoringQueries) {
    super(subQuery, scoringQueries);
    this.queries = scoringQueries;
  }
  
  @Override
  protected CustomScoreProvider getCustomScoreProvider(AtomicReaderContext context) throws IOException {
    return new IN2CustomScoreProvider(context, queries);
  }
  
  public class IN2CustomScoreProvider extends CustomScoreProvider {
    private final IN2FunctionQuery[] queries;
    
    public IN2CustomScoreProvider(AtomicReaderContext context, IN2FunctionQuery[] queries) {
      super(context);
      this.queries = queries;
    }

    @Override
    public float customScore(int doc, float subQueryScore, float valSrcScores[]) throws IOException {
      // With one value, the first function's operation picks add or multiply in the four-argument
      // overload.
      if (valSrcScores.length == 1){
        return customScore(doc, subQueryScore, valSrcScores[0], queries[0].getOperation());
      }
      // With no function values, the inherited single-value overload is called with value 1.
      if (valSrcScores.length == 0){
        return customScore(doc, subQueryScore, 1);
      }
      float score = 0;
      float sum = 0;
      float prod = 1;
      // Example: sub 2, values 3 ('+'), 4 ('*') and 5 ('*') give prod 20 and sum 3, so 20 * 2 + 3
      // = 43.
      for (int i = 0; i < valSrcScores.length; i++)
      {
        if (queries[i].getOperation() == '+'){
          sum += valSrcScores[i];
        }
        else {
          prod *= valSrcScores[i];
        }
      }
      
      score = (prod * subQueryScore) + sum;
      
      return score;

    }

    /**
     * '+' adds; any other char multiplies, so sub 2 and value 3 give 5 or 6.
     */
    public float customScore(int doc, float subQueryScore, float valSrcScore, char op) {
      if (op == '+'){
        return subQueryScore + valSrcScore;
      }
      else {
        return subQueryScore * valSrcScore;
      }
    }
    
    @Override
    public Explanation customExplain(int doc, Explanation subQueryExpl, Explanation valSrcExpls[]) throws IOException {
      if (valSrcExpls.length == 1) {
        return customExplain(doc, subQueryExpl, valSrcExpls[0]);
      }
      // With no function explanations, the sub-query explanation is returned unchanged.
      if (valSrcExpls.length == 0) {
        return subQueryExpl;
      }
      
      // As in customScore, '+' values are summed and all others multiplied, giving prod * sub + sum.
      // Example: sub 2, values 3 ('+') and 4 ('*') give 4 * 2 + 3 = 11.
      float valSrcScore = 1;
      float sum = 0;
      int idx = 0;
      for (Explanation valSrcExpl : valSrcExpls) {
        if (queries[idx].getOperation() == '+'){
          sum += valSrcExpl.getValue();
        }
        else{
          valSrcScore *= valSrcExpl.getValue();
        }
        idx++;
      }
      float finalScore = ( valSrcScore * subQueryExpl.getValue() ) + sum;
      // The sub-query and every function explanation become details under the combined value.
      Explanation exp = new Explanation( finalScore, "custom score: calculate of:");
      exp.addDetail(subQueryExpl);
      for (Explanation valSrcExpl : valSrcExpls) {
        exp.addDetail(valSrcExpl);
      }

      return exp;
    }

    @Override
    public Explanation customExplain(int doc, Explanation subQueryExpl, Explanation valSrcExpl) throws IOException {
      // Starts at 1 so a null explanation leaves the value at 1: '+' then gives sub + 1 and any
      // other op gives sub.
      float valSrcScore = 1;
      if (valSrcExpl != null) {
        
        // For '+' the value replaces 1; for other ops multiplying by 1 gives the same value, so
        // both branches end with the explanation's value.
        if (queries[0].getOperation() == '+'){
          valSrcScore = valSrcExpl.getValue();
        }
        else {
          valSrcScore *= valSrcExpl.getValue();
        }
        
      }
      
      float finalScore = 0;
      if (queries[0].getOperation() == '+'){
        finalScore = ( valSrcScore + subQueryExpl.getValue() );
      }
      else {
        finalScore = ( valSrcScore * subQueryExpl.getValue() );
      }
      Explanation exp = new Explanation( finalScore, "custom score: calculate of:");
      exp.addDetail(subQueryExpl);
      exp.addDetail(valSrcExpl);

        return exp;
    }
  }
}
