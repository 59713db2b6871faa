/*
 * Search request that adds a Query, Filter and Sort to the plain base.
 * RemoteSearcher.searchWithSort casts its argument to this type to read the sort.
 */
package org.apache.lucene.search;

public class NormalSearchObject extends SimpleNormalSearchObject {
  public Query query;
  public Filter filter;
  public Sort sort;
  
  public NormalSearchObject(Query query, Filter filter, Sort sort, String[] RawData, float MinScore, boolean CheckDuplicate) {
    super(RawData, MinScore, CheckDuplicate);
    this.query = query;
    this.filter = filter;
    this.sort = sort;
  }
}
