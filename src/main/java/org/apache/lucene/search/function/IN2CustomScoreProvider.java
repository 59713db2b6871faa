package org.apache.lucene.search.function;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Explanation;

/**
 * Combines the query score with the values of {@link ValueSourceQuery}s.
 * Value sources whose op is '+' are added to the result, all others
 * multiply the query score.
 */
public class IN2CustomScoreProvider extends CustomScoreProvider{

  public IN2CustomScoreProvider(IndexReader reader) {
    super(reader);
  }

  /**
   * '+' sources are summed and all others are multiplied, giving prod * subQueryScore + sum.
   * Example: ops '+','*','*' with scores 0.5, 2, 3 and subQueryScore 1.5 give 2*3*1.5 + 0.5 = 9.5.
   * valSrcQueries[i] must line up with valSrcScores[i].
   */
  @Override
  public float customScore(int doc, float subQueryScore, float valSrcScores[]) throws IOException {
    // A single source goes through the op-aware overload, so its own op decides between adding and
    // multiplying.
    if (valSrcScores.length == 1) {
      return customScore(doc, subQueryScore, valSrcScores[0],valSrcQueries[0].valSrc.getOp());
    }
    // With no value sources the sub query score passes through, multiplied by 1.
    if (valSrcScores.length == 0) {
      return customScore(doc, subQueryScore, 1,'*');
    }
    float score = 0;
    float sum = 0;
    float prod = 1;
    for (int i = 0; i < valSrcScores.length; i++) {
    	if(valSrcQueries[i].valSrc.getOp() == '+')
    	{
    		sum += valSrcScores[i];
    	}
    	else
    	{
    		prod *= valSrcScores[i];
    	}
    }
    score = (prod*subQueryScore)+sum;
    return score;
  }

  /**
   * Compute a custom score by the subQuery score and the ValueSourceQuery score. 
   * <p>
   * The computation herein is: <code>subQueryScore * valSrcScore</code>.
   *  
   * @param doc id of scored doc. 
   * @param subQueryScore score of that doc by the subQuery.
   * @param valSrcScore score of that doc by the ValueSourceQuery.
   * @return custom score.
   */
  @Override
  public float customScore(int doc, float subQueryScore, float valSrcScore) throws IOException {
    // This overload never looks at the op and always multiplies.
    return subQueryScore * valSrcScore;
  }

  /* 计算采用加法模型，与标准乘法模型区分 */
  public float customScore(int doc, float subQueryScore, float valSrcScore,char op)  {
	  if(op == '+')
	  {
		  return subQueryScore + valSrcScore;
	  }
		  return subQueryScore * valSrcScore;
  } 
  
  
  
  @Override
  public Explanation customExplain(int doc, Explanation subQueryExpl, Explanation valSrcExpls[]) throws IOException {
    if (valSrcExpls.length == 1) {
      return customExplain(doc, subQueryExpl, valSrcExpls[0]);
    }
    // With no value sources the sub query explanation is returned unchanged, matching customScore.
    if (valSrcExpls.length == 0) {
      return subQueryExpl;
    }
    // Same combination as customScore, so the explained value equals the computed score.
    float score = 0;
    float sum = 0;
    float prod = 1;
    for (int i = 0; i < valSrcExpls.length; i++) {
    	if(valSrcQueries[i].valSrc.getOp() == '+')
    	{
    		sum += valSrcExpls[i].getValue();
    	}
    	else
    	{
    		prod *= valSrcExpls[i].getValue();
    	}
    }
    score = (prod*subQueryExpl.getValue())+sum;
    Explanation exp = new Explanation(score, "custom score: calculate of:");
    exp.addDetail(subQueryExpl);
    for(int i=0; i<valSrcExpls.length; i++) {
      exp.addDetail(valSrcExpls[i]);
    }
    return exp;
  }

  /**
   * Explain the custom score. 
   * 
   * @param doc doc being explained.
   * @param subQueryExpl explanation for the sub-query part.
   * @param valSrcExpl explanation for the value source part.
   * @return an explanation for the custom score
   */
  @Override
  public Explanation customExplain(int doc, Explanation subQueryExpl, Explanation valSrcExpl) throws IOException {
	  float valSrcScore = 0;
	  // A null explanation counts as 0, so '+' yields the sub query value and other ops yield 0.
	  if(valSrcExpl != null)
	  {
		  valSrcScore += valSrcExpl.getValue();
	  }
	  float score = 0;
	  if(valSrcQueries[0].valSrc.getOp() == '+')
	  {
		  score = valSrcScore + subQueryExpl.getValue();
	  }
	  else
	  {
		  score = valSrcScore * subQueryExpl.getValue();
	  }
	  Explanation exp = new Explanation(score, "custom score: calculate of:");
	    exp.addDetail(subQueryExpl);
	  exp.addDetail(valSrcExpl);
	  return exp;
}

}
