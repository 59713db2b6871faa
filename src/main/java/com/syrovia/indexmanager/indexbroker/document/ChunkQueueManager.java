/*
 * Drains one ChunkQueue on a single background thread, passing each chunk to an IndexRunnable
 * built for one index server, thread count and RAM-directory setting. That runner's progress
 * callbacks are forwarded to the chunk's ChunkHandler through StartIndex, DocumentIndexOK and
 * setCompleteObj. run starts the thread; stop interrupts it and waits for it to finish.
 */
package com.syrovia.indexmanager.indexbroker.document;

import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class ChunkQueueManager {
    private final ChunkQueue cQueue;
    private final ServerInfo serverInfo;
    private final int MaxThreadForIndex;
    private final Runner runner;
    private final boolean UseRAMDirectory;
    private AtomicBoolean isStop = new AtomicBoolean(false);

    public ChunkQueueManager(ChunkQueue cQueue, ServerInfo serverInfo, int MaxThreadForIndex, boolean UseRAMDirectory) {
        this.cQueue = cQueue;
        this.serverInfo = serverInfo;
        this.MaxThreadForIndex = MaxThreadForIndex;
        this.UseRAMDirectory = UseRAMDirectory;
        // The Runner is built last because its constructor reads the fields assigned above.
        this.runner = new Runner(this);
    }

    public class Runner extends Thread {
        private final IndexRunnable indexer;

        public Runner(ChunkQueueManager caller) {
            this.indexer = new IndexRunnable(serverInfo,MaxThreadForIndex,caller,UseRAMDirectory);
        }

        @Override
        public void run() {
            // The loop ends only through isStop; a null from take is skipped and the flag is
            // checked again.
            while (!isStop.get()) {
                ChunkObject cObj = cQueue.take();
                if (cObj != null) indexer.run(cObj);
            }
        }

        @Override
        public void interrupt() {
            // The stop flag is set before the thread is interrupted so a take woken by the
            // interrupt ends the loop.
            isStop.set(true);
            if (indexer != null) indexer.stop();
            super.interrupt();
        }
    }

    /**
     * Tells the chunk's handler that the chunk finished, with or without an indexing error.
     */
    public void setCompleteObj(ChunkHandler Chunkh, String ChunkFileName, boolean isError) {
        Chunkh.CompleteUpdate(ChunkFileName, isError);
        Chunkh = null;
    }

    public void StartIndex(ChunkHandler Chunkh, int ServerIdx, String IndexName, KeyTerm Key, int Case,KeyTerm EtcInfo) throws Exception {
        Chunkh.StartIndex(ServerIdx, IndexName, Key, Case,EtcInfo);
    }
    public void DocumentIndexOK(ChunkHandler Chunkh, int ServerIdx, String IndexName, KeyTerm Key, int Case,KeyTerm EtcInfo) throws Exception {
        Chunkh.DocumentIndexOK(ServerIdx, IndexName, Key, Case,EtcInfo);
    }

    public void run() {
        runner.start();
    }

    public void stop() {
        runner.interrupt();
        try {
            runner.join();
        } catch ( InterruptedException e) {
            // An interrupt while waiting is only logged; the thread may still be running.
            LogUtil.IndexBroker.warn("InterruptedException Error in ChunkQueueManager Stop");
        }
    }
}
