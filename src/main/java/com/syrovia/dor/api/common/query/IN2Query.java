/*
 * Builds and parses query strings made of bracketed clauses of the form [fields@analyzer:`value`],
 * joined by the AND, OR and NOT characters and grouped with parentheses. A query starts either
 * from a raw string or from one clause that init assembles, with the subclass's modifyAnalyer
 * supplying the analyzer text. validate reads qStr once, turning each bracketed clause into a
 * QueryInfo and each parenthesis or operator into a Character entry in qInfoList. The parsed and
 * valid flags keep that result until setRawQueryString clears parsed.
 */
package com.syrovia.dor.api.common.query;

import java.util.ArrayList;
import java.util.List;

abstract public class IN2Query {

	/**
	 * validate sees these operator characters inside a value too, but records them only between
	 * clauses, outside any brackets.
	 */
	public static final char AND = '+';
	public static final char OR = '^';
	public static final char NOT = '-';
	/**
	 * SP separates several field names within one clause, and RSP separates the two bounds of a
	 * range value.
	 */
	public static final String SP = new String(new char[] {0xa4});
	public static final String RSP = new String(new char[] {0x2D0});
	private static final String NIL = "";

	/**
	 * Holds one parsed clause. Field, analyzer and value can each be set only once, and a second
	 * set throws, so validate creates a new instance at every '@'. Both offsets stay -1 until the
	 * closing ']' is reached.
	 */
	public class QueryInfo {
		private String[] Field = null;
		private String Analyzer = null;
		private String Value = null;
		private int startoffset = -1;
		private int endoffset = -1;

		public QueryInfo() {
		}

		public void setOffset(int soff, int eoff) {
			startoffset = soff;
			endoffset = eoff;
		}

		public int getStartOffset() {
			return startoffset;
		}

		public int getEndOffset() {
			return endoffset;
		}

		public void setFeild(String[] Field) throws Exception {
			if (this.Field != null)
				throw new Exception("Field 값이 이미 설정되었습니다.");
			this.Field = Field;
		}

		public String[] getField() {
			return Field;
		}

		public void setAnalyzer(String Analyzer) throws Exception {
			if (this.Analyzer != null)
				throw new Exception("Analyzer 값이 이미 설정되었습니다.");
			this.Analyzer = Analyzer;
		}

		public String getAnalyzer() {
			return Analyzer;
		}

		public void setValue(String Value) throws Exception {
			if (this.Value != null)
				throw new Exception("Value 값이 이미 설정되었습니다.");
			this.Value = Value;
		}

		public String getValue() {
			return Value;
		}

		public String toString() {
			StringBuilder buf = new StringBuilder();
			buf.append("Field = [");
			// Every field name is followed by SP, the last one included, so fields {a, b} print as
			// a, SP, b, SP.
			for (int i = 0; i < Field.length; i++) {
				buf.append(Field[i]);
				buf.append(SP);
			}
			buf.append("] ");

			buf.append("Analyzer = [");
			buf.append(Analyzer);
			buf.append("] ");

			buf.append("Value = [");
			buf.append(Value);
			buf.append("] ");

			return buf.toString();
		}
	}

	/**
	 * qStr keeps the query text, and validate appends its parse results to qInfoList.
	 */
	protected final StringBuilder qStr = new StringBuilder();
	protected final List<Object> qInfoList = new ArrayList<Object>();

	private boolean parsed = false;
	private boolean valid = false;

	/**
	 * Parses on first use. The list holds QueryInfo clauses and Character entries for parentheses
	 * and operators. A query that fails validate throws rather than giving a partial list.
	 */
	public List<Object> getQueryInfoList() {
		// The first call triggers the parse, and later calls reuse the cached result.
		if (!parsed)
			validate();
		if (!valid)
			throw new RuntimeException("Parse Error " + qStr);
		return qInfoList;
	}

	protected IN2Query() {
	}

	public IN2Query(String RawQueryString) {
		setRawQueryString(RawQueryString);
	}

	protected void setRawQueryString(String RawQuery) {
		// Clearing parsed makes the next getQueryInfoList or toString call parse the new text.
		qStr.setLength(0);
		qStr.append(RawQuery);
		parsed = false;
	}

	public IN2Query(String[] Field, String Value, String Analyzer) {
		// A non-null array needs at least one element, because Field[0] is read unconditionally.
		// For example, {"title", "body"} becomes title, SP, body.
		if (Field == null) {
			init(null, Value, Analyzer);
		} else {
			StringBuilder buf = new StringBuilder();
			buf.append(Field[0]);
			for (int i = 1; i < Field.length; i++) {
				buf.append(SP);
				buf.append(Field[i]);
			}
			init(buf.toString(), Value, Analyzer);
		}
	}

	public IN2Query(String Field, String Value, String Analyzer) {
		init(Field, Value, Analyzer);
	}

