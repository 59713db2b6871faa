/*
 * Opens an existing on-disk Lucene index with a whitespace analyzer, echoes the writer's info
 * stream to standard output, merges away segments holding deleted documents with
 * forceMergeDeletes, then closes the writer.
 */
package com.syrovia.dor.test.cases;

import java.io.File;

import org.apache.lucene.analysis.IN2WhitespaceAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class IndexManageTest {
	public static void main(String[] args) throws Exception {
		IndexWriterConfig cfg = new IndexWriterConfig(Version.LUCENE_30, new IN2WhitespaceAnalyzer(Version.LUCENE_30));
		cfg.setInfoStream(System.out);
		IndexWriter writer = new IndexWriter(FSDirectory.open(new File("E:\\WORK_HOME\\WORK3\\IN2_DOR_4_6_DEV_SRC\\index\\NEWS_ORG")), cfg);
		writer.forceMergeDeletes();
		writer.close();
		
	}

}
