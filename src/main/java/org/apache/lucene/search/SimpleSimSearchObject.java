package org.apache.lucene.search;

import com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput;

import java.util.List;
import java.util.Map;

/**
 * Similarity search request as sent to a remote searcher; SimSearchObject adds Query and Filter.
 */
public class SimpleSimSearchObject {
  public String[] RawData;
  public SimSearchDataSetInput.CentralDoc cDoc;
  public List<SimSearchDataSetInput.CentralField> cField;
  public Map<String, Float> SimFieldWeight;
  public float MinScore;
  public boolean CheckDuplicate;

  public SimpleSimSearchObject(String[] RawData, SimSearchDataSetInput.CentralDoc cDoc, List<SimSearchDataSetInput.CentralField> cField, Map<String, Float> SimFieldWeight, float MinScore, boolean CheckDuplicate) {
    this.RawData = RawData;
    this.cDoc = cDoc;
    this.cField = cField;
    this.SimFieldWeight = SimFieldWeight;
    this.MinScore = MinScore;
    this.CheckDuplicate = CheckDuplicate;
  }
}
