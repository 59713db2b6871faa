/*
 * Keeps one IndexHandler per index directory, creating each on first use, and sends searches,
 * writes, commits and whole-index operations (drop, replace, merge, optimize) to it. A single
 * shared ReentrantLock always guards acquire and addDocument. Updates, deletes, commit and synch
 * take that lock only while ModifyIndexLocked is raised, and dropIndex and ReplaceIndex raise it
 * for their whole run. After shutdown, writes throw ShutDownServerException while acquire, commit
 * and synch return quietly. Terminate(path) raises a per-path wait flag that ReStart clears, and
 * in non-NRT mode acquire polls that flag before proceeding.
 */
package com.syrovia.dor.indexObject;

import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.dor.util.initDorServer;
import com.syrovia.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.replicator.http.IN2ReplicationService;
import org.apache.lucene.search.IN2SearcherAndTaxonomy;
import org.apache.lucene.search.Query;

public class IndexObjectManager {
    /**
     * Single instance, created lazily by getInstance under the class monitor.
     */
    private static IndexObjectManager m_obj = null;
    /**
     * Keyed by IndexPathInfo, whose equals and hashCode use the canonical path, so two path
     * objects for the same directory share one handler.
     */
    private Map<IndexPathInfo, IndexHandler> IndexList = new ConcurrentHashMap<IndexPathInfo, IndexHandler>();
    /**
     * One lock for every index, so a structural operation on one index also blocks acquire and
     * addDocument on all others.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Writers read this once before their call, so a writer that read false just before dropIndex
     * or ReplaceIndex raised it runs without the lock.
     */
    private AtomicBoolean ModifyIndexLocked = new AtomicBoolean(false);
    /**
     * Per-path flags raised by Terminate(path) and lowered by ReStart; an entry stays in the map
     * after ReStart, holding false.
     */
    private Map<IndexPathInfo, AtomicBoolean> WaitLock = new ConcurrentHashMap<>();
    private AtomicBoolean bIsShutDown = new AtomicBoolean(false);

    /**
     * Index names whose handlers are built as replication providers or consumers; an entry "$ALL"
     * matches every index name.
     */
    private static Set<String> RepProvideIndexSet = new HashSet<String>();
    private static Set<String> RepConsumeIndexSet = new HashSet<String>();

    private boolean SDMode = false;  // SearchDebugMode

    /**
     * Synchronized so concurrent first calls cannot create two managers.
     */
    public static synchronized IndexObjectManager getInstance() {
        if (m_obj == null)
            m_obj = new IndexObjectManager();
        return m_obj;
    }

    /**
     * The provider and consumer flags are read only when getHandler builds a handler, so this must
     * run before handlers exist for the new sets to take effect on them.
     */
    public static void setReplicaInfo(IN2ReplicationService rServiceHandler, Set<String> IndexProvideSet, Set<String> IndexConsumeSet, String ProviderIp, int ProviderPort, long UpdateTimeMSec,
                                      String ReplicaTempDir) {
        IndexHandler.setReplicServerInfo(rServiceHandler, ProviderIp, ProviderPort, ReplicaTempDir, UpdateTimeMSec);
        RepProvideIndexSet = IndexProvideSet;
        RepConsumeIndexSet = IndexConsumeSet;
    }

    /**
     * Returns null after shutdown instead of throwing; callers must handle a null searcher.
     */
    public IN2SearcherAndTaxonomy acquire(IndexPathInfo IndexPathObject) throws Exception {
        IN2SearcherAndTaxonomy SearcherObject = null;
        if (bIsShutDown.get()) {
            LogUtil.Searcher.warn("End Server getIndexSearcher ignored");
            return SearcherObject;
        }

        {
            // isNrtMode defaults to true, so this wait only happens after setNrtMode(false).
            if (!this.isNrtMode) {
                AtomicBoolean wait = WaitLock.get(IndexPathObject);
                if (wait != null) {
                    int count = 0;
                    // Polls at most 50 times at 500 ms, so a caller waits up to 25 seconds and
                    // then acquires anyway.
                    while (wait.get() && count < 50) {
                        Thread.sleep(500);
                        LogUtil.Searcher.warn("Wait Lock Checking...{}", IndexPathObject.getOrgIndexNameOrPath());
                        count++;
                    }
                    if (count >= 50) {
                        LogUtil.Searcher.warn("Terminated by Time Lock Checking...{}", IndexPathObject.getOrgIndexNameOrPath());
                    }
                }
            }
        }
        // Holding the shared lock keeps the lookup and acquire from running in the middle of
        // dropIndex, ReplaceIndex or Terminate replacing the handler.
        lock.lock();
        try {
            SearcherObject = getHandler(IndexPathObject).acquire();
        } finally {
            lock.unlock();
        }
        return SearcherObject;
    }

