/*
 * Opens a Lucene index and its taxonomy in the directory named on the command line, has the index
 * writer delete files that no commit references, then closes both writers. createWriter builds the
 * writer pair, and delete runs the cleanup on a new pair.
 */
package com.syrovia.dor.util;

import java.io.File;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.codecs.IN2Codec;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.NRTCachingDirectory;
import org.apache.lucene.util.Version;

public class DeleteUnuseFiles {

	public static class WriterInfo {
		public IndexWriter writer;
		public DirectoryTaxonomyWriter twriter;
	}

	/**
	 * CREATE_OR_APPEND opens an existing index without wiping it and creates one if none exists.
	 * The taxonomy goes in a "taxonomy" subdirectory of the same path.
	 */
	public static WriterInfo createWriter(File outputIndexDir) throws Exception {

		WhitespaceAnalyzer analyzer = new WhitespaceAnalyzer();
		IndexWriterConfig wconf = new IndexWriterConfig(Version.LATEST, analyzer);
		wconf.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		TieredMergePolicy mergePolicy = new TieredMergePolicy();
		wconf.setMergePolicy(mergePolicy);
		wconf.setCodec(new IN2Codec());

		WriterInfo winfo = new WriterInfo();
		// NRTCachingDirectory keeps newly flushed segments of up to 5 MB each, and 60 MB in total,
		// in memory.
		winfo.writer = new IndexWriter(new NRTCachingDirectory(FSDirectory.open(outputIndexDir), 5.0, 60.0), wconf);
		winfo.twriter = new DirectoryTaxonomyWriter(new NRTCachingDirectory(FSDirectory.open(new File(outputIndexDir, "taxonomy")), 5.0, 60.0), IndexWriterConfig.OpenMode.CREATE_OR_APPEND);

		return winfo;
	}

	public void delete(String TargetIndexName) throws Exception {
		WriterInfo info = createWriter(new File(TargetIndexName));
		info.writer.deleteUnusedFiles();
		info.writer.close();
		info.twriter.close();
	}

	public static void main(String[] args) throws Exception{
		DeleteUnuseFiles runner = new DeleteUnuseFiles();
		// args[0] is the index directory path; running with no arguments throws
		// ArrayIndexOutOfBoundsException.
		runner.delete(args[0]);
	}


}
