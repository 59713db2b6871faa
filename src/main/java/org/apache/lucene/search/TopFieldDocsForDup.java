package org.apache.lucene.search;

import java.util.Hashtable;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.SlowCompositeReaderWrapper;
import org.apache.lucene.index.SortedDocValues;

public class TopFieldDocsForDup extends TopFieldDocs {

	
	public Hashtable<Integer,Integer> crcValue = null;
	public TopFieldDocsForDup(int totalHits, ScoreDoc[] scoreDocs,
			SortField[] fields, Hashtable<Integer, Integer> crcValue,
			float maxScore) {
		super(totalHits, scoreDocs, fields, maxScore);
		// A null argument leaves crcValue null so that MakeCrcInfo can fill it later.
		if(null != crcValue)
		{
			this.crcValue = crcValue;
		}
	}
	
	
	/* Fills crcValue with the cached field value of each hit, keyed by doc id, unless it is already set. */
	public void MakeCrcInfo(IndexReader reader, String field)
	{
		try{
			// An existing map is kept as is, so repeated calls do nothing. A doc id that occurs
			// twice keeps only its last value.
			if(null == crcValue)
			{
				Hashtable<Integer,Integer> values = new Hashtable<Integer,Integer>(scoreDocs.length);
		           SortedDocValues dv = FieldCache.DEFAULT.getTermsIndex(SlowCompositeReaderWrapper.wrap(reader), field);
		           for(int i=0;i<scoreDocs.length;i++)
		           {
		        	   int crcnumber = Integer.parseInt(dv.get(scoreDocs[i].doc).utf8ToString());
		        	   values.put(scoreDocs[i].doc,crcnumber);
		           }
		           crcValue = values;
			}
		}catch(Exception e)
		{
			// A failure is only printed. The map stays null, so a later call
			// will try to fill it again.
			e.printStackTrace();
		}
	}
}
