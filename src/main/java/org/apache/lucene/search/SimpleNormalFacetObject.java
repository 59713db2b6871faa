/*
 * Plain holder for facet parameters: field name, prefix length, path, raw data, minimum score and
 * duplicate-check flag. RemoteSearcher.FacetSearch rebuilds one of these from any subclass before
 * sending it.
 */
package org.apache.lucene.search;

public class SimpleNormalFacetObject {
  public String FieldName;
  public int PrefixLength;
  public String[] path;
  public String[] RawData; 
  public float MinScore;
  public boolean CheckDuplicate;
  
  public SimpleNormalFacetObject(String FieldName, int PrefixLength, String[] path, String[] RawData, float MinScore, boolean CheckDuplicate) {
    this.FieldName = FieldName;
    this.PrefixLength = PrefixLength;
    this.path = path;
    this.RawData = RawData;
    this.MinScore = MinScore;
    this.CheckDuplicate = CheckDuplicate;
  }
}
