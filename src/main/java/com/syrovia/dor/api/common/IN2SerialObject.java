/*
 * Builds and parses a string of items written as [field@function:`value`], where the function name
 * comes from the subclass and backticks inside a value are doubled. init appends one item and
 * setRawString replaces the whole text. validate then scans the text once, filling
 * SerialObjectList and the valid flag; getSerialObjectList and toString trigger it on first use.
 */
package com.syrovia.dor.api.common;

import java.util.ArrayList;
import java.util.List;

public abstract class IN2SerialObject {
	public static final char AND = '+';
	public static final char OR = ' ';
	public static final char NOT = '-';
	public static final char XOR = '^';

	protected static final String NIL = "";

	public final static String SP = new String(new char[] { (char) 0xA4 });
	public final static String RSP = new String(new char[] { (char) 0x2d0 });

	public class SerialObject {
		public String Field;
		public String FunctionName;
		public String Value;
	}

	/**
	 * Only init and setRawString write here, and init only appends, so several items can be
	 * chained before parsing.
	 */
	protected final StringBuilder oStr = new StringBuilder();
	protected final List<SerialObject> SerialObjectList = new ArrayList<SerialObject>();
	protected boolean parsed = false;
	protected boolean valid = false;

	public IN2SerialObject() {

	}

	/**
	 * Clears the list and the parsed flag so the next use parses the new text.
	 */
	protected void setRawString(final String RawString) {
		oStr.setLength(0);
		oStr.append(RawString);
		SerialObjectList.clear();
		parsed = false;
	}

	/**
	 * Field title with value a`b appends [title@F:`a``b`], F being getFunctionName(); an empty or
	 * null value writes `` which getvalue rejects. Items must be added before the first parse,
	 * since parsed stays set afterwards.
	 */
	protected void init(String Field, String Value) {
		if (Field == null) {
			Field = NIL;
		}

		if (Value == null) {
			Value = NIL;
		}
		oStr.append("[");
		oStr.append(Field);
		oStr.append("@");
		oStr.append(getFunctionName());
		oStr.append(":");
		oStr.append("`");
		oStr.append(Value.replaceAll("`", "``"));
		oStr.append("`");
		oStr.append("]");
	}

	protected abstract String getFunctionName();

	/**
	 * Parses on first use. A string that fails validate throws rather than giving a partial list.
	 */
	public List<SerialObject> getSerialObjectList() {
		if (!parsed) {
			validate();
		}

		if (!valid) {
			throw new RuntimeException("Parse Error " + oStr);
		}

		return SerialObjectList;
	}

	public String toString() {
		if (!parsed) {
			validate();
		}

		return oStr.toString();
	}

	private String getfield(final StringBuilder source, final int soff, final int eoff)
			throws Exception {

		return source.substring(soff, eoff);
	}

	private String getFunction(final StringBuilder source, final int soff, final int eoff)
			throws Exception {
		String analyzer = source.substring(soff, eoff);

		return analyzer.trim();
	}

	/**
	 * Takes the span from just after ':' up to ']', which must start and end with a backtick and
	 * hold at least one more character; the inner text is trimmed before `` becomes `.
	 */
	private String getvalue(final StringBuilder source, final int soff, final int eoff)
			throws Exception {
		if (soff == -1 || eoff == -1) {
			throw new Exception("Value의 값이 적절하지 않습니다 " + source);
		}

		String value = source.substring(soff, eoff);

		if (value.charAt(0) != '`' || value.charAt(value.length() - 1) != '`') {
			throw new Exception("Value의 값의 인용부호가 틀립니다. " + source);
		}

		if (value.length() <= 2) {
			throw new Exception("Value의 값이 적절하지 않습니다 " + source);
		}

		value = value.substring(1, value.length() - 1);

		value = value.trim().replaceAll("``", "`");

		return value;
	}

	/**
	 * Backticks toggle validvalue, so [ ] @ : inside a value are ignored; a doubled backtick
	 * toggles twice. parsed is set even on failure; later calls return the same result.
	 */
	public boolean validate() {
		if (parsed) {
			return valid;
		}

		boolean validflag = true;

		SerialObject info = null;

		int cc = 0;
		int oc = 0;

		int ss = -1;
		int sv = -1;
		int sa = -1;
		int sf = -1;

		boolean validvalue = true;

		try {
			for (int i = 0; i < oStr.length(); i++) {
				char ch = oStr.charAt(i);

				if (ch == '`') {
					if (sv == -1) {
						throw new Exception("필드값이 아닌곳에서 인용부호가 발견됨");
					}

					validvalue = !validvalue;
				} else {
					if (validvalue
							&& (ch == '[' || ch == ']' || ch == '@' || ch == ':')) {
						switch (ch) {
							case '[': {
								ss = i;
								sf = i + 1;

								break;
							}

							case ']':
								// Empty brackets "[]" are skipped rather than read as an item.
								if (ss + 1 != i) {
									info.Value = getvalue(oStr, sv, i);
									sv = -1;
									ss = -1;

									SerialObjectList.add(info);
								}
								break;

							case '@':
								// A new entry begins at '@'; a ':' or a non-empty ']' before any
								// '@' throws, which marks the whole string invalid.
								info = new SerialObject();
								info.Field = getfield(oStr, sf, i);
								sa = i + 1;

								break;

							case ':':
								info.FunctionName = getFunction(oStr, sa, i);
								sv = i + 1;
								break;

							default:
								break;
						}
					}
				}
			}

			if (oc != cc) {
				throw new Exception("괄호의 개수가 틀립니다.");
			}
		} catch (Exception e) {
			e.printStackTrace();

			validflag = false;
		}

		parsed = true;
		valid = validflag;

		return validflag;
	}
}
