/*
 * Writes the distinct values of one Lucene field to a UTF-8 text file, one value per line. extract
 * opens the output file and the index reader, then picks a strategy for each index. If the field
 * is indexed, extractIndexField walks the term dictionary. Otherwise extractStoreField reads the
 * stored value of each live document, optionally splits it and removes duplicates. An index name
 * of "*" repeats this for every IN2 index directory under the base directory, all into the same
 * file.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;

public class TermExtract {		
	public void extract (String indexName, String[] arrField, String saveFileName, String termSplit) throws Exception {
		BufferedWriter bfw = null;
		IndexReader reader = null;
		try {	
			if(saveFileName == null || saveFileName.length() == 0) {
				// When no output name is given, the file is named after the index, e.g. "news"
				// gives "news.txt" and "*" gives "*.txt".
				saveFileName = indexName + ".txt";
			}			
			bfw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(saveFileName)), "UTF-8"));
			try {				
				IndexPathInfo IndexPathObject = null;
				// Each directory that IndexPathManager reports as an IN2 index is extracted in
				// turn, so values repeated across indexes are written once per index.
				if(indexName.equals("*")) {
					File[] arrIndexDir = new File(IN2DORProperties.m_szIndexBaseDir).listFiles();
					for(int i = 0; i < arrIndexDir.length; i++) {
						IndexPathObject = IndexPathManager.getPathObject(arrIndexDir[i]);
						if(!IndexPathObject.isIN2Index()) continue;
						reader = IndexReader.open(IndexPathObject.getDirectory());
						// Only arrField[0] is consulted. An indexed field is read from the term
						// dictionary, and any other field is read from stored document values.
						if(reader.getFieldNames(IndexReader.FieldOption.INDEXED).contains(arrField[0])) {
							extractIndexField(reader, bfw, arrField, termSplit);
						} else {
							extractStoreField(reader, bfw, arrField, termSplit);
						}
						reader.close();
					}
					// Returning here skips the single-index path below, while the finally blocks
					// still run.
					return;
				}
				IndexPathObject = IndexPathManager.getPathObject(indexName);
				reader = IndexReader.open(IndexPathObject.getDirectory());
				if(reader.getFieldNames(IndexReader.FieldOption.INDEXED).contains(arrField[0])) {
					extractIndexField(reader, bfw, arrField, termSplit);
				} else {
					extractStoreField(reader, bfw, arrField, termSplit);
				}
				reader.close();
			} catch(Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if(reader != null) reader.close();
			}		
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Close failures are ignored, including a writer that was never opened, so they cannot
			// replace the exception rethrown above.
			try { bfw.close(); } catch(Exception e) {}
		}
	}
	
	/**
	 * Distinct values go into a HashSet before writing, so each value or split piece appears once,
	 * in hash order rather than document order. termSplit is a regular expression for
	 * String.split, e.g. "a;b;a" with ";" writes a and b.
	 */
	private void extractStoreField(IndexReader reader, BufferedWriter bfw, String arrField[], String termSplit) throws Exception {
		LogUtil.log(LogUtil.INFO, "STORE FIELD EXTRACTING");
		Document doc = null;		
		HashSet<String> hsetTerms = new HashSet<String>();
		// maxDoc also counts deleted document slots, which is why each slot is checked with
		// isDeleted before it is read.
		long totalDocCount = reader.maxDoc();
		LogUtil.log(LogUtil.INFO, "totalDocCount=" + totalDocCount);
		for(int i = 0; i < totalDocCount; i++) {
			if(reader.isDeleted(i)) continue;
			doc = reader.document(i);
			Field field = doc.getField(arrField[0]);
			// Documents without a stored value for the field contribute nothing.
			if(field == null) continue;
			String value = field.stringValue();
			if(termSplit != null && termSplit.length() > 0) {
				String[] arrSplit = value.split(termSplit);
				for(int idxSplit= 0; idxSplit < arrSplit.length; idxSplit++) {
					hsetTerms.add(arrSplit[idxSplit]);		
				}
			} else {
				hsetTerms.add(value);
			}			
		}
		Iterator<String> iterTerms = hsetTerms.iterator();
		while(iterTerms.hasNext()) {
			bfw.write(iterTerms.next());
			bfw.newLine();
		}
	}
	/**
	 * Term texts are written in index order as the enumeration yields them. A field's terms are
	 * already unique, so no deduplication is needed.
	 */
	private static void extractIndexField(IndexReader reader, BufferedWriter bfw, String arrField[], String termSplit) throws Exception {
		LogUtil.log(LogUtil.INFO, "INDEX FIELD EXTRACTING");
		HashSet<String> hsetTerms = new HashSet<String>();
		// An empty text sorts first, so the enumeration starts at the field's first term, and the
		// loop stops once it moves into another field.
		TermEnum termEnum = reader.terms(new Term(arrField[0], ""));
		Term term =  null;		
		while((term = termEnum.term()) != null && term.field().equals(arrField[0])) {
			bfw.write(term.text());
			bfw.newLine();
			termEnum.next();
		}
		termEnum.close();		
		Iterator<String> iterTerms = hsetTerms.iterator();
		while(iterTerms.hasNext()) {
			bfw.write(iterTerms.next());
			bfw.newLine();
		}
	}
}
