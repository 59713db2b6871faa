/*
 * Receives one uploaded file per connection over a SocketChannel and replies with the result. run
 * reads a header from the first read: a fixed marker byte sequence, a 4-byte length and UTF-8
 * path, a 4-byte length and UTF-8 file name, and an 8-byte file size. It then replies "OK",
 * streams later reads into the file while updating a CRC, and replies "OK" plus the saved path and
 * CRC. getFileName turns the path and name into the destination and rejects anything outside the
 * IN2 folders. init must supply the channel before run, and run's last step hands the worker back
 * through m_socketThread.
 */
package com.syrovia.dor.SocketServer.NIO;

import com.syrovia.dor.SocketServer.SocketWorkable;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.Const;
import com.syrovia.util.CrcUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;

public class NIOFileSocketWorkThread extends SocketWorkable {

    /**
     * Marker bytes that must open every request; run compares them byte by byte against the start
     * of the first read.
     */
    public final static byte[] hex = Const.hex;
    /**
     * Set by init, read by run and closed by finalize.
     */
    private SocketChannel clientChannel = null;
    // 송수신 버퍼 크기
    static final int MAX_BUF_SIZE = 65536;
    // 이 크기를 넘는 파일은 진행률 로그를 남긴다
    static final int VIEW_LOG_SIZE = 10485760;


