/*
 * Serves one accepted client connection per instance. start reads the whole request into a byte
 * buffer and sorts it by its first bytes into an XML query, a PING probe or a binary framed
 * request, then hands queries and frames to the adapter and writes the result back as UTF-8.
 * readClinetDataAndgetFunctionName decides the request kind and when reading can stop. AdaptorCall
 * prepares and runs the adapter. treatQueryCount keeps a class-wide count of search calls that
 * every worker thread shares. init must run before start, because start reads the socket that init
 * sets.
 */
package com.syrovia.WorkDefine.Socket;

import com.syrovia.WorkDefine.WorkAdapterWrapper;
import com.syrovia.WorkDefine.WorkerFromNameFactory;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.Const;
import com.syrovia.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.net.SocketException;

/**
 * 소켓으로 들어온 query를 질의 한다.
 */
public class SimpleSocketWorker extends SocketWorkThread
{
    /**
     * Shared by every worker on every thread; the shown code changes it only inside the
     * synchronized treatQueryCount.
     */
    protected static int querycount = 0;
    private static final String PING = "PING";
    private static final String PONG = "PONG";




    private static final char START_SEARCH = '<';
    /**
     * Size of each read chunk; a request may span several chunks, and each one is appended to the
     * output buffer.
     */
    private static int MAX_BUF = 16384;
    private Socket client;
    /**
     * The acceptor builds a new worker for each connection, so this adapter's init, ParseData and
     * call are never shared between connections.
     */
    private final WorkAdapterWrapper adaptor;

    /**
     * 어댑터 클래스의 기본 생성자로 어댑터를 만든다.
     */
    public SimpleSocketWorker(String ServerName, Integer MaxWaitTime, Class<? extends WorkAdapterWrapper> AdapterClass) throws Exception
    {
        super(ServerName, MaxWaitTime);
        Class<?>[] args = new Class[]{};
        // The adapter class needs a public no-argument constructor; getConstructor throws
        // NoSuchMethodException otherwise, and worker construction fails.
        Constructor<?> con = AdapterClass.getConstructor(args);
        adaptor = (WorkAdapterWrapper) con.newInstance();
    }


    protected void init(Object AcceptedSocketObject)
    {
        // Throws ClassCastException if the accepted object is not a Socket.
        client = (Socket) AcceptedSocketObject;
    }

