/*
 * Reads values out of JDOM element trees and converts text to and from XML-safe form. Most readers
 * look up the first child with a given name and turn its child elements into name-keyed strings,
 * Hashtables or lists of maps. All readers except getRequestList pass text through spCharDecode.
 * The rest strip or replace characters XML cannot carry, and spCharEncode and spCharDecode
 * translate the same four entities in opposite directions.
 */
package com.syrovia.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class XMLUtil {
	/**
	 * Reads only the first child named childname, and each of its children becomes a name-to-text
	 * entry, so a repeated tag keeps its last value. Returns null when no such child exists. Any
	 * failure is rethrown as a new Exception naming the tag, without the original cause.
	 */
	public static Hashtable getTagTable(Element root, String childname)
	throws Exception {
		Hashtable table = new Hashtable();
		try {
			List list = root.getChildren(childname);
			if (list.size() == 0) return null;
			List childlist = ((Element) list.get(0)).getChildren();
			for (int i = 0; i < childlist.size(); i++) {
				Element element = (Element) childlist.get(i);
				String name = element.getName();
				String value = spCharDecode(element.getTextTrim());
				table.put(name, value);
			}
			return table;
		}
		catch (Exception e) {
			throw new Exception("error in : " + childname);
		}
	}

	// <data>
	// <name>...</name>
	// <data>
	public static String getSingleText(Element root, String childname)
	throws Exception {
		String text = null;
		try {
			List list = root.getChildren(childname);
			if (list.size() == 0) return text;
			text = spCharDecode(((Element) list.get(0)).getTextTrim());
			return text;
		}
		catch (Exception e) {
			throw new Exception("error in : " + childname);
		}
	}

	// <data>
	// <name>
	// <firstname>..</firstname>
	// <firstname>..</firstname>
	// </name>
	// </data>
	public static String getSingleText(Element root, String name1, String name2)
	throws Exception {
		String text = null;
		try {
			// Descends from the first name1 child to its first name2 child and returns null if
			// either level is missing.
			List list = root.getChildren(name1);
			if (list.size() == 0) return text;
			list = ((Element) list.get(0)).getChildren(name2);
			if (list.size() == 0) return text;
			text = spCharDecode(((Element) list.get(0)).getTextTrim());
			return text;
		}
		catch (Exception e) {
			throw new Exception("error in : " + name1);
		}
	}

	// <body>
	// <request>
	// <file>
	// <no>..</no>
	// <name>..</name>
	// <file.>
	// </request>
	// </body>
	public static List getRequestList(Element root, String ParentTagName,
			String tagName) {
		// Builds one map per tagName child of the first ParentTagName child. Text is stored
		// trimmed but not entity-decoded. Returns null both when the parent is absent and when it
		// holds no tagName children.
		List list = root.getChildren(ParentTagName);
		if (list == null || list.size() == 0) return null;
		List ret_list = new LinkedList();
		HashMap hm;
		List childlist1 = ((Element) list.get(0)).getChildren(tagName);
		for (int i = 0; i < childlist1.size(); i++) {
			Element element = (Element) childlist1.get(i);
			hm = new HashMap();
			List childlist2 = element.getChildren();
			for (int j = 0; j < childlist2.size(); j++) {
				element = (Element) childlist2.get(j);
				hm.put(element.getName(), element.getTextTrim());
			}
			ret_list.add(hm);
		}
		if (ret_list == null) return null;
		if (ret_list.size() <= 0) return null;
		return ret_list;
	}

	// <root>
	// <name1> //Root Tag
	// <name2><key>..</key><value>..</value></name2>
	// <name2><key>..</key><value>..</value></name2>
	// </name1>
	// </root>
	public static LinkedList getListOfTable(Element root, String name1,
			String name2) {
		LinkedList ret_list = new LinkedList();

		List list = root.getChildren(name1);
		if (list.size() == 0) return null;
		List childlist1 = ((Element) list.get(0)).getChildren();
		for (int i = 0; i < childlist1.size(); i++) {
			Element element1 = (Element) childlist1.get(i);
			String name = element1.getName();
			// Only children named name2 become tables. If name1 exists but has none, the result is
			// an empty list, not null.
			if (name.equals(name2)) {
				List childlist2 = element1.getChildren();
				Hashtable table = new Hashtable();

				// Rule 속성 (KEY, NOTNULL)
				String key = element1.getAttributeValue("KEY");
				// Attributes are stored first, so a child element with the same name, such as
				// <KEY>, overwrites the attribute's value.
				if (key != null) table.put("KEY", key);
				String isnotnull = element1.getAttributeValue("NOTNULL");
				if (isnotnull != null) table.put("NOTNULL", isnotnull);

				// DefaultValue 속성
				String default_value = element1.getAttributeValue("VALUE");
				if (default_value != null) table.put("VALUE", default_value);

				for (int j = 0; j < childlist2.size(); j++) {
					Element element2 = (Element) childlist2.get(j);
					table.put(element2.getName(), XMLUtil.spCharDecode(element2
							.getTextTrim()));
				}
				ret_list.add(table);
			}
		}
		return ret_list;
	}

	// Root-x.y
	// <Result>
	// <RES>
	// <NO>20000426</NO>
	// <ID>20000426</ID>
	// <NAME></NAME>
	// </RES>
	// <RES>
	// <NO>20000427.0</NO>
	// <ID>20000427.0</ID>
	// <NAME></NAME>
	// </RES>
	// </Result>
	public static LinkedList getList_TagTable(Element root, String childname)
	throws Exception {
		LinkedList ret_list = new LinkedList();
		try {
			List list = root.getChildren(childname);
			if (list.size() == 0) return null;

			// Unlike getTagTable, every child named childname gets its own table, in document
			// order. In the sample above, each RES becomes one table with NO, ID and NAME.
			for (int i = 0; i < list.size(); i++) {
				List childlist = ((Element) list.get(i)).getChildren();
				Hashtable table = new Hashtable();

				for (int j = 0; j < childlist.size(); j++) {
					Element element = (Element) childlist.get(j);
					String name = element.getName();
					String value = spCharDecode(element.getTextTrim());
					table.put(name, value);
				}
				ret_list.add(table);
			}
			return ret_list;

		}
		catch (Exception e) {
			throw new Exception("error in : " + childname);
		}
	}
	
	/**
	 * Replaces each control character other than tab, LF and CR with a space, so the length stays
	 * the same. For example, U+0001 between two letters becomes a space. str must not be null.
	 */
	public static String controlCharEncode(String str) {
		char[] ch = str.toCharArray();
		for(int i=0;i<ch.length;i++) {
			if (ch[i]==10 || ch[i]==13 || ch[i]==9) continue;
			if (Character.getType(ch[i])==Character.CONTROL) {
				ch[i]=0x20;
			}
		}
		return new String(ch);
	}	

	/**
	 * Keeps only tab, LF, CR, the two listed ranges and surrogate chars, whether paired or not.
	 * For example, U+000B and U+FFFE are dropped. Null or empty input returns an empty string.
	 */
	public static String stripNonValidXMLCharacters(String in) {
        StringBuffer out = new StringBuffer(); // Used to hold the output.
        char current; // Used to reference the current character.
        
        if (in == null || ("".equals(in))) return ""; // vacancy test.
        for (int i = 0; i < in.length(); i++) {
            current = in.charAt(i); // NOTE: No IndexOutOfBoundsException caught here; it should not happen.
            if ((current == 0x9) ||
                (current == 0xA) ||
                (current == 0xD) ||
                ((current >= 0x20) && (current <= 0xD7FF)) ||
                ((current >= 0xE000) && (current <= 0xFFFD)) ||
                Character.isSurrogate(current))
                out.append(current);
        }
        return out.toString();
    }	
		

	/**
	 * Escapes &, <, > and the double quote, and leaves apostrophes as they are. For example, a<b
	 * becomes a&lt;b, while U+0008 is silently removed. Null returns null.
	 */
	public static String spCharEncode(String str) {
		if (str == null) return str;
		StringBuffer rString = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '&') {
				rString.append("&amp;");
			}
			else if (ch == '<') {
				rString.append("&lt;");
			}
			else if (ch == '>') {
				rString.append("&gt;");
			}
			else if (ch == '\"') {
				rString.append("&quot;");
			} 
			else if (0x9 == ch) {
				rString.append(ch);
			} 
			else if (0xA == ch) {
				rString.append(ch);
			} 
			else if (0xD == ch) {
				rString.append(ch);
			} 
			else if ((0x20 <= ch) && (ch<=0xD7FF)) {
				rString.append(ch);
			} 
			else if ((0xE000 <= ch) && (ch<=0xFFFD)) {
				rString.append(ch);
			} 
			else if (Character.isHighSurrogate(ch) && i + 1 < str.length() && Character.isLowSurrogate(str.charAt(i + 1))) {
				rString.append(ch).append(str.charAt(++i));
			} 			
		}
		return rString.toString();
	}

	/**
	 * Reverses the four entities in one left-to-right pass, and any other & sequence, such as
	 * &apos;, is copied unchanged. Example: &amp;lt; matches &amp; at i=0, appends &, and moves i
	 * to 4. The loop then copies lt; as text, giving &lt; rather than <.
	 */
	public static String spCharDecode(String str) {
		if (str == null) return str;
		StringBuffer rString = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '&') {
				if (i + 4 <= str.length()
						&& str.substring(i, i + 4).equals("&lt;")) {
					rString.append('<');
					i = i + 3;
				}
				else if (i + 4 <= str.length()
						&& str.substring(i, i + 4).equals("&gt;")) {
					rString.append('>');
					i = i + 3;
				}
				else if (i + 6 <= str.length()
						&& str.substring(i, i + 6).equals("&quot;")) {
					rString.append('"');
					i = i + 5;
				}
				else if (i + 5 <= str.length()
						&& str.substring(i, i + 5).equals("&amp;")) {
					rString.append('&');
					i = i + 4;
				}
				else rString.append(ch);
			}
			else rString.append(ch);
		}
		return rString.toString();
	}

}
