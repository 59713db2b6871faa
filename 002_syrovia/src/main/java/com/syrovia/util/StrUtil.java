/*
 * Holds static helpers for three jobs: writing typed text values as big-endian bytes and reading
 * them back, small string edits (replace, pad, trim, split), and building an id string. Callers
 * size a buffer with getLengthModifyData and then fill it with ModifyData. Both choose their case
 * from the first character of a type code (I, S, L, F, B, M), and the M case recurses over
 * "value:type" parts. Each encoder writes the most significant byte first at a given offset and
 * returns the same array, and the matching decoder reads that layout back. The class keeps no
 * state.
 */
package com.syrovia.util;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;
import java.util.Vector;

public class StrUtil {
	public static String UIDGenString(int Seed) {
		String tStr = null;
		StringBuilder buf = new StringBuilder();
		
		// Generates the prefix of the id using the local host address
		try {tStr = InetAddress.getLocalHost().getHostAddress();} catch (Exception e) {};
		
		// tStr is still null when the address lookup threw, so the "_" separator is skipped as
		// well, and seed 42 alone gives "42".
		if (tStr!=null) {
			buf.append(tStr);
			buf.append("_");
		}
		
		// Generates the suffix of the id using the seed argument (should be unique)
		buf.append(Integer.toString(Seed));
		
		return buf.toString();
	}

	public static int getLengthModifyData(String str, String type) {
		int length = 0;
		if (type == null) {
			return length;
		}

		char ch = type.charAt(0);

		// Integer
		if (ch == 'I') {
			length = 4;
		}
		// short
		else if (ch == 'S') {
			length = 2;
		}
		// Long
		else if (ch == 'L') {
			length = 8;
		}
		// Float
		else if (ch == 'F') {
			length = 4;
		}
		// Byte
		else if (ch == 'B') {
			length = 1;
		}
		// Composite: length given before the first ';'
		else if (ch == 'M') {
			// For M, the width is the integer before the first ';' of the value, capped at 255.
			// For example, "6;1:S;2:I" gives 6. A value with no ';' makes substring(0,-1) throw.
			length = Integer.parseInt(str.substring(0,str.indexOf(';')));
			if (length > 255) {
				length = 255;
			}
		}

		return length;
	}

