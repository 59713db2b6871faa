/*
 * Selects the documents whose short, int or long field value equals any value in a given set of
 * strings. The constructor parses each string by the type code into a long array. getDocIdSet
 * reads every document's value from the field cache, compares it with that array and sets a bit
 * for each match. toString, equals and hashCode are all built from the field, the type code and
 * the parsed values.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.util.OpenBitSet;

/**
 * ============================================================================.
 * this fix-point IN2 filterClause
 * ============================================================================.
 * 
 * Matches documents whose fixed-point field value equals one of the given values.
 * Field types: 11 = short, 12 = int, 13 = long.
 */
public class IN2FixFilter extends Filter{

	final String field;
	int type;
	/**
	 * Values are parsed in the TreeSet's iteration order, so equal input sets give arrays in the
	 * same order.
	 */
	long []mValues = null;
	
	/**
	 * IN2FixFilter.
	 * @param fieldPrm field name
	 * @param typePrm field type (11 = short, 12 = int, 13 = long)
	 * @param valuesPrm values to match
	 */
	public IN2FixFilter(final String fieldPrm, final int typePrm, final TreeSet<String> valuesPrm){
			type = typePrm;
			field = fieldPrm;
			int i=0;
			mValues=new long[valuesPrm.size()];
			final Iterator<String> itr = valuesPrm.iterator();
			while (itr.hasNext()){
				String fldValue;
				long tValue=-1;
				fldValue=itr.next();
				switch (typePrm){    			 			 
				     case 11:
				    	 // A string outside the short range, such as "40000", makes parseShort
				    	 // throw NumberFormatException.
				    	 tValue=Short.parseShort(fldValue);
				    	 break;
				     case 12:
				    	 tValue=Integer.parseInt(fldValue);
				    	 break;
				     case 13:
				    	 tValue=Long.parseLong(fldValue);
				    	 break;
				     default:
				    	 continue;
				}
				mValues[i++]=tValue;
			}
	}
	  
  @Override
public DocIdSet getDocIdSet(final IndexReader reader) throws IOException {
    // The set is sized to maxDoc so that every document id is a valid bit index.
    final OpenBitSet bits = new OpenBitSet(reader.maxDoc());
    
    // Any type code other than 11, 12 or 13 sets no bits, so the result matches nothing.
    switch (type){
    case 11:
    	final short[] sv = FieldCache.DEFAULT.getFdShorts(reader, field);
    	// Each document is checked against every value, so the cost is documents times values; the
    	// short is widened to long before the comparison.
    	for (int i=0;i<sv.length;i++)
    		for (int j=0;j<mValues.length;j++)
    			if (sv[i] == mValues[j])
    				bits.set(i);    	
    	break;
    case 12:
    	final int[] iv = FieldCache.DEFAULT.getFdInts(reader, field);
    	for (int i=0;i<iv.length;i++)
    		for (int j=0;j<mValues.length;j++)
    			if (iv[i] == mValues[j])
    				bits.set(i);
       	break;
    case 13:
    	final long[] lv = ExtendedFieldCache.EXT_DEFAULT.getFdLongs(reader, field);
    	for (int i=0;i<lv.length;i++)
    		for (int j=0;j<mValues.length;j++)
    			if (lv[i] == mValues[j])
    				bits.set(i);
       	break;

    }
    return bits;
  }
   
  @Override
public String toString(){
	   	StringBuffer rs=new StringBuffer();
	   	rs.append("IN2FixFieldFilter");  
	    for (int i=0;i<mValues.length;i++)
	    	rs.append(mValues[i]+"/");
	    rs.append("Type:"+type);
	  	return rs.toString();
    }
  
  @Override
public boolean equals(final Object o) {
    // instanceof is false for null, so null is never equal.
    if (! (o instanceof IN2FixFilter)) return false;
    final IN2FixFilter res=(IN2FixFilter)o;
    if (!field.equals(res.field))
    	return false;
   	if (type!=res.type)
   		return false;   	
   	if (mValues.length!=res.mValues.length)
   		return false;
   	// The comparison depends on order, which matches because both arrays come from sorted sets.
   	for (int i=0;i<mValues.length;i++){
   		if (mValues[i]!=res.mValues[i])
   			return false;   		
   	}
   	return true;
  }

  @Override
public int hashCode() {
   int hash = 0;
   hash = field.hashCode();
   // Shifting left by 24 moves the field hash into the high bits, leaving the low bits for the
   // value and type hashes.
   hash = hash << 24;
   String ts = new String();
   for (int i=0;i<mValues.length;i++)   	
   		ts += Long.toString(mValues[i]);
   hash ^= ts.hashCode();   
   hash ^= type;
   return hash;
}
}
