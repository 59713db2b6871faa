package org.apache.lucene.search;

import com.syrovia.dor.api.common.IN2FacetResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.SortedSetDocValues;

/**
 * Counts the indexed terms of a field (one without a taxonomy dimension) over the hits. With
 * PrefixLength > 0 terms are grouped by their first PrefixLength characters. getResult lists the
 * TopN labels by count, with ids from 1 under root 0.
 */
public class IN2FacetsCollector extends Collector {
  private final String FieldName;
  private final int TopN;
  private final int PrefixLength;
  private final Map<String, Integer> counts = new HashMap<String, Integer>();
  private SortedSetDocValues values;
  private int[] ordCounts;

  public IN2FacetsCollector(String FieldName, int TopN, int PrefixLength) {
    this.FieldName = FieldName;
    this.TopN = TopN;
    this.PrefixLength = PrefixLength;
  }

  @Override
  public void setScorer(Scorer scorer) {
  }

  @Override
  public void collect(int doc) {
    values.setDocument(doc);
    long ord;
    while ((ord = values.nextOrd()) != SortedSetDocValues.NO_MORE_ORDS)
      ordCounts[(int) ord]++;
  }

  @Override
  public void setNextReader(AtomicReaderContext context) throws IOException {
    flush();
    values = FieldCache.DEFAULT.getDocTermOrds(context.reader(), FieldName);
    ordCounts = new int[(int) values.getValueCount()];
  }

  private void flush() {
    if (values == null)
      return;
    for (int ord = 0; ord < ordCounts.length; ord++) {
      if (ordCounts[ord] == 0)
        continue;
      String label = values.lookupOrd(ord).utf8ToString();
      if (PrefixLength > 0 && label.length() > PrefixLength)
        label = label.substring(0, PrefixLength);
      Integer c = counts.get(label);
      counts.put(label, (c == null) ? ordCounts[ord] : c + ordCounts[ord]);
    }
    values = null;
  }

  public List<IN2FacetResult.LabelAndCount> getResult() {
    flush();
    List<IN2FacetResult.LabelAndCount> list = new ArrayList<IN2FacetResult.LabelAndCount>();
    for (Map.Entry<String, Integer> e : counts.entrySet())
      list.add(new IN2FacetResult.LabelAndCount(0, e.getKey(), e.getValue()));
    IN2FacetResult.SortByValue(list, true);
    if (TopN > 0 && list.size() > TopN)
      list = new ArrayList<IN2FacetResult.LabelAndCount>(list.subList(0, TopN));
    for (int i = 0; i < list.size(); i++)
      list.get(i).id = i + 1;
    return list;
  }

  @Override
  public boolean acceptsDocsOutOfOrder() {
    return true;
  }
}