	/**
	 * Parses str as the given type and writes its big-endian bytes into out from index 0,
	 * returning out. out must hold at least getLengthModifyData(str, type) bytes. A null type or
	 * an unknown letter leaves out untouched. Any exception, such as a parse error or a buffer
	 * that is too short, is printed and turns the result into null.
	 */
	public static byte[] ModifyData(String str, String type, byte[] out) {
		if (type == null) {
			return out;
		}

		try {
			char ch = type.charAt(0);

			// Integer
			if (ch == 'I') {
				out = encodeInt(Integer.parseInt(str), out, 0);
			}
			// short
			else if (ch == 'S') {
				out = encodeShort(Short.parseShort(str), out, 0);
			}
			// Long
			else if (ch == 'L') {
				out = encodeLong(Long.parseLong(str), out, 0);
			}
			// Float
			else if (ch == 'F') {
				out = encodeFloat(Float.parseFloat(str), out, 0);
			}
			// Byte 
			else if (ch == 'B') {
				// The value is parsed as a short so that 128..255 fit before the narrowing cast,
				// and anything above 255 is clamped. For example, "200" is stored as byte 0xC8
				// (-56), and "300" as 0xFF.
				short t = Short.parseShort(str);
				if (t > 255)
					t = 255;
				out[0] = (byte) t;
			}
			// Composite: leading length, then ';'-separated value:type parts
			else if (ch == 'M') {

				// sp[0] holds the total width that already sized out, so the loop starts at 1.
				// Each "value:type" part is sized, encoded into its own buffer, and copied at a
				// running offset. For "6;1:S;2:I", out becomes 00 01 00 00 00 02. A part without
				// ':' or an overflow of out lands in the catch and yields null.
				String[] sp = str.split("\\;");
				int offset = 0;
				for (int i = 1; i < sp.length; i++) {
					String[] sup = sp[i].split("\\:");
					byte[] tb = new byte[getLengthModifyData(sup[0], sup[1])];
					if (ModifyData(sup[0], sup[1], tb) == null) {
						return null;
					}
					System.arraycopy(tb, 0, out, offset, tb.length);
					offset += tb.length;
				}

				return out;
			}

		} catch (Exception e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	/**
	 * Writes the high byte first, so 0x1234 becomes 12 34 at offset and offset+1.
	 */
	public static byte[] encodeShort(short in, byte[] out, int offset) {
		out[offset] = (byte) (in >> 8);
		out[offset + 1] = (byte) (in);

		return out;
	}

	/**
	 * Masking with 0xff stops a negative byte from sign-extending before the OR. The final cast
	 * restores the sign, so FF FE reads as -2.
	 */
	public static short decodeShort(byte[] in, int offset) {
		return (short) ((in[offset] & 0xff) << 8 | (in[offset + 1] & 0xff));
	}

	public static byte[] encodeInt(int in, byte[] out, int offset) {
		out[offset] = (byte) (in >> 24);
		out[offset + 1] = (byte) (in >> 16);
		out[offset + 2] = (byte) (in >> 8);
		out[offset + 3] = (byte) (in);

		return out;
	}

	public static int decodeInt(byte[] in, int offset) {
		return (in[offset] & 0xff) << 24 | (in[offset + 1] & 0xff) << 16
				| (in[offset + 2] & 0xff) << 8 | (in[offset + 3] & 0xff);
	}

	/**
	 * Consumes four bytes from the buffer's current position, most significant first, whatever
	 * byte order the buffer is set to, because each get() returns a single byte.
	 */
	public static int decodeInt(ByteBuffer in) {
		return (in.get() & 0xff) << 24 | (in.get() & 0xff) << 16 |
				(in.get() & 0xff) << 8 | (in.get() & 0xff);
	}

	/**
	 * Reinterprets the four decoded bits as a float, so decodeFloat(encodeFloat(x)) returns x.
	 */
	public static float decodeFloat(byte[] in, int offset) {
		return Float.intBitsToFloat(decodeInt(in, offset));
	}

	public static byte[] encodeFloat(float in, byte[] out, int offset) {
		return encodeInt(Float.floatToIntBits(in), out, offset);
	}

	public static byte[] encodeLong(long in, byte[] out, int offset) {
		out[offset] = (byte) (in >> 56);
		out[offset + 1] = (byte) (in >> 48);
		out[offset + 2] = (byte) (in >> 40);
		out[offset + 3] = (byte) (in >> 32);
		out[offset + 4] = (byte) (in >> 24);
		out[offset + 5] = (byte) (in >> 16);
		out[offset + 6] = (byte) (in >> 8);
		out[offset + 7] = (byte) (in);

		return out;
	}

	/**
	 * Each byte is widened to long with sign extension, shifted, then masked, so that only its own
	 * 8 bits survive in its slot. Without the masks, a byte such as 0x80 would fill the higher
	 * bits with ones.
	 */
	public static long decodeLong(byte[] in, int offset) {
		long value = 0;

		value = value | ((long) in[offset]     << 56) & 0xff00000000000000L;
		value = value | ((long) in[offset + 1] << 48) & 0x00ff000000000000L;
		value = value | ((long) in[offset + 2] << 40) & 0x0000ff0000000000L;
		value = value | ((long) in[offset + 3] << 32) & 0x000000ff00000000L;
		value = value | ((long) in[offset + 4] << 24) & 0x00000000ff000000L;
		value = value | ((long) in[offset + 5] << 16) & 0x0000000000ff0000L;
		value = value | ((long) in[offset + 6] <<  8) & 0x000000000000ff00L;
		value = value | ((long) in[offset + 7])       & 0x00000000000000ffL;
		return value;
	}

	/**
	 * Follows the same layout as the array version, advancing the buffer position by 8.
	 */
	public static long decodeLong(ByteBuffer in) {
		long value = 0;
		value = value | ((long) in.get() << 56) & 0xff00000000000000L;
		value = value | ((long) in.get() << 48) & 0x00ff000000000000L;
		value = value | ((long) in.get() << 40) & 0x0000ff0000000000L;
		value = value | ((long) in.get() << 32) & 0x000000ff00000000L;

		value = value | ((long) in.get() << 24) & 0x00000000ff000000L;
		value = value | ((long) in.get() << 16) & 0x0000000000ff0000L;
		value = value | ((long) in.get() << 8) & 0x000000000000ff00L;
		value = value | ((long) in.get()) & 0x00000000000000ffL;

		return value;
	}

	/**
	 * The length alone picks the decoder: 8, 4 and 2 give signed decimal text. Every other length,
	 * including 1, gives "". A 4-byte field is always read as an int, so float fields print their
	 * raw bits.
	 */
	public static String ConvertByteToString(byte[] in, int offset, int length) {
		String returnStr = "";
		switch (length) {
		case 8:
			returnStr = Long.valueOf(decodeLong(in, offset)).toString();
			break;
		case 4:
			returnStr = Integer.valueOf(decodeInt(in, offset)).toString();
			break;
		case 2:
			returnStr = Short.valueOf(decodeShort(in, offset)).toString();
			break;
		default:
			break;
		}

		return returnStr;
	}
	
	/**
	 * Returns "" for null, otherwise toString() trimmed of surrounding whitespace.
	 */
	public static String getString(Object text) {
		String retValue = "";
		if(text == null){return retValue;}	
		retValue = text.toString().trim();		
		return retValue;
	}
	
	/**
	 * Replaces matches left to right without overlap, so ("aXbX", "X", "-") gives "a-b-". A null
	 * str gives "". When nothing matched, the same str instance is returned.
	 */
	public static String replaceStr(String str, String rep, String tok) {
		StringBuffer retStr = new StringBuffer();
		int i = 0;
		int j = 0;
		if(str == null){return "";}
		while((j = str.indexOf(rep, i)) > -1) {
			retStr.append(str.substring(i, j));
			retStr.append(tok);
	 
			i = j + rep.length();
		}
		if(i == 0)			// 변환 되지 않았으면?
			return str;
	 
		if(i < str.length())
			retStr.append(str.substring(i));
	 
		return retStr.toString();
	}	
	
	/**
	 * Gives the same result as replaceStr but always builds a new string. A null sSource or
	 * sToReplace throws from length().
	 */
	public static String doReplace(String sSource, String sToReplace,String sReplaceWith) { 
		int iStart = 0; 
		int iPos = 0; 
		int iReplLength = sToReplace.length(); 
		int iSourceLength = sSource.length(); 

		StringBuffer sb = new StringBuffer(); 

		while(iStart < iSourceLength) { 
			// Replace text in string 
			if((iPos = sSource.indexOf(sToReplace, iStart)) > -1) { 
				if (iPos > iStart) 
					sb.append(sSource.substring(iStart, iPos)); 
				sb.append(sReplaceWith); 
				iStart = iPos + iReplLength; 
			} 
			else 
				break; 
		} 

		if (iStart < iSourceLength) 
			sb.append(sSource.substring(iStart)); 

		return sb.toString(); 
	}	

	/**
	 * Returns a new array one element longer with str as the last element, leaving arrayObj
	 * unchanged.
	 */
	public static String[] addArrayObject(String[] arrayObj, String str) {

		String[] temp = new String[arrayObj.length + 1];
		int i = 0;
	 
		for(i = 0 ; i < arrayObj.length ; i++)
			temp[i] = arrayObj[i];
		 
		temp[i] = str; 
		
		return temp;
	}
	
	/**
	 * Turns the string back into bytes one char per byte (ISO-8859-1) and decodes those bytes as
	 * KSC5601 text. This recovers Korean text that had been decoded as Latin-1. Returns null if
	 * either charset is unsupported.
	 */
	public static String toKor(String en) {

		if (en == null)
			return null;

		String new_str = null;

		try {
			new_str = new String(en.getBytes("8859_1"), "KSC5601");
		} catch (UnsupportedEncodingException ex) {
			ex.getMessage();
		}

		return new_str;
	}
	
	/**
	 * Pads with trailing spaces or cuts, so the result has exactly length chars: ("ab", 4) gives
	 * "ab  " and ("abcdef", 4) gives "abcd".
	 */
	public static String setLength(String str, int length) {
		StringBuffer sb = new StringBuffer();

		if (str.length() <= length) {
			sb.append(str);
			for (int i = 0; i < length - str.length(); i++) {
				sb.append(" ");
			}
		} else {
			sb.append(str.substring(0, length));
		}

		return sb.toString();
	}
	
    // Strips a leading UTF-8 byte order mark
    public static String utf8trim(String str) {
        byte[] strByte = null ;
        try {
            strByte = str.getBytes("UTF-8") ;
            if(strByte.length >= 3 && strByte[0] == -17 && strByte[1] == -69 &&  strByte[2] == -65) {
                return new String(strByte, 3, strByte.length - 3, "UTF-8") ;    
            } else {
        	return str ;   
            }
            
        } catch(Exception e) {
            // Any failure is logged at FATAL and the caller gets null, not the input.
            LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e)) ;
            return null ;
        }
    }	
    
