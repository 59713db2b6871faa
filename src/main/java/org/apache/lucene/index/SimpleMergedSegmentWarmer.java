/*
 * Warms a freshly merged segment by touching, for each field in the reader's field infos, its
 * terms if indexed, its norms if indexed with norms, and its doc values of the declared type, so
 * those structures get set up before the segment is searched. It then reads stored fields and term
 * vectors of document 0. If the "SMSW" info stream component is enabled, it logs counts of
 * indexed, doc-values and norms fields plus elapsed milliseconds. The InfoStream given to the
 * constructor is its only state and is used only for that message.
 */
package org.apache.lucene.index;

import java.io.IOException;

import org.apache.lucene.util.InfoStream;

/**
 * A very simple merged segment warmer that just ensures
 * data structures are initialized.
 */
public class SimpleMergedSegmentWarmer extends IndexWriter.IndexReaderWarmer {
  private final InfoStream infoStream;

  public SimpleMergedSegmentWarmer(InfoStream infoStream) {
    this.infoStream = infoStream;
  }

  @Override
  public void warm(AtomicReader reader) throws IOException {
    long startTime = System.currentTimeMillis();
    int indexedCount = 0;
    int docValuesCount = 0;
    int normsCount = 0;
    // The three counters only feed the log message; a field can add to all of them, since indexed
    // and doc-values checks are independent.
    for (FieldInfo info : reader.getFieldInfos()) {
      if (info.isIndexed()) {
        // 1. 准备词条
        reader.terms(info.name);
        // 2. 词条索引数量累加
        indexedCount++;
        // 3. 当前域保存了规范值，准备域规范值
        if (info.hasNorms()) {
          reader.getNormValues(info.name);
          normsCount++;
        }
      }
      if (info.hasDocValues()) {
        switch (info.getDocValuesType()) {
          case NUMERIC:
            reader.getNumericDocValues(info.name);
            break;
          case BINARY:
            reader.getBinaryDocValues(info.name);
            break;
          case SORTED:
            reader.getSortedDocValues(info.name);
            break;
          case SORTED_NUMERIC:
            reader.getSortedNumericDocValues(info.name);
            break;
          case SORTED_SET:
            reader.getSortedSetDocValues(info.name);
            break;
          default:
            // A doc values type not listed fails the assertion when assertions are on; otherwise
            // nothing is loaded but the field is still counted below.
            assert false;
            break;
        }
        docValuesCount++;
      }
    }
    // Only document 0 is read, which touches the stored-fields and term-vector readers once each.
    reader.document(0);
    reader.getTermVectors(0);
    if (infoStream.isEnabled("SMSW")) {
      // Time is wall-clock milliseconds from the start of warm to this message.
      infoStream.message("SMSW", "Finished warming segment: " + reader +
                           ", indexed=" + indexedCount +
                           ", docValues=" + docValuesCount + 
                           ", norms=" + normsCount +
                           ", time=" + (System.currentTimeMillis()-startTime));
    }
  }
}
