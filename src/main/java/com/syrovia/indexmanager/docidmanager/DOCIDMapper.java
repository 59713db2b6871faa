/*
 * Assigns each document key of a named index to one of the servers in ServerInfoList and keeps,
 * per index, a running count of documents on each server so that new keys go to the least-loaded
 * server. With exactly one server no indexer is made: lookups always answer server 0 and writes
 * report success without storing anything. With any other count, assignments are stored through
 * the shared DocIdIndexer and counters are seeded from it. getServerInfo only chooses a server and
 * moves the in-memory counts; the key-to-server record is written separately by
 * CreateOrDeleteServerInfo or UpdateServerInfo.
 */
package com.syrovia.indexmanager.docidmanager;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLongArray;

public class DOCIDMapper
{
	private final List<ServerInfo> ServerInfoList;
	/**
	 * Per index name, documents counted for each server position in ServerInfoList; null in
	 * single-server mode.
	 */
	private final Map<String, CheckDocCount> docCounter;
	private final DocIdIndexer indexer;
	private final boolean UseMultiIndex;

	public DOCIDMapper(List<ServerInfo> ServerInfoList, String IndexBaseDir)
	{
		this.ServerInfoList = ServerInfoList;
		if (ServerInfoList.size() != 1)
		{
			List<String> IndexList=CheckIndexList(IndexBaseDir);
			indexer = DocIdIndexer.getInstance();
			indexer.init(IndexBaseDir);
			docCounter = new HashMap<String, CheckDocCount>();

			// The indexer is set up before this loop because getServerDocumentCount reads counts
			// through it.
			for (int i = 0; i < IndexList.size(); i++)
			{
				long[] docCntList = getServerDocumentCount(IndexList.get(i));
				docCounter.put(IndexList.get(i), new CheckDocCount(docCntList));
			}
			UseMultiIndex = true;
		}
		else
		{
			indexer = null;
			docCounter = null;
			UseMultiIndex = false;
		}
	}
	
	/**
	 * MethodAndIdx is in/out: slot 0 carries the status and may be rewritten, and slot 1 receives
	 * the chosen server index. The synchronized lock keeps argmin and the increment together, so
	 * two new keys cannot both pick the same minimum before either count rises. Example: counts
	 * {5,3,3} give argmin 1, and the counts become {5,4,3}.
	 */
	public synchronized void getServerInfo(String IndexName, KeyTerm Key, int[] MethodAndIdx)
	{
		if (!UseMultiIndex)
		{
			MethodAndIdx[1] = 0;
			return;
		}
		CheckDocCount counter = null;
		int status = MethodAndIdx[0];
		// 1:NEW 2:DELETE 3:UNKNOWN
		int idx = -1;
		
		counter = docCounter.get(IndexName);
		// An index not found at construction is seeded on first use.
		if (counter == null)
		{
			long[] docCntList = getServerDocumentCount(IndexName);
			counter = new CheckDocCount(docCntList);
			docCounter.put(IndexName, counter);
		}
		
		if (status == 1)
		{
			// With StrictIndex, a NEW key that is already mapped keeps its server and is turned
			// into status 3. Without StrictIndex no search is done, so idx stays -1 and a server
			// is always chosen.
			if (BrokerProperties.StrictIndex)
				idx = getServerInfo(IndexName, Key);
			if (idx == -1)
			{
				idx = counter.argmin();
				counter.set(idx, 1);
			}
			else
				MethodAndIdx[0] = 3;
		}
		else if (status == 2)
		{
			idx = getServerInfo(IndexName, Key);
			// The count is lowered only when the key was found; otherwise slot 1 receives -1.
			if (idx != -1)
				counter.set(idx, -1);
		}
		else if (status == 3)
		{
			idx = getServerInfo(IndexName, Key);
			// An UNKNOWN key with no record is handled as NEW and rewritten to status 1.
			if (idx == -1)
			{
				MethodAndIdx[0] = 1;
				idx = counter.argmin();
				counter.set(idx, 1);
			}
		}
		// A status other than 1, 2 or 3 leaves -1 here.
		MethodAndIdx[1] = idx;
	}

	/**
	 * Gives -1 when the key is missing, duplicated, or the lookup fails.
	 */
	private int getServerInfo(String IndexName, KeyTerm Key)
	{
		return indexer.getServerNumber(IndexName, Key.serialize());
	}

	/**
	 * Returns null in multi-server mode when the key has no record.
	 */
	public ServerInfo getServerInfomation(String IndexName, KeyTerm Key)
	{
		ServerInfo sinfo = null;

		if (!UseMultiIndex)
			sinfo = ServerInfoList.get(0);
		else
		{
			int idx = indexer.getServerNumber(IndexName, Key.serialize());
			if (idx != -1)
				sinfo = ServerInfoList.get(idx);
		}
		return sinfo;
	}

