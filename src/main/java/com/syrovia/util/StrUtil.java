/*
 * Static helpers that pack numbers into big-endian bytes at a given offset and unpack them, encode
 * typed values from strings by a one-letter type code, and do small string jobs such as replacing,
 * padding, tokenizing and counting. The encode methods write into the caller's array and return
 * that same array. The decoders mask each byte with 0xff so that signed bytes do not sign-extend.
 * IN2Stream uses the short and int pair for its file header.
 */
package com.syrovia.util;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;
import java.util.Vector;

public class StrUtil {
	/**
	 * Each argument is followed by one space, including the last; a null argument appends the text
	 * null.
	 */
	public static String toStringArray(String... str) {
		StringBuilder buf = new StringBuilder();
		for(String s : str) {
			buf.append(s).append(' ');
		}
		return buf.toString();
	}

	/**
	 * Prefixes the seed with the local host address and an underscore; if the lookup fails only
	 * the seed remains, e.g. seed 7 gives 7.
	 */
	public static String UIDGenString(int Seed) {
		String tStr = null;
		StringBuilder buf = new StringBuilder();
		
		try {
			tStr = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
		}

		if (tStr != null) buf.append(tStr).append("_");
		buf.append(Integer.toString(Seed));
		
		return buf.toString();
	}
	
	/**
	 * Byte length needed for a value of the given type code: I, S and L take the Const sizes, F
	 * takes 4 and B takes 1, and M reads the number before the first semicolon of str, capped at
	 * 255. A null type or an unknown code gives 0.
	 */
	public static int getLengthModifyData(String str, String type) {
		int length = 0;
		if (type == null) return length;
		
		char ch = type.charAt(0);
		if (ch == 'I') length = Const.INT_SIZE;
		else if (ch == 'S') length = Const.SHORT_SIZE;
		else if (ch == 'L') length = Const.LONG_SIZE;
		else if (ch == 'F') length = 4;
		else if (ch == 'B') length = 1;
		else if (ch == 'M') {
			length = Integer.parseInt(str.substring(0, str.indexOf(';')));
			if (length > 255) length = 255; // byte max
		}
		return length;
	}
	
