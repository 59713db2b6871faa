/*
 * Sends document add, update and delete requests to one index server and reports each outcome back
 * to a ChunkQueueManager. run takes a ChunkObject: if it names a chunk file, every four-field
 * record in it becomes an Indexer that is submitted to a fixed thread pool; otherwise the single
 * raw record is indexed on the calling thread. Each Indexer calls StartIndex before its request
 * and CompleteIndexOK after a success, and any failure goes through ThrowException, which sets the
 * shared isException flag. That flag stops further reading and makes queued Indexers return early.
 * Chunkh and CompleteCounter are reset on each run, so run calls must not overlap.
 */
package com.syrovia.indexmanager.indexbroker.document;

import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.indexmanager.util.IBConst;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.util.IN2Stream;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class IndexRunnable {
	
	private final ServerInfo serverInfo;
	private final ThreadPoolExecutor threadPool;
	private final BlockingQueue<Runnable> bQueue;
	/**
	 * Cap on tasks waiting in the pool queue, sixteen per thread (MaxThread << 4), e.g. 4 threads
	 * allow 64 pending Indexers.
	 */
	private final int MaxQueueSize;
	private final ChunkQueueManager Caller;
	private final boolean UseRAMDirectory;
	/**
	 * Set only by stop; both the read loop and the completion wait in run check it.
	 */
	private boolean StopRequest = false;
	/**
	 * Shared by every Indexer of the current run; becomes true on the first failure and is reset
	 * at the start of run.
	 */
	private AtomicBoolean isException = new AtomicBoolean(false); 
	
	/**
	 * Counts Indexers of the current run that finished successfully; the finally block of run
	 * compares it with the number submitted.
	 */
	private final AtomicInteger CompleteCounter = new AtomicInteger(0);

	private ChunkHandler Chunkh;

	/**
	 * Constructor
	 * 
	 * @param serverInfo
	 *            target index server information
	 * @param MaxThread
	 * @param caller
	 * @param UseRAMDirectory
	 */
	public IndexRunnable(ServerInfo serverInfo, int MaxThread, ChunkQueueManager caller,	boolean UseRAMDirectory) {
		this.Caller = caller;	
		this.UseRAMDirectory = UseRAMDirectory;		
		this.serverInfo = serverInfo;
		
		// The cast is needed so the pool's work queue can be read for throttling; a fixed pool
		// works off an unbounded queue, so run must limit its size itself.
		this.threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(MaxThread);
		this.bQueue = threadPool.getQueue();
		this.MaxQueueSize = MaxThread << 4;				
	}

	public void run(ChunkObject cObject) {
		// Clears a failure left by the previous chunk so that it cannot abort this one.
		this.isException.set(false);
		String chunkFile = cObject.getChunkFileName();
		this.Chunkh = cObject.getCaller();
		if (chunkFile != null) {
		    IN2Stream.IN2InputStream reader = IN2Stream.getReader(chunkFile, UseRAMDirectory);
		    int ExcuteNum = 0;
            try {
                this.CompleteCounter.set(0);
                
                // Reading ends at end of file, on stop, on the first failed Indexer, or when the
                // chunk handler asks to stop.
                while (reader.hasNext() && !StopRequest && !this.isException.get() && !this.Chunkh.bStopRequest()) {
                    
                    // Polls every 10 ms until the pool queue drops below MaxQueueSize, so a large
                    // chunk file is not loaded into memory all at once.
                    while (bQueue.size() >= MaxQueueSize) {
                        Thread.sleep(10);
                    }
                    
                    // Record layout: case code, serialized key, serialized extra info, JSON
                    // request body.
                    List<String> info = reader.read();
                    String Case = info.get(0);
    				KeyTerm Key = KeyTerm.deserialize(info.get(1));
    				KeyTerm EtcInfo= KeyTerm.deserialize(info.get(2));
    				String jsonStr = info.get(3);
    								
    				Indexer indexer = new Indexer(Case, jsonStr, Key, EtcInfo);
    				// Throws RejectedExecutionException once stop has shut the pool down.
    				threadPool.execute(indexer);
    				ExcuteNum += 1;
                }
            }
            catch (InterruptedException e) {
                LogUtil.IndexBroker.info("Interrupted Process Stopping! IndexRunnable index");
                this.isException.set(true);
            } catch (RejectedExecutionException re) {
                LogUtil.IndexBroker.error(LogUtil.getTrace(re));
                this.isException.set(true);
            }
            catch (Exception e) { 
                LogUtil.IndexBroker.error(LogUtil.getTrace(e));
                this.isException.set(true);
            } finally {
                reader.close();
                // Waits until successes equal submissions. A failed Indexer never increments the
                // counter, so the isException check is what ends the wait: with 10 submitted, 9
                // succeeding and 1 failing, the failure sets the flag and the loop exits.
                while (ExcuteNum > CompleteCounter.get() && !this.isException.get() && !StopRequest) {
                    try {
                        Thread.sleep(7);
                    }catch (Exception e) {}
                }
                // The chunk file name identifies the finished work, and the flag reports whether
                // any record failed.
                Caller.setCompleteObj(Chunkh, chunkFile, this.isException.get());
                // An on-disk chunk file is deleted after processing, whether or not indexing
                // succeeded.
                if (!UseRAMDirectory) {
                    File f = new File(chunkFile);
                    f.delete();
                }
            }
		} else {
		    // Stays null if the key cannot be parsed, in which case completion is reported with a
		    // null key.
		    String DocKeyStr = null;
		    try {

		        List<String> data = cObject.getRawData();
                String Case = data.get(0);
                KeyTerm Key = KeyTerm.deserialize(data.get(1));
                DocKeyStr = Key.toString();
                KeyTerm EtcInfo = KeyTerm.deserialize(data.get(2));
                String jsonStr = data.get(3);
                Indexer indexer = new Indexer(Case, jsonStr, Key, EtcInfo);
                // Runs on the caller's thread without the pool. Request failures inside it are
                // caught there and reach isException through ThrowException, not this catch.
                indexer.run();
                
            } catch (Exception e) {
                LogUtil.IndexBroker.error(LogUtil.getTrace(e));
                this.isException.set(true);
            } finally {
                Caller.setCompleteObj(Chunkh, DocKeyStr, this.isException.get());
            }                    
		}
	}
	
	/**
	 * compareAndSet makes only the first failure of a run get logged; later messages are dropped
	 * while the flag stays set.
	 */
	protected final void ThrowException(String Message) {
		if (this.isException.compareAndSet(false, true)) {			
			LogUtil.IndexBroker.error(Message);			
		}
	}
	
	/**
	 * Start Index
	 * @param ServerIdx
	 * @param IndexName
	 * @param Key
	 * @param Case
	 * @param EtcInfo
	 */
	protected final void StartIndex(int ServerIdx, String IndexName, KeyTerm Key,int Case, KeyTerm EtcInfo) {
		
		// Exceptions from the manager callback become a run failure instead of escaping into the
		// pool thread.
		try {
			Caller.StartIndex(Chunkh, ServerIdx, IndexName, Key, Case, EtcInfo);			 
		} catch(Exception e) {
			ThrowException(LogUtil.getTrace(e));
		} 
	}

	
	/**
	 * Notic of Complete Index
	 * @param ServerIdx 
	 * @param IndexName	
	 * @param Key
	 * @param Case
	 * @param EtcInfo
	 */
	protected final void CompleteIndexOK(int ServerIdx, String IndexName, KeyTerm Key, int Case, KeyTerm EtcInfo) {
		try {
			// The counter rises only after DocumentIndexOK returns, so a throwing callback counts
			// the document as failed.
			Caller.DocumentIndexOK(Chunkh, ServerIdx, IndexName, Key, Case, EtcInfo);
			CompleteCounter.incrementAndGet();
		} catch (Exception e) {
			ThrowException(LogUtil.getTrace(e));
		}
	}

	public void stop() {
		StopRequest = true;
		// shutdown rejects new submissions but lets already queued Indexers run; StopRequest ends
		// both the read loop and the completion wait.
		threadPool.shutdown();
	}
	
	/**
	 * One queued request, executed by the pool or called directly through run; it is not started
	 * as its own thread here.
	 */
	public class Indexer extends Thread {
		private KeyTerm Key, EtcInfo;
		private String jsonStr;
		private int Case;
		
		
		public Indexer(String Case, String jsonStr, KeyTerm Key, KeyTerm EtcInfo) {			
			this.Key = Key;			
			this.EtcInfo = EtcInfo;			
			// A non-numeric case code throws here, which run's generic catch turns into a chunk
			// failure.
			this.Case = Integer.parseInt(Case);
			this.jsonStr = jsonStr;
		}

		public void run() {
			
			// Skips the request once any other Indexer of this run has failed.
			if (isException.get()) return; 
			
			boolean returnflag = false;
			String ErrorMessage = null;
			try {									
				String IndexName = null; 
				if (Case == IBConst.STATUS_DELETE) {
					IN2StdDeleter deleter = new IN2StdDeleter();
					deleter.setServer(serverInfo.ServerIp, serverInfo.ServerPort);	
					deleter.setSocketTimeOut(serverInfo.ReadTimeOut);					
					deleter.setRequestData(this.jsonStr);
					IndexName = deleter.getIndex();
					// StartIndex is reported after the index name is read from the request and
					// before the request is sent.
					StartIndex(serverInfo.ServerIdx, IndexName, Key, Case, EtcInfo);					
					returnflag = deleter.DeleteDocument();					
					if (! returnflag) {
						ErrorMessage = deleter.getLastErrorMessage();						
					}					
				} else {
					IN2StdIndexer indexer = new IN2StdIndexer();
					indexer.setServer(serverInfo.ServerIp, serverInfo.ServerPort);
					indexer.setSocketTimeOut(serverInfo.ReadTimeOut);
					indexer.setRequestData(this.jsonStr);					
					if (Case == IBConst.STATUS_UPDATE) {
						// Update requests are matched on the key's name and value.
						indexer.setUpdateQuery(Key.name, Key.value);
					}
					IndexName = indexer.getIndex();
					StartIndex(serverInfo.ServerIdx, IndexName, Key, Case, EtcInfo);					
					returnflag = indexer.addDocument();		
					if (! returnflag) {
						ErrorMessage = indexer.getLastErrorMessage();						
					}					
				}
				
				if (! returnflag) {
					ThrowException(ErrorMessage);
				} else {
					CompleteIndexOK(serverInfo.ServerIdx, IndexName, Key, Case, EtcInfo);					
				}
			} catch (Exception e) {
				// The message includes the server info and document key so the failing record can
				// be identified.
				ThrowException(LogUtil.getTrace(e) + " " + serverInfo + " " + Key);										
			}
		}
	}


	
}
