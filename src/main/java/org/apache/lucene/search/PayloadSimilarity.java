/*
 * Weights field length norms by a per-field curve: computeNorm yields the square root of the term
 * count, and decodeNormValue maps the decoded value through bounds registered by addNormInfo,
 * giving 1 where none exist. The static bounds map is shared by every instance.
 */
package org.apache.lucene.search;

import java.util.HashMap;

import org.apache.lucene.index.FieldInvertState;
import org.apache.lucene.util.SmallFloat;

public class PayloadSimilarity extends DefaultSimilarity {
  protected final class stsp {
    protected float steepness;
    protected float minLength;
    protected float maxLength;
    protected float minmax;
    public stsp(float minLength, float maxLength, float steepness) {
      // Bounds are stored as square roots rounded through the one-byte norm encoding, so they line
      // up with decoded norm values.
      float f = (float)Math.sqrt(minLength);
      byte b = SmallFloat.floatToByte315(f);
      this.minLength = SmallFloat.byte315ToFloat(b);
      f = (float)Math.sqrt(maxLength);
      b = SmallFloat.floatToByte315(f);
      this.maxLength = SmallFloat.byte315ToFloat(b);
      minmax = this.maxLength - this.minLength;
      this.steepness = steepness;
    }
    // 1 inside [minLength, maxLength], decreasing with the distance outside it
    public float getWeight(float normf) {
      // Example: lengths 4 and 16 give bounds 2 and 4 and minmax 2; with steepness 1, a norm of 6
      // gives 1/(1+4+2-2) = 0.2.
      return 1f/(1f + steepness *(Math.abs(normf - minLength) + Math.abs(normf - maxLength) - minmax));
    }
  }
  private static final HashMap<String, stsp> NormInfo = new HashMap<String, stsp>();
  /**
   * Cleared by the first addNormInfo call and never set back, so decoding returns 1 until some
   * field is registered.
   */
  private static boolean noNorm = true;
  public void addNormInfo(String fieldName, float minLength, float maxLength, float steepness) {
    NormInfo.put(fieldName, new stsp(minLength, maxLength, steepness));
    noNorm = false;
  }
  
  @Override
  public float computeNorm(String field, FieldInvertState state) {
    final int numTerms;
    if (discountOverlaps)
      numTerms = state.getLength() - state.getNumOverlap();
    else
      numTerms = state.getLength();
    return (float) Math.sqrt(numTerms);
  }
  
  @Override
  public float decodeNormValue(String field, byte b) {

   float    value = super.decodeNormValue(b);
   
   if(noNorm)
     return 1.0f;
   if(NormInfo.get(field) != null){
     stsp data = NormInfo.get(field);
     return data.getWeight(value);
   }
   return 1.0f;
  }
  @Override
  public float scorePayload(int docId, String fieldName, int start, int end, byte[] payload, int offset, int length) {

   float result =1.0f;

   if (payload != null) {
     // Only the first payload byte is read, decoded with the norm table.
     result = super.decodeNormValue(payload[0]);
   }
   return result;
}
}
