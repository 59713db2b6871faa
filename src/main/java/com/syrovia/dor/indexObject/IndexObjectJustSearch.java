/*
 * Opens an existing index for searching only: the searcher manager is created lazily from the
 * index directory, and each searcher it builds gets the handler's similarity. Every operation that
 * would change the index throws RuntimeException, while commit and terminate do nothing.
 */
package com.syrovia.dor.indexObject;

import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SearcherFactory;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.store.Directory;

/*
 * 검색 전용 색인 객체. 색인 변경 기능은 지원하지 않는다.
 */
public class IndexObjectJustSearch extends IndexHandler {

	/*
	 * 객체 생성시 색인 경로 및 warm, norm 목록을 저장한다.
	 */
	public IndexObjectJustSearch(IndexPathInfo IndexPathObject,
			List<String> WarmList, List<String> NormList) {
		super(IndexPathObject, WarmList, NormList);
	}

	/**
	 * Synchronized together with the null check so concurrent callers create at most one manager;
	 * if the index is missing the failure is only logged and manager stays null, so a later call
	 * tries again.
	 */
	protected synchronized void initManager() {
		if (manager == null) {
			try {

				// The manager calls this factory for its first searcher and again whenever it
				// reopens the reader, so the similarity is set on every searcher it hands out.
				SearcherFactory searcherFactory = new SearcherFactory() {
					@Override
					public IndexSearcher newSearcher(IndexReader reader)
							throws IOException {
						IndexSearcher searcher = super.newSearcher(reader);
						searcher.setSimilarity(getSimilarity());

						return searcher;
					}
				};

				manager = new SearcherManager(IndexPathObject
						.getDirectory(), searcherFactory);

				// 매니저 생성 시점을 기록
				LastReflashSearcherTime = System.currentTimeMillis();

			} catch (IndexNotFoundException ie) {
				LogUtil.log(LogUtil.WARN,
						"IndexNotFoundException or has no document");
			} catch (Exception e) {
				LogUtil.log(com.syrovia.util.LogUtil.ERROR,
						com.syrovia.util.LogUtil.getTrace(e));
			}
		}
	}

	public void addDocument(List<Term> key,
			Document doc, Hashtable<String, String> PayLoadInfo)
			throws IndexLockException {
		throw new RuntimeException("addDocument is not my function");
	}

	public void deleteDocument(Term key) throws IndexLockException {
		throw new RuntimeException("deleteDocument is not my function");
	}

	public void deleteDocument(Query query) throws IndexLockException {
		throw new RuntimeException("deleteDocument is not my function");
	}

	public void deleteDocument(int docid) throws IndexLockException {
		throw new RuntimeException("deleteDocument is not my function");
	}

	/**
	 * Does nothing because this handler never holds pending changes to commit.
	 */
	public void commit(boolean bClose) {
	}

	public void Optimize(int maxNumSegments) {
		throw new RuntimeException("Optimize is not my function");
	}

	public boolean Merge(Directory[] dirs) {
		throw new RuntimeException("Merge is not my function");
	}

	public void terminate() {
	}
}
