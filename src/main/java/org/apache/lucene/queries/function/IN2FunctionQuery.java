/*
 * A FunctionQuery that carries one operation char, which IN2CustomScoreQuery reads to decide
 * whether this function's value is added to or multiplied into the score. Its weight is the base
 * FunctionWeight except that getQuery returns this query.
 */
package org.apache.lucene.queries.function;

import java.io.IOException;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Weight;

public class IN2FunctionQuery extends FunctionQuery{
  /**
   * '+' means add; IN2CustomScoreQuery treats any other char as multiply.
   */
  private final char operation;
  
  public IN2FunctionQuery(ValueSource func, char op){
    super(func);
    operation = op;
  }
  
  public char getOperation(){
    return operation;
  }
  
  @Override
  public Weight createWeight(IndexSearcher searcher) throws IOException {
    return new IN2FunctionWeight(searcher);
  }
  
  protected class IN2FunctionWeight extends FunctionWeight
  {
    public IN2FunctionWeight(IndexSearcher searcher) throws IOException {
      super(searcher);
    }
    @Override
    public Query getQuery() {
      return IN2FunctionQuery.this;
    }
  }
}
