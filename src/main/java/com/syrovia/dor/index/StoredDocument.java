/*
 * Holds the stored fields of one document, keyed by a uid, until a subclass's Write sends them to
 * a store. Strings go into a map, while binary values are appended into one growing byte buffer
 * and recorded by name with their offset and length.
 */
package com.syrovia.dor.index;

import java.io.Serializable;
import java.util.Hashtable;

/*
 * DB문서의 사본(컬럼 )부분을 가져오기 위한 저장된 정보 객체
 */
public abstract class StoredDocument implements Serializable {
	protected final String IndexName;

	protected final String keyfield = "_id";

	protected long uid;

	protected byte[] binarys = new byte[128];

	protected int m_offset = 0;

	protected Hashtable<String, String> FieldValueMap = new Hashtable<String, String>();

	protected Hashtable<String, Integer[]> BinaryValueMap = new Hashtable<String, Integer[]>();

	public StoredDocument(String IndexName) {
		this.IndexName = IndexName;
	}

	public void setUID(long uid) {
		this.uid = uid;
	}

	public String getKeyField() {
		return keyfield;
	}

	public long getuid() {
		return this.uid;
	}

	public void putString(String key, String value)
			throws NullPointerException {
		FieldValueMap.put(key, value);
	}

	public String getString(String key) throws NullPointerException {
		return FieldValueMap.get(key);
	}

	/**
	 * Appends the bytes at m_offset and, when they don't fit, grows the buffer by length: with 100
	 * of 128 bytes used, adding 50 bytes gives a 178-byte buffer, records {100, 50} and moves
	 * m_offset to 150.
	 */
	public void putBinary(String key, byte[] value, int offset, int length) {
		if (length > (binarys.length - m_offset)) {
			byte[] t = new byte[binarys.length + length];
			System.arraycopy(binarys, 0, t, 0, binarys.length);
			binarys = t;
		}
		System.arraycopy(value, offset, binarys, m_offset, length);
		BinaryValueMap.put(key, new Integer[] { m_offset, length });
		m_offset += length;
	}

	public byte[] getBinaryInstance() {
		return this.binarys;
	}

	public Integer[] getBinaryOffset(String key) {
		return BinaryValueMap.get(key);
	}

	public abstract void Write() throws Exception;

	/**
	 * After clear both maps and the buffer are null, so the object cannot be filled or written
	 * again.
	 */
	public void clear() {
		BinaryValueMap.clear();
		BinaryValueMap = null;
		FieldValueMap.clear();
		FieldValueMap = null;
		binarys = null;
	}
}
