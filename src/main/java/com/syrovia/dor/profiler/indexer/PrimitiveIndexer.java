/*
 * Builds a Lucene index from profiled texts, one document per process call. LoadProperties reads
 * the index path, field name, analyzer choice and buffer limits. open builds the writer
 * configuration and opens an IndexWriter on the path, fetching the path object with creation
 * allowed when none exists yet. process stores each text and adds searchable fields shaped by the
 * analyzer choice, and close closes the writer. printStartLog reads the configuration that open
 * creates, so it must run after open.
 */
package com.syrovia.dor.profiler.indexer;

import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.profiler.ProfileLogger;

import java.util.Map;
import java.util.Properties;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.util.Version;

public class PrimitiveIndexer extends BaseProfiler {

  /**
   * Zero keeps Lucene's default for that limit, because open applies each limit only when it is
   * positive.
   */
  private int MAX_BUFFER_DOCS = 0;
  private int RAM_BUFFER_SIZE = 0;

  private String m_szIndexPathName = null;
  private String m_szIndexFieldName = null;
  private String m_szIndexFieldAnalyzer = null;
  private IndexWriterConfig m_writerConfig = null;
  private IndexWriter m_oIndexWriter = null;

  @Override
  public void LoadProperties(Properties oProperties) throws Exception {

    m_szIndexPathName = getPropertyTrim(oProperties, "PRIMITIVEINDEXER.INDEX", "../index/PROFILE_INDEX");
    m_szIndexFieldName = getPropertyTrim(oProperties, "PRIMITIVEINDEXER.FIELD.NAME", "IN2_INTEGRATION");
    m_szIndexFieldAnalyzer = getPropertyTrim(oProperties, "PRIMITIVEINDEXER.ANALYZER", "KOR_BIGRAM");

    // A non-numeric value makes parseInt throw, which aborts property loading.
    MAX_BUFFER_DOCS = Integer.parseInt(getPropertyTrim(oProperties, "PRIMITIVEINDEXER.MAX_BUFFER_DOCS", "0"));
    RAM_BUFFER_SIZE = Integer.parseInt(getPropertyTrim(oProperties, "PRIMITIVEINDEXER.RAM_BUFFER_SIZE", "0"));
  }

  @Override
  public void printStartLog(ProfileLogger oLogger) {
    oLogger.writeLog("Index                     : " + m_szIndexPathName);
    oLogger.writeLog("Field\t                    : " + m_szIndexFieldName);
    oLogger.writeLog("Analyzer                  : " + m_szIndexFieldAnalyzer);
    // Lucene's default turns off flushing by document count, so with MAX_BUFFER_DOCS left at 0
    // this prints the RAM buffer size instead.
    if (m_writerConfig.getMaxBufferedDocs() > 0) {
      oLogger.writeLog("MAX_BUFFER_DOCS           : " + m_writerConfig.getMaxBufferedDocs() + "[docs]");
    } else {
      oLogger.writeLog("RAM_BUFFER_SIZE           : " + m_writerConfig.getRAMBufferSizeMB() + "[MB]");
    }
  }

  @Override
  public void open() throws Exception {

    IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(m_szIndexPathName, false);

    m_writerConfig = new IndexWriterConfig(Version.LATEST, new WhitespaceAnalyzer());
    if (MAX_BUFFER_DOCS > 0)
      m_writerConfig.setMaxBufferedDocs(MAX_BUFFER_DOCS);

    if (RAM_BUFFER_SIZE > 0)
      m_writerConfig.setRAMBufferSizeMB(RAM_BUFFER_SIZE);

    if (IndexPathObject == null) {
      IndexPathObject = IndexPathManager.getPathObject(m_szIndexPathName, true);
      m_oIndexWriter = new IndexWriter(IndexPathObject.getDirectory(), m_writerConfig);
    } else {

      // A write lock left in an existing directory is forced open first, since the new IndexWriter
      // cannot open while that lock is held.
      if (IndexWriter.isLocked(IndexPathObject.getDirectory()))
        IndexWriter.unlock(IndexPathObject.getDirectory());

      m_oIndexWriter = new IndexWriter(IndexPathObject.getDirectory(), m_writerConfig);
    }

  }

  @Override
  public void close() throws Exception {
    m_oIndexWriter.close();
  }

  @Override
  public boolean process(String text) throws Exception {

    Document document = new Document();

    // The original text is kept only as a stored field under the base name. Every searchable field
    // is added below according to the analyzer choice.
    document.add(new StoredField(m_szIndexFieldName, text));

    // analyze
    if (m_szIndexFieldAnalyzer.equals("KOR")) {
      String terms = AnalyzerManager.analyzeStringForSingleRequest(text, 4294967424L);
      document.add(new TextField(m_szIndexFieldName, terms, Field.Store.NO));

    } else if (m_szIndexFieldAnalyzer.equals("KOR_BIGRAM")) {

      // combined request: the result map holds one stream per requested mode
      Map<Long, String> rs = AnalyzerManager.getAnalyzedStream(text, 4294967456L);
      // Both fields come from the one reply, so a KOR_BIGRAM document costs a single analyzer call
      // rather than two.
      document.add(new TextField(m_szIndexFieldName + "_MORPH", rs.get(Long.valueOf(4294967424L)), Field.Store.NO));
      document.add(new TextField(m_szIndexFieldName + "_BIGRAM", rs.get(Long.valueOf(32L)), Field.Store.NO));

    } else if (m_szIndexFieldAnalyzer.endsWith("_BIGRAM")) {
      // This is checked after KOR_BIGRAM, so that exact value never gets here. A value such as
      // ENG_BIGRAM does get here and is indexed under NAME_BIGRAM, not the base field.
      String terms = AnalyzerManager.analyzeStringForSingleRequest(text, 32L);
      document.add(new TextField(m_szIndexFieldName + "_BIGRAM", terms, Field.Store.NO));

    } else if (m_szIndexFieldAnalyzer.equalsIgnoreCase("BIGRAM")) {
      String terms = AnalyzerManager.analyzeStringForSingleRequest(text, 32L);
      document.add(new TextField(m_szIndexFieldName, terms, Field.Store.NO));

    } else if (m_szIndexFieldAnalyzer.equals("NONE") || m_szIndexFieldAnalyzer.equals("KEYWORD")) {

      // StringField indexes the whole text as one untokenized term, so only an exact full-text
      // match finds it.
      document.add(new StringField(m_szIndexFieldName, text, Field.Store.NO));

    } else if (m_szIndexFieldAnalyzer.equals("TOKENS")) {
      // This is left to the writer's WhitespaceAnalyzer, so the terms are the raw
      // whitespace-separated words.
      document.add(new TextField(m_szIndexFieldName, text, Field.Store.NO));

    } else {
      // Any analyzer name not matched above falls back to the same request as BIGRAM.
      String terms = AnalyzerManager.analyzeStringForSingleRequest(text, 32L);
      document.add(new TextField(m_szIndexFieldName, terms, Field.Store.NO));
    }

    m_oIndexWriter.addDocument(document);

    // Always true. A failed analysis or write surfaces as an exception instead.
    return true;
  }

}
