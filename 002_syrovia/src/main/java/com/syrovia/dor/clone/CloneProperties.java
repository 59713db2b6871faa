/*
 * Holds clone settings and the 8-byte header format used when forwarding indexing work to other
 * servers. Static members write and read that header (a marker byte, a one-letter function code,
 * the body length at offset 4), rebuild an object from a byte range, and keep socket timeouts
 * shared by all callers. The instance from getInstance keeps the targets, each parsed as a remote
 * ip and port or a local path, along with the set of indexes to clone and the method and sync
 * flag.
 */
package com.syrovia.dor.clone;

import com.syrovia.util.StrUtil;

import java.io.ByteArrayInputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class CloneProperties {
    public static final int HEAD_SIZE = 8;
    public static final byte HEADER = 64;

    /**
     * Reads exactly one Java-serialized object from data[offset, offset+length) and closes both
     * streams; a short or malformed range comes back as the thrown exception.
     */
    public static Object getByteToObject(byte[] data, int offset, int length)
            throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(data, offset, length);
        ObjectInput in = new ObjectInputStream(bis);
        Object readObject = in.readObject();
        in.close();
        bis.close();
        return readObject;
    }

    /**
     * These are static, so values set through setTimeOut and setSoLingerTime apply to every caller
     * rather than per instance.
     */
    public static int mConnectionTimeOut = 300;
    public static int mReadTimeOut = 600000;
    public static int mSoLingerTime = -1;

    /**
     * Reverses MakeObjectIndexHeader: byte 1 holds the one-letter code, so both delete names read
     * back as 'D'.
     */
    public static char getFunctionName(byte[] header) {
        return (char) header[1];
    }

    public static int getBodyLength(byte[] header) {
        return StrUtil.decodeInt(header, 4);
    }

    /**
     * Fills the caller's array in place and returns it, so the array must be at least HEAD_SIZE
     * long. An unmatched name leaves byte 1 unchanged (zero in a new array), and bytes 2 and 3 are
     * never written.
     */
    public static byte[] MakeObjectIndexHeader(byte[] header, String FunctionName, int bodyLength) {
        header[0] = HEADER;
        if (FunctionName.equals("GeneralIndex")) {
            header[1] = 'I';
        } else if (FunctionName.equals("GeneralDelete")) {
            header[1] = 'D';
        } else if (FunctionName.equals("DeleteDocumentOfIndex")) {
            header[1] = 'D';
        } else if (FunctionName.equals("UpdateDocumentBoost")) {
            header[1] = 'U';
        } else if (FunctionName.equals("FixFieldUpdate")) {
            header[1] = 'F';
        }
        StrUtil.encodeInt(bodyLength, header, 4);
        return header;
    }

    public static void setTimeOut(int ConnectionTimeOut, int ReadTimeOut) {
        mConnectionTimeOut = ConnectionTimeOut;
        mReadTimeOut = ReadTimeOut;
    }

    public static void setSoLingerTime(int soLingerTime) {
        mSoLingerTime = soLingerTime;
    }

    /**
     * Parsed form of one target entry: either the port is set and IndexPath is null, or the port
     * is -1 and IndexPath holds the whole string.
     */
    private class ServerInfo {
        private String ServerIp = null;
        private int ServerPort = -1;
        private String IndexPath = null;
        private String InfoString = null;

        // "ip:port" denotes a remote server; anything else is taken as a local index path
        public ServerInfo(String InfoString) {
            String[] splist = InfoString.split(":");
            String IndexPath = InfoString;
            String ServerIp = null;
            int Port = -1;
            if (splist.length == 2) {
                ServerIp = splist[0];
                char ch;
                boolean isNotNum = false;
                for (int i = 0; i < ServerIp.length(); i++) {
                    ch = ServerIp.charAt(i);
                    if (!((ch >= '0' && ch <= '9') || ch == '.')) {
                        isNotNum = true;
                        break;
                    }
                }
                if (isNotNum) {
                    ServerIp = null;
                } else {
                    // A non-numeric port leaves Port at -1, so the entry is treated as a path even
                    // though ServerIp stays set.
                    try {
                        Port = Integer.parseInt(splist[1]);
                    } catch (Exception e) {
                    }
                }
            }
            if (Port != -1) {
                IndexPath = null;
            }
            this.ServerIp = ServerIp;
            this.ServerPort = Port;
            this.IndexPath = IndexPath;
            this.InfoString = InfoString;
        }

        public String getServerIp() {
            return ServerIp;
        }

        public int getServerPort() {
            return ServerPort;
        }

        public String getIndexPath() {
            return IndexPath;
        }

        public String getServerInfoString() {
            return InfoString;
        }
    }

    private final ArrayList<ServerInfo> ServerInfos = new ArrayList<ServerInfo>();
    private final HashSet<String> IndexList = new HashSet<String>();
    private boolean bSynch = true;
    private String UseMethod = "false";
    private static CloneProperties m_obj = null;

    /**
     * Method "DOC" always forces synchronous mode, whatever bSynch was passed.
     */
    public void setMethod(String Method, boolean bSynch) {
        this.UseMethod = Method;
        this.bSynch = bSynch;
        if (UseMethod.equals("DOC") && !bSynch) {
            this.bSynch = true;
        }
    }

    public String getUseMethod() {
        return UseMethod;
    }

    public boolean getSynchronize() {
        return (bSynch);
    }


    public void addIndexList(String IndexName) {
        IndexList.add(IndexName);
    }

    /**
     * An empty list means no filter, so every index is cloned.
     */
    public boolean isCloneIndex(String IndexName) {
        if (IndexList.size() == 0) {
            return true;
        }
        return IndexList.contains(IndexName);
    }

    public int getIndexListCount() {
        return IndexList.size();
    }

    public void addServerInfo(String InfoString) {
        ServerInfos.add(new ServerInfo(InfoString));
    }

    public int size() {
        return ServerInfos.size();
    }

    /**
     * Only the upper bound is checked, so i must be non-negative. An index past the end yields
     * null here and -1 from getServerPort.
     */
    public String getServerIp(int i) {
        if (i + 1 > ServerInfos.size()) {
            return null;
        }
        return ServerInfos.get(i).getServerIp();
    }

    public String getIndexPath(int i) {
        if (i + 1 > ServerInfos.size()) {
            return null;
        }
        return ServerInfos.get(i).getIndexPath();
    }

    public int getServerPort(int i) {
        if (i + 1 > ServerInfos.size()) {
            return -1;
        }
        return ServerInfos.get(i).getServerPort();
    }

    public String getServerInfoString(int i) {
        if (i + 1 > ServerInfos.size()) {
            return null;
        }
        return ServerInfos.get(i).getServerInfoString();
    }

    /**
     * Lazily created; the synchronized static method keeps two concurrent first calls from each
     * building an instance.
     */
    synchronized public static CloneProperties getInstance() {
        if (m_obj == null) {
            m_obj = new CloneProperties();
        }
        return (m_obj);
    }
}
