/*
 * Holds the one broker-wide instance that owns the indexer list, a DOCIDMapper, one ChunkQueue and
 * ChunkQueueManager per indexer, and a TaskHandler. init must run first: it sets static
 * TaskRunnable and Runable settings, builds the per-indexer queues and creates the handler last.
 * Until the handler exists, the task methods return false, null or nothing. close stops the
 * handler, then each manager and queue, then the mapper.
 */
package com.syrovia.indexmanager.indexbroker.server;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.indexmanager.docidmanager.DOCIDMapper;
import com.syrovia.indexmanager.indexbroker.document.ChunkQueue;
import com.syrovia.indexmanager.indexbroker.document.ChunkQueueManager;
import com.syrovia.indexmanager.indexbroker.task.TaskHandler;
import com.syrovia.indexmanager.indexbroker.task.TaskRunnable;
import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;

import java.util.List;

public class IndexBroker {
	private static IndexBroker instance = null;
	private List <ServerInfo> IndexerInfo;
	private TaskHandler handler;
	private ChunkQueueManager [] chunkqueueManager;
	private DOCIDMapper idMapper;
	private ChunkQueue [] chunkQueue;

	/**
	 * Synchronized so concurrent first callers share one object; the constructor sets nothing, so
	 * all state comes from init.
	 */
	public static synchronized IndexBroker getInstance() {
		if(instance == null) instance = new IndexBroker();
		return instance;
	}

	private IndexBroker() {
	}
	

	/**
	 * Index i of chunkQueue and chunkqueueManager matches IndexerInfo.get(i); an empty list gives
	 * zero-length arrays and starts no manager.
	 */
	public void init(List <ServerInfo> IndexerInfo, int IndexerConnectionTimeOut, int TaskQueueSize, int ChunkQueueSize, int MaxNormalTaskThread, int MaxHighTaskThread, int MaxIndexerThread, boolean UseRAMDirectory, boolean UseRealTimeIndex) {
		TaskRunnable.setUseRAMDirectory(UseRAMDirectory);
		TaskRunnable.setUserRealTime(UseRealTimeIndex);
		LogUtil.IndexBroker.info("(TaskQueueSize={}, ChunkQueueSize={}, MaxNormalTaskThread={}, MaxHighTaskThread={}, MaxIndexerThread={}, UseRAMDirectory={}, UseRealTimeIndex={},MaxDocumentByChunk={})", TaskQueueSize,ChunkQueueSize,MaxNormalTaskThread,MaxHighTaskThread,MaxIndexerThread,UseRAMDirectory,UseRealTimeIndex,BrokerProperties.MaxDocByChunk);
		this.IndexerInfo = IndexerInfo;
		Runable.setDefaultConnTime(IndexerConnectionTimeOut);
		LogUtil.IndexBroker.info(IndexerInfo.toString());
		idMapper = new DOCIDMapper(IndexerInfo,BrokerProperties.DocIdIndexPath);
		
		chunkQueue = new ChunkQueue[IndexerInfo.size()];		
		chunkqueueManager = new ChunkQueueManager [IndexerInfo.size()];
		for(int i=0; i < IndexerInfo.size(); i++) {
			chunkQueue[i] = new ChunkQueue(ChunkQueueSize);
			chunkqueueManager[i] = new ChunkQueueManager(chunkQueue[i],IndexerInfo.get(i),MaxIndexerThread,UseRAMDirectory);
			// Every manager is started before the TaskHandler exists, so this happens before any
			// task can be registered.
			chunkqueueManager[i].run();	
		}

		handler = new TaskHandler(TaskQueueSize,MaxNormalTaskThread,MaxHighTaskThread);
	}

	public DOCIDMapper getDocidMapper() {
		return idMapper;
	}

	public ChunkQueue [] getChunkQueue() {
		return chunkQueue;
	}

	public List <ServerInfo> getIndexerList() {
		return IndexerInfo;
	}

	/**
	 * True only means no exception escaped; the handler silently skips scripts TaskFactory cannot
	 * build.
	 */
	public boolean registerTask(String XmlFileName) {
		if(handler == null) return false;
		try {
			handler.registerTask(XmlFileName);
		} catch(Exception e) {
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
			return false;
		}
		return true;
	}

	public void oneTimeRunTask(String XmlFileName, String argument) {
		if(handler == null) return;
		handler.oneTimeRunTask(XmlFileName,argument);
	}


	/**
	 * Sets the stop flag only on a running task; the task stays registered.
	 */
	public void stopTask(String XmlFileName) {
		if(handler == null) return;
		TaskRunnable obj = handler.getTask(XmlFileName);
		if(obj != null && obj.isRunning()) obj.setStopRequest(true);
	}

	public boolean removeTask(String XmlFileName) {
		if(handler == null) return false;
		try {
			handler.removeTask(XmlFileName);
		} catch(Exception e) {
			LogUtil.IndexBroker.error(LogUtil.getTrace(e));
			return false;
		}
		return true;
	}
	
	public TaskRunnable[] getTaskList() {
		if(handler == null) return null;
		return handler.getTaskList();
	}
	

	/**
	 * The handler stops first, then each queue manager before its queue, and the DOCID mapper
	 * last.
	 */
	public void close() {
		handler.close();
		
		for(int i=0; i < IndexerInfo.size(); i++) {
			chunkqueueManager[i].stop();
			chunkQueue[i].close();
		}
		idMapper.close();	
	}
}