    /**
     * Still releases after shutdown (it only logs), so searchers taken earlier go back to their
     * handler; failures are printed, not rethrown.
     */
    public void release(IN2SearcherAndTaxonomy searcherObject) {
        if (searcherObject == null || searcherObject.IndexPathObject == null)
            return;
        if (bIsShutDown.get()) {
            LogUtil.Searcher.warn("End Server getIndexSearcher ignored");
        }
        try {
            if (SDMode) {
                Random rnd = new Random();
                int sleep = rnd.nextInt();
                // The sleep ranges over 0 to 5 seconds: nextInt -7 gives -7 % 5 = -2, plus 1 is
                // -1, flipped to 1 second; nextInt -6 gives -1 + 1 = 0 seconds; nextInt 9 gives 4
                // + 1 = 5 seconds.
                sleep = (sleep % 5) + 1;
                if (sleep < 0)
                    sleep = -sleep;
                Thread.sleep(sleep * 1000);
            }
            getHandler(searcherObject.IndexPathObject).release(searcherObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IndexHandler getHandler(IndexPathInfo IndexPathObject) throws Exception {
        // The get-then-put runs under the map's monitor so two threads cannot build two handlers
        // for one path.
        synchronized (IndexList) {
            IndexHandler sInfo = IndexList.get(IndexPathObject);
            if (sInfo == null) {
                // Example: with RepConsumeIndexSet {"news"}, a path whose last name is "news" gets
                // a consumer handler; with {"$ALL"} every path does.
                sInfo = new IndexHandler(IndexPathObject,
                        this.isNrtMode,
                        RepProvideIndexSet.contains(IndexPathObject.getIndexName())
                                || RepProvideIndexSet.contains("$ALL"),
                        RepConsumeIndexSet.contains(IndexPathObject.getIndexName())
                                || RepConsumeIndexSet.contains("$ALL"));
                IndexList.put(IndexPathObject, sInfo);
            }
            return sInfo;
        }
    }

    /**
     * Also drops the cached path object, so the next lookup by that name builds a fresh
     * IndexPathInfo with new Directory objects.
     */
    private void removeHandler(IndexPathInfo IndexPathObject) throws Exception {
        synchronized (IndexList) {
            IndexList.remove(IndexPathObject);
            IndexPathManager.deletePathObject(IndexPathObject.getOrgIndexNameOrPath());
        }
    }

    /**
     * Unlike the other write methods, this one always takes the shared lock.
     */
    public void addDocument(IndexPathInfo IndexPathObject,
                            Term Updatekey, Document doc, FacetsConfig fConfig) throws Exception {

        if (bIsShutDown.get()) {
            throw new ShutDownServerException("End Server, addDocument ignored");
        }

        lock.lock();
        try {
            getHandler(IndexPathObject).addDocument(Updatekey, doc, fConfig);
        } finally {
            lock.unlock();
        }
    }

    public void updateField(IndexPathInfo IndexPathObject,
                            Term key, Field field) throws Exception {
        if (bIsShutDown.get()) {
            throw new ShutDownServerException("End Server, updateField ignored");
        }

        // The flag is read once and the same local is used for unlock, so lock and unlock stay
        // paired even if the flag changes meanwhile.
        boolean isModifyIndex = ModifyIndexLocked.get();
        try {
            if (isModifyIndex) lock.lock();
            getHandler(IndexPathObject).updateField(key, field);
        } finally {
            if (isModifyIndex) lock.unlock();
        }
    }

    public void deleteDocument(IndexPathInfo IndexPathObject,
                               Term key) throws Exception {

        if (bIsShutDown.get()) {
            throw new ShutDownServerException("End Server, deleteDocument ignored");
        }

        boolean isModifyIndex = ModifyIndexLocked.get();
        try {
            if (isModifyIndex) lock.lock();
            getHandler(IndexPathObject).deleteDocument(key);
        } finally {
            if (isModifyIndex) lock.unlock();
        }
    }


    public void deleteDocument(IndexPathInfo IndexPathObject,
                               Query query) throws Exception {

        if (bIsShutDown.get()) {
            throw new ShutDownServerException("End Server, deleteDocument ignored");
        }

        boolean isModifyIndex = ModifyIndexLocked.get();
        try {
            if (isModifyIndex) lock.lock();
            getHandler(IndexPathObject).deleteDocument(query);
        } finally {
            if (isModifyIndex) lock.unlock();
        }
    }

    /**
     * During shutdown this only logs and returns, rather than throwing as the write methods do.
     */
    public void commit(IndexPathInfo IndexPathObject) throws Exception {
        if (bIsShutDown.get()) {
            LogUtil.Indexer.warn("End Server commit ignored");
            return;
        }

        boolean isModifyIndex = ModifyIndexLocked.get();
        try {
            if (isModifyIndex) lock.lock();
            getHandler(IndexPathObject).commit(false);
        } finally {
            if (isModifyIndex) lock.unlock();
        }
    }

    public void synch(IndexPathInfo IndexPathObject) throws Exception {
        if (bIsShutDown.get()) {
            LogUtil.Indexer.warn("End Server commit ignored");
            return;
        }

        boolean isModifyIndex = ModifyIndexLocked.get();
        try {
            if (isModifyIndex) lock.lock();
            getHandler(IndexPathObject).synch();
        } finally {
            if (isModifyIndex) lock.unlock();
        }
    }

    /**
     * Synchronized on the manager, so dropIndex and ReplaceIndex never run at the same time. Steps
     * run in order: terminate the handler, delete the directory tree, ReStore, then forget the
     * handler; an index with a replication client is refused before anything is touched.
     */
    public synchronized void dropIndex(IndexPathInfo IndexPathObject) throws Exception {
        if (bIsShutDown.get()) {
            throw new ShutDownServerException("End Server, dropIndex ignored");
        }
        try {
            ModifyIndexLocked.set(true);
            lock.lock();
            IndexHandler sInfo = getHandler(IndexPathObject);
            if (sInfo.Repclient != null)
                throw new Exception("Index Directory Remove Error...ReplicaIndex " + IndexPathObject.getIndexFullPath());

            sInfo.Terminate();
            boolean deltrue = FileUtil.deleteTree(IndexPathObject.getIndexFullPath());
            // On a failed delete the handler has already been terminated but is still in
            // IndexList.
            if (!deltrue) {
                throw new Exception("Index Directory Remove Error..." + IndexPathObject.getIndexFullPath());
            }
            sInfo.ReStore();
            removeHandler(IndexPathObject);
        } finally {
            // Unlocking before lowering the flag keeps writers that read the flag as true blocked
            // until the lock is free.
            lock.unlock();
            ModifyIndexLocked.set(false);
        }
    }

    /**
     * Moves the target directory aside to the temp directory as _REPLACE_<name>, then renames the
     * source directory onto the target path. Both handlers are terminated first and removed
     * afterwards, so the next access opens the new contents; the moved-aside copy stays until a
     * later replace of the same name deletes it.
     */
    public synchronized void ReplaceIndex(IndexPathInfo source, IndexPathInfo target) throws Exception {

        if (bIsShutDown.get()) {
            throw new ShutDownServerException("End Server, ReplaceIndex ignored");
        }
        if (!source.getIndexFileObject().exists()) {
            throw new Exception("Can not find source Directory: " + source);
        }

        String destIndexName = target.getIndexName();
        // Example: target named "news" gives <m_szIndexTempDir>/_REPLACE_news; a leftover from an
        // earlier run is deleted first.
        File t_file = new File(IN2DORProperties.m_szIndexTempDir, "_REPLACE_" + destIndexName);
        if (t_file.exists() && !FileUtil.deleteTree(t_file.getAbsolutePath())) {
            throw new Exception("Can not delete a file: _REPLACE_" + destIndexName);
        }

        ModifyIndexLocked.set(true);
        lock.lock();

        try {
            IndexHandler targetInfo = getHandler(target);
            targetInfo.Terminate();

            IndexHandler sourceInfo = getHandler(source);
            sourceInfo.Terminate();

            if (!FileUtil.retryRename(target.getIndexFileObject(), new File(IN2DORProperties.m_szIndexTempDir, "_REPLACE_" + destIndexName))) {
                throw new Exception("Can not rename a file: " + target.getIndexFileObject());
            }

            removeHandler(target);
            targetInfo.ReStore();

            if (!FileUtil.retryRename(source.getIndexFileObject(), target.getIndexFileObject())) {
                throw new Exception("Can not rename a file: " + source.getIndexFileObject());
            }

            removeHandler(source);
            sourceInfo.ReStore();

        } finally {
            ModifyIndexLocked.set(false);
            lock.unlock();
        }

    }

    /**
     * Runs without the shared lock. Sources are terminated and merged through the target's
     * handler; if Merge returns true and dropping is requested each source is deleted via
     * dropIndex, otherwise only its handler and path object are forgotten and its directory stays.
     */
    public void MergeIndex(List<IndexPathInfo> source, IndexPathInfo target, boolean isdropSourceIndex) throws Exception {

        if (bIsShutDown.get()) {
            throw new ShutDownServerException("End Server, MergeIndex ignored");
        }
        // Equality is by canonical path, so a source spelled differently from the target is still
        // caught.
        for (int i = 0; i < source.size(); i++) {
            if (source.get(i).equals(target))
                throw new Exception("Taget equels source " + target);
        }
        for (int i = 0; i < source.size(); i++) {
            IndexHandler sInfo = getHandler(source.get(i));
            sInfo.Terminate();
        }
        IndexHandler tInfo = null;
        tInfo = getHandler(target);

        boolean flag = tInfo.Merge(source);
        for (int i = 0; i < source.size(); i++) {
            if (flag && isdropSourceIndex) {
                dropIndex(source.get(i));
            } else {
                removeHandler(source.get(i));
            }
        }
    }

    /**
     * Runs without the shared lock or the ModifyIndexLocked flag.
     */
    public void OptimizeIndex(IndexPathInfo source, boolean UseDeleteMerge, int MaxNumSegments) throws Exception {
        if (bIsShutDown.get()) {
            throw new ShutDownServerException("End Server, OptimizeIndex ignored");
        }
        IndexHandler sInfo = getHandler(source);
        sInfo.Optimize(UseDeleteMerge, MaxNumSegments);
    }

    /**
     * Raises the wait flag before terminating, so non-NRT acquire calls for this path pause until
     * ReStart instead of building a new handler right away.
     */
    public void Terminate(IndexPathInfo IndexPathObject) throws Exception {
        lock.lock();
        try {
            WaitLock.put(IndexPathObject, new AtomicBoolean(true));
            IndexHandler sInfo = getHandler(IndexPathObject);
            sInfo.Terminate();
            this.removeHandler(IndexPathObject);
        } finally {
            lock.unlock();
        }
        LogUtil.Searcher.info("Terminated Done... {}", IndexPathObject.getOrgIndexNameOrPath());
    }

    /**
     * Matches by the original name string the caller used, so it must be the same string given
     * when the path was looked up.
     */
    public void ReStart(String OrgIndexNameOrPath) throws Exception {
        LogUtil.Searcher.info("ReStart Start... {}", OrgIndexNameOrPath);
        for (IndexPathInfo tObj : WaitLock.keySet()) {
            if (tObj.getOrgIndexNameOrPath().equals(OrgIndexNameOrPath)) {
                AtomicBoolean wait = WaitLock.get(tObj);
                wait.set(false);
            }
        }
        LogUtil.Searcher.info("ReStart Done... {}", OrgIndexNameOrPath);
    }

    /**
     * Sets the shutdown flag first so new calls are refused, then terminates every handler,
     * logging a failure and moving on to the next one.
     */
    public void Terminate() {
        bIsShutDown.set(true);
        Iterator<IndexPathInfo> it = IndexList.keySet().iterator();
        while (it.hasNext()) {
            IndexPathInfo IndexPathObject = it.next();
            IndexHandler sInfo = IndexList.get(IndexPathObject);
            try {
                sInfo.Terminate();
            } catch (Exception e) {
                LogUtil.Searcher.error(LogUtil.getTrace(e));
            }
            IndexPathManager.deletePathObject(IndexPathObject.getOrgIndexNameOrPath());
        }
        IndexList.clear();
    }

    /**
     * Builds a handler through the two-argument constructor and terminates it at once; the handler
     * is never stored in IndexList.
     */
    public static void touchIndex(IndexPathInfo IndexPathObject) throws Exception {
        IndexHandler sInfo = new IndexHandler(IndexPathObject, true);
        sInfo.Terminate();
    }

    public void setDebugMode(boolean SearchDebugMode) {
        SDMode = SearchDebugMode;
    }

    /**
     * Can also clear the flag, letting a stopped manager accept calls again.
     */
    public void setShutDown(boolean ShutDown) {
        bIsShutDown.set(ShutDown);
    }

    private volatile int seq = 0;

    private synchronized int getwirterseq() {
        // Wraps back to 0 after 65535, so values fit 16 bits; the first call returns 1.
        seq = (seq == 65535) ? 0 : seq + 1;
        return seq;
    }

    protected boolean isNrtMode = true;

    public void setNrtMode(boolean isNrtMode) {
        this.isNrtMode = isNrtMode;
    }

    /**
     * Packs the server id from bit 48 up, the Unix time in seconds from bit 16, and the sequence
     * in the low 16 bits, so one server can issue 65536 distinct ids per second. Example:
     * serverUid 3, time 1000, sequence 7 gives 3<<48 | 1000<<16 | 7 = 0x0003000003E80007.
     */
    public synchronized long getGlobalUid() {
        long UID = 0;
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        int serverUid = initDorServer.getUID();
        int writerUid = getwirterseq();
        UID |= (long) serverUid << 48;
        UID |= (long) timestamp << 16;
        UID |= (long) writerUid;
        return UID;
    }
}
