package org.apache.lucene.search.function;

import java.io.IOException;
import java.util.HashMap;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.FieldCache;

/** 
 * Reads an int field from the {@link FieldCache} and turns each value
 * into a score according to the op: '*' and '+' look the value up in a
 * weight table, '-' scales the value within a range, any other op uses
 * the raw value.
 *
 * @see FieldCacheSource
 */ 

public  class IN2FieldSourceBaseScore extends IntFieldSource {
  
  /**
   * Value and Weight are parallel arrays, and Weight needs at least as many entries as Value. A
   * repeated value keeps the weight of its last occurrence. Op '-' needs at least two values.
   */
  public abstract class FieldBaseScorer{
	  protected int mMaxValue;
	  protected int mMinValue;
	  protected final float mWeight;
	  protected final HashMap<Integer,Float> WeightList;
	  public FieldBaseScorer(int[] Value,float[] Weight,char Op){
		  // for '-' the first two values are the range maximum and minimum
		  if(Op == '-'){
			  mMaxValue = Value[0];
			  mMinValue = Value[1];
		  }
		  // Only the '-' scorer uses mWeight.
		  mWeight = (Weight.length > 0) ? Weight[0] : 0;
		  WeightList = new HashMap<Integer,Float>();
		  for(int i=0;i<Value.length;i++){
			  WeightList.put(Value[i], Weight[i]);
		  }
	  }
	  public abstract float generateScore(int value);
  }

  private final FieldBaseScorer Generator;
  private final char mOp;
  public IN2FieldSourceBaseScore(String field,int[] Value,float[] Weight,char Op) {
    super(field);
    mOp=Op;
    switch(Op){
    case '*':
    // A value missing from the table scores 1.
    case '+':Generator = new FieldBaseScorer(Value,Weight,Op){
    	@Override
    	public float generateScore(int value){
    		float score = 1;
    		Float cWeight = WeightList.get(value); 
    		if (cWeight!=null){
    			score=cWeight.floatValue(); 
    		}
    		   return score;
    	}
    };
    	break;
    case '-':Generator = new FieldBaseScorer(Value,Weight,Op){
    	@Override
    	public float generateScore(int value){
    		// values closer to the maximum score higher, from 1 up to 1 + mWeight
    		float score=1;
    		// Example: max 100, min 0, weight 0.5, value 80 gives d=20, f=100, score = 80/100*0.5
    		// + 1 = 1.4. A value at or below the minimum scores 1. A value above the maximum
    		// scores more than 1 + mWeight.
    		float d = mMaxValue-value;
    		float f = mMaxValue-mMinValue;
    		if(f>d){
    			score = (f-d)/f*mWeight+1;
    		}
    		return score;
    	}
    };
    break;
    // Any other op scores the raw field value.
    default:Generator = new FieldBaseScorer(Value,Weight,Op){
    	@Override
    	public float generateScore(int value){
    		return value;
    	}
    };
    break;
    }
  }
  
  @Override
  public char getOp(){
    return mOp ;
  }
  
  /*(non-Javadoc) @see org.apache.lucene.search.function.FieldCacheSource#getCachedFieldValues(org.apache.lucene.search.FieldCache, java.lang.String, org.apache.lucene.index.IndexReader) */
  @Override
  public DocValues getCachedFieldValues(FieldCache cache, String field, IndexReader reader) throws IOException {
    final int[] arr = (parser==null) ?
              cache.getInts(reader, field) :
              cache.getInts(reader, field, parser);
    
    return new DocValues() {
      /*(non-Javadoc) @see org.apache.lucene.search.function.DocValues#floatVal(int) */
      @Override
      public float floatVal(int doc) {
        return (float) Generator.generateScore(arr[doc]);
      }
      /*(non-Javadoc) @see org.apache.lucene.search.function.DocValues#intVal(int) */
      @Override
      public int intVal(int doc) {
        // The score is truncated here, so 1.4 becomes 1.
        return (int)Generator.generateScore(arr[doc]);
      }
      /*(non-Javadoc) @see org.apache.lucene.search.function.DocValues#toString(int) */
      @Override
      public String toString(int doc) {
        return description() + '=' + intVal(doc);
      }

      @Override
      Object getInnerArray() {
        return arr;
      }
    };
  }


  /*(non-Javadoc) @see org.apache.lucene.search.function.FieldCacheSource#cachedFieldSourceEquals(org.apache.lucene.search.function.FieldCacheSource) */
  @Override
  public boolean cachedFieldSourceEquals(FieldCacheSource o) {
    // Equality looks at the class, the parser class and the op. The Value and Weight tables are
    // compared as well.
    if (o.getClass() !=  IN2FieldSourceBaseScore.class) {
      return false;
    }
    IN2FieldSourceBaseScore other = (IN2FieldSourceBaseScore)o;
    if(parser==null) {
      if(other.mOp==mOp && sameTables(other)){
    	  return true;
      }
      else{
    	  return false;
      }
    }
    if( parser.getClass() != other.parser.getClass() )
      return false;
    if(other.mOp==mOp && sameTables(other)){
  	  return true;
    }
    else{
  	  return false;
    }
  }

  /*(non-Javadoc) @see org.apache.lucene.search.function.FieldCacheSource#cachedFieldSourceHashCode() */
  @Override
  public int cachedFieldSourceHashCode() {
	  // Mixes in the op and the weight table so that equal sources hash alike.
	  return ((parser==null)?
	    Integer.class.hashCode()^mOp: parser.getClass().hashCode()^mOp) ^ Generator.WeightList.hashCode();
  }

  private boolean sameTables(IN2FieldSourceBaseScore other) {
    FieldBaseScorer a = Generator, b = other.Generator;
    return a.WeightList.equals(b.WeightList) && Float.compare(a.mWeight, b.mWeight) == 0
        && a.mMaxValue == b.mMaxValue && a.mMinValue == b.mMinValue;
  }
}
