/*
 * Plain search parameters that RemoteSearcher copies out of subclasses, so only these three values
 * are sent.
 */
package org.apache.lucene.search;

public class SimpleNormalSearchObject {
  public String[] RawData; 
  public float MinScore;
  public boolean CheckDuplicate;
  
  public SimpleNormalSearchObject(String[] RawData, float MinScore, boolean CheckDuplicate) {
    this.RawData = RawData;
    this.MinScore = MinScore;
    this.CheckDuplicate = CheckDuplicate;
  }
}
