/*
 * Holds the clone settings as a lazily created singleton: a list of target entries parsed from
 * strings, where an entry with a numeric IP and a port is a server and any other entry is an index
 * path, plus a set of index names that limits which indexes are cloned. Static helpers build and
 * read the 8-byte request header and deserialize a Java-serialized object from a byte range.
 * Lookups by position go through ServerInfos, so the same i refers to one entry across
 * getServerIp, getServerPort, getIndexPath and getServerInfoString.
 */
package com.syrovia.dor.clone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * clone properties 관리. clone 대상 서버(ip, port)와 clone 대상 index.
 */
public class CloneProperties {
	/**
	 * Header layout: byte 0 is the HEADER marker, byte 1 a function code character, and the body
	 * length is encoded as an int starting at offset 4.
	 */
	public static final int HEAD_SIZE = 8;
	public static final byte HEADER = 64;
	public static int mConnectionTimeOut = 300;
	public static int mReadTimeOut = 600000;
	public static int mSoLingerTime = -1;

	/**
	 * Reads exactly one object from data starting at offset, using at most length bytes.
	 */
	public static Object getByteToObject(byte[] data, int offset, int length) throws Exception {
		java.io.ObjectInput in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(data, offset, length));
		Object readObject = in.readObject();
		in.close();
		return readObject;
	}

	public static char getFunctionName(byte[] header) {
		return (char) header[1];
	}

	public static int getBodyLength(byte[] header) {
		return com.syrovia.util.StrUtil.decodeInt(header, 4);
	}

	/**
	 * Fills the caller's array in place and returns that same array; an unrecognized FunctionName
	 * leaves byte 1 unchanged, while both delete names map to 'D'.
	 */
	public static byte[] MakeObjectIndexHeader(byte[] header, String FunctionName, int bodyLength) {
		header[0] = HEADER;
		if (FunctionName.equals("GeneralIndex")) {
			header[1] = 'I';
		} else if (FunctionName.equals("GeneralDelete") || FunctionName.equals("DeleteDocumentOfIndex")) {
			header[1] = 'D';
		} else if (FunctionName.equals("UpdateDocumentBoost")) {
			header[1] = 'U';
		} else if (FunctionName.equals("FixFieldUpdate")) {
			header[1] = 'F';
		}
		com.syrovia.util.StrUtil.encodeInt(bodyLength, header, 4);
		return header;
	}

	private class ServerInfo {
		private String ServerIp = null;
		private int ServerPort = -1;
		private String IndexPath = null;
		private String InfoString = null;

		public ServerInfo(String InfoString) {
			this.InfoString = InfoString;
			String[] splist = InfoString.split(":");
			String IndexPath = InfoString;
			String ServerIp = null;
			int Port = -1;
			if (splist.length == 2) {
				ServerIp = splist[0];
				boolean isNotNum = false;
				for (int i = 0; i < ServerIp.length(); i++) {
					char ch = ServerIp.charAt(i);
					if (!(ch >= '0' && ch <= '9') && (ch != '.')) {
						isNotNum = true;
						break;
					}
				}
				if (isNotNum) {
					ServerIp = null;
				} else {
					try {
						Port = Integer.parseInt(splist[1]);
					} catch (Exception e) {
					}
				}
			}
			// A parsed port marks a server entry, so the path is cleared. If no port was parsed,
			// IndexPath keeps the whole input string and the port stays -1.
			if (Port != -1) {
				IndexPath = null;
			}
			this.ServerIp = ServerIp;
			this.ServerPort = Port;
			this.IndexPath = IndexPath;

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

	}

	private final ArrayList<ServerInfo> ServerInfos = new ArrayList<ServerInfo>();
	private final Set<String> IndexList = new HashSet<String>();
	private static CloneProperties m_obj = null;
	private boolean bSynch = true;

	public boolean getSynchronize() {
		return bSynch;
	}

	public String getServerInfoString(int i) {
		if (i + 1 > ServerInfos.size()) {
			return null;
		}
		return ServerInfos.get(i).InfoString;
	}

	public static synchronized CloneProperties getInstance() {
		if (m_obj == null) {
			m_obj = new CloneProperties();
		}
		return m_obj;
	}

	/**
	 * Duplicate index names collapse into one set entry.
	 */
	public void addIndexList(String IndexName) {
		IndexList.add(IndexName);
	}

	public boolean isCloneIndex(String IndexName) {
		// An empty list means every index is cloned.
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

	public String getServerIp(int i) {
		// Indexes at or past the size return null, or -1 for the port, instead of throwing.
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

}