    @Override
    public void run() {
        FileOutputStream fout = null;
        FileChannel inChannel = null;
        byte[] tBuffer = null;
        // Both buffers are 64 KiB, so a header larger than the first read, or a reply longer than
        // the buffer, cannot fit.
        ByteBuffer iStream = ByteBuffer.allocateDirect(NIOFileSocketWorkThread.MAX_BUF_SIZE);
        ByteBuffer oStream = ByteBuffer.allocateDirect(NIOFileSocketWorkThread.MAX_BUF_SIZE);
        oStream.order(ByteOrder.BIG_ENDIAN);
        iStream.order(ByteOrder.BIG_ENDIAN);
        String SaveFileName = null;
        String szSearchCount = "[" + Integer.toString(searchCount) + "] ";
        LogUtil.log(LogUtil.INFO, szSearchCount + "NIOFileSocket Task Starting");
        long curtime = System.currentTimeMillis();
        // 보내는 파일 사이즈
        long Write_filesize = 0;
        // 현재 보내진 파일 사이즈
        long Write_readByte = 0;
        try {
            // Every header field is parsed from this single read, so a header split across reads
            // fails one of the remaining() checks below.
            int len = clientChannel.read(iStream);
            iStream.flip();
            // The check uses "<=", so a request that holds only the marker, with nothing after it,
            // is rejected.
            if (iStream.remaining() <= NIOFileSocketWorkThread.hex.length) {
                throw new Exception("This is not File Trans Protocol");
            }

            // 파일전송 문제없는지 체크
            int hexIndex = 0;
            // A mismatch stops the scan early, leaving hexIndex below the marker length.
            while (hexIndex < NIOFileSocketWorkThread.hex.length) {
                if (NIOFileSocketWorkThread.hex[hexIndex] != iStream.get()) {
                    break;
                }
                hexIndex++;
            }
            if (NIOFileSocketWorkThread.hex.length != hexIndex) {
                throw new Exception("This is not File Trans Protocol");
            }

            // 파일 패스경로 지정
            int pathSize = 0;
            if (iStream.remaining() >= 4) {
                pathSize = StrUtil.decodeInt(iStream);
            } else {
                throw new Exception("check File Trans infomation in filepath size");
            }

            // A path size of 0 yields an empty path. A negative size passes this check, but the
            // array allocation then throws, and the general catch handles it.
            if (iStream.remaining() >= pathSize) {
                tBuffer = new byte[pathSize];
                int pathIndex = 0;
                while (pathIndex < pathSize) {
                    tBuffer[pathIndex] = iStream.get();
                    pathIndex++;
                }
            } else {
                throw new Exception("check File Trans infomation in filepath name");
            }
            String pathName = new String(tBuffer, 0, pathSize, "UTF-8");

            // Filename size
            int filenamesize = 0;
            if (iStream.remaining() >= 4) {
                filenamesize = StrUtil.decodeInt(iStream);
            } else {
                throw new Exception("check File Trans infomation in filename size");
            }

            // Filename
            if (iStream.remaining() >= filenamesize) {
                tBuffer = new byte[filenamesize];
                int fileNameIndex = 0;
                while (fileNameIndex < filenamesize) {
                    tBuffer[fileNameIndex] = iStream.get();
                    fileNameIndex++;
                }
            } else {
                throw new Exception("check File Trans infomation in filename");
            }
            String fileName = new String(tBuffer, 0, filenamesize, "UTF-8");
            // For example, a 3-byte path and a 5-byte name make a header of marker + 4 + 3 + 4 + 5
            // + 8 bytes.
            if (iStream.remaining() >= 8) {
                Write_filesize = StrUtil.decodeLong(iStream);
            } else {
                throw new Exception("check File Trans infomation in filesize");
            }

            // get File
            iStream.clear();
            LogUtil.log(LogUtil.STATUS, szSearchCount + "Start FileGet : "
                    + fileName + "(size=" + Write_filesize + ")");

            //Server Welcome Send
            tBuffer = "OK".getBytes("UTF-8");
            oStream.put(tBuffer);
            oStream.flip();
            clientChannel.write(oStream);
            oStream.clear();
            // Throws if the destination is outside the IN2 folders. A null result for an empty
            // name makes the FileOutputStream constructor throw, which the general catch handles.
            SaveFileName = getFileName(pathName, fileName);
            fout = new FileOutputStream(SaveFileName);
            inChannel = fout.getChannel();
            CrcUtil genCrc = new CrcUtil();
            // Log용
            int pratio = 0;
            int viewcount = 0;
            // The loop ends when a read returns 0 or -1, or when the received count equals the
            // declared size exactly.
            while ((len = clientChannel.read(iStream)) > 0) {
                iStream.flip();
                // The CRC covers the bytes just read and is updated before the write drains the
                // buffer.
                genCrc.UpdateCrc(iStream, 0, len);
                inChannel.write(iStream);
                iStream.clear();
                Write_readByte = Write_readByte + len;
                // Only files over 10 MiB are logged. For a 20 MiB file, reaching 5 MiB logs 25%
                // and raises viewcount to 20. A later read at 30% logs again and raises it to 40.
                if (Write_filesize > NIOFileSocketWorkThread.VIEW_LOG_SIZE) {
                    pratio = (int) (((double) Write_readByte / (double) Write_filesize) * 100);
                    if (pratio >= viewcount) {
                        LogUtil.log(LogUtil.INFO, szSearchCount + fileName
                                + " : " + pratio + "%");
                        viewcount = viewcount + 20;
                    }
                }
                if (Write_readByte == Write_filesize) {
                    break;
                }
            }
            // Setting fout to null here is what the finally block treats as a completed write.
            inChannel.close();
            inChannel = null;
            fout.close();
            fout = null;


            // 어떤파일인지 정보도 넘기자.
            //Get CRC
            String getCrcString = genCrc.GetCrcCode();
            // The reply joins "OK", the canonical saved path and the CRC string with no separator
            // between them.
            tBuffer = (new StringBuilder("OK")
                            .append(SaveFileName)
                            .append(getCrcString)).toString()
                            .getBytes("UTF-8");
            oStream.put(tBuffer);
            oStream.flip();
            clientChannel.write(oStream);
            oStream.clear();
        } catch (SocketException se) {
            // Socket errors are only logged; no reply is sent to the client.
            LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(se));
        } catch (Exception e) {
            LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
            try {
                // The stack trace is sent to the client as the error reply. A trace over 64 KiB
                // overflows the buffer, and the catch below handles that.
                tBuffer = LogUtil.getTrace(e).getBytes("UTF-8");
                oStream.put(tBuffer);
                oStream.flip();
                clientChannel.write(oStream);
                oStream.clear();
            } catch (IOException oe) {
                // An I/O failure while sending the error reply is logged as the client having gone
                // away.
                LogUtil.log(LogUtil.WARN, "User Interrupted");
            } catch (Exception ex) {
                LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(ex));
            }
        } finally {
            iStream.clear();
            iStream = null;
            oStream.clear();
            oStream = null;
            try {
                // Either condition counts as a failure: fout still open means run stopped before
                // the close after the loop, and a byte-count mismatch means a short or overlong
                // transfer. In both cases the partial file is deleted.
                if ((fout != null)
                        || (Write_readByte != Write_filesize)) {
                    LogUtil.log(LogUtil.ERROR,
                            "Getting File Error, delete uncompleted file "
                            + SaveFileName);
                    if (inChannel != null) {
                        inChannel.close();
                        inChannel = null;
                    }
                    if (fout != null) {
                        fout.close();
                        fout = null;
                    }
                    File tfile = new File(SaveFileName);
                    if (tfile.exists()) {
                        tfile.delete();
                    }
                }
            } catch (Exception e) {
                LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
            } finally {
                // Runs even if cleanup failed, and passes the elapsed milliseconds along with this
                // worker.
                long execTime = System.currentTimeMillis() - curtime;
                if (m_socketThread != null) {
                    m_socketThread.returnThreadPool(this, szSearchCount,
                            execTime, LogUtil.INFO);
                }
            }
        }
    }

    /**
     * Returns null for an empty name. A path starting with '$' is split on the platform separator,
     * falling back to backslash when that split yields one piece. Its first segment is replaced by
     * IN2DORProperties.getIn2Path: on '/', "$X/sub" with "a.txt" becomes getIn2Path("$X") +
     * "/sub/a.txt". Any other path is used as given. Missing parent directories are created, and
     * the result is the canonical path, or null if canonicalisation fails.
     */
    private String getFileName(String MayBePath, String MayBeName) throws Exception {
        if ((MayBeName == null) || (MayBeName.length() == 0)) {
            return null;
        }
        StringBuffer fullName = new StringBuffer();
        String[] sp = null;
        if ((MayBePath != null) && (MayBePath.length() != 0)) {
            if (MayBePath.charAt(0) == '$') {
                // The separator is prefixed with a backslash so the regex treats it literally.
                sp = MayBePath.split("\\" + File.separator);
                if (sp.length == 1) {
                    sp = MayBePath.split("\\\\");
                }
                fullName.append(IN2DORProperties.getIn2Path(sp[0]));
                for (int i = 1; i < sp.length; i++) {
                    fullName.append(File.separatorChar);
                    fullName.append(sp[i]);
                }
            } else {
                fullName.append(MayBePath);
            }
        }
        fullName.append(File.separatorChar);
        fullName.append(MayBeName);
        File tFile = new File(fullName.toString());
        // This check is made on the joined path before any directory is created.
        if (!IN2DORProperties.isInIn2Path(tFile)) {
            throw new Exception("File path is outside the IN2 folders : " + fullName);
        }
        File pFile = new File(tFile.getParent());
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        try {
            return tFile.getCanonicalPath();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void init(Object socketObj) {
        // The object must be a SocketChannel; NIOSocketThread.accept returns one.
        clientChannel = (SocketChannel) socketObj;
    }

    @Override
    public void finalize() {
        try {
            // Clearing the field after closing leaves no reference to the closed channel.
            clientChannel.close();
            clientChannel = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
