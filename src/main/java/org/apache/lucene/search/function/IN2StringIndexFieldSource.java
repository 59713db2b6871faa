package org.apache.lucene.search.function;

import java.io.IOException;
import java.util.HashMap;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.FieldCache;

/**
 * Scores documents by the weight assigned to their string field value.
 * Values without an assigned weight score 1.
 * The values are read from the FieldCache,
 * using StringIndex.
 * For introduction to "string indexing",
 * see {@link FieldCache#getStringIndex(IndexReader,String) FieldCache}.
 */
public class IN2StringIndexFieldSource extends FieldCacheSource {
	/**
	 * A repeated value keeps its last weight. Weight needs at least as many entries as Value.
	 */
	private final HashMap<String,Float> WeightList;
	private final char mOp;
  public IN2StringIndexFieldSource( String field,String[] Value,float[] Weight,char Op) {
    super(field);
    WeightList = new HashMap<String,Float>();
    for(int i=0;i<Value.length;i++){
    	WeightList.put(Value[i], Weight[i]);
    }
    mOp = Op;
  }

  @Override
  public char getOp(){
	  return mOp;
  }
  
  /*(non-Javadoc) @see org.apache.lucene.search.function.FieldCacheSource#getCachedFieldValues(org.apache.lucene.search.FieldCache, java.lang.String, org.apache.lucene.index.IndexReader) */
  @Override
  public DocValues getCachedFieldValues (
    final FieldCache cache, final String field, final IndexReader reader) throws IOException {
    // order maps each doc to an index into lookup. A doc without a value maps to index 0, whose
    // lookup entry is null.
    FieldCache.StringIndex StrIdx = cache.getStringIndex(reader, field);
    final String[] lookup = StrIdx.lookup;
    final int[] order = StrIdx.order;
    
    return new DocValues() {

      @Override
      public String toString( int doc) {
        return description() + '=' + intVal(doc);
      }
      
      @Override
      public float floatVal(int doc) {
    	  float score=1;
    	  String key = lookup[order[doc]];
    	  // A null or unlisted key finds no weight and scores 1.
    	  Float weight = WeightList.get(key);
    	  if(weight!=null){
    		  score = weight.floatValue();
    	  }
        return score;
      }
    };
    
  }

  

  /*(non-Javadoc) @see org.apache.lucene.search.function.FieldCacheSource#cachedFieldSourceEquals(org.apache.lucene.search.function.FieldCacheSource) */
  @Override
  public boolean cachedFieldSourceEquals(FieldCacheSource other) {
    if (other.getClass() != IN2StringIndexFieldSource.class) {
      return false;
    }
    IN2StringIndexFieldSource o = (IN2StringIndexFieldSource)other;
    // The class, op and weight table are compared.
    if(o.mOp==this.mOp && o.WeightList.equals(this.WeightList)){
  	  return true;
    }
    return false;
  }

  /*(non-Javadoc) @see org.apache.lucene.search.function.FieldCacheSource#cachedFieldSourceHashCode() */
  @Override
  public int cachedFieldSourceHashCode() {
    // Mixes in the op so that the hash agrees with equals.
    return String.class.hashCode() ^ this.mOp;
  }
  
}
