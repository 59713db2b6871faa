/*
 * Bounded blocking queue of ChunkObjects with a shutdown flag: add blocks while full, take blocks
 * while empty, and after close add returns false and take null.
 */
package com.syrovia.indexmanager.indexbroker.document;

import com.syrovia.indexmanager.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ChunkQueue {
    final private BlockingQueue<ChunkObject> tq;
    private volatile Boolean ShutDown = new Boolean(false);

    public ChunkQueue(int QueueSize) {
        // Fair ordering serves blocked producers and consumers first-come, first-served.
        this.tq = new ArrayBlockingQueue<ChunkObject>(QueueSize, true);
    }

    public boolean add(ChunkObject chunk) {
        if (ShutDown) return false;
        try {
            this.tq.put(chunk);
            // close can run while put is blocked; a chunk that got in after shutdown is taken out
            // again and reported as not added, which callers use to drop it from their job lists.
            if (ShutDown) { this.tq.remove(chunk); return false; }
            return true;
        } catch (InterruptedException e) {
            LogUtil.IndexBroker.info("Interrupted Process Stopping! ChunkObject Queue add");
            return false;
        }
    }

    public void remove(String ChunkObject) {
        // Removes every queued chunk whose file name is the given one.
        this.tq.removeIf(chunk -> ChunkObject.equals(chunk.getChunkFileName()));
    }

    /**
     * Queued chunks are discarded, not processed.
     */
    public void close() {
        synchronized (this) {
            ShutDown = true;
            tq.clear();
        }
    }

    public ChunkObject take() {
        // Returns null on shutdown or interrupt, so callers must handle null.
        if (ShutDown) return null;
        try {
            return this.tq.take();
        } catch (InterruptedException e) {
            LogUtil.IndexBroker.info("Interrupted Process Stopping! ChunkObject Queue Take");
            return null;
        }
    }
}
