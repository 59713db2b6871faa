/*
 * TopDocs that also carries a map from each hit's document id to an integer parsed from that
 * document's sorted doc value in a field. MakeCrcInfo builds the map once, and any lookup or parse
 * failure leaves it null.
 */
package org.apache.lucene.search;

import java.util.Hashtable;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.SlowCompositeReaderWrapper;
import org.apache.lucene.index.SortedDocValues;

public class TopDocsForDup extends TopDocs {
	public Hashtable<Integer, Integer> crcValue = null;
	public TopDocsForDup(int totalHits, ScoreDoc[] scoreDocs, Hashtable<Integer, Integer> crcValue, float maxScore) {
	    super(totalHits, scoreDocs, maxScore);
	    if(crcValue != null) {
	    	this.crcValue = crcValue;
	    }
	  }

	  public void MakeCrcInfo(IndexReader reader, String field) {
		  try{
			  // A map given to the constructor or built earlier is kept, so repeated calls do no
			  // work.
			  if(crcValue==null) {
				  crcValue = new Hashtable<Integer, Integer> (scoreDocs.length);
				  // The reader is wrapped as one composite view so top-level hit ids index the
				  // values directly.
				  SortedDocValues dv = FieldCache.DEFAULT.getTermsIndex(SlowCompositeReaderWrapper.wrap(reader), field);
				  for(int i=0; i< scoreDocs.length; i++){
					  // Keyed by document id; an exception stops the loop and the partly
					  // filled map is discarded.
					  int crcnumber = Integer.parseInt(dv.get(scoreDocs[i].doc).utf8ToString());
					  crcValue.put(scoreDocs[i].doc, crcnumber);
				  }
			  }
		  } catch (Exception e) {
			  crcValue = null;
			  e.printStackTrace();
		  }
	  }

	}