	public boolean CreateOrDeleteServerInfo(String IndexName, KeyTerm Key, int ServerInfoNumber, int status)
	{
		if (!UseMultiIndex)
			return true;

		// For status 3, a record is written only in StrictIndex mode and only when none is found.
		// Otherwise nothing is stored and true is returned.
		if (status == 3)
		{
			if (BrokerProperties.StrictIndex)
			{
				int idx = getServerInfo(IndexName, Key);
				if (idx == -1)
					return indexer.addDocumnet(IndexName, Key.serialize(), ServerInfoNumber);
				else
					return true;
			}
			else
				return true;
		}
		else if (status == 1)
			return indexer.addDocumnet(IndexName, Key.serialize(), ServerInfoNumber);
		else if (status == 2)
			return indexer.deleteDocument(IndexName, Key.serialize());
		else
			return false;
	}

	/**
	 * Stops at the first failed update; keys before it stay written. ServerInfoNumbers must be at
	 * least as long as KeyList.
	 */
	public boolean UpateServerInfoBulk(String IndexName, KeyTerm[] KeyList, int[] ServerInfoNumbers)
	{
		boolean returnflag = true;

		for (int i = 0; i < KeyList.length; i++)
		{
			returnflag = UpdateServerInfo(IndexName, KeyList[i], ServerInfoNumbers[i]);
			if (!returnflag)
				break;
		}
		return returnflag;
	}

	public boolean UpdateServerInfo(String IndexName, KeyTerm Key, int ServerInfoNumber)
	{
		return indexer.updateDocument(IndexName, Key.serialize(), ServerInfoNumber);
	}

	/**
	 * Commits the index, then recounts each server from it and adds the difference, so each
	 * counter ends equal to the stored count. Example: a counter at 10 with 8 stored gives a delta
	 * of -2, and the counter becomes 8.
	 */
	public void releaseServerInfo(String IndexName)
	{
		if (UseMultiIndex)
		{
			indexer.releaseIndex(IndexName);
			
			CheckDocCount counter = null;
			
			synchronized (this)
			{
				counter = docCounter.get(IndexName);
				if (counter == null)
				{
					long[] docCntList = getServerDocumentCount(IndexName);
					counter = new CheckDocCount(docCntList);
					docCounter.put(IndexName, counter);
				}
			
				long[] docCntList = getServerDocumentCount(IndexName);
				for(int i = 0; i < docCntList.length; i++)
				{
					long delta = docCntList[i] - counter.get(i);
					if (delta != 0)
					{
						LogUtil.IndexBroker.info("DOCID Mapper Proofreading Count {}", delta);
						counter.set(i, delta);
					}
				}
			}
		}
	}

	private long[] getServerDocumentCount(String IndexName)
	{
		return indexer.getTotalDocumentCount(IndexName, ServerInfoList);
	}
	
	/**
	 * Keeps the names of entries under the base directory that IndexPathManager maps to a path
	 * object. If the base directory cannot be listed, the list is empty; a failing entry is logged
	 * and skipped.
	 */
	private List<String> CheckIndexList(String IndexBaseDir)
	{
		List<String> indexList = new ArrayList<String>();

		File f = new File(IndexBaseDir);
		File[] listf = f.listFiles();

		if (listf == null)
			return indexList;

		for (int i = 0; i < listf.length; i++)
		{
			try
			{
				IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(listf[i], false);
				if (IndexPathObject != null)
					indexList.add(listf[i].getName());
			}
			catch(Exception e)
			{
				LogUtil.IndexBroker.error(LogUtil.getTrace(e));
			}
		}
		
		return indexList;
	}

	public class CheckDocCount
	{
		private AtomicLongArray DocCntList;

		public CheckDocCount(long[] docCntList)
		{
			DocCntList = new AtomicLongArray(docCntList);
		}

		/**
		 * Returns the first position holding the smallest count (strict comparison); -1 when there
		 * are no positions.
		 */
		public int argmin()
		{
			int arg = -1;
			long min = Long.MAX_VALUE;

			for (int i = 0; i < DocCntList.length(); i++)
			{
				if (min > DocCntList.get(i))
				{
					min = DocCntList.get(i);
					arg = i;
				}
			}
			return arg;
		}
		
		/**
		 * Adds delta atomically rather than assigning it.
		 */
		public void set(int idx, long delta)
		{
			DocCntList.addAndGet(idx, delta);
		}
		
		public long get(int idx)
		{
			return DocCntList.get(idx);
		}
		
		@Override
		public String toString()
		{
			return DocCntList.toString();
		}
	}


	public void close()
	{
		if (indexer != null)
			indexer.close();
	}
}
