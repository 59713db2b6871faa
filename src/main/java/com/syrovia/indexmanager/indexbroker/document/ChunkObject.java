/*
 * The constructor decides which of ChunkFileName and RawData is set and leaves the other null, so
 * a null file name marks an in-memory record; Caller is the ChunkHandler that progress goes back
 * to.
 */
package com.syrovia.indexmanager.indexbroker.document;

import java.util.List;

// 인덱스 Queue 에 들어가는 작업 단위 (Chunk 파일 또는 실시간 문서 데이터)
public class ChunkObject {
    private final String ChunkFileName;
    private final ChunkHandler Caller;
    private final List<String> RawData;

    public ChunkObject(List<String> RawData, ChunkHandler Caller) {
        this.ChunkFileName = null;
        this.Caller = Caller;
        this.RawData = RawData;
    }
    public ChunkObject(String ChunkFileName, ChunkHandler Caller) {
        this.ChunkFileName = ChunkFileName;
        this.Caller = Caller;
        this.RawData = null;
    }
    public String getChunkFileName() { return this.ChunkFileName; }
    public ChunkHandler getCaller() { return this.Caller; }
    public List<String> getRawData() { return this.RawData; }
    /**
     * Returns the file name, so an in-memory record prints as null.
     */
    @Override
    public String toString() { return this.ChunkFileName; }
}
