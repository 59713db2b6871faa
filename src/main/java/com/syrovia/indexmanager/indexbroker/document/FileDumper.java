/*
 * Writes one server slot's documents into numbered chunk files under DumpBasePath. Names join the
 * three-digit slot, the XML file name, the creation time in milliseconds and a nine-digit counter,
 * e.g. slot 2 with data.xml gives "002_data.xml_..._000000000.in2stm", then
 * "..._000000001.in2stm". The constructor opens the first file; nextChunk closes it and opens the
 * next, and close finishes without opening another. Both return the closed file's name only when
 * it held documents.
 */
package com.syrovia.indexmanager.indexbroker.document;

import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.LogUtil;
import com.syrovia.util.IN2Stream;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class FileDumper {
    private final static Format formatter = new DecimalFormat("000000000"); // Dump 입력 Chunk 번호
    private final static Format sformatter = new DecimalFormat("000");
    private List<String> field = new ArrayList<String>();
    private final String PreStr;
    private final boolean UseRAMDirectory;
    private int DocumentSize = 0;
    private IN2Stream.IN2OutputStream writer = null;
    private int cCnt = 0;

    public FileDumper(int idx, String xmlFileName, boolean UseRAMDirectory) throws Exception {
        File tf = new File(xmlFileName);
        this.PreStr = sformatter.format(idx) + "_" + tf.getName() + "_" + Long.toString(System.currentTimeMillis());
        this.UseRAMDirectory = UseRAMDirectory;
        closeAndOpen();
    }

    private String closeAndOpen() throws Exception {
        String FileName = close();
        // The counter is post-incremented, so the first file is numbered 000000000.
        File f = new File(BrokerProperties.DumpBasePath, PreStr + "_" + formatter.format(cCnt++) + ".in2stm");
        writer = IN2Stream.getWriter(f.getCanonicalPath(),UseRAMDirectory);
        return FileName;
    }

    public boolean write(int CRUD, String xmlStr, KeyTerm Key,KeyTerm EtcInfo) {
        try {
            // One field list is reused for every write and cleared first.
            field.clear();
            field.add(Integer.toString(CRUD));
            field.add(Key.serialize());
            field.add(EtcInfo==null ? "" : EtcInfo.serialize());
            field.add(xmlStr);
            writer.write(field);
            // Only successful writes are counted; a failed write is logged and returns false.
            this.DocumentSize++;
            return true;
        } catch (Exception e) {
            LogUtil.IndexBroker.error(LogUtil.getTrace(e));
            return false;
        }
    }

    public String nextChunk() throws Exception {
        return closeAndOpen();
    }

    public int getTotalSize() { return this.DocumentSize; }

    public String close() throws Exception {
        String FileName = null;
        if (writer != null) {
            // An empty file is still closed, but its name is not returned, so it is never queued.
            if (DocumentSize != 0) FileName = writer.getFileName();
            // The document count stored here is what addQueueData reads back through
            // getTotalDocument.
            writer.setTotalDocumentCount(DocumentSize);
            writer.close();
            writer = null;
            DocumentSize = 0;
        }
        return FileName;
    }
}
