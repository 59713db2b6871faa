/*
 * Scores like intFieldSourceBaseScore but reads the field from the float field cache, passing each
 * document's float to the Generator that the parent constructor chose from Op.
 */
package org.apache.lucene.queries.function;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.queries.function.docvalues.FloatDocValues;
import org.apache.lucene.search.FieldCache;

public class floatFieldSourceBaeScore extends intFieldSourceBaseScore {

  public floatFieldSourceBaeScore(String field, int[] Value, float[] Weight, char Op) {
    super(field, Value, Weight, Op);
  }

  @Override
  public FunctionValues getValues(@SuppressWarnings("rawtypes") Map context, AtomicReaderContext readerContext) throws IOException {
    // true asks the field cache to also record which documents have the field.
    final FieldCache.Floats arr = cache.getFloats(readerContext.reader(), field, true);

    return new FloatDocValues(this) {
      @Override
      public float floatVal(int doc) {
        // For '+' and '*', a fractional value such as 2.5 matches no weight and scores 1.0, since
        // only whole values are looked up.
        return floatFieldSourceBaeScore.this.Generator.generateScore(arr.get(doc));
      }
    };
  }
}