	/**
	 * Encodes str into out from index 0 by the same type codes. B clamps values above 255 before
	 * the byte cast, so 300 is stored as 255 (byte -1). Any parse failure prints the error and
	 * returns null.
	 */
	public static byte[] ModifyData(String str, String type, byte[] out) {
		if (type == null) return out;
		
		try {
			char ch = type.charAt(0);
			if (ch == 'I') out = encodeInt(Integer.parseInt(str), out, 0);
			else if (ch == 'S') out = encodeShort(Short.parseShort(str), out, 0);
			else if (ch == 'L') out = encodeLong(Long.parseLong(str), out, 0);
			else if (ch == 'F') out = encodeFloat(Float.parseFloat(str), out, 0);
			else if (ch == 'B') {
				short t = Short.parseShort(str);
				if (t > 255) t = 255;
				out[0] = (byte) t;
			}
			else if (ch == 'M') {
				// M strings hold a total length, then value:type pairs separated by semicolons;
				// the first piece is skipped and each pair is encoded and copied after the
				// previous one. E.g. 5;1.5:F;7:B writes the four float bytes of 1.5 at 0..3 and 7
				// at index 4.
				String[] sp = str.split("\\;");
				int offset = 0;
				for(int i=1;i<sp.length;i++) {
					String[] sup = sp[i].split("\\:");
					byte[] tb = new byte[getLengthModifyData(sup[0], sup[1])];
					// A failing nested value makes the whole result null.
					if (ModifyData(sup[0], sup[1], tb) == null) return null;
					System.arraycopy(tb, 0, out, offset, tb.length);
					offset += tb.length;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}
	
	/**
	 * High byte first: 258 becomes {1, 2}.
	 */
	public static byte[] encodeShort(short in, byte[] out, int offset) {
		out[offset] = (byte) (in >> 8);
		out[offset+1] = (byte) (in);
		return out;
	}
	
	/**
	 * The final cast makes {0xFF, 0xFF} decode to -1, matching what encodeShort writes for -1.
	 */
	public static short decodeShort(byte[] in, int offset) {
		return (short) (  (in[offset] & 0xff) << 8 |
			             (in[offset+1] & 0xff));
	}
	
	/**
	 * 32-bit integers
	 * 
	 * @param in
	 * @return byte[]
	 */
	public static byte[] encodeInt(int in, byte[] out, int offset) {
		out[offset] = (byte) (in >> 24);
		out[offset+1] = (byte) (in >> 16);
		out[offset+2] = (byte) (in >>  8);
		out[offset+3] = (byte) (in);
		return out;
	}
	
	public static int decodeInt(byte[] in, int offset) {
		return (in[offset  ] & 0xff) << 24 |
			   (in[offset+1] & 0xff) << 16 |
			   (in[offset+2] & 0xff) << 8  |
			   (in[offset+3] & 0xff);
	}
	
	/**
	 * Reads four bytes at the buffer's position and advances it by four.
	 */
	public static int decodeInt(ByteBuffer in) {
		return (in.get() & 0xff) << 24 |
			   (in.get() & 0xff) << 16 |
			   (in.get() & 0xff) << 8  |
			   (in.get() & 0xff);
	}
	
	/**
	 * Reinterprets the stored int bits, so encodeFloat followed by decodeFloat returns the same
	 * float.
	 */
	public static float decodeFloat(byte[] in, int offset) {
		return Float.intBitsToFloat(decodeInt(in, offset));
	}
	
	public static byte[] encodeFloat(float in, byte[] out, int offset) {
		return encodeInt(Float.floatToIntBits(in), out, offset);
	}
	
	public static double decodeDouble(byte[] in, int offset) {
		return Double.longBitsToDouble(decodeLong(in, offset));
	}
	
	public static byte[] encodeDouble(double in, byte[] out, int offset) {
		return encodeLong(Double.doubleToLongBits(in), out, offset);
	}
	
	/**
	 * 
	 * @param in long
	 * @return byte[]
	 */
	public static byte[] encodeLong(long in, byte[] out, int offset) {
		out[offset] = (byte) (in >> 56);
		out[offset+1] = (byte) (in >> 48);
		out[offset+2] = (byte) (in >> 40);
		out[offset+3] = (byte) (in >> 32);
		out[offset+4] = (byte) (in >> 24);
		out[offset+5] = (byte) (in >> 16);
		out[offset+6] = (byte) (in >>  8);
		out[offset+7] = (byte) (in);
		return out;
	}

	/**
	 * Casting a byte to long sign-extends it, so each value is masked into its own 8-bit slot
	 * after shifting.
	 */
	public static long decodeLong(byte[] in, int offset) {
		long value = 0;
		value |= ((long) in[offset  ] << 56) & 0xFF00000000000000L;
		value |= ((long) in[offset+1] << 48) & 0x00FF000000000000L;
		value |= ((long) in[offset+2] << 40) & 0x0000FF0000000000L;
		value |= ((long) in[offset+3] << 32) & 0x000000FF00000000L;
		value |= ((long) in[offset+4] << 24) & 0x00000000FF000000L;
		value |= ((long) in[offset+5] << 16) & 0x0000000000FF0000L;
		value |= ((long) in[offset+6] <<  8) & 0x000000000000FF00L;
		value |= ((long) in[offset+7]) & 0x00000000000000FFL;
		return value;
	}
	
	/**
	 * Consumes eight bytes, advancing the buffer's position.
	 */
	public static long decodeLong(ByteBuffer in) {
		long value = 0;
		value |= ((long) in.get() << 56) & 0xFF00000000000000L;
		value |= ((long) in.get() << 48) & 0x00FF000000000000L;
		value |= ((long) in.get() << 40) & 0x0000FF0000000000L;
		value |= ((long) in.get() << 32) & 0x000000FF00000000L;
		value |= ((long) in.get() << 24) & 0x00000000FF000000L;
		value |= ((long) in.get() << 16) & 0x0000000000FF0000L;
		value |= ((long) in.get() <<  8) & 0x000000000000FF00L;
		value |= ((long) in.get()) & 0x00000000000000FFL;
		return value;
	}
	
	/**
	 * Picks the decoder whose width equals length; any other length returns an empty string.
	 */
	public static String ConvertByteToString(byte[] in, int offset, int length) {
		String returnStr = "";
		switch(length) {
			case Const.SHORT_SIZE: returnStr = Short.valueOf(StrUtil.decodeShort(in, offset)).toString(); break;
			case Const.INT_SIZE: returnStr = Integer.valueOf(StrUtil.decodeInt(in, offset)).toString(); break;
			case Const.LONG_SIZE: returnStr = Long.valueOf(StrUtil.decodeLong(in, offset)).toString(); break;
			default: break;
		}
		return returnStr;
	}
	
	/**
	 * 
	 * @param text Object
	 * @return String
	 */
	public static String getString(Object text) {
		// null becomes an empty string; any other object is converted and trimmed.
		String retValue = "";
		if( text == null ) return retValue;
		retValue = text.toString().trim();
		return retValue;
	}
	
	/**
	 * Replaces each non-overlapping occurrence of rep by tok, scanning left to right; e.g. a.b.c
	 * with . and - gives a-b-c. A null str gives an empty string, and a str without rep is
	 * returned as is.
	 */
	public static String replaceStr(String str, String rep, String tok) {
		StringBuffer retStr = new StringBuffer();
		if (str == null) return "";

		int i = 0;
		int j = 0;

		while((j = str.indexOf(rep, i)) > -1) {
			retStr.append(str.substring(i, j));
			retStr.append(tok);
			i = j + rep.length();
		}

		// i stays 0 only when nothing matched.
		if (i == 0) return str;
		if (i < str.length()) retStr.append(str.substring(i));
		
		return retStr.toString();
	}
	
	/**
	 * Same replacement without the null check; the loop also stops once iStart reaches the end, so
	 * a match that ends the string adds no empty tail. E.g. xax with x and y gives yay.
	 */
	public static String doReplace(String sSource, String sToReplace, String sReplaceWith) {
        int iStart = 0, iPos = 0, iReplLength = sToReplace.length(), iSourceLength = sSource.length();
        StringBuffer sb = new StringBuffer();

        while ((iStart < iSourceLength) && ((iPos = sSource.indexOf(sToReplace, iStart)) > -1)) {
            if (iPos > iStart) {
                sb.append(sSource.substring(iStart, iPos));
            }
            sb.append(sReplaceWith);
            iStart = iPos + iReplLength;
        }
        
        if (iStart < iSourceLength) {
            sb.append(sSource.substring(iStart));
        }
        
        return sb.toString();
    }

	/**
	 * Returns a new array one longer with str last; the input array is left unchanged.
	 */
	public static String[] addArrayObject(String[] arrayObj, String str) {
		String[] temp = new String[arrayObj.length + 1];
		int i;
		for (i=0; i < arrayObj.length; i++) temp[i] = arrayObj[i];
		temp[i] = str;
		return temp;
	}

	/**
	 * Takes the string's ISO-8859-1 bytes and decodes them as KSC5601; returns null if either
	 * charset is unsupported.
	 */
	public static String toKor(String en) {
		if (en == null) return null;
		String new_str = null;
		try {
			new_str = new String(en.getBytes("8859_1"), "KSC5601");
		} catch (UnsupportedEncodingException ex) {
			ex.getMessage();
		}
		return new_str;
	}

	/**
	 * Pads with spaces or cuts to exactly length characters: ab with 4 gives ab plus two spaces,
	 * and abcdef with 3 gives abc.
	 */
	public static String setLength(String str, int length) {
		StringBuffer sb = new StringBuffer();
		if (str.length() <= length) {
			sb.append(str);
			for (int i=0; i<length-str.length(); i++) sb.append(" ");
		} else {
			sb.append(str.substring(0, length));
		}
		return sb.toString();
	}

	/**
	 * Takes the substring only when both indexes are below the length; otherwise the whole string
	 * comes back, e.g. abc with 1 and 3 returns abc, not bc.
	 */
	public static String subStr(String str, int startIndex, int endIndex) {
		if (str.length() > startIndex && str.length() > endIndex) {
			return str.substring(startIndex, endIndex);
		} else {
			return str;
		}
	}
	
	/**
	 * StringTokenizer skips empty runs between delimiters, but each token is trimmed afterwards,
	 * so a, ,b split on a comma gives a, an empty string, and b.
	 */
	public static String[] tokenize(String str, String delim) {
		StringTokenizer st = new StringTokenizer(str, delim);
		Vector<String> v = new Vector<String>();

		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			v.add(token);
		} 

		String[] ret = new String[v.size()];
		for (int i=0;i<v.size(); i++) ret[i] = v.get(i);
		return ret;
	}
	
	/**
	 * O for true, X for false.
	 */
	public static String getBooleanStr(boolean value) throws Exception {
		String retValue = "X";
		if( value ) retValue = "O";
		return retValue;
	}

	// Strips a leading UTF-8 byte order mark
	public static String utf8trim(String str) {
		// Any exception is logged as fatal and turns into a null result.
		try {
			byte[] strByte = str.getBytes("UTF-8");
			if (strByte.length >= 3 && strByte[0] == -17 && strByte[1] == -69 && strByte[2] == -65)
				return new String(strByte, 3, strByte.length - 3, "UTF-8");
			return str;
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
			return null;
		}
	}

	/** str의 [start, end) 구간을 rep로 바꾼다. */
	public static String deleteRangeStr(String str, int start, int end, String rep) {
		// E.g. hello with 1, 3 and X gives hXlo.
		return new StringBuilder(str.substring(0, start)).append(rep).append(str.substring(end)).toString();
	}

	/** str 안에 sub가 (겹치지 않게) 나오는 횟수 */
	public static int countStr(String str, String sub) {
		// E.g. aaaa with aa counts 2.
		int cnt = 0;
		for (int pos = str.indexOf(sub); pos > -1; pos = str.indexOf(sub, pos + sub.length()))
			cnt++;
		return cnt;
	}

	/**
	 * Each element is cast to String, so a non-String element throws ClassCastException.
	 */
	public static String[] list2array(java.util.List<?> list) {
		String[] arr = new String[list.size()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = (String) list.get(i);
		return arr;
	}

	/** Joins the strings with ",", e.g. for logs. */
	public static String mergeStr(String[] str) {
		return String.join(",", str);
	}
}
