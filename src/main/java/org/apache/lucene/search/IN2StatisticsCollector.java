package org.apache.lucene.search;

import com.syrovia.dor.api.util.statistics.ClassLoadManager;
import com.syrovia.dor.api.util.statistics.IN2Statistics;

import java.io.IOException;

import org.apache.lucene.index.AtomicReader;
import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.util.Bits;

/**
 * Feeds the numeric value of field for every hit that has one into a statistics object of the
 * named class.
 */
public class IN2StatisticsCollector extends Collector {
  private final IN2Statistics excuter;
  private final String field;
  private final SortField.Type Type;
  private Bits docsWithField;
  private FieldCache.Ints ints;
  private FieldCache.Longs longs;
  private FieldCache.Floats floats;
  private FieldCache.Doubles doubles;

  public IN2StatisticsCollector(String StatisticClassName, String field, SortField.Type Type) {
    this.excuter = ClassLoadManager.getClassObject(StatisticClassName);
    this.field = field;
    this.Type = Type;
  }

  public IN2Statistics getExcuter() {
    return excuter;
  }

  @Override
  public void setScorer(Scorer scorer) {
  }

  @Override
  public void collect(int doc) throws IOException {
    if (!docsWithField.get(doc))
      return;
    switch (Type) {
    case INT:
      excuter.Statistics(ints.get(doc));
      break;
    case LONG:
      excuter.Statistics(longs.get(doc));
      break;
    case FLOAT:
      excuter.Statistics(floats.get(doc));
      break;
    default:
      excuter.Statistics(doubles.get(doc));
    }
  }

  @Override
  public void setNextReader(AtomicReaderContext context) throws IOException {
    AtomicReader reader = context.reader();
    switch (Type) {
    case INT:
      ints = FieldCache.DEFAULT.getInts(reader, field, true);
      break;
    case LONG:
      longs = FieldCache.DEFAULT.getLongs(reader, field, true);
      break;
    case FLOAT:
      floats = FieldCache.DEFAULT.getFloats(reader, field, true);
      break;
    case DOUBLE:
      doubles = FieldCache.DEFAULT.getDoubles(reader, field, true);
      break;
    default:
      throw new IllegalArgumentException("Unsupported statistics type " + Type);
    }
    docsWithField = FieldCache.DEFAULT.getDocsWithField(reader, field);
  }

  @Override
  public boolean acceptsDocsOutOfOrder() {
    return true;
  }
}
