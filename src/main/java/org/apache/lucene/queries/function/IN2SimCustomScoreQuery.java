/*
 * A CustomScoreQuery whose per-segment provider is a CustomScoreProvider subclass with no
 * overrides. Scoring and explanations therefore follow the inherited provider behaviour for the
 * sub-query and for zero, one or several function queries.
 */
package org.apache.lucene.queries.function;

import java.io.IOException;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.queries.CustomScoreProvider;
import org.apache.lucene.queries.CustomScoreQuery;
import org.apache.lucene.search.Query;

public class IN2SimCustomScoreQuery extends CustomScoreQuery {

  public IN2SimCustomScoreQuery(Query subQuery, FunctionQuery scoringQuery) {
    super(subQuery, scoringQuery);
  }

  public IN2SimCustomScoreQuery(Query subQuery) {
    super(subQuery);
  }

  public IN2SimCustomScoreQuery(Query subQuery, FunctionQuery[] scoringQueries) {
    super(subQuery, scoringQueries);
  }

  @Override
  protected CustomScoreProvider getCustomScoreProvider(AtomicReaderContext context) throws IOException {
    // A new provider is built for each segment context passed in.
    return new IN2SimCustomScoreProvider(context);
  }
  public class IN2SimCustomScoreProvider extends CustomScoreProvider {
    public IN2SimCustomScoreProvider(AtomicReaderContext context) {
      super(context);
    }

  }
}