    /**
     * Cuts only when both indexes are below the length. So ("hello", 1, 3) gives "el", but
     * ("hello", 1, 5) returns "hello" whole, because endIndex equals the length.
     */
    public static String subStr(String str, int startIndex, int endIndex) {
    	if (str.length() > startIndex && str.length() > endIndex) {
    		return str.substring(startIndex, endIndex);
    	}
    	
    	return str;
    }
    
    /**
     * StringTokenizer drops empty tokens between adjacent delimiters, and each token is trimmed.
     * So ("a, b,,c", ",") gives ["a", "b", "c"], while ("a, ,c", ",") keeps an empty "" in the
     * middle.
     */
    public static String[] tokenize(String str, String delim) {
    	StringTokenizer st = new StringTokenizer(str, delim);
		Vector<String> v = new Vector<String>();
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			v.add(token);
		}
		String[] ret = new String[v.size()];
		for (int i=0; i<v.size(); i++)
			ret[i] = v.get(i);
		return ret;
    }
    
	/**
	 * Gives "O" for true and "X" for false. Nothing in the body throws, despite the declared
	 * exception.
	 */
	public static String getBooleanStr(boolean value) throws Exception {
		String retValue = "X";
		
		if(value){
			retValue = "O";
		}
		
		return retValue;
	}	     	         	
}
