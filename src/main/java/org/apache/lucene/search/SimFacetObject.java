/*
 * Similarity facet request that adds a Lucene Query and Filter to the plain similarity facet base.
 * The central document, central fields, field weights and remaining facet parameters go to the
 * superclass as given, and only the two Lucene objects are kept here.
 */
package org.apache.lucene.search;

import com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput;

import java.util.List;
import java.util.Map;

public class SimFacetObject extends SimpleSimFacetObject {
  public Query query;
  public Filter filter;
  
  public SimFacetObject(Query query, Filter filter, String FieldName, int PrefixLength, String[] path , 
                        String[] RawData, SimSearchDataSetInput.CentralDoc cDoc, List<SimSearchDataSetInput.CentralField> cField, Map<String, Float> SimFieldWeight, float MinScore, boolean CheckDuplicate) {
    super(FieldName, PrefixLength, path, RawData, cDoc, cField, SimFieldWeight, MinScore, CheckDuplicate);
    this.query = query;
    this.filter = filter;
  }
}
