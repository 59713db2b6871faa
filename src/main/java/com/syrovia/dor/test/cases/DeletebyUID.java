/*
 * Deletes the documents in an on-disk Lucene index whose _id term matches a long uid. init must
 * set the index directory first; delete(String) parses its argument and hands it to delete(long),
 * which opens a writer, deletes and closes it, printing and swallowing any failure.
 */
package com.syrovia.dor.test.cases;

import java.io.File;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRefBuilder;
import org.apache.lucene.util.NumericUtils;
import org.apache.lucene.util.Version;

public class DeletebyUID {
	private String IndexName;
	
	public void init(String IndexName) {
		this.IndexName = IndexName;
	}
	
	public void delete(String uid) {
		// Non-numeric input throws NumberFormatException out of this method.
		delete(Long.parseLong(uid));
	}
	
	public void delete(long uid) {
		try {
			IndexWriterConfig WriteConf = new IndexWriterConfig(Version.LUCENE_36, new WhitespaceAnalyzer(Version.LUCENE_36));
			// Opening a writer takes the directory's write lock, so this fails while another
			// writer holds the index, and the exception is only printed.
			IndexWriter writer = new IndexWriter(FSDirectory.open(new File(this.IndexName)), WriteConf);
			
			// The uid is prefix-coded, so it matches only _id terms indexed as prefix-coded longs,
			// never a plain decimal string.
			BytesRefBuilder bytes = new BytesRefBuilder();
			NumericUtils.longToPrefixCoded(uid, 0, bytes);
			Term term = new Term("_id", bytes.get());
			writer.deleteDocuments(term);
			// Closing the writer commits the pending deletion to the index.
			writer.close();
		}
        catch (Exception e) {
	        e.printStackTrace();
        }
	}
	
	public static void main(String[] args) {
		DeletebyUID runner = new DeletebyUID();
		runner.init("E:\\WORK_HOME\\WORK3\\IN2_DOR_4_6_DEV_SRC\\index\\NEWS");
		runner.delete(-1189984885032641149L);

	}

}
