/*
 * Selects documents whose numeric field value lies between two bounds, where each bound can be
 * inclusive or exclusive. The constructor turns both bound strings into longs according to a type
 * code (11 short, 12 int, 13 long). getDocIdSet loads that field's values for every document from
 * the field cache matching the type, and sets a bit for each document number whose value passes
 * both bound tests. equals and hashCode use all six fields, while toString leaves out the two
 * inclusivity flags.
 */
package org.apache.lucene.search;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.util.OpenBitSet;

public class IN2FixRangeFilter extends Filter {
 
    final String field;
    int type;
    long from;
    long to; 
    boolean includeLower;  
    boolean includeUpper;
  
    // type codes: 11 = short, 12 = int, 13 = long
    private long getValue(String value,int type)
    { 
    	// An unrecognised type code leaves -1 as the result, while a string that does not parse
    	// for the chosen width throws NumberFormatException; for example getValue("300", 11) gives
    	// 300 and any string with type 14 gives -1.
    	long tValue = -1;
    	switch(type)
		{
		case 11:
			tValue =(long)Short.parseShort(value);
			break;
		case 12:
			tValue =(long)Integer.parseInt(value);
			break;
		case 13:
			tValue =(long)Long.parseLong(value);
			break;
		default:
			break;
		}
    	return tValue;
    }
  

    public IN2FixRangeFilter(String field,int type,String from , String to , boolean includeLower, boolean includeUpper) 
    {
        this.field = field;
        this.type = type;
        this.includeLower = includeLower;
        this.includeUpper = includeUpper;
        this.from = getValue(from,type);
        this.to = getValue(to,type);
    }
    
  
    @Override
    public DocIdSet getDocIdSet(IndexReader reader) throws IOException {
    	long time1 = System.currentTimeMillis();
        // The cache arrays are indexed by document number, so the set is sized to maxDoc and
        // position i of the array maps to bit i.
        OpenBitSet bits = new OpenBitSet(reader.maxDoc());
        // A type code other than 11, 12 or 13 matches no case, so the returned set has no bits
        // set.
        switch(type)
        {
        case 11:
            {
                short[] sv=FieldCache.DEFAULT.getFdShorts(reader, field);
                for(int i=0;i<sv.length;i++){
                        // Each value is widened to long before comparing; with from=10, to=20,
                        // includeLower false and includeUpper true, a value of 10 is rejected and
                        // 20 is accepted.
                        if((includeLower ? from<=sv[i] : from<sv[i])&&(includeUpper ? to>=sv[i] : to>sv[i]))
                                bits.set(i);
                }
                break;
            }
        case 12:
            {
                int[] iv=FieldCache.DEFAULT.getFdInts(reader, field);
                for(int i=0;i<iv.length;i++){
                        if((includeLower ? from<=iv[i] : from<iv[i])&&(includeUpper ? to>=iv[i] : to>iv[i]))
                                bits.set(i);
                }
                break;
            }
        case 13:
            {
                long[] lv=ExtendedFieldCache.EXT_DEFAULT.getFdLongs(reader, field);
                for(int i=0;i<lv.length;i++){
                        if((includeLower ? from<=lv[i] : from<lv[i])&&(includeUpper ? to>=lv[i] : to>lv[i]))
                                bits.set(i);
                }
                break;
            }
        }
 
        // The elapsed milliseconds are written to standard output on every call, not just the
        // first.
        System.out.println("first load Filter IN2FixRangeFilter Type = "+type+" time = "+(System.currentTimeMillis()-time1));
        return  (DocIdSet) bits;
    }
 
    @Override
    public String toString() {
            StringBuffer rs =new StringBuffer();
            rs.append("IN2FixRangeFilter");
            rs.append(" Field:"+field);
            rs.append(" Type:"+type);
            rs.append(" from:"+from);
            rs.append(" to:"+to);
        
        return rs.toString();
    }
 
    @Override
    public boolean equals(Object o) {
        if (o instanceof IN2FixRangeFilter){
        	IN2FixRangeFilter res =(IN2FixRangeFilter)o;
                // field is dereferenced directly, so a filter built with a null field throws
                // NullPointerException here and in hashCode.
                if(!field.equals(res.field))return false;
                if(type != res.type)return false;
                if(from != res.from)return false;
                if(to != res.to)return false;
                if(includeLower != res.includeLower)return false;
                if(includeUpper != res.includeUpper)return false;
                return true;
        }
        else
            return false;
    }
 
    @Override
    public int hashCode() {
            int h =field.hashCode();
            h ^=Long.toString(from).hashCode();
            h = (h <<1) | (h >>>31);  // rotate to distinguish lower from upper
            h ^=Long.toString(to).hashCode();
            // Each flag XORs in its own constant, so filters differing only in inclusivity usually
            // hash differently.
            h ^= (includeLower ? -729499341 : 0) ^ (includeUpper ? 1793336236 : 0);
            h ^= type;
            
        return h ;
    }
 
}
