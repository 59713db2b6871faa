/*
 * Turns raw request strings into Lucene search objects and turns hits into field maps.
 * getQueryObject runs the query text through IN2NeoQueryParser, using the static lowercase,
 * synonym and slop settings, then wraps the result with field-weight function queries. getSort and
 * getFilter each read a serialized list of entries into a Sort or a ChainedFilter, using the
 * spatial context and strategy from MakeDocumentObject for geographic entries. ReturnFieldDelegate
 * reads the requested fields for a window of hits and adds computed score and document-number
 * values. All settings are static, so a setter call changes every later parse in the process.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.api.common.GeoPoint;
import com.syrovia.dor.api.common.IN2SerialObject;
import com.syrovia.dor.api.common.IN2SerialObject.SerialObject;
import com.syrovia.dor.api.common.filter.IN2Filter;
import com.syrovia.dor.api.common.filter.IN2GeoSpatialFilter;
import com.syrovia.dor.api.common.filter.IN2GeoSpatialFilter.geofilter;
import com.syrovia.dor.api.common.filter.IN2RangeFilter;
import com.syrovia.dor.api.common.filter.IN2RangeFilter.rangefilter;
import com.syrovia.dor.api.common.filter.IN2TermsFilter;
import com.syrovia.dor.api.common.filter.IN2TermsFilter.termfilter;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.api.common.sort.IN2FieldSort;
import com.syrovia.dor.api.common.sort.IN2FieldSort.fieldsort;
import com.syrovia.dor.api.common.sort.IN2GeoDistanceSort;
import com.syrovia.dor.api.common.sort.IN2GeoDistanceSort.geosort;
import com.syrovia.dor.api.common.sort.IN2ScoreSort;
import com.syrovia.dor.api.common.sort.IN2Sort;
import com.syrovia.dor.api.common.weight.IN2FieldWeight;
import com.syrovia.dor.index.MakeDocumentObject;
import com.syrovia.util.Const;
import com.spatial4j.core.context.SpatialContext;
import com.spatial4j.core.distance.DistanceUtils;
import com.spatial4j.core.shape.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.lucene.queries.ChainedFilter;
import org.apache.lucene.queries.function.IN2CustomScoreQuery;
import org.apache.lucene.queries.function.IN2FunctionQuery;
import org.apache.lucene.queries.function.IN2StringIndexFieldSource;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.queries.function.floatFieldSourceBaeScore;
import org.apache.lucene.queries.function.intFieldSourceBaseScore;
import org.apache.lucene.search.FieldCacheRangeFilter;
import org.apache.lucene.search.FieldCacheTermsFilter;
import org.apache.lucene.search.FieldValueFilter;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortField.Type;
import org.apache.lucene.spatial.SpatialStrategy;
import org.apache.lucene.spatial.query.SpatialArgs;
import org.apache.lucene.spatial.query.SpatialOperation;

/**
 * Every method that builds a query, sort or filter is static, so the instance state here is
 * limited to pid and GeoKm.
 */
public class SearchHandler {

	protected static final String[] dorFields = Const.dorFields;
	protected String pid = "";
	/**
	 * Passed to every IN2NeoQueryParser that getQueryObject creates; the default is true.
	 */
	protected static boolean mConvertLowCaseEnglish = true;
	/**
	 * While this is null, getQueryObject gives the parser no synonym dictionary.
	 */
	protected static HashMap<String, TreeSet<String>> mSearchSynonymsDic = null;
	/**
	 * Applied to every parser through setStrictSlop; the default is 0.
	 */
	protected static int mStrictSlop = 0;
	protected static boolean useLog = true;
	protected static boolean useTimer = false;
	
	protected double GeoKm = -1;
	



	public SearchHandler() {
	}

	
	/**
	 * Static, so this switches timing for all instances at once.
	 */
	public static void setTimer(boolean uTimer){
		useTimer =uTimer;
	}
	
	/**
	 * Nothing in this class sets useLog back to true once this has been called.
	 */
	public static void setOmitLog() {
		useLog = false;
	}

	public static void setConvertLowCaseEnglish(boolean lowCaseEnglish) {
		mConvertLowCaseEnglish = lowCaseEnglish;
	}