    public void start()
    {
        InputStream in = null;
        OutputStream out = null;
        // Captured before any reading, so every log line for this connection, including those in
        // the catch blocks, can name the remote address.
        String ClientIp = client.getRemoteSocketAddress().toString();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        String logPrefix = "[" + Integer.toString(RequestCount) + "] ";

        try
        {
            char functionCode;
            String xmlReturn;
            byte[] buf;
            in  = client.getInputStream();
            out = client.getOutputStream();

            // Returns 'x' for text requests, a header-supplied code for binary frames, 'e' for an
            // unknown first byte and ' ' for empty, too short or single control-byte input; only
            // 'x' and binary requests leave bytes in bout.
            functionCode = readClinetDataAndgetFunctionName(in, bout);

            buf = bout.toByteArray();

            if (buf.length > 0)
            {
                if (functionCode == 'x')
                {
                    // Drops the final byte, which for text requests is the zero terminator that
                    // ended reading; for example, the bytes "<q>" followed by 0 decode to "<q>".
                    String strBuff = new String(buf, 0, buf.length - 1, "UTF-8");

                    char chCheckData = strBuff.charAt(0);
                    if (chCheckData == START_SEARCH)
                    {
                        SocketLogger.WriterLog(strBuff, RequestCount, 'I');
                        String functionname = XmlDataGenerator.parseFunctionName(strBuff);
                        xmlReturn = messageToCall(strBuff, functionname, null);
                        SocketLogger.WriterLog(xmlReturn, RequestCount, 'O');
                        out.write(xmlReturn.getBytes("UTF-8"));
                    }
                    else if (strBuff.indexOf(PING, 0) == 0)
                    {
                        out.write(PONG.getBytes("UTF-8"));
                        LogUtil.log(LogUtil.DEBUG, logPrefix + "Server IP Address : " + ClientIp + " PING");
                    }
                    else
                    {
                        LogUtil.log(LogUtil.INFO, logPrefix + "WRONG MESSAGE");
                    }
                }
                else
                {
                    // A binary frame passes the whole frame, header included, as raw data, and its
                    // one-character code serves as the function name.
                    xmlReturn = messageToCall(null, String.valueOf(functionCode), buf);
                    out.write(xmlReturn.getBytes("UTF-8"));
                    xmlReturn = null;
                }
            }
            else if (functionCode == 'e')
            {
                // Reached when the first byte was neither the header byte, '<' nor 'P', so no
                // bytes were kept.
                LogUtil.log(LogUtil.INFO, logPrefix + "WRONG MESSAGE");
            }
            else if (functionCode == ' ')
            {
                // Covers connections that send nothing, a single byte no greater than 32, or fewer
                // than four bytes in all.
                LogUtil.log(LogUtil.DEBUG, logPrefix + "Server IP Address : " + ClientIp + " L4 Checking");
            }
            else
			{
                LogUtil.log(LogUtil.DEBUG, "Server IP Address : " + ClientIp + " received null data");
            }
            buf = null;
        }
        catch (OutOfMemoryError oome)
        {
            LogUtil.log(LogUtil.ERROR,"OutOfMemoryError "+ClientIp);
        }
        catch (SocketException se)
        {
            LogUtil.log(LogUtil.ERROR,"Client Socket Connection reset "+ClientIp);
        }
        catch (Exception e)
        {
            LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    try
                    {
                        // Runs on every path that opened the output stream, after any reply and
                        // also when nothing was answered, so the client gets this trailing value
                        // before the close.
                        out.write(Const.nil);
                        out.flush();
                    }
                    finally
                    {
                        out.close();
                        out = null;
                    }
                }

                if(in != null)
                {
                    in.close();
                    in = null;
                }

                if(bout != null)
                {
                    bout.close();
                    bout = null;
                }
            }
            catch (SocketException se)
            {
                LogUtil.log(LogUtil.ERROR,"Client Socket Connection reset "+ClientIp);
            }
            catch (IOException e)
			{
                LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
            }
        }
    }

    /**
     * Reads the complete request into bout and returns its function code. It first collects more
     * than three bytes so that a UTF-8 BOM and the leading kind byte can be checked. It then stops
     * at a chunk ending in a zero byte for text, when the running total equals the body length
     * plus HEAD_SIZE for binary, or at end of stream.
     */
    private char readClinetDataAndgetFunctionName(InputStream in, ByteArrayOutputStream bout) throws Exception
    {
        boolean isXML = true;
        byte[] tbuf = new byte[MAX_BUF];

        int bArraySize = 0;
        int readlen = 0;
        int offset = 0;

        readlen = in.read(tbuf);
        // Keeps reading into the same array after the bytes already there; a first read of the 2
        // bytes "<a" triggers another read at index 2, while a lone byte no greater than 32, such
        // as a newline, stops at once.
        while (readlen > 0 && readlen <= 3 && !(readlen == 1 && tbuf[0] <= 32))
        {
            int more = in.read(tbuf, readlen, tbuf.length - readlen);
            if (more == -1)
            {
                break;
            }
            readlen += more;
        }
        int readByteSize = readlen;
        char functionCode = ' ';
        boolean ReadAll = false;

        if (readlen != -1 && !(readlen == 1 && tbuf[0] <=32))
        {
            if (readlen > 3)
            {
                // UTF-8 BOM 건너뛰기
                if ((tbuf[0] == (byte) 0xef) && (tbuf[1] == (byte) 0xbb) && (tbuf[2] == (byte) 0xbf))
                {
                    // With EF BB BF followed by '<', offset becomes 3, tbuf[3] is '<', and the BOM
                    // stays out of bout.
                    offset = 3;
                }


                if (tbuf[offset] == CloneProperties.HEADER)
                {
                    isXML = false;
                    // Expected total frame length; readByteSize is compared against it and
                    // includes any skipped BOM bytes.
                    bArraySize = CloneProperties.getBodyLength(tbuf) + CloneProperties.HEAD_SIZE;
                    functionCode = CloneProperties.getFunctionName(tbuf);
                }
                else if (tbuf[offset] == (byte) '<' || tbuf[offset] == (byte) 'P')   // 'P': PING, answered below
                {
                    // The 'P' case covers PING, which start tells apart from XML by its first
                    // character.
                    isXML = true;
                    functionCode = 'x';
                }
                else
                {
                    functionCode = 'e';
                    // For an unknown kind nothing is stored and no further bytes are read, so
                    // start sees an empty buffer.
                    ReadAll = true;
                }
				if (functionCode != 'e')
				{
					bout.write(tbuf, offset, readlen - offset);
				}
            }
        }
        else
        {
            functionCode = ' ';
			ReadAll = true;
        }

        if(!ReadAll)
        {
            // A text request ends when a zero byte is the last byte of a read chunk; a zero
            // elsewhere in the chunk does not end reading.
            if (isXML && (tbuf[readlen - 1] == 0))
            {
                ReadAll = true;
            }
            if(!isXML && readByteSize == bArraySize)
            {
                ReadAll = true;
            }

            if(!ReadAll)
            {
                // Each further chunk is appended whole; reading ends on the terminator, on the
                // exact expected length, or at end of stream.
                while ((readlen = in.read(tbuf)) != -1)
                {
                    readByteSize += readlen;

                    bout.write(tbuf, 0, readlen);
                    if ((isXML && (tbuf[readlen - 1] == 0)) || (!isXML && readByteSize == bArraySize))
                    {
                        break;
                    }
                }
            }
        }
        return functionCode;
    }

	private String messageToCall(String message,String FunctionName, byte[] RawData) throws Exception
	{
		if(FunctionName== null) throw new Exception("Function Name is Null");
		return AdaptorCall(message, FunctionName, RawData);
	}
    /**
    * 어댑터를 초기화하고 함수를 호출한다.
    * 검색 함수이고 캐시가 켜져 있으면 RawData 없이 message만 파싱해 호출한다.
    */
    protected String AdaptorCall(String message,String FunctionName, byte[] RawData) throws Exception
    {
        // init must come before ParseData and call on the adapter.
        adaptor.init(FunctionName, RequestCount);
        adaptor.setServerRole(this.ServerName);

        LogUtil.log(LogUtil.INFO, "[" + RequestCount + "] " + FunctionName + " Start");

        boolean isQuery = false;

        if(WorkerFromNameFactory.isSearchFunction(FunctionName))
        {
            isQuery = true;
            // Counted before the call runs, so a search that fails still counts.
            treatQueryCount(1);
        }

        // With a cache configured, search requests are parsed from the text message only, and
        // setCheckFunction is not called on this path.
        if(IN2DORProperties.m_MaxCacheSize > 0 && isQuery)
        {
            adaptor.ParseData(message); return adaptor.call();
        }
        if (RawData != null)
        {
            adaptor.ParseData(RawData);
            // Only the raw-data path turns the function check off.
            adaptor.setCheckFunction(false);
        }
        else adaptor.ParseData(message);
        message = null;
        return adaptor.call();
    }

    public void close()
    {
        client = null;
    }

    /**
    * 질의 횟수를 리턴한다.
    * @return int
    */
    public static synchronized int treatQueryCount ( int flag)
    {
        // A flag of 1 increments the count and returns 0; a flag of 0 returns the count and resets
        // it, so after three searches the call returns 3 and the next one returns 0; any other
        // flag returns 0 and changes nothing.
        int counter = 0;
        if (flag == 1)
        {
            querycount++;
            if (querycount > Integer.MAX_VALUE)
            {
                querycount = 0;
            }
        }
        else if (flag == 0)
        {
            counter = querycount;
            querycount = 0;
        }
        return counter;
    }
}
