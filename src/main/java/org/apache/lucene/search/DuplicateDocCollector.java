package org.apache.lucene.search;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.util.BytesRef;

/**
 * Passes on the first hit of each value of the key field (e.g. the "_DUP_" CRC) and drops later
 * hits with the same value. Hits without a value are always passed on.
 */
public class DuplicateDocCollector extends Collector {
  private final Collector collector;
  private final String field;
  private final Set<BytesRef> seen = new HashSet<BytesRef>();
  private SortedDocValues values;

  public DuplicateDocCollector(Collector collector, String field) {
    this.collector = collector;
    this.field = field;
  }

  @Override
  public void setScorer(Scorer scorer) throws IOException {
    collector.setScorer(scorer);
  }

  @Override
  public void collect(int doc) throws IOException {
    int ord = values.getOrd(doc);
    if (ord < 0 || seen.add(BytesRef.deepCopyOf(values.lookupOrd(ord))))
      collector.collect(doc);
  }

  @Override
  public void setNextReader(AtomicReaderContext context) throws IOException {
    values = FieldCache.DEFAULT.getTermsIndex(context.reader(), field);
    collector.setNextReader(context);
  }

  @Override
  public boolean acceptsDocsOutOfOrder() {
    return collector.acceptsDocsOutOfOrder();
  }
}
