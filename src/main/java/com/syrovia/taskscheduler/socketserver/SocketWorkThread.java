/*
 * Serves one client connection per run. It reads a UTF-8 message up to a NUL terminator or end of
 * stream, then answers a message starting with PING with PONG, or passes one starting with "<" to
 * an XML call adaptor and writes back the adaptor's result. A NUL char is written in the finally
 * block before the streams close, whatever was sent before it. The inherited searchCount tags the
 * log lines. m_socketThread supplies the server name to the adaptor and takes this worker back
 * with the elapsed time.
 */
package com.syrovia.taskscheduler.socketserver;

import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SocketWorkThread extends SocketWorkable {

    /**
     * A message is handled only when longer than this, so an empty read falls through to logging
     * the peer address.
     */
    private static final int MIN_MSG_SIZE = 0;
    private static final String PING = "PING";
    private static final String PONG = "PONG";
    private static final String START_SEARCH = "<";

    public void run() {
        InputStreamReader in = null;
        OutputStreamWriter out = null;
        char buffer[] = new char[512];
        String szSearchCount = "[" + Integer.toString(searchCount) + "] ";
        long curtime = System.currentTimeMillis();
        
        int len = 0, length = 0, offset = 0;
        try {
            in = new InputStreamReader(client.getInputStream(), "UTF-8");
            out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");

            StringBuffer sb = new StringBuffer();			
            len = in.read(buffer);
            
            length = len;
            offset = 0;

            // skip a leading BOM and a trailing NUL terminator
            if(len!=-1)
            {
            	// The BOM is checked only in the first chunk, because each later read resets
            	// offset to 0.
            	if(buffer[0] == 0xFEFF){
            		offset = 1;
            		length--;
            	}
            	
                if(buffer[len-1] == '\0')
                	length--;
            }
            
            // read until a NUL terminator or end of stream
            while (len != -1) {
            	// Only the last char of each chunk is tested for NUL. For example, a 4-char read
            	// "abc\0" appends "abc" and ends the loop.
            	sb.append(buffer, offset, length);
            	
            	if(buffer[len-1] == '\0')
            		break;
                            	
                len = in.read(buffer);
                
                if(len==-1)
                	break;
                
                length = len;
                offset = 0;

                if(buffer[len-1] == '\0')        			
                	length--;
            }

            if (sb.length() > MIN_MSG_SIZE) {
                if (sb.indexOf(PING, 0) == 0) {
                    // PING 처리
                    out.write(PONG);
                    LogUtil.log(LogUtil.INFO, "[" + searchCount + "]" + PING);

                } else if(sb.indexOf(START_SEARCH,0) == 0){
                    // 검색 함수로부터 검색 데이타를 리턴 받는다.
                    String xmlMessage = sb.toString().trim();
                    sb.setLength(0);
                    sb = null;
                    SocketLogger.WriterLog(xmlMessage, searchCount, 'I');
                    String xmlReturn = messageToCall(searchCount, xmlMessage);
                    SocketLogger.WriterLog(xmlReturn, searchCount, 'O');
                    out.write(xmlReturn);
                } else {
                    LogUtil.log(LogUtil.INFO, szSearchCount + "WRONG MESSAGE");
                    LogUtil.log(LogUtil.INFO, sb);
                }
            } else {
                LogUtil.log(LogUtil.INFO, "Server IP Address : " + client.getRemoteSocketAddress().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    // Char 0 marks the end of the reply, mirroring the NUL the request was read up
                    // to.
                    out.write(0);
                }
            } catch (IOException e1) {
            }
            try {
                if (out != null) {
                    out.flush();
                }
            } catch (IOException e2) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e3) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e4) {
            }

            // Timing starts before the first read, so time spent waiting for client data is
            // included.
            long execTime = System.currentTimeMillis() - curtime;
            if (m_socketThread != null) {
                m_socketThread.returnThreadPool(this, szSearchCount, execTime);
            }
        }
    }

    /**
     * Builds an adaptor from the function name parsed out of the XML and tags it with the server
     * role. It then loads the message and returns the adaptor's call result. A parse or call
     * failure propagates to run, which prints it, so the client receives only the NUL.
     */
    private String messageToCall(int socketCount, String message) throws Exception {
        String FunctionName;
        FunctionName = XmlDataGenerator.parseFunctionName(message);

        LogUtil.log(LogUtil.INFO, "[" + socketCount + "] " + FunctionName + " Start");

        SocketCallAdaptorForXml adaptor = null;
        adaptor = new SocketCallAdaptorForXml(FunctionName, socketCount);
        adaptor.setServerRole(m_socketThread.getServerName());

        adaptor.ParseData(message);

        return adaptor.call();
    }
}