	/**
	 * A null field or value becomes empty, and a null or empty analyzer becomes NONE before
	 * modifyAnalyer sees it. Backquotes in the value are doubled so that validate's quote tracking
	 * stays in step. For example, an IN2TermQuery("title", "a`b") yields
	 * [title@TERMQUERY#NONE:`a``b`].
	 */
	protected void init(String Field, String Value, String Analyzer) {
		if (Field == null)
			Field = NIL;
		if (Analyzer == null || Analyzer.length() == 0)
			Analyzer = "NONE";
		if (Value == null)
			Value = NIL;
		qStr.append("[");
		qStr.append(Field);
		qStr.append("@");
		qStr.append(modifyAnalyer(Analyzer));
		qStr.append(":");
		qStr.append("`");
		qStr.append(Value.replaceAll("`", "``"));
		qStr.append("`");
		qStr.append("]");
	}

	abstract protected String modifyAnalyer(String Analyzer);

	/**
	 * The text between '[' and '@' is split on SP, and each name is trimmed.
	 */
	private String[] getfield(int soff, int eoff) throws Exception {
		String[] Fields = null;
		String field = qStr.substring(soff, eoff);
		Fields = field.split(SP);
		for (int i = 0; i < Fields.length; i++)
			Fields[i] = Fields[i].trim();
		return Fields;
	}

	private String getanalyzer(int soff, int eoff) throws Exception {
		String analyzer = qStr.substring(soff, eoff);
		return analyzer.trim();
	}

	/**
	 * The value must be wrapped in backquotes with at least one character between them. The quotes
	 * are stripped, the rest is trimmed, and doubled quotes are collapsed, so `a``b` becomes a`b.
	 */
	private String getvalue(int soff, int eoff) throws Exception {
		if (soff == -1 || eoff == -1)
			throw new Exception("Value의 값이 적절하지 않습니다 " + qStr);
		String value = qStr.substring(soff, eoff);
		if (value.charAt(0) != '`' || value.charAt(value.length() - 1) != '`')
			throw new Exception("Value의 값의 인용부호가 틀립니다. " + qStr);
		if (value.length() <= 2)
			throw new Exception("Value의 값이 적절하지 않습니다 " + qStr);
		value = value.substring(1, value.length() - 1);
		value = value.trim().replaceAll("``", "`");
		return value;
	}

	public boolean validate() {
		if (parsed == true)
			return valid;

		boolean validflag = true;
		QueryInfo info = null;
		int cc = 0;
		int oc = 0;
		int ss = -1;
		int sv = -1;
		int sa = -1;
		int sf = -1;
		boolean validvalue = true;
		boolean validopposion = true;

		try {
			for (int i = 0; i < qStr.length(); i++) {
				char ch = qStr.charAt(i);
				// Each backquote flips the inside-value state, so an escaped `` flips it twice and
				// leaves it unchanged.
				if (ch == '`') {
					validvalue = !validvalue;
					continue;
				}

				// structural characters only count outside a quoted value; operators always do
				if ((validvalue && (ch == '(' || ch == ')' || ch == '[' || ch == ']'
						|| ch == '@' || ch == ':')) || ch == AND || ch == OR
						|| ch == NOT) {
					switch (ch) {
					// Records where the clause and its field list start, and stops operators from
					// being recorded until ']'.
					case '[':
						ss = i;
						sf = i + 1;
						validopposion = false;
						break;
					case '@':
						info = new QueryInfo();
						info.setFeild(getfield(sf, i));
						sa = i + 1;
						break;
					case ':':
						info.setAnalyzer(getanalyzer(sa, i));
						sv = i + 1;
						break;
					case ']':
						// An empty [] (']' directly after '[') adds no clause. Otherwise the value
						// runs from just after ':' to here, and the finished clause is appended.
						if (ss + 1 != i) {
							info.setValue(getvalue(sv, i));
							info.setOffset(ss, i);
							sv = -1;
							ss = -1;
							qInfoList.add(info);
						}
						validopposion = true;
						break;
					case '(':
						qInfoList.add(ch);
						oc++;
						break;
					case ')':
						qInfoList.add(ch);
						cc++;
						break;
					default:
						// Operators are listed only outside brackets.
						if (validopposion) {
							qInfoList.add(ch);
							break;
						}
					}
				}
			}
			// Only the counts of '(' and ')' are compared, not their order.
			if (oc != cc)
				throw new Exception("괄호의 개수가 틀립니다.");
		} catch (Exception e) {
			e.printStackTrace();
			validflag = false;
		}
		parsed = true;
		valid = validflag;
		return validflag;
	}

	/**
	 * Parsing happens first, but the raw text is returned whether or not it was valid.
	 */
	public String toString() {
		if (parsed == false)
			validate();
		return qStr.toString();
	}

	public static IN2Query MatchingAllDocQuery() {
		return new IN2FormularQuery("*:*");
	}

	public static IN2Query rawStreamQuery(String RawStreamQuery) {
		if (RawStreamQuery == null || RawStreamQuery.length() == 0)
			return null;

		// The raw-string constructor never calls init, so this analyzer hook is not used, and its
		// null result has no effect.
		return new IN2Query(RawStreamQuery) {

			@Override
			protected String modifyAnalyer(String Analyzer) {
				return null;
			}
		};
	}
}
