/*
 * Serves one accepted client connection: it reads a request from the socket, tells a binary framed
 * message from a text one, dispatches it to a work adaptor and writes the reply back. The first
 * read decides the mode. A leading header byte means a binary message whose total size comes from
 * the header; otherwise the bytes are text ending in a zero byte, with a UTF-8 BOM skipped. Text
 * starting with PING gets PONG, text starting with "<" goes to messageToCall, and an empty read is
 * logged as an L4 check. init must supply the Socket before run, and the finally block always
 * closes the streams and returns this worker to m_socketThread's pool.
 */
package com.syrovia.dor.SocketServer.Simple;

import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.dor.SocketServer.SocketCallAdaptorForXml;
import com.syrovia.dor.SocketServer.SocketWorkable;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.dor.search.CacheObject;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.Const;
import com.syrovia.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class DorSocketWorkThread extends SocketWorkable {
    private final static String PING = "PING";
    private final static String PONG = "PONG";
    private final static String START_SEARCH = "<";
    private Socket client = null;
    /**
     * Size of each read chunk (16 KB); a request may span several reads, all gathered in bout.
     */
    private static int MAX_BUF = 16 * 1024;
    
    public void run(){
        int PrintLogLevel = LogUtil.INFO;
        InputStream in = null;
        OutputStream out = null;
        byte[] buf = null;
        int readlen = 0;
        int offset = 0;
        // Copy of the inherited counter, used as the "[n] " tag in every log line and passed to
        // the loggers for this request.
        int SCount = searchCount;
        byte[] tbuf = new byte[MAX_BUF];
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        String szSearchCount = "[" + Integer.toString(SCount) + "] ";
        long curtime = System.currentTimeMillis();
        boolean isXML = true;
        char functionCode = 'x';
        int readByteSize = 0;
        int bArraySize = 0;
        boolean ReadAll = false;
        String xmlReturn = null;

        try{
            in  = client.getInputStream();
            out = client.getOutputStream();

            readlen = in.read(tbuf);
            readByteSize = readlen;
            // A closed stream (-1) or one lone byte at or below 32 (space or a control byte)
            // writes nothing to bout, so buf ends up empty and the connection is logged as an L4
            // check.
            if(readlen == -1 ||
                    (readlen == 1 && tbuf[0] <= 32) ) {
            	ReadAll = true;
            }else if(readlen > 3) {
                //BOM XML 대응
                if(tbuf[0] == (byte)0xEF &&
                        tbuf[1] == (byte)0xBB &&
                        tbuf[2] == (byte)0xBF) {
                    // Skipping the 3-byte UTF-8 BOM makes both the header test and the copy into
                    // bout start after it.
                    offset = 3;
                }
                // A header byte marks a binary message; the expected total is body length plus
                // HEAD_SIZE, so a body of 100 bytes with a 10-byte head means 110 bytes in all.
                if(tbuf[offset] == CloneProperties.HEADER){
                    isXML = false;
                    bArraySize = CloneProperties.getBodyLength(tbuf) + CloneProperties.HEAD_SIZE;
                    functionCode = CloneProperties.getFunctionName(tbuf);
                }

                bout.write(tbuf, offset, readlen - offset);
            }else {
                // Reads of 2 or 3 bytes are copied whole with no BOM or header check, so they stay
                // in text mode.
                bout.write(tbuf, 0, readlen);
            }
            if(!ReadAll) {
                // Text is complete when the last byte of the chunk is zero; binary is complete
                // when the byte count equals the size from the header.
                if( isXML && tbuf[readlen - 1] == 0) ReadAll = true;
                if(!isXML && readByteSize == bArraySize) ReadAll = true;
                if(!ReadAll) {
                    // Keep reading until the end condition holds or the stream closes; for text
                    // only the final byte of each chunk is tested for the zero.
                    while((readlen = in.read(tbuf)) != -1) {
                        readByteSize += readlen;
                        bout.write(tbuf, 0, readlen);
                        if(isXML && tbuf[readlen - 1] == 0) break;
                        else if(!isXML && readByteSize == bArraySize) break;
                    }
                }
            }
            // buf holds the whole request without the BOM; a text request still carries its
            // trailing zero byte.
            buf = bout.toByteArray();
            /**
             * 서버에 보낸 데이터를 받았으면 진행
             * 읽은데이터가 없으면 L4 검사로 판별한다.
             */
            if(buf.length > 0){
                if(!isXML) {
                    String FName = null;
                    // Maps the header's function code to a work name; any other code leaves FName
                    // null when it is passed to messageToCall.
                    if( functionCode == 'I'){
                        FName = "GeneralIndex";
                    }else if( functionCode == 'D'){
                        FName = "GeneralDelete";
                    }else if( functionCode == 'U'){
                        FName = "UpdateDocumentBoost";
                    }else if( functionCode == 'F'){
                        FName = "FixFieldUpdate";
                    }
                    // The raw bytes go in with a null message, so the adaptor parses the binary
                    // form directly.
                    xmlReturn = messageToCall(SCount, null, FName, buf);
                    out.write(xmlReturn.getBytes("UTF-8"));
                    xmlReturn = null;

                }else {
                    /**
                     * PING 메시지를 처리한다.
                     */
                    String xmlMessage = new String(buf, 0, buf.length - 1, "UTF-8");
                    // The decoded text leaves out the final byte (the zero terminator); a PING
                    // reply is logged only at DEBUG, and that level is also passed to the pool on
                    // return.
                    if(xmlMessage.indexOf(PING,0) == 0 ){
                        out.write(PONG.getBytes("UTF-8"));
                        PrintLogLevel = LogUtil.DEBUG;
                        LogUtil.log(PrintLogLevel, szSearchCount + "Server IP Address : " + client.getRemoteSocketAddress().toString() + " PING");
                    }else if(xmlMessage.indexOf(START_SEARCH,0) == 0 ){
                        // The request and the reply are each logged, tagged 'I' and 'O', around
                        // the call.
                        SocketLogger.WriterLog(xmlMessage, SCount, 'I');
                        xmlReturn = messageToCall(SCount, xmlMessage, null, null);
                        SocketLogger.WriterLog(xmlReturn, SCount, 'O');
                        out.write(xmlReturn.getBytes("UTF-8"));

                        xmlReturn = null;
                        xmlMessage = null;
                    }else {
                        // Text that starts with neither PING nor "<" gets no reply apart from the
                        // terminator written in finally.
                        LogUtil.log(LogUtil.INFO, szSearchCount + "WRONG MESSAGE");
                        LogUtil.log(LogUtil.INFO, xmlMessage);
                    }
                }
            }else{
                // ReadAll with an empty buffer means a closed or near-empty probe connection, so
                // it is logged at DEBUG.
                if(ReadAll) { //L4 체크 로그 레벨 조정
                	PrintLogLevel = LogUtil.DEBUG;
                    LogUtil.log(PrintLogLevel, szSearchCount + "Server IP Address : " + client.getRemoteSocketAddress().toString() + " L4 Checking");
                }else{
                	LogUtil.log(LogUtil.INFO, "Server IP Address : " + client.getRemoteSocketAddress().toString() + " received null data");
                }
            }
            buf = null;
        }catch(SocketException se){
            LogUtil.log(LogUtil.ERROR, "Client Socket Connection reset");
            return;
        }catch(Exception e){
            e.printStackTrace();
            return;
        }finally{
            // Const.nil is written after any reply, and also after an error; each close has its
            // own try, so one failure does not skip the rest.
            try{if(out != null) out.write(Const.nil);}catch(IOException e){}
            try{if(out != null) out.flush();}catch(IOException e){}

            try{if(out != null) out.close();  out = null;}  catch(IOException e){}
            try{if(in != null)  in.close();   in  = null;}  catch(IOException e){}

            // Elapsed time is counted from the start of run and reported to the pool together with
            // the chosen log level.
            long execTime = System.currentTimeMillis() - curtime;
            try{if(bout != null) bout.close(); bout = null;}catch(Exception e){}
            if( m_socketThread != null){
                m_socketThread.returnThreadPool(this, szSearchCount, execTime, PrintLogLevel);
            }
        }

    }

    /**
     * Resolves the work name (either given, or parsed from the text message), throws if there is
     * none, and builds a SocketCallAdaptorForXml for it. The six query names add 1 through
     * treatQueryCount, and when m_MaxCacheSize is above 0 they are answered by CacheObject using
     * the text message. All other calls parse the data into the adaptor and return adaptor.call().
     */
    private String messageToCall(int socketCount, String message, String FunctionName, byte[] RawData ) throws Exception {
        if(FunctionName == null) FunctionName = XmlDataGenerator.parseFunctionName(message);
        if(FunctionName == null) throw (new Exception("Function Name is Null"));
        LogUtil.log(LogUtil.INFO, "[" +  socketCount + "] " + FunctionName + " Start");
        SocketCallAdaptorForXml adaptor = new SocketCallAdaptorForXml(FunctionName, socketCount);
        adaptor.setServerRole(m_socketThread.getserverName());
        boolean isQuery = false;
        if(FunctionName.equals("GeneralSearch")
                ||FunctionName.equals("GeneralIndexQuery")
                ||FunctionName.equals("NEWCluster")
                ||FunctionName.equals("OwlimOldSearch")
                ||FunctionName.equals("NETopicRank")
                ||FunctionName.equals("SubjectSearch")){
            isQuery = true;
            treatQueryCount(1);
        }

        if(IN2DORProperties.m_MaxCacheSize > 0 && isQuery) {
            return CacheObject.getCacheorServerDatas(message, adaptor);
        }
        else{
            // Binary input is parsed from bytes with the function check turned off; text input is
            // parsed from the string.
            if(RawData != null) {
                adaptor.ParseData(RawData);
                adaptor.setCheckFunction(false);
            }else{
                adaptor.ParseData(message);
            }
            message = null;
            return adaptor.call();
        }
    }

    @Override
    public void init(Object socketObj) {
        // Stores the accepted Socket; run reads from and writes to it, so this call must come
        // first.
        client = (Socket)socketObj;
    }

    @Override
    public void finalize() {
        client = null;
    }
}
