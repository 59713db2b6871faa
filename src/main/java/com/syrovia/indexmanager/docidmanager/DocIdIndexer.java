/*
 * Stores key-to-server assignments as documents in per-name Lucene indexes held by
 * IndexObjectManager. Each document has an indexed but unstored key field "_id" and a stored
 * server number "S". One shared instance comes from getInstance, and init sets the index base path
 * and NRT mode. Reads acquire a searcher from the manager and release it in finally. Lookup, count
 * and write methods log exceptions and return -1, false or the counts gathered so far instead of
 * throwing.
 */
package com.syrovia.indexmanager.docidmanager;

import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IN2SearcherAndTaxonomy;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

public class DocIdIndexer
{
	/**
	 * Created lazily under the synchronized getInstance, so all callers share one manager.
	 */
	private static DocIdIndexer instance = null;
	private IndexObjectManager manager = null;
	private static final String KEYFLD = "_id";
	private static final String SERVERFLD = "S";

	public static synchronized DocIdIndexer getInstance()
	{
		if (instance == null)
			instance = new DocIdIndexer();
		return instance;
	}

	private DocIdIndexer()
	{
		manager = IndexObjectManager.getInstance();
	}

	public void init(String IndexBaseDir)
	{
		IndexPathManager.SetLocalIndexBasePath(IndexBaseDir);
		manager.setNrtMode(true);
	}

	/**
	 * Returns one slot per server; slot i counts documents whose S equals i, so server numbers are
	 * positions in sinfolist. A missing index gives all zeros. Only totalHits is needed, so the
	 * search asks for one hit.
	 */
	public long[] getTotalDocumentCount(String IndexName, List<ServerInfo> sinfolist)
	{
		IndexPathInfo IndexPathObject = null;
		IN2SearcherAndTaxonomy sObj = null;
		long TotalCount[] = new long[sinfolist.size()];

		try
		{
			IndexPathObject = IndexPathManager.getPathObject(IndexName, false);
			if (IndexPathObject == null)
				return TotalCount;
			sObj = manager.acquire(IndexPathObject);
			IndexSearcher searcher = sObj.SearchObject.searcher;
			for (int i = 0; i < sinfolist.size(); i++)
			{
				TermQuery query = new TermQuery(new Term(SERVERFLD, Integer.toString(i)));
				TopDocs td = searcher.search(query, 1);
				TotalCount[i] = td.totalHits;
			}
		}
		catch (Exception e)
		{
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		finally
		{
			if (sObj != null)
				manager.release(sObj);
		}
		return TotalCount;
	}

	public int getServerNumber(String IndexName, String KeyValueStr)
	{
		return getServerNumberBySearch(IndexName, KeyValueStr);
	}

	/**
	 * Returns -1 when the index is missing, the key matches zero or several documents, or S does
	 * not parse. totalHits still reports every match with a limit of 1, so duplicates are caught.
	 */
	private int getServerNumberBySearch(String IndexName, String KeyValueStr)
	{
		IndexPathInfo IndexPathObject = null;
		IN2SearcherAndTaxonomy sObj = null;
		int ServerNum = -1;

		try
		{
			IndexPathObject = IndexPathManager.getPathObject(IndexName, false);
			if (IndexPathObject == null)
				throw new Exception("Document is not exist");
			sObj = manager.acquire(IndexPathObject);
			IndexSearcher searcher = sObj.SearchObject.searcher;
			TermQuery query = new TermQuery(new Term(KEYFLD, KeyValueStr));
			TopDocs td = searcher.search(query, 1);
			if (td.totalHits != 1)
				throw new Exception("Document is not exist or duplicated key exist");
			// Only S can be read back, because _id is not stored.
			Document doc = searcher.doc(td.scoreDocs[0].doc);
			String s = doc.get(SERVERFLD);

			ServerNum = Integer.parseInt(s);
		}
		catch (Exception e)
		{
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		finally
		{
			if (sObj != null)
				manager.release(sObj);
		}
		return ServerNum;
	}

	/**
	 * Unlike updateDocument, passes no key term to the manager.
	 */
	public boolean addDocumnet(String IndexName, String KeyValueStr, int ServerIdx)
	{
		try
		{
			if (KeyValueStr == null)
				throw new Exception("Documnet KeyValue is null");

			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName, true);
			Document doc = CreateDocument(KeyValueStr, ServerIdx);

			manager.addDocument(IndexPathObject, null, doc, null);
			return true;
		}
		catch (Exception e)
		{
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		return false;
	}

	public boolean updateDocument(String IndexName, String KeyValueStr, int ServerIdx)
	{
		try
		{
			if (KeyValueStr == null)
				throw new Exception("Documnet KeyValue is null");

			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName, true);
			Document doc = CreateDocument(KeyValueStr, ServerIdx);

			// The _id term is handed to the manager along with the new document, so the write is
			// keyed on the existing record.
			manager.addDocument(IndexPathObject, new Term(KEYFLD, KeyValueStr), doc, null);
			return true;
		}
		catch (Exception e)
		{
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		return false;
	}

	private Document CreateDocument(String KeyValueStr, int ServerIdx)
	{
		Document doc = new Document();
		// StringField indexes the whole value as one token, so TermQuery on the exact key matches
		// it.
		Field fld = new StringField(KEYFLD, KeyValueStr, Field.Store.NO);

		doc.add(fld);
		fld = new StringField(SERVERFLD, Integer.toString(ServerIdx), Field.Store.YES);
		doc.add(fld);
		return doc;
	}

	/**
	 * A missing index is reported before the null-key check.
	 */
	public boolean deleteDocument(String IndexName, String KeyValueStr)
	{
		try
		{
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName, false);

			if (IndexPathObject == null)
				throw new Exception("Index is not exist");

			if (KeyValueStr == null)
				throw new Exception("Documnet KeyValue is null");

			Term key = new Term(KEYFLD, KeyValueStr);
			manager.deleteDocument(IndexPathObject, key);
			return true;
		}
		catch (Exception e)
		{
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		return false;
	}

	/**
	 * Commits pending writes; a missing index still counts as success.
	 */
	public boolean releaseIndex(String IndexName)
	{
		try
		{
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName, false);

			if (IndexPathObject != null)
				manager.commit(IndexPathObject);
			return true;
		}
		catch (Exception e)
		{
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		return false;
	}

	/**
	 * A missing index counts as success.
	 */
	public boolean dropIndex(String IndexName)
	{
		try
		{
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName, false);

			if (IndexPathObject != null)
				manager.dropIndex(IndexPathObject);
			return true;
		}
		catch (Exception e)
		{
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
		}
		return false;
	}

	/**
	 * Terminates the shared manager held by the single instance.
	 */
	public void close()
	{
		manager.Terminate();
	}
}
