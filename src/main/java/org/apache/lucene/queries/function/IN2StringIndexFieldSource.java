/*
 * Maps each document's string field value to a weight. The constructor pairs Value[i] with
 * Weight[i] in a map keyed by BytesRef, and getValues looks up each document's term from the field
 * cache, returning its weight or 1.0 when the term is not in the map. The Op char is stored,
 * exposed through getOp and part of equals and hashCode, but scoring does not read it.
 */
package org.apache.lucene.queries.function;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.BinaryDocValues;
import org.apache.lucene.queries.function.docvalues.FloatDocValues;
import org.apache.lucene.queries.function.valuesource.FieldCacheSource;
import org.apache.lucene.search.FieldCache;
import org.apache.lucene.util.BytesRef;

public class IN2StringIndexFieldSource extends FieldCacheSource {
  private final HashMap<BytesRef, Float> WeightList=new HashMap<BytesRef, Float>();
  private final char mOp;

  /**
   * Arrays are paired by index, so Weight needs at least as many entries as Value; a repeated
   * value keeps its last weight.
   */
  public IN2StringIndexFieldSource(String field, String[] Value, float[] Weight, char Op) {
    super(field);
    for(int i = 0; i < Value.length; i++) {
      WeightList.put(new BytesRef(Value[i]), Weight[i]);
    }
    mOp = Op;
  }
  
  public char getOp() {
    return mOp;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof IN2StringIndexFieldSource)) return false;
    IN2StringIndexFieldSource other = (IN2StringIndexFieldSource) o;
    return super.equals(other) && mOp == other.mOp && WeightList.equals(other.WeightList);
  }

  @Override
  public int hashCode() {
    // Mixes the field-based hash, the weight map and the op char, matching the fields compared in
    // equals.
    return super.hashCode() + 31 * WeightList.hashCode() + mOp;
  }

  @Override
  public FunctionValues getValues(@SuppressWarnings("rawtypes") Map context, AtomicReaderContext readerContext) throws IOException {
    // false asks the field cache not to record which documents have the field.
    final BinaryDocValues bv = FieldCache.DEFAULT.getTerms(readerContext.reader(), field, false);

    return new FloatDocValues(this) {
      @Override
      public float floatVal(int doc) {
        // BytesRef equality and hash are by content, so the lookup matches on bytes. Example:
        // Value {"a","b"}, Weight {2,3}: a document holding "b" scores 3 and one holding "c"
        // scores 1.0.
        BytesRef result = bv.get(doc);
        Float weight = WeightList.get(result);
        if (weight != null) {
          return weight;
        } else{
          return 1.0f;
        }
      }
    };
  }
}