	/**
	 * Only the reference is stored, so later changes to the map reach every later parse.
	 */
	public static void setSearchSynonymsDic(HashMap<String, TreeSet<String>> SearchSynonymsDic) {
		mSearchSynonymsDic = SearchSynonymsDic;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * Any other string, including "string", gives null, and getSort then falls back to a STRING
	 * sort. getSort checks for null and empty before calling this.
	 */
	protected static SortField.Type getSortType(String st) {
		SortField.Type Type = null;
		if (st.equals("int")) {
			Type = SortField.Type.INT;
		} else if (st.equals("float")) {
			Type = SortField.Type.FLOAT;
		} else if (st.equals("double")) {
			Type = SortField.Type.DOUBLE;
		} else if (st.equals("long")) {
			Type = SortField.Type.LONG;
		}
		return Type;
	}

	/**
	 * Each entry becomes one SortField, in input order, so earlier entries are the main keys. Null
	 * comes back for empty input, an empty entry list, or when no entry yields a field, for
	 * example only GEO_SORT entries with Km -1 or unknown function names, which are skipped
	 * without error.
	 */
	public static Sort getSort(String RawSortString) {
		if (RawSortString == null || RawSortString.length() == 0)
			return null;

		IN2Sort aSort = null;
		aSort = IN2Sort.rawStreamSort(RawSortString);
		List<IN2SerialObject.SerialObject> sObject = aSort.getSerialObjectList();
		if (sObject == null || sObject.size() == 0)
			return null;
		Iterator<IN2SerialObject.SerialObject> iobj = sObject.iterator();

		ArrayList<SortField> appendSortlist = new ArrayList<SortField>();

		while (iobj.hasNext()) {
			SerialObject sobj = iobj.next();

			String FunctionName = sobj.FunctionName;
			String ValueObject = sobj.Value;
			String fld = sobj.Field;

			// Score sorts highest first by default, so the ascending flag goes straight in as the
			// reverse flag. Field sorts run ascending by default, so they pass !asc instead.
			if (FunctionName.equals("SCORE_SORT")) {
				boolean isAsc = IN2ScoreSort.ParseSource(ValueObject);
				appendSortlist.add(new SortField(null, Type.SCORE, isAsc));
			} else if (FunctionName.equals("FIELD_SORT")) {

				fieldsort info = IN2FieldSort.ParseSource(ValueObject);

				Type type = null;
				// A missing or empty type means a plain string sort, with no call to getSortType.
				if (info.type == null || info.type.length() == 0) {
					appendSortlist.add(new SortField(fld, Type.STRING, !info.asc));
					continue;
				}

				type = getSortType(info.type);
				// int, float, double, long
				if (type != null) {
					appendSortlist.add(new SortField(fld, type, !info.asc));
				} else {
					// only String Sort
					appendSortlist.add(new SortField(fld, Type.STRING, !info.asc));
				}
			} else if (FunctionName.equals("GEO_SORT")) {

				geosort gs = IN2GeoDistanceSort.ParseSource(ValueObject);
				// A Km of -1 means no distance sort, and the entry adds nothing.
				if (gs.Km != -1) {
					GeoPoint gpoint = gs.point;
					SpatialContext ctx = MakeDocumentObject.CTX;
					SpatialStrategy strategy = MakeDocumentObject.STRATEGY;
					Point sp = ctx.makePoint(gpoint.getX(), gpoint.getY());
					// multiplier converts distance in degrees to kilometers
					ValueSource valueSource = strategy.makeDistanceValueSource(sp, DistanceUtils.DEG_TO_KM);
					// Reverse is !asc, so an ascending request lists the nearest documents first.
					appendSortlist.add(valueSource.getSortField(!gs.asc));
				}

			}
		}

		if (appendSortlist.size() == 0)
			return null;

		return new Sort(appendSortlist.toArray(new SortField[appendSortlist.size()]));
	}

	/**
	 * The parser result is returned as is unless the field-weight string yields at least one
	 * entry. In that case each entry becomes a function query, and all of them are combined with
	 * the parsed query in an IN2CustomScoreQuery. If parsing gave null and no weights are given,
	 * null is returned.
	 */
	public static Query getQueryObject(String RawQueryString, String RawFieldWeightString, Set<String> querySet)
			throws Exception {
		if (RawQueryString == null || RawQueryString.length() == 0)
			return null;

		IN2Query in2Query = IN2Query.rawStreamQuery(RawQueryString);
		Query completeQuery = null;

		IN2NeoQueryParser parser = new IN2NeoQueryParser(in2Query, querySet, mConvertLowCaseEnglish);

		if (mSearchSynonymsDic != null) {
			parser.setSynonymsDic(mSearchSynonymsDic);
		}

		parser.setStrictSlop(mStrictSlop);

		completeQuery = parser.parse();

		IN2FieldWeight fwObject = IN2FieldWeight.rawStreamFieldWeight(RawFieldWeightString);

		if (fwObject == null)
			return completeQuery;
		List<IN2SerialObject.SerialObject> fwList = fwObject.getSerialObjectList();
		if (fwList == null || fwList.size() == 0)
			return completeQuery;
		// There is one function query per weight entry, kept in the same order as the list.
		IN2FunctionQuery[] vQuery = new IN2FunctionQuery[fwList.size()];

		for (int i = 0; i < fwList.size(); i++) {
			SerialObject fObj = fwList.get(i);
			IN2FieldWeight.fieldweight fw = IN2FieldWeight.ParseSource(fObj.Value);
			ValueSource v = null;
			// Type 'I' picks the int source, 'F' the float source, and any other character the
			// string-index source, which uses the raw Value.
			if (fw.type == 'I') {
				v = new intFieldSourceBaseScore(fObj.Field, fw.getIntValue(), fw.Weight, fw.op);
			} else if (fw.type == 'F') {
				v = new floatFieldSourceBaeScore(fObj.Field, fw.getIntValue(), fw.Weight, fw.op);
			} else {
				v = new IN2StringIndexFieldSource(fObj.Field, fw.Value, fw.Weight, fw.op);
			}
			vQuery[i] = new IN2FunctionQuery(v, fw.op);
		}

		// With weights but no query, a match-all query is used, so the weights alone rank every
		// document.
		if (completeQuery == null) {
			completeQuery = new MatchAllDocsQuery();
		}

		return new IN2CustomScoreQuery(completeQuery, vQuery);
	}

	/**
	 * '+' gives AND, '-' gives ANDNOT and '^' gives XOR. Any other character, for example '|',
	 * gives OR.
	 */
	private static int getFilterLogic(char Op) {
		if (Op == '+') {
			return ChainedFilter.AND;
		} else if (Op == '-') {
			return ChainedFilter.ANDNOT;
		} else if (Op == '^') {
			return ChainedFilter.XOR;
		}
		return ChainedFilter.OR;
	}

	/**
	 * Entry i fills filters[i] and filterLogic[i], and ChainedFilter joins them in list order. An
	 * unknown function name, or a RANGE_FILTER with an unknown type, leaves no filter and throws
	 * IllegalArgumentException.
	 */
	public static Filter getFilter(String RawFilterString) {
		if (RawFilterString == null || RawFilterString.length() == 0)
			return null;

		IN2Filter aFilter = null;
		aFilter = IN2Filter.rawStreamFilter(RawFilterString);
		List<IN2SerialObject.SerialObject> filterList = aFilter.getSerialObjectList();
		if (filterList == null || filterList.size() == 0)
			return null;

		Iterator<IN2SerialObject.SerialObject> iobj = filterList.iterator();
		Filter[] filters = new Filter[filterList.size()];
		int[] filterLogic = new int[filterList.size()];
		// holds the non-spatial filter built for the current entry
		Filter f = null;

		int i = 0;
		while (iobj.hasNext()) {
			SerialObject fObj = iobj.next();

			String FunctionName = fObj.FunctionName;
			String ValueObject = fObj.Value;
			String fld = fObj.Field;
			// The default '+' (AND) stays for FV_FILTER, which carries no operator of its own.
			char op = '+';

			if (FunctionName.equals("GEO_FILTER")) {
				geofilter gf = IN2GeoSpatialFilter.ParseSource(ValueObject);
				op = gf.op;
				SpatialArgs arg;
				// The radius in km is turned into degrees with the earth's mean radius: 111.2 km /
				// 6371 km is about 0.01745 rad, which is about 1 degree.
				if (gf.Km != -1) {
					GeoPoint gpoint = gf.points[0];
					Point sp = MakeDocumentObject.CTX.makePoint(gpoint.getX(), gpoint.getY());
					arg = new SpatialArgs(SpatialOperation.Intersects,
							MakeDocumentObject.CTX.makeCircle(sp.getX(), sp.getY(),
									DistanceUtils.dist2Degrees(gf.Km, DistanceUtils.EARTH_MEAN_RADIUS_KM)));
				} else {

					GeoPoint[] gpoints = gf.points;

					// Any count other than two is written out as WKT, "x y" pairs joined by ", ",
					// for example three points give POLYGON((x0 y0, x1 y1, x2 y2)). Exactly two
					// points are read as opposite corners of a rectangle.
					if (gpoints.length != 2) {
						StringBuilder buf = new StringBuilder("");
						buf.append("POLYGON((");
						for (int j = 0; j < gpoints.length; j++) {
							if (j != 0) {
								buf.append(", ");
							}
							buf.append(gpoints[j].getX());
							buf.append(' ');
							buf.append(gpoints[j].getY());
						}
						buf.append("))");
						
						// A parse failure is printed and then thrown again as an unchecked
						// exception that keeps only the message.
						try {
							arg = new SpatialArgs(SpatialOperation.Intersects,
									MakeDocumentObject.CTX.readShapeFromWkt(buf.toString()));
						} catch (Exception e) {
							e.printStackTrace();
							throw new RuntimeException(e.getMessage());
						}
						
					} else {

						double minX, maxX;
						double minY, maxY;
						// The corners may come in any order. For (10,5) and (2,8) the sorting
						// gives minX 2, maxX 10, minY 5 and maxY 8, in the order that
						// makeRectangle expects.
						if (gpoints[0].getX() > gpoints[1].getX()) {
							minX = gpoints[1].getX();
							maxX = gpoints[0].getX();
						} else {
							minX = gpoints[0].getX();
							maxX = gpoints[1].getX();
						}

						if (gpoints[0].getY() > gpoints[1].getY()) {
							minY = gpoints[1].getY();
							maxY = gpoints[0].getY();
						} else {
							minY = gpoints[0].getY();
							maxY = gpoints[1].getY();
						}
						arg = new SpatialArgs(SpatialOperation.Intersects,
								MakeDocumentObject.CTX.makeRectangle(minX, maxX, minY, maxY));
					}

				}
				filters[i] = MakeDocumentObject.STRATEGY.makeFilter(arg);
				filterLogic[i] = getFilterLogic(op);

			} else {
				f = null;
				if (FunctionName.equals("TERMS_FILTER")) {
					termfilter tf = IN2TermsFilter.ParseSource(ValueObject);
					op = tf.op;
					if (tf.type == null || tf.type.length() == 0 || tf.type.equals("STRING")) {
						f = new FieldCacheTermsFilter(fld, tf.value);
					} else {
						f = new FieldCacheTermsFilter(fld, tf.value);
					}
				} else if (FunctionName.equals("FV_FILTER")) {
					// Boolean.parseBoolean gives true only for "true" in any case. With negate
					// true, FieldValueFilter keeps the documents that have no value in the field.
					boolean negate = Boolean.parseBoolean(ValueObject);
					f = new FieldValueFilter(fld, negate);
				} else if (FunctionName.equals("RANGE_FILTER")) {
					rangefilter rf = IN2RangeFilter.ParseSource(ValueObject);
					op = rf.op;
					// A null, empty or STRING type compares the bounds as text. Numeric types
					// parse both bounds, and bad text throws NumberFormatException.
					if (rf.type == null || rf.type.equals("") || rf.type.equals("STRING")) {
						f = FieldCacheRangeFilter.newStringRange(fld, rf.from, rf.to, rf.isclusiveLower,
								rf.isclusiveUpper);
					} else if (rf.type.equals("float")) {
						f = FieldCacheRangeFilter.newFloatRange(fld, Float.parseFloat(rf.from),
								Float.parseFloat(rf.to), rf.isclusiveLower, rf.isclusiveUpper);
					} else if (rf.type.equals("int")) {
						f = FieldCacheRangeFilter.newIntRange(fld, Integer.parseInt(rf.from), Integer.parseInt(rf.to),
								rf.isclusiveLower, rf.isclusiveUpper);
					} else if (rf.type.equals("long")) {
						f = FieldCacheRangeFilter.newLongRange(fld, Long.parseLong(rf.from), Long.parseLong(rf.to),
								rf.isclusiveLower, rf.isclusiveUpper);
					} else if (rf.type.equals("double")) {
						f = FieldCacheRangeFilter.newDoubleRange(fld, Double.parseDouble(rf.from),
								Double.parseDouble(rf.to), rf.isclusiveLower, rf.isclusiveUpper);
					}
				}
				if (f == null) {
					throw new IllegalArgumentException("Unsupported filter: " + FunctionName + " on field " + fld);
				}
				filters[i] = f;
				filterLogic[i] = getFilterLogic(op);
			}
			i++;
		}

		return new ChainedFilter(filters, filterLogic);
	}

	/**
	 * Builds one map for each hit index from min up to but not including max, so the caller must
	 * keep max within docs.length. The names [SCORE], [DOCUMENT_NO] and [REAL_SCORE] are computed
	 * here, and every other name is loaded through Searcher. An empty field list gives an empty
	 * result whatever the window.
	 */
	protected static List<Map<String, String>> ReturnFieldDelegate(ScoreDoc[] docs, float Max_Score, int min, int max,
			List<String> ReturnFieldList, Searchable Searcher) throws Exception {
		Map<String, String> fldMap = null;
		List<Map<String, String>> ResultMap = new ArrayList<Map<String, String>>();
		if (ReturnFieldList.size() == 0)
			return ResultMap;

		// Fields to load go into loadfld, and pseudo-fields go into loadedfld; both are sets, so a
		// name given twice is handled once.
		Set<String> loadfld = new HashSet<String>();
		Set<String> loadedfld = new HashSet<String>();

		for (int i = 0; i < ReturnFieldList.size(); i++) {
			String fld = ReturnFieldList.get(i);
			if (fld.equals("[SCORE]") || fld.equals("[DOCUMENT_NO]") || fld.equals("[REAL_SCORE]")) {
				loadedfld.add(fld);
			} else
				loadfld.add(fld);
		}

		for (int i = min; i < max; i++) {

			// When only pseudo-fields are asked for, the searcher is not called and a fresh empty
			// map is used.
			if (loadfld.size() > 0) {
				// 매번 같은 필드명이 전달됨
				fldMap = Searcher.getDocValue(docs[i].doc, loadfld);
			} else {
				fldMap = new HashMap<String, String>();
			}

			if (loadedfld.contains("[SCORE]")) {
				// This is a percentage of Max_Score with one decimal place. For score 3.2 and
				// maximum 4.0, 0.8 × 1000 = 800, which rounds to 800 and becomes 80.0. For 1.0 out
				// of 3.0, 333.3 rounds to 333 and becomes 33.3.
				fldMap.put("[SCORE]",
						Float.toString((float) (Math.round(docs[i].score / Max_Score * 1000.0f) / 10.0)));
			}

			if (loadedfld.contains("[DOCUMENT_NO]")) {
				fldMap.put("[DOCUMENT_NO]", Integer.toString(docs[i].doc));
			}

			if (loadedfld.contains("[REAL_SCORE]")) {
				// The raw score, not scaled by Max_Score.
				fldMap.put("[REAL_SCORE]", Float.toString(docs[i].score));
			}

			ResultMap.add(fldMap);
		}
		return ResultMap;
	}

	/**
	 * The constructors are package-private, so only code in this package can create this
	 * exception, while others can still catch it as an IOException.
	 */
	public static class IndexFileNotFoundException extends IOException {
		static final long serialVersionUID = 0L;

		IndexFileNotFoundException() {
		}

		IndexFileNotFoundException(String s) {
			super(s);
		}
	}

}
