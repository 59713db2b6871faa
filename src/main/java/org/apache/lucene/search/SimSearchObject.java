/*
 * Similarity search request that adds a Lucene Query and Filter to the plain similarity base. Raw
 * data, central document, central fields, field weights, minimum score and duplicate flag go to
 * the superclass.
 */
package org.apache.lucene.search;

import com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput;

import java.util.List;
import java.util.Map;

public class SimSearchObject extends SimpleSimSearchObject {
  public Query query;
  public Filter filter;
  
  public SimSearchObject(Query query, Filter filter, String[] RawData, SimSearchDataSetInput.CentralDoc cDoc, List<SimSearchDataSetInput.CentralField> cField, Map<String, Float> SimFieldWeight, float MinScore, boolean CheckDuplicate) {
    super(RawData, cDoc, cField, SimFieldWeight, MinScore, CheckDuplicate);
    this.query = query;
    this.filter = filter;
  }
}
