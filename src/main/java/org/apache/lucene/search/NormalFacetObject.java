/*
 * Facet request that keeps a Lucene Query and Filter as public fields and passes every other
 * parameter to the plain superclass unchanged.
 */
package org.apache.lucene.search;

public class NormalFacetObject extends SimpleNormalFacetObject {
  public Query query;
  public Filter filter;
  
  public NormalFacetObject(Query query, Filter filter, String FieldName, int PrefixLength, String[] path, String[] RawData, float MinScore, boolean CheckDuplicate) {
    super(FieldName, PrefixLength, path, RawData, MinScore, CheckDuplicate);
    this.query = query;
    this.filter = filter;
  }
}
