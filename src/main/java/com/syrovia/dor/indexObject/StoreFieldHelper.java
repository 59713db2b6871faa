/*
 * Packs a map of string fields into one byte array and reads it back, either whole or for chosen
 * names only. The layout is a four-byte field count, then one length pair per field (name length,
 * then value length), then all UTF-8 names back to back, then all values in the same order.
 * getFieldFromByte relies on that order to find each value's position from the running sum of
 * value lengths.
 */
package com.syrovia.dor.indexObject;

import com.syrovia.util.StrUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 저장된 필드를 ByteArray형태로 변환, ByteArray를 Field값으로 파싱한다.
 */
public class StoreFieldHelper {
	
	/**
	 * field(map 형태)로 부터 byteArray를 얻는다.
	 * 
	 * @param fields  필드 정보
	 * @return buffer   	{@link byte[]}
	 */
	static public byte[] getByteStreamFromFields(Map<String, String> fields) throws IOException {
		// Holds name and value bytes alternately, so even positions are names and odd positions
		// are their values.
		ArrayList<byte[]> data = new ArrayList<byte[]>(fields.size() << 1);
		byte head[] = null;

		int fieldSize = fields.size();
		// Example: one field "a" = "xy" gives a 12-byte head (count 1, lengths 1 and 2), then "a",
		// then "xy", 15 bytes in all.
		int headSize = 4 + (8 * fieldSize);
		int fnameSize = 0;
		int fvalueSize = 0;

		int headoffset = 0;

		head = new byte[headSize];

		/** field 개수 기록 **/
		StrUtil.encodeInt(fieldSize, head, headoffset);
		headoffset += 4;

		/** field value stream generate **/
		String key, value;
		byte k[], v[];

		for (Iterator<String> it = fields.keySet().iterator(); it.hasNext();) {
			key = it.next();
			value = fields.get(key);
			if (key == null)
				continue;
			// A null value is stored as an empty string, so it reads back as "" rather than null.
			if (value == null)
				value = "";

			k = key.getBytes("UTF-8");
			v = value.getBytes("UTF-8");

			fnameSize += k.length;
			StrUtil.encodeInt(k.length, head, headoffset);
			headoffset += 4;
			data.add(k);

			fvalueSize += v.length;
			StrUtil.encodeInt(v.length, head, headoffset);
			headoffset += 4;
			data.add(v);
		}

		/** 하나의 stream으로 합침 **/
		int totalsize = headSize + fnameSize + fvalueSize;

		byte buf[] = new byte[totalsize];

		System.arraycopy(head, 0, buf, 0, headSize); // head copy

		int fnameOffset = headSize;
		// Values start right after the last name byte.
		int fvalueOffset = fnameOffset + fnameSize;

		for (int i = 0; i < data.size(); i += 2) {
			System.arraycopy(data.get(i), 0, buf, fnameOffset, data.get(i).length);
			fnameOffset += data.get(i).length;

			System.arraycopy(data.get(i + 1), 0, buf, fvalueOffset, data.get(i + 1).length);
			fvalueOffset += data.get(i + 1).length;
		}

		return buf;
	}

	/** field name. value의 offset, size **/
	public static class oInfo {
		/**
		 * Offset is relative to the start of the value region, not to the buffer.
		 */
		private final int offset;
		private final int length;

		public oInfo(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int getoffset() {
			return this.offset;
		}

		public int getlength() {
			return this.length;
		}
		
		@Override
		public String toString() {
			return " [" + offset + ":" + length + "] ";
		}
	}

	/**
	 * Map<String,String> 형태로 필드변환 
	 * 
	 * @return field  Map<String,String> 	{@link Map<String,String>}
	 * 
	 */
	static public Map<String, String> getFieldFromByte(byte[] buf, Set<String> loadFields) throws IOException {

		Map<String, String> field = new HashMap<String, String>();
		// A null buffer yields an empty map rather than an error.
		if (buf == null)
			return field;

		int headOffset = 0;
		int fieldSize = StrUtil.decodeInt(buf, 0);
		headOffset += 4;
		
		/** field Name Offset, size를 생성한다. **/
		Map<String, oInfo> fieldOffset = new HashMap<String, oInfo>(fieldSize);

		int headSize = 4 + (8 * fieldSize);
		int fvalueOffset = 0;
		// sp walks the name region from its start; when the loop ends it points at the first value
		// byte.
		int sp = headSize;
		for (int i = 0; i < fieldSize; i++) {
			/** field Name **/
			int fldnameSize = StrUtil.decodeInt(buf, headOffset);
			String fldName = new String(buf, sp, fldnameSize, "UTF-8");
			sp += fldnameSize;
			
			headOffset += 4;
			/** field value **/
			int fldvalueSize = StrUtil.decodeInt(buf, headOffset);
			headOffset += 4;
			
			// A repeated name keeps only its last value.
			fieldOffset.put(fldName, new oInfo(fvalueOffset, fldvalueSize));
			fvalueOffset += fldvalueSize;
		}
		
		// Serves as the base for the relative offsets: in the 15-byte example the base is 13, so
		// "xy" is read from bytes 13 and 14.
		fvalueOffset = sp;

		/** load field을 읽고, load가 설정되지 않았을 경우 모두 읽는다 **/
		if(loadFields == null || loadFields.size() == 0) {			
			oInfo offset;
			String value;
			
			for (Iterator<String> it = fieldOffset.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				if (key == null || key.length() == 0)
					continue;
	
				offset = fieldOffset.get(key);
				value = new String(buf, offset.offset + fvalueOffset, offset.length, "UTF-8");
				field.put(key, value);
			}
			return field;
		}
		
		oInfo offset;
		String value;
		
		for (Iterator<String> it = loadFields.iterator(); it.hasNext();) {
			String key = it.next();
			if (key == null || key.length() == 0)
				continue;

			offset = fieldOffset.get(key);
			// Requested names that are absent from the buffer are left out of the result rather
			// than mapped to null.
			if (offset == null)
				continue;
			
			value = new String(buf, offset.offset + fvalueOffset, offset.length, "UTF-8");
			field.put(key, value);
		}
		
		return field;
	}
}
