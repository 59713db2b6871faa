package org.apache.lucene.search.similarities;

import com.syrovia.util.StrUtil;

import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.SmallFloat;

/**
 * BM25 with term weights read from payloads (as PayloadTermQuery uses them): a 4-byte payload is
 * a float weight, a 1-byte payload a norm-encoded weight; anything else weighs 1.
 */
public class IN2Similarity extends BM25Similarity {

  public IN2Similarity(float k1, float b) {
    super(k1, b);
  }

  @Override
  protected float scorePayload(int doc, int start, int end, BytesRef payload) {
    if (payload == null)
      return 1f;
    if (payload.length == 4)
      return StrUtil.decodeFloat(payload.bytes, payload.offset);
    if (payload.length == 1)
      return SmallFloat.byte315ToFloat(payload.bytes[payload.offset]);
    return 1f;
  }
}
