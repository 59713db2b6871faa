/*
 * Lucene scoring that makes term frequency, idf, query norm and coordination constant, so every
 * match weighs the same, while phrase distance and payloads can still lower a score. The
 * constructor's map gives per-field length limits that the payload scoring checks.
 */
package com.syrovia.dor.search;

import com.syrovia.util.StrUtil;

import java.util.HashMap;

import org.apache.lucene.search.DefaultSimilarity;

public class ConstSimilarity extends DefaultSimilarity  {
	private final HashMap<String, Short> lengthNorm;

	public ConstSimilarity (HashMap<String, Short> LengthNormInfo) {
		lengthNorm = LengthNormInfo;
	}

	@Override
	public float queryNorm(float sumOfSquaredWeights) {
		return 1.0f;
	}

	@Override
	public float tf(float freq) {
	    if (freq > 0.0f) {
	      return 1.0f;
	    } else {
	      return 0.0f;
	    }
	}

	@Override
	public float sloppyFreq(int distance) {
	   // Closer phrase matches score higher: distance 0 gives 1.0 and distance 3 gives 0.25.
	   return 1.0f / (distance + 1); 
	}


	@Override
	public float idf(int docFreq, int numDocs) {
		if (docFreq>0) {
			return 1.0f;
		} else {
			return 0.0f;
		}
	}

	@Override
	public float coord(int overlap, int maxOverlap) {
		return 1.0f;
	}

	@Override
	public float scorePayload (String fieldName, byte[] payload, int offset, int length) {
		if (lengthNorm==null) return 1.0f;
		Short InputDocLength = (Short) lengthNorm.get(fieldName);
		if (payload != null  && InputDocLength != null) {
			int currTermLength;
			// A two-byte payload holds the length at offset; longer payloads hold it 4 bytes
			// further on.
			if (length == 2) currTermLength =  StrUtil.decodeShort(payload, offset);
			else currTermLength = StrUtil.decodeShort(payload, offset + 4);

			if (currTermLength > InputDocLength) {
				// With limit 4 and term length 16, sqrt(4/16) gives 0.5.
				float d = (float)Math.sqrt( (double)InputDocLength / currTermLength);
				return d;
			}
			else return 1.0f;
		}
		else return 1.0f;
	}
}
