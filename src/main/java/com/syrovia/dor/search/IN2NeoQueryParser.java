/*
 * Turns an IN2Query's flat list of operator characters and query descriptors into a single Lucene
 * Query. parse walks the list in order and sends each descriptor through makeQuery, which reads a
 * "CASE#analyzer" string and picks a builder for parsed text, exact terms, prefixes, ranges,
 * paths, regexes or deep scores; each result is pushed onto queryStack. Operators and '(' go onto
 * opStack, and each ')' folds the queries back to the matching '(' into one BooleanQuery. Most
 * builders repeat their query once per field and OR the copies together. Both stacks are instance
 * fields, so their contents persist across calls to parse on the same object.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.util.CharNormalizer;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.gson.GsonTools;
import com.syrovia.util.Const;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.DeepSearchQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RegexpQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.search.spans.SpanTermQuery;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.BytesRefBuilder;
import org.apache.lucene.util.NumericUtils;

public class IN2NeoQueryParser {

	/**
	 * Only handed on, as the highlight set, to the hybrid parser and to AnalyzeForQuery.
	 */
	private final Set<String> querySet;

	private final IN2Query in2Query;
	
	/**
	 * Holds '(' marks and the operators that preceded queries; each operator pairs with exactly
	 * one query pushed after it.
	 */
	private final Stack<Character> opStack = new Stack<Character>();
	/**
	 * May contain null entries, since makeQuery returns null for an unknown case; the top entry
	 * after the loop is the result.
	 */
	private final Stack<Query> queryStack = new Stack<Query>();
	private final boolean ConvertLowCaseEnglish;
	/**
	 * Read only by makeHybridParseQuery, as are StrictSlop and ConvertLowCaseEnglish; the setters
	 * must run before parse to have any effect.
	 */
	private HashMap<String, TreeSet<String>> SynonymsDic = null;
	private int StrictSlop = 0;
		
	public IN2NeoQueryParser(IN2Query inQuery, Set<String> querySet, boolean ConvertLowCaseEnglish) {
		this.in2Query = inQuery;
		this.querySet = querySet;
		this.ConvertLowCaseEnglish = ConvertLowCaseEnglish;
	}
	
	public void setSynonymsDic(HashMap<String, TreeSet<String>> SynonymsDic) {
		this.SynonymsDic = SynonymsDic;
	}
	
	public void setStrictSlop(int Slop) {
		this.StrictSlop = Slop;
	}
	
	/**
	 * Keeps each popped query with its occur so the ')' step can rebuild clauses in their original
	 * order.
	 */
	private class QueryInfo {
		Query query;
		BooleanClause.Occur occur;
		public QueryInfo(Query query, BooleanClause.Occur occur) {
			this.query = query;
			this.occur = occur;
		}

		public Query getQuery() {
			return this.query;
		}
		
		public BooleanClause.Occur getOccur() {
			return this.occur;
		}
	}
	
	/**
	 * Returns null for an empty list; any failure is logged with the whole query and rethrown.
	 */
	public Query parse() throws Exception {
		Query CompleteQuery = null; 
		List<Object> qInfoList = in2Query.getQueryInfoList();
		if (qInfoList.size() == 0)
			return null;
		
		try {
			for (int i = 0; i < qInfoList.size(); i++) {
					Object Guess = qInfoList.get(i);
				if (Guess instanceof Character) {
					char op = ((Character)Guess).charValue();
					// Example: '(', '+', A, '-', B, ')' leaves opStack (, +, - and queryStack A,
					// B; at ')' the loop pops '-' with B, then '+' with A, stops at '(', and
					// popping QueryQueue adds +A then -B, restoring input order.
					if (op == ')') {
						 Stack<QueryInfo> QueryQueue = new Stack<QueryInfo>();
						while (!opStack.empty()) {
							op = opStack.pop().charValue();
							if (op == '(')
								break;
							// Each operator consumes one query; a null query is dropped here but
							// its operator is still used up.
							Query q = queryStack.pop();
							if (q != null) {
							QueryQueue.add(new QueryInfo(q, getOccur(op)));
							}
						}
						// A group that yields no query pushes nothing, so it disappears instead of
						// leaving an empty BooleanQuery.
						if (QueryQueue.size() > 0) {
							BooleanQuery bQuery = new BooleanQuery();
							while(!QueryQueue.empty()) {
								QueryInfo q = QueryQueue.pop();
								bQuery.add(q.getQuery(), q.getOccur());
							}
							queryStack.add(bQuery);
						}
					} else {
						// Every character other than ')' is stacked; '(' serves only as the stop
						// mark for the loop above.
						opStack.add(op);
					}
				} else {
					IN2Query.QueryInfo qinfo = (IN2Query.QueryInfo)Guess;			
					queryStack.add(makeQuery(qinfo));
				}
			}
			
			// Only the top query is returned, and anything beneath it stays on the stacks; an
			// empty queryStack makes pop throw EmptyStackException, which is logged and rethrown.
			CompleteQuery = queryStack.pop();
			
		} catch (Exception e) {
			LogUtil.Searcher.error("operation Error in QueryString {}", in2Query.toString());
			throw e;
		}
		return CompleteQuery;
	}
	
	/**
	 * Any character other than '+' or '-' gives SHOULD.
	 */
	private BooleanClause.Occur getOccur(char op) {
		BooleanClause.Occur occur = BooleanClause.Occur.SHOULD;
		if (op == '+')
			occur = BooleanClause.Occur.MUST;
		else if (op == '-')
			occur = BooleanClause.Occur.MUST_NOT;
		return occur;
	}

	/**
	 * The string is split at the first '#' only, so "RANGEQUERY#X#INTEGER" gives case RANGEQUERY
	 * and analyzer "X#INTEGER"; an unrecognized case returns null.
	 */
	private Query makeQuery(IN2Query.QueryInfo qinfo) throws Exception {
		Query completeQuery = null;
		
		String p = qinfo.getAnalyzer();
		if (p == null)
			return completeQuery;
					
		String [] sp = p.split("\\#", 2);
		if (sp == null)
			return completeQuery;
		
		String QueryCase = sp[0];
		String Analyzer = sp[1];
		
		try {
			
			if (QueryCase.equals("QUERYPARSER")) {
				if (Analyzer.equals("KOR_HYBRID")) {
					completeQuery = makeHybridParseQuery(qinfo.getValue(), qinfo.getField(), Analyzer);
				} else if (Analyzer != null && Analyzer.startsWith("D2_TOKENIZER_")) {
					try {
						// Loaded by name at run time and invoked as a static method (null target)
						// with value, fields and analyzer.
						Class<?> classToCall = Class.forName("com.syrovia.dorminer.searcher.DORReflector");
						Method method = classToCall.getMethod("getQuery", String.class, String[].class, String.class);
						completeQuery = (Query)method.invoke(null, qinfo.getValue(), qinfo.getField(), Analyzer);
					} catch (Exception e) {
						LogUtil.Searcher.error("Illegal Access For D2 function!:{}",Analyzer);
						throw e;
					}
				} else {
					completeQuery = makeParseQuery(qinfo.getValue(), qinfo.getField(), Analyzer);
				}
			} else if (QueryCase.equals("DEEPQUERY")) {
				completeQuery = makeDeepQuery(qinfo.getValue(), qinfo.getField(), Analyzer);
			} else if (QueryCase.equals("TERMQUERY")) {
				completeQuery = makeTermQuery(qinfo.getValue(), qinfo.getField(), Analyzer);
			} else if (QueryCase.equals("PREFIXQUERY")) {
				completeQuery =  makePrefixQuery(qinfo.getValue(), qinfo.getField());
			} else if (QueryCase.equals("RANGEQUERY")) {
				// Receives the whole analyzer string rather than the part after '#', which still
				// works because makeRangeQuery only tests its suffix.
				completeQuery =  makeRangeQuery(qinfo.getValue(), qinfo.getField(), qinfo.getAnalyzer());
			} else if (QueryCase.equals("FACETQUERY")) {
				completeQuery =  makePathQuery(qinfo.getValue(), qinfo.getField());
			} else if (QueryCase.equals("REQEXPQUERY")) {
				completeQuery =  makeRegExQuery(qinfo.getValue(), qinfo.getField()); 
			}
			
		} catch (Exception e) {
			LogUtil.Searcher.error(LogUtil.getTrace(e));
			throw e;
		}
		return completeQuery;
	}
	
	/**
	 * Every field gets the same ordered path span query, and fields after the first are ORed in
	 * with SHOULD.
	 */
	private Query makePathQuery(String Value, String [] fields) throws Exception {
		List<String> qStr = ParsePathQuery(Value);
		
		Query firstQuery = makeSlopQuery(fields[0], qStr);
		if (fields.length == 1)
			return firstQuery;
		
		BooleanQuery bQuery = new BooleanQuery();
		bQuery.add(firstQuery, BooleanClause.Occur.SHOULD);
		
		for (int i = 1; i < fields.length; i++) {
			Query tQuery = makeSlopQuery(fields[i], qStr);
			bQuery.add(tQuery, BooleanClause.Occur.SHOULD);
		}
		
		return bQuery;
		
	}
	
	/**
	 * The segments must appear adjacent and in order (slop 0); the first carries a '$' prefix, so
	 * it only matches a term that itself starts with '$'.
	 */
	private Query makeSlopQuery(String Field, List<String> Value) {

		SpanTermQuery[] realQuery = new SpanTermQuery[Value.size()];
		for( int i=0; i<Value.size();  i++) {
			String qStr = (i==0)? ("$"+Value.get(i)) :  Value.get(i) ;
			realQuery[i] = new SpanTermQuery(new Term(Field, qStr));
		}
		return new SpanNearQuery(realQuery, 0, true);
	}
	

	/**
	 * Collects backtick-quoted segments separated by spaces and drops non-space characters outside
	 * backticks. Example: "`a b` `c`" buffers "a b" plus the closing backtick, the next space
	 * flushes "a b", and the end flushes "c", giving ["a b", "c"].
	 */
	private List<String> ParsePathQuery(String Value) {
		
		List<String> vlist = new ArrayList<String>();
		boolean in = false;
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < Value.length(); i++) {
			char ch = Value.charAt(i);
			// The opening backtick is skipped but the closing one is appended, which is why every
			// flush trims one character.
			if (ch == '`') {
				
				if (in)
					buf.append(ch);
				in = !in;
			}
			else if (ch == ' ' && in == false) {
				if (buf.length() > 0)
					vlist.add(buf.substring(0, buf.length()-1));
				buf.setLength(0);
			} else if (in) {
				buf.append(ch);
			}
		}
		
		if (buf.length() > 0) {
			vlist.add(buf.substring(0, buf.length()-1));
		}
		
		
		return vlist;
	}

	/**
	 * Value looks like "[from:to]"; '[' or ']' marks an inclusive bound and any other bracket an
	 * exclusive one. Example: "[10:20}" with an analyzer ending in INTEGER gives an int range from
	 * 10 inclusive to 20 exclusive.
	 */
	private Query makeRangeQuery(String Value, String [] fields, String analyzer) throws Exception {
		
		// Splits on IN2Query.RSP first. If that does not give exactly two parts it falls back
		// to ':'.
		String[] sp = Value.split(IN2Query.RSP);
		if (sp.length != 2)
		{
			sp = Value.split("\\:");
			if (sp.length != 2)
				throw new Exception("parse Error in RangeQuery"+Value);	
		}
		
		// The first and last characters are taken as brackets and stripped from the bounds.
		char sx = sp[0].charAt(0);
		char ex = sp[1].charAt(sp[1].length()-1);
		
		String from = sp[0].substring(1);
		String to = sp[1].substring(0, sp[1].length()-1); 
		
		boolean inclusiveLower = (sx == '[')? true:false;
		boolean inclusiveUpper = (ex == ']')? true:false; 
		
		char type = 'S';
		Object oFrom = from;
		Object oTo = to;
		
		// The type comes from the analyzer suffix, and a bound that does not parse throws
		// NumberFormatException; any other suffix gives a byte-wise string range.
		if (analyzer.endsWith("INTEGER")) {
			type = 'I';
			oFrom = Integer.parseInt(from);
			oTo = Integer.parseInt(to);
		} else if (analyzer.endsWith("LONG")) {
			type = 'L';
			oFrom = Long.parseLong(from);
			oTo = Long.parseLong(to);

		} else if (analyzer.endsWith("FLOAT")) {
			type = 'F';
			oFrom = Float.parseFloat(from);
			oTo = Float.parseFloat(to);

		} else if (analyzer.endsWith("DOUBLE")) {
			type = 'D';
			oFrom = Double.parseDouble(from);
			oTo = Double.parseDouble(to);
		} else {
			type = 'S';
			oFrom = from;
			oTo = to;
		}
		
		
		
		// Both chains build the same kind of query with identical bounds and differ only in the
		// field.
		Query firstQuery = (type == 'S')? new TermRangeQuery(fields[0], new BytesRef(from), new BytesRef(to), inclusiveLower, inclusiveUpper) :
							(type == 'I')? NumericRangeQuery.newIntRange(fields[0], (Integer)oFrom ,(Integer)oTo, inclusiveLower, inclusiveUpper) : 
							(type == 'L')? NumericRangeQuery.newLongRange(fields[0], (Long)oFrom ,(Long)oTo, inclusiveLower, inclusiveUpper) :
							(type == 'F')? NumericRangeQuery.newFloatRange(fields[0], (Float)oFrom ,(Float)oTo, inclusiveLower, inclusiveUpper) : 
							(type == 'D')? NumericRangeQuery.newDoubleRange(fields[0], (Double)oFrom ,(Double)oTo, inclusiveLower, inclusiveUpper) :
								new TermRangeQuery(fields[0], new BytesRef(from), new BytesRef(to), inclusiveLower, inclusiveUpper);
		if (fields.length == 1)
			return firstQuery;
		
		BooleanQuery query = new BooleanQuery();
		query.add(firstQuery, BooleanClause.Occur.SHOULD);
		for (int i = 1; i < fields.length; i++) {
			
			Query q = 	(type == 'S')? new TermRangeQuery(fields[i], new BytesRef(from), new BytesRef(to), inclusiveLower, inclusiveUpper) :
				(type == 'I')? NumericRangeQuery.newIntRange(fields[i], (Integer)oFrom ,(Integer)oTo, inclusiveLower, inclusiveUpper) : 
				(type == 'L')? NumericRangeQuery.newLongRange(fields[i], (Long)oFrom ,(Long)oTo, inclusiveLower, inclusiveUpper) :
				(type == 'F')? NumericRangeQuery.newFloatRange(fields[i], (Float)oFrom ,(Float)oTo, inclusiveLower, inclusiveUpper) : 
				(type == 'D')? NumericRangeQuery.newDoubleRange(fields[i], (Double)oFrom ,(Double)oTo, inclusiveLower, inclusiveUpper) :
					new TermRangeQuery(fields[i], new BytesRef(from), new BytesRef(to), inclusiveLower, inclusiveUpper);
					
			query.add(q, BooleanClause.Occur.SHOULD);
		}
				
		return query;
	}
	
	/**
	 * Each field gets a fresh IN2HybridQueryParser with AND as the default operator, the shared
	 * highlight set and StrictSlop; the first field's result is added as is, and later null
	 * results are skipped.
	 */
	private Query makeHybridParseQuery(String Value, String [] fields, String Analyzer) throws Exception {
		
		// Normalization runs once, before any field is parsed, so every field sees the same text.
		if (IN2DORProperties.m_bCharacterNormalize) {
			CharNormalizer charNormalizer = CharNormalizer.getInstance();
			Value = charNormalizer.getNormalizeString(Value);
		}
		
		IN2HybridQueryParser parser = new IN2HybridQueryParser(fields[0], ConvertLowCaseEnglish, SynonymsDic);
				
		parser.setDefaultOperator(QueryParser.Operator.AND);

		parser.setHighlistSet(querySet);
		parser.setStrictSlop(StrictSlop);
		
		Query firstQuery = parser.parse(Value);
		
		if (fields.length == 1)
		{
			return firstQuery;
		}

		BooleanQuery bQuery = new BooleanQuery();
		
		bQuery.add(firstQuery, BooleanClause.Occur.SHOULD);

		for( int j=1; j<fields.length; j++ )
		{
			parser = new IN2HybridQueryParser(fields[j], ConvertLowCaseEnglish, SynonymsDic);
			
			parser.setDefaultOperator(QueryParser.Operator.AND);
			parser.setHighlistSet(querySet);
			parser.setStrictSlop(StrictSlop);

			Query q = parser.parse(Value);
			if( q != null )
			{
				bQuery.add(new BooleanClause(q, BooleanClause.Occur.SHOULD));
			}
		}
		
		return bQuery;
		
	}
	
	
	/**
	 * "*:*" is checked before normalization and yields match-all regardless of fields.
	 */
	private Query makeParseQuery(String qString, String [] fields, String Analyzer) throws Exception {
		
		if( qString.equals("*:*") )
		{
			return new MatchAllDocsQuery();
		}
		Query completeQuery = null;
		
		if (IN2DORProperties.m_bCharacterNormalize) {
			CharNormalizer charNormalizer = CharNormalizer.getInstance();
			qString = charNormalizer.getNormalizeString(qString);
		}
		
		// The analyzer name is turned into a code once and reused for every field.
		long nAnalyzer = Const.getAnalyzerCode(Analyzer);
		
		AnalyzeForQuery aq = new AnalyzeForQuery(null, null);
		aq.setHighLightObject(querySet);
		// With no usable field the text is parsed with a null field and analyzer code 0 instead of
		// nAnalyzer.
		if( fields == null || fields.length == 0 || (fields.length == 1 && fields[0].length() == 0) )
		{
			return NeoQueryParser.getQuery(qString, null, 0L, aq);
		}
		
		// With several fields, null results are left out, so all-null gives an empty BooleanQuery;
		// a single field may return null.
		Query firstQuery = AnalyzeParseQuery(aq, nAnalyzer, fields[0], qString);
		
		if (fields.length != 1)
		{
			BooleanQuery bQuery = new BooleanQuery();
		
			if( firstQuery != null )
				bQuery.add(firstQuery, BooleanClause.Occur.SHOULD);

			for( int j=1; j<fields.length; j++ )
			{
				Query q = AnalyzeParseQuery(aq, nAnalyzer, fields[j], qString);
			
				if( q != null )
				{
					bQuery.add( new BooleanClause(q, BooleanClause.Occur.SHOULD) );
				}
			}
			
			completeQuery = bQuery;
		}
		else
		{
			completeQuery = firstQuery;
		}

		aq = null;
		
		return completeQuery;
	}
	
	/**
	 * The pseudo-field DOR_FIELDS expands to every name in Const.dorFields, ORed together.
	 */
	private Query AnalyzeParseQuery( AnalyzeForQuery aq, long nAnalyzer,
									String Field, String Value ) throws Exception
	{
		Query q = null;
		
		if (Field.equals("DOR_FIELDS"))
		{
			String [] dorFields = Const.dorFields;
			
			BooleanQuery bQuery = new BooleanQuery();
			
			for (int k=0; k<dorFields.length; k++)
			{				
				q = NeoQueryParser.getQuery(Value, dorFields[k], nAnalyzer, aq);

				if( q != null )
				{
					bQuery.add(new BooleanClause( q, BooleanClause.Occur.SHOULD ));
				}
			}
			
			// With no clause, every result was null, so q returns null instead of an empty
			// BooleanQuery.
			return bQuery.clauses().isEmpty() ? q : bQuery;
		}
		
		return NeoQueryParser.getQuery(Value, Field, nAnalyzer, aq);
	}
	
	/**
	 * "NONE" keeps the raw text bytes; the lowercase numeric names produce Lucene's prefix-coded
	 * full-precision term (shift 0), with floats and doubles first mapped to sortable int and long
	 * bits. Any other name returns null, which makeTermQuery turns into an exception.
	 */
	private BytesRef parseTermQuery(String Value, String Analyzer) {
		if (Analyzer.equals("NONE"))
			return new BytesRef(Value);
		else if (Analyzer.equals("int")) {
			BytesRefBuilder  bytes = new BytesRefBuilder();
			int value = Integer.parseInt(Value);
			NumericUtils.intToPrefixCoded(value, 0, bytes);
			return bytes.get();
		} else if (Analyzer.equals("float")) {
			BytesRefBuilder  bytes = new BytesRefBuilder();
			int value = NumericUtils.floatToSortableInt(Float.parseFloat(Value));
			NumericUtils.intToPrefixCoded(value, 0, bytes);
			return bytes.get();
		} else if (Analyzer.equals("long")) {
			BytesRefBuilder  bytes = new BytesRefBuilder();
			long value = Long.parseLong(Value);
			NumericUtils.longToPrefixCoded(value, 0, bytes);
			return bytes.get();
		} else if (Analyzer.equals("double")) {
			BytesRefBuilder  bytes = new BytesRefBuilder();
			long value = NumericUtils.doubleToSortableLong(Double.parseDouble(Value));
			NumericUtils.longToPrefixCoded(value, 0, bytes);
			return bytes.get();
		} else {
			return null;
		}
		
	}
	
	/**
	 * Value is a JSON float array and the analyzer part is read as the boost; for example
	 * "[0.5,1.0]" with "2" sets a boost of 2.0 on each field's DeepSearchQuery.
	 */
	private Query makeDeepQuery(String Value, String [] field, String boostStr) throws Exception {
		float [] baseScore = (float[]) GsonTools.fromJson(Value, float[].class);
		float boost = Float.parseFloat(boostStr);
		DeepSearchQuery firstQuery = new DeepSearchQuery(new MatchAllDocsQuery(), field[0], baseScore, true);
		firstQuery.setBoost(boost);

		if (field.length == 1) {
			return firstQuery;
		}
		
		BooleanQuery query = new BooleanQuery();
		query.add(firstQuery, BooleanClause.Occur.SHOULD);
		for (int i = 1; i < field.length; i++) {
			DeepSearchQuery tq = new DeepSearchQuery(new MatchAllDocsQuery(), field[i], baseScore, true);
			tq.setBoost(boost);
			query.add(tq, BooleanClause.Occur.SHOULD);
		}
		
		return query;
	}
	
	/**
	 * The value is encoded once, and every field gets a TermQuery on the same bytes, ORed when
	 * there are several.
	 */
	private Query makeTermQuery(String Value, String [] field, String Analyzer) throws Exception {

		BytesRef value = parseTermQuery(Value, Analyzer);
		
		if (value == null)
			throw new Exception("TermQuery Parse Error "+Value +":"+Analyzer);	
		
		
		TermQuery firstQuery = new TermQuery(new Term(field[0], value));
		if (field.length == 1)
			return firstQuery;
		
		BooleanQuery query = new BooleanQuery();
		query.add(firstQuery, BooleanClause.Occur.SHOULD);
		for (int i = 1; i < field.length; i++) {
			TermQuery tq = new TermQuery(new Term(field[i], value));
			query.add(tq, BooleanClause.Occur.SHOULD);
		}
		
		return query;
	}
	
	/**
	 * The pattern is used without analysis; an empty field array makes field[0] throw.
	 */
	private Query makeRegExQuery(String Value, String [] field) throws Exception {
		RegexpQuery firstQuery = new RegexpQuery(new Term(field[0], Value));
		if (field.length == 1)
			return firstQuery;
		
		BooleanQuery query = new BooleanQuery();
		query.add(firstQuery, BooleanClause.Occur.SHOULD);
		for (int i = 1; i < field.length; i++) {
			RegexpQuery tq = new RegexpQuery(new Term(field[i], Value));
			query.add(tq, BooleanClause.Occur.SHOULD);
		}
		
		return query;
	}
	
	/**
	 * The prefix is used without analysis or normalization, one PrefixQuery per field.
	 */
	private Query makePrefixQuery(String Value, String [] field) {

		PrefixQuery firstQuery = new PrefixQuery(new Term(field[0], Value));
		if (field.length == 1)
			return firstQuery;
		
		BooleanQuery query = new BooleanQuery();
		query.add(firstQuery, BooleanClause.Occur.SHOULD);
		for (int i = 1; i < field.length; i++) {
			PrefixQuery tq = new PrefixQuery(new Term(field[i], Value));
			query.add(tq, BooleanClause.Occur.SHOULD);
		}
		
		return query;
	}
	
}
