/*
 * Plain holder for similarity facet parameters: the facet field, prefix length and path, together
 * with raw data, the central document, central fields, per-field similarity weights, minimum score
 * and duplicate-check flag. RemoteSearcher.FacetSimSearch rebuilds one of these from any subclass,
 * so only these fields reach the server.
 */
package org.apache.lucene.search;

import com.syrovia.dor.Work.SimSearch.SimSearchDataSetInput;

import java.util.List;
import java.util.Map;

public class SimpleSimFacetObject {
  public String FieldName;
  public int PrefixLength;
  public String[] path;
  public String[] RawData;  
  public SimSearchDataSetInput.CentralDoc cDoc;
  public List<SimSearchDataSetInput.CentralField> cField;
  /**
   * Maps a field name to its similarity weight; the map is stored by reference.
   */
  public Map<String, Float> SimFieldWeight;
  public float MinScore;
  public boolean CheckDuplicate;
  
  public SimpleSimFacetObject(String FieldName, int PrefixLength, String[] path, String[] RawData, SimSearchDataSetInput.CentralDoc cDoc, List<SimSearchDataSetInput.CentralField> cField, Map<String, Float> SimFieldWeight, float MinScore, boolean CheckDuplicate) {
    this.FieldName = FieldName;
    this.PrefixLength = PrefixLength;
    this.path = path;
    this.RawData = RawData;
    this.cDoc = cDoc;
    this.cField = cField;
    this.SimFieldWeight = SimFieldWeight;
    this.MinScore = MinScore;
    this.CheckDuplicate = CheckDuplicate;
  }
}
