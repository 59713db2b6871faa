/*
 * Routes one indexing job's documents to per-server index queues and tracks them until all are
 * done. write asks the DOCIDMapper for a key's server slot, which may also change the operation
 * code. In batch mode it writes into a FileDumper per slot that is cut into chunk files every
 * MaxDocByChunk documents; in real-time mode each document becomes an in-memory ChunkObject.
 * Queued work is named in CurrJobList, and workers report back through StartIndex, DocumentIndexOK
 * and CompleteUpdate, which removes entries. EndIndex must follow the last document to flush open
 * dumpers; isTerminated then gives 1 when the list is empty, 0 while work remains and -1 after a
 * failure.
 */
package com.syrovia.indexmanager.indexbroker.document;

import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.indexmanager.docidmanager.DOCIDMapper;
import com.syrovia.indexmanager.indexbroker.server.IndexBroker;
import com.syrovia.indexmanager.indexbroker.task.impl.BaseIndexer;
import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.indexmanager.util.IBConst;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.indexmanager.util.StrUtil;
import com.syrovia.util.IN2Stream;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ChunkHandler {
    private final int MaxDocByChunk = BrokerProperties.MaxDocByChunk; // 파일 Dump 하기전 기본 Document 갯수
    private final FileDumper[] dumper;
    private final ChunkQueue[] cQueue;
    private final DOCIDMapper idMapper;
    private final String xmlFileName;
    /**
     * PutChunk and PutChunkNonWrite queue work only when RunMode equals TASK_TYPE_DUMP_AND_INDEX;
     * any other value dumps or counts without queueing.
     */
    private int RunMode = IBConst.TASK_TYPE_DUMP_AND_INDEX; // 0x03 == dump + Queueing + Indexing
    private final BaseIndexer Caller;

    // 현재 인덱스 Complete 된 Document 수
    private final AtomicInteger CompleteDocument = new AtomicInteger(0);
    /**
     * Total documents handed over for indexing; it is the denominator of the remaining-time
     * estimate and CompleteDocument the numerator.
     */
    private final AtomicInteger QueueDocument = new AtomicInteger(0);
    private final String IndexName;
    private final boolean UseRAMDirectory;
    private long l_starttime;
    /**
     * Synchronized because entries are added here while CompleteUpdate, reached from the queue
     * side, removes them.
     */
    private Set<String> CurrJobList = Collections.synchronizedSet(new HashSet<String>());
    private boolean isIndexException = false;
    private boolean isRealTimeIndex = false;

    public ChunkHandler(String xmlFileName, BaseIndexer Caller, String indexName, boolean UseRAMDirectory) {
        this.Caller = Caller;
        this.IndexName = indexName;
        this.UseRAMDirectory = UseRAMDirectory;
        this.cQueue = IndexBroker.getInstance().getChunkQueue();
        this.idMapper = IndexBroker.getInstance().getDocidMapper();
        this.xmlFileName = xmlFileName;
        // One dumper slot per queue, created lazily by write on a slot's first document.
        this.dumper = new FileDumper[cQueue.length];
        this.l_starttime = System.currentTimeMillis();
    }

    public void setRealTimeIndex() {
        this.isRealTimeIndex = true;
    }
    public void setRunMode(int RunMode) {
        this.RunMode = RunMode;
    }
    public boolean bStopRequest() { return this.Caller.bStopRequest(); }
    private void addQueueData(File f) {
        try {
            String FileName = f.getName();
            // The prefix before the first underscore is the server slot, e.g.
            // "002_data.xml_..._000000000.in2stm" gives sp[0] "002" and goes to cQueue[2].
            if (!FileName.endsWith(".in2stm")) return;
            String[] sp = FileName.split("\\_");
            int ServerNum = Integer.parseInt(sp[0]);
            String ChunkFileName = f.getCanonicalPath();

            IN2Stream.IN2InputStream reader = IN2Stream.getReader(ChunkFileName,UseRAMDirectory);
            int DocumentCount;
            try {
                // The reader is closed in finally even if counting throws.
                DocumentCount = reader.getTotalDocument();
            } finally {
                reader.close();
            }

            QueueDocument.addAndGet(DocumentCount);
            ChunkObject cobj = new ChunkObject( ChunkFileName , this);
            // The name is listed before queueing so a worker finishing at once can still remove
            // it; a refused add removes it again so isTerminated is not left waiting.
            CurrJobList.add(ChunkFileName);
            if (!cQueue[ServerNum].add(cobj)) CurrJobList.remove(ChunkFileName);

        } catch (Exception e) {
            // Any failure, such as a bad name or unreadable file, is logged and only that file is
            // skipped.
            LogUtil.IndexBroker.error(LogUtil.getTrace(e));
        }
    }

    // Dump 파일 또는 Dump 파일 디렉토리를 인덱스 Queue 에 추가
    public void OnlyIndex(String DataFilePathOrFileName) {
        File f = new File(DataFilePathOrFileName);
        // A missing path is ignored; a directory is read one level deep only.
        if (!f.exists()) return;
        if (f.isDirectory()) {
            File[] listf = f.listFiles();
            if (listf == null) return;
            for (int i = 0; i < listf.length; i++) addQueueData(listf[i]);
        } else addQueueData(f);
    }

    public boolean addDocument(String indexName, IN2StdIndexer indexer, KeyTerm Key,KeyTerm EtcInfo, int CRUD) {
        return write(CRUD,indexer.getRequestData(),indexName,Key, EtcInfo);
    }

    public boolean deleteDocument(String indexName,IN2StdDeleter deleter, KeyTerm Key,KeyTerm EtcInfo) {
        return write(IBConst.STATUS_DELETE,deleter.getRequestData(),indexName,Key, EtcInfo);
    }

    private boolean write(int CRUD, String xmlStr, String IndexName, KeyTerm Key,KeyTerm EtcInfo) {
        int idx = -1;
        // idxinfo is in/out: [0] carries the requested operation in and possibly a changed one
        // back, and [1] returns the server slot, or -1 when none is known.
        int[] idxinfo = new int[2];
        idxinfo[0] = CRUD;
        idMapper.getServerInfo(IndexName, Key, idxinfo);
        CRUD = idxinfo[0];
        idx = idxinfo[1];

        if(idx == -1) // 인덱스된 문서 정보가 없어서 삭제를 무시함
        {
            // With no slot the document is reported complete with case 0 and write returns true,
            // so the caller counts it as handled.
            try {
                Caller.IndexDocumentComplete(IndexName, Key, 0 ,EtcInfo);
            } catch (Exception e) {
                LogUtil.IndexBroker.error(LogUtil.getTrace(e));
            }

            LogUtil.IndexBroker.warn("Called delete operation but not indexed, then ignored");
            return true;
        }
        if (idxinfo[0] != CRUD) CRUD = idxinfo[0];

        try {
            // Real-time indexing skips the dumpers entirely.
            if (isRealTimeIndex) return PutChunkNonWrite(idx, CRUD, xmlStr, Key, EtcInfo);

            if (dumper[idx] == null) dumper[idx] = new FileDumper(idx, xmlFileName, UseRAMDirectory);

            // The chunk rolls over before writing: with MaxDocByChunk 1000, the 1001st document
            // first queues the full file and then goes into a new one.
            if (dumper[idx].getTotalSize() == MaxDocByChunk) PutChunk(idx, false);

            return dumper[idx].write(CRUD, xmlStr, Key, EtcInfo);

        } catch (Exception e) {
            LogUtil.IndexBroker.error(LogUtil.getTrace(e));
            return false;
        }
    }

    /**
     * Flushes each used dumper as its last chunk; documents written since the last rollover reach
     * a queue only through this call. An exception stops the loop at that slot and is logged.
     */
    public void EndIndex() {
        try {
            if (dumper == null) return;
            for (int i = 0; i < dumper.length; i++) {
                if (dumper[i] == null) continue;
                PutChunk(i, true);
            }
        } catch (Exception e) {
            LogUtil.IndexBroker.error(LogUtil.getTrace(e));
        }
    }

    private boolean PutChunkNonWrite(int idx, int CRUD, String xmlStr, KeyTerm Key,KeyTerm EtcInfo) throws Exception {
        // Counts one document per call and builds the same four-field record as FileDumper.write:
        // operation, serialized key, serialized extra info or "", and the XML.
        QueueDocument.addAndGet(1);
        List<String> RawData = new ArrayList<String>();
        RawData.add(Integer.toString(CRUD));
        RawData.add(Key.serialize());
        RawData.add(EtcInfo==null ? "" : EtcInfo.serialize());
        RawData.add(xmlStr);

        if (RunMode == IBConst.TASK_TYPE_DUMP_AND_INDEX) {
            // Real-time jobs are listed under Key.toString() instead of a file name.
            CurrJobList.add(Key.toString());
            ChunkObject cobj = new ChunkObject(RawData, this);
            return cQueue[idx].add(cobj);
        }
        return true;
    }

    private void PutChunk(int idx, boolean isLast) throws Exception {
        // Counted before closing because close and nextChunk reset the dumper's size to 0.
        QueueDocument.addAndGet(dumper[idx].getTotalSize());
        String ChunkFileName = null;
        if (isLast) ChunkFileName = dumper[idx].close();
        else ChunkFileName = dumper[idx].nextChunk();
        // A null name means the chunk held no documents, so nothing is queued.
        if (ChunkFileName == null || RunMode != IBConst.TASK_TYPE_DUMP_AND_INDEX) return;
        ChunkObject cobj = new ChunkObject(ChunkFileName, this);
        CurrJobList.add(ChunkFileName);
        if (!cQueue[idx].add(cobj)) CurrJobList.remove(ChunkFileName);
    }

    public void StartIndex(int ServerIdx, String IndexName, KeyTerm Key, int Case,KeyTerm EtcInfo) throws Exception {
        this.Caller.IndexDocumentStart(IndexName,Key,Case,EtcInfo);
    }

    public void DocumentIndexOK(int ServerIdx, String IndexName, KeyTerm Key, int Case,KeyTerm EtcInfo) throws Exception {
        this.Caller.IndexDocumentComplete(IndexName,Key,Case,EtcInfo);
        // After the caller is told, the key's slot is recorded in the mapper for the given case,
        // then the completion count rises.
        idMapper.CreateOrDeleteServerInfo(IndexName,Key,ServerIdx,Case);
        CompleteDocument.addAndGet(1);
    }

    /**
     * Once a stop is requested the call returns at once and the chunk stays in CurrJobList.
     */
    public synchronized void CompleteUpdate(String ChunkFileName, boolean isIndexException) {
        if(Caller.bStopRequest()) return;
        // The first failure marks the job failed, raises the fail count and requests a stop, so
        // later calls return early.
        if (isIndexException) {
            this.isIndexException = isIndexException;
            Caller.increaseFailCount();
            Caller.setStopRequest(true);
        } else {
            int totalDocument = QueueDocument.get(); // 전체
            int currDocument = CompleteDocument.get(); // 완료

            // The estimate is skipped until at least one document has completed.
            if(currDocument > 0) {
                String leftTime = StrUtil.calcIndexTime(System.currentTimeMillis() - l_starttime,currDocument,totalDocument);
                LogUtil.IndexBroker.info("STATISTICS | INDEX {} {} {}",IndexName,ChunkFileName,leftTime);
            }
        }
        CurrJobList.remove(ChunkFileName);
    }
    public int getCompleteDocumentCount() { return CompleteDocument.get(); }
    public int isTerminated() {
        // A failure is reported before any pending-work check.
        if(isIndexException) return -1;
        return CurrJobList.size() == 0 ? 1 : 0;
    }
}
