/*
 * Turns each document's numeric field value into a score through a FieldBaseScorer chosen by Op in
 * the constructor. '-' gives a linear bonus that peaks at a maximum value, '+' and '*' look up a
 * per-value weight, and any other char returns the raw value. getValues reads ints from the field
 * cache and feeds each one to Generator; the float subclass feeds floats to the same Generator.
 * Cloned Value and Weight arrays, together with Op, decide equals and hashCode.
 */
package org.apache.lucene.queries.function;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.queries.function.docvalues.FloatDocValues;
import org.apache.lucene.queries.function.valuesource.FieldCacheSource;
import org.apache.lucene.search.FieldCache;

public class intFieldSourceBaseScore extends FieldCacheSource {
  public abstract class FieldBaseScorer {//Value[], Weight[], Op
    protected int mMaxValue;
    protected int mMinValue;
    protected int mMaxMinDelta;
    protected final float mWeight;
    protected final HashMap<Integer, Float> WeightList;
    
    public FieldBaseScorer(int[] Value, float[] Weight, char Op)
    {
      // For '-', Value[0] is the maximum and Value[1] the minimum, so Value needs at least two
      // entries. The span counts both ends: 10 and 6 give 5.
      if (Op == '-')
      {
        mMaxValue = Value[0];
        mMinValue = Value[1];
        mMaxMinDelta = Math.abs(mMaxValue - mMinValue)+1;
      }
      // Weight[0] scales the '-' ramp; Weight must be non-empty and at least as long as Value.
      mWeight = Weight[0];
      
      WeightList=new HashMap<Integer, Float>();
      // The map is built for every op but only the '+' and '*' scorers read it.
      for (int i = 0; i < Value.length; i++)
      {
        WeightList.put(Value[i], Weight[i]);
      }
    }
    
    public abstract float generateScore(float value);
  }

  protected final FieldBaseScorer Generator;
  private final int[] mValues;
  private final float[] mWeights;
  private final char mOp;
  
  public intFieldSourceBaseScore(String field, int[] Value, float[] Weight, char Op) {
    super(field);
    // Cloned so that later changes to the caller's arrays do not alter equals or hashCode.
    mValues = Value.clone();
    mWeights = Weight.clone();
    mOp = Op;
    switch (Op){
    case '-':
      Generator = new FieldBaseScorer(Value, Weight, Op) {
        @Override
        public float generateScore(float value) {
          float score = 1.0f;
          float d = mMaxValue - value;
          // d is the distance below the maximum, and only 0 <= d < span earns a bonus. With max
          // 10, min 6, span 5 and weight 2: value 10 gives 3.0, value 8 gives (3/5)*2+1 = 2.2,
          // value 6 gives 1.4, and values 5 or 11 give 1.0.
          if ((mMaxMinDelta > d) && (d >= 0.0f))
          {
            score = ((float)(mMaxMinDelta - d)/mMaxMinDelta)*mWeight + 1.0f;
          }
          return score;
        }
      };
      break;
    case '+':
    case '*':
      Generator = new FieldBaseScorer(Value, Weight, Op) {
        @Override
        public float generateScore(float value) {
          // '+' and '*' score the same way: with pairs {3 -> 1.5}, value 3 scores 1.5 and any
          // unmatched value scores 1.0.
          float score = 1.0f;
          // weights are keyed by Integer, so only whole values can match
          Float cWeight = value == (int) value ? WeightList.get((int) value) : null;
          if (cWeight != null) score = cWeight;
          return score;
        }
      };
      break;
    default:
      Generator = new FieldBaseScorer(Value, Weight, Op) {
        @Override
        public float generateScore(float value) {
          // Any other op returns the field value unchanged as the score.
          return value;
        }
      };
      break;
    }
  }

  @Override
  public FunctionValues getValues(@SuppressWarnings("rawtypes") Map context, AtomicReaderContext readerContext) throws IOException {
    // true asks the field cache to also record which documents have the field.
    final FieldCache.Ints arr = cache.getInts(readerContext.reader(), field, true);

    return new FloatDocValues(this) {
      @Override
      public float floatVal(int doc) {
        return intFieldSourceBaseScore.this.Generator.generateScore(arr.get(doc));
      }
    };
  }

  @Override
  public boolean equals(Object o) {
    // Comparing exact classes keeps an int source and a float subclass unequal even with the same
    // settings.
    if (o == null || o.getClass() != getClass()) return false;
    intFieldSourceBaseScore other = (intFieldSourceBaseScore) o;
    return super.equals(other) && mOp == other.mOp
        && Arrays.equals(mValues, other.mValues) && Arrays.equals(mWeights, other.mWeights);
  }

  @Override
  public int hashCode() {
    return ((super.hashCode() * 31 + mOp) * 31 + Arrays.hashCode(mValues)) * 31 + Arrays.hashCode(mWeights);
  }
}
