/*
 * Holds the search settings shared by search data sets: index names, a query, a filter and a field
 * weight each stored as the string of an IN2 object, a minimum score and a duplicate-document
 * flag. It also holds structured lists of queries, ranges, filters, range filters and field
 * weights, plus one geospatial filter. Each IN2 object is validated and turned into a string when
 * set, and parsed again from that string when read. Most add methods check their arguments and
 * return false when they reject them, leaving state unchanged. Clone appends another object's
 * settings to this one, and close drops the index list and the IN2 strings.
 */
package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.filter.IN2Filter;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.api.common.weight.IN2FieldWeight;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

public class SearchDataSetInputObject  extends WorkDataSet{
    
    private ArrayList<String> indexName = new ArrayList<>();
    private String in2QueryString = null;
    private String in2FilterString = null;
    private String in2FieldWeightString = null;
    
    /**
     * The minimum score is 0 by default and is not checked when set.
     */
    private float MinScore = 0.f;
    
    private boolean useExceptDuplicateDoc = false;

    
    public void setMinScore(float MinScore){
        this.MinScore = MinScore;
    }
    
    public float getMinScore(){
        return MinScore;
    }
    
    /**
     * Null names are rejected. Duplicates are kept, in call order.
     */
    public boolean addIndex(String indexName){
        if(indexName==null) return false;
        this.indexName.add(indexName);
        return true;
    }
    
    public  ArrayList<String> getIndexList(){
        return indexName;
    }
    
    /**
     * Follows the same pattern as the filter and field-weight setters: the string form is stored
     * even when validation fails, and the result of validate is returned.
     */
    public boolean setIN2Query(IN2Query query){
        boolean isOk = query.validate(); 
        in2QueryString = query.toString();
        return isOk;
    }
    
    /**
     * Parses the stored string on every call. Before any query is set, that string is null.
     */
    public IN2Query getIN2Query(){
        return (IN2Query.rawStreamQuery(in2QueryString));
    }
    
    public String getRawQueryString(){
        return in2QueryString;
    }
    
    
    public boolean setIN2Filter(IN2Filter filter){
        boolean isOk = filter.validate();
        in2FilterString = filter.toString();
        return isOk;
    }
    
    public IN2Filter getIN2Filter(){
        return IN2Filter.rawStreamFilter(in2FilterString);
    }
    public void clearIN2Filter(){
        in2FilterString = null;
    }
        
    
    public String getRawFilterString(){
        return in2FilterString;
    }
    
    
    public boolean setIN2FieldWeight(IN2FieldWeight weight){
         boolean isOk  = weight.validate();
         in2FieldWeightString = weight.toString();
         return isOk;
    }
    
    public IN2FieldWeight getIN2FieldWeight(){
        return IN2FieldWeight.rawStreamFieldWeight(in2FieldWeightString);
    }
    
    public void clearIN2FieldWeight(){
        in2FieldWeightString = null;
    }
    
    public String getRawFieldWeightString(){
        return in2FieldWeightString;
    }
    
    public void setDuplicateDocExcept(boolean useExceptDuplicateDoc){
        this.useExceptDuplicateDoc = useExceptDuplicateDoc;
    }
    
    public boolean getDuplicateDocExcept(){
        return this.useExceptDuplicateDoc;
    }
    
    @Override
    public void close() {
        // The index list is set to null, not just emptied, so close has to be the last call. After
        // it, getIndexList returns null, and addIndex or Clone would throw NullPointerException.
        indexName.clear();
        indexName = null;
        in2QueryString = null;
        in2FilterString = null;
        in2FieldWeightString = null;
    }
    
    
    
	/**
	 * One query entry: a type, a query string, an operator and an ordered list of field and
	 * analyzer pairs.
	 */
	public final class mQuery {
		public class qField {
			private String name = null;
			private String analyzer = null;

			public qField(String name, String analyzer) {
				this.name = name;
				this.analyzer = analyzer;
			}

			public String getName() {
				return name;
			}

			public String getAnalyzer() {
				return analyzer;
			}

			public void setAnalyzer(String Analyzer) {
				this.analyzer = Analyzer;
			}

			public void setName(String Name) {
				this.name = Name;
			}

			@Override
			public String toString() {
				// Renders as {name:analyzer}, for example {title:X}.
				return new StringBuilder("{").append(name).append(":")
						.append(analyzer).append("}").toString();
			}
		};

		/**
		 * Copies the type, operator and string, and builds new field entries, so the copy's fields
		 * can change without touching the source. The source must have a non-null field list.
		 */
		public void Clone(mQuery info) {
			this.type = info.type;
			this.operator = info.operator;
			this.string = info.string;
			this.field = new ArrayList<qField>();
			for (int i = 0; i < info.field.size(); i++)
				this.field.add(new qField(info.field.get(i).name,
						info.field.get(i).analyzer));
		}

		public mQuery() {
		}

		private String type = null;
		private String operator = null;
		private String string = null;

		public String getType() {
			return this.type;
		}

		public String getOperator() {
			return this.operator;
		}

		public String getString() {
			return this.string;
		}

		public void setString(String string) {
			this.string = string;
		}

		public ArrayList<qField> field = null;

		/**
		 * In the single-field form, the field gets an empty analyzer string and the type is stored
		 * as given, even when it is null.
		 */
		public mQuery(String type, String operator, String string, String fieldname) {
			this.type = type;
			this.operator = operator;
			this.string = string;
			this.field = new ArrayList<qField>();
			this.field.add(new qField(fieldname, ""));
		}

		/**
		 * Fields are built only when both lists are non-empty; if either is null or empty, the
		 * field list stays empty. Example: names [a, b, c] with analyzers [X, Y] give a:X, b:Y,
		 * c:Y. A null type becomes QUERYPARSER.
		 */
		public mQuery(String type, String operator, String string,
				List<String> name, List<String> analyzer) {
			this.field = new ArrayList<qField>();
			int nCountField = (name != null ? name.size() : 0);
			int nCountAnalyzer = (analyzer != null ? analyzer.size() : 0);
			if (nCountField > 0 && nCountAnalyzer > 0) {
				// Fields beyond the analyzer list reuse the last analyzer
				for (int i = 0; i < nCountField; i++) {
					String _anal = "";
					if (nCountAnalyzer <= 0)
						_anal = "NONE";
					else if (i < nCountAnalyzer)
						_anal = analyzer.get(i);
					else
						_anal = analyzer.get(nCountAnalyzer - 1);
					String _fld = name.get(i);
					this.field.add(new qField(_fld, _anal));
				}

			}
			if (type == null)
				type = "QUERYPARSER";
			this.type = type;
			this.operator = operator;
			this.string = string;
		}

		/**
		 * Creates the list on first use, since the no-argument constructor leaves it null.
		 */
		public void addFields(qField field) {
			if (this.field == null)
				this.field = new ArrayList<qField>();
			this.field.add(field);
		}

		@Override
		public String toString() {
			StringBuffer str = new StringBuffer();
			str.append(this.type);
			str.append("/");
			str.append(this.string);
			str.append("/");
			for (int i = 0; i < this.field.size(); i++) {
				str.append(this.field.get(i).toString());
                str.append(",");
			}
			str.append("/");
			str.append(this.operator);
			return str.toString();
		}
	}

	/**
	 * A range query on one field. Exclusive is false unless the four-argument constructor sets it.
	 */
	public final class mRange {
		private String field = null;
		private String from = null;
		private String to = null;
		private boolean exclusive = false;

		public mRange(String field, String from, String to) {
			this(field, from, to, false);
		}

		public mRange(String field, String from, String to, boolean exclusive) {
			this.field = field;
			this.from = from;
			this.to = to;
			this.exclusive = exclusive;
		}

		public String getField() {
			return this.field;
		}

		public String getFrom() {
			return this.from;
		}

		public String getTo() {
			return this.to;
		}

		public boolean getbExclusive() {
			return this.exclusive;
		}
	}

	/**
	 * A term filter on one field. Values are kept in a TreeSet, so they are unique and iterate in
	 * sorted order. A null field or type becomes the empty string, and a null operator becomes
	 * AND.
	 */
	public final class mFilter {
		private String field = "";
		private TreeSet<String> valuelist = new TreeSet<String>();
		private String Type = "";
		private String Op = "AND";
		private boolean isCached = false;

		public mFilter(String field, String type, boolean isCached, String Op) {
			if (field != null)
				this.field = field;
			if (type != null)
				this.Type = type;
			this.isCached = isCached;
			if (Op != null)
				this.Op = Op;
		}

		public void addValue(String value) {
			if (!this.valuelist.contains(value))
				this.valuelist.add(value);
		}

		public TreeSet<String> getValueList() {
			return this.valuelist;
		}

		public String getFieldName() {
			return this.field;
		}

		public String getFieldType() {
			return this.Type;
		}

		public boolean getbCached() {
			return this.isCached;
		}

		public String getOp() {
			return this.Op;
		}

		/**
		 * Example: field f, type t, values a and b, not cached, operator AND give Filter
		 * Data[field=f, type=t, values=a:b:, isCached=false, Op=AND].
		 */
		public String toString() {
			StringBuffer st = new StringBuffer();
			st.append("Filter Data[");
			st.append(new StringBuilder("field=").append(this.field).toString());

			st.append(new StringBuilder(", type=").append(this.Type).toString());

			st.append(", values=");
			for (Iterator<String> it = this.valuelist.iterator(); it
					.hasNext();) {
				String val = it.next();
				st.append(new StringBuilder(String.valueOf(val)).append(":")
						.toString());
			}

			st.append(new StringBuilder(", isCached=")
					.append(this.isCached).toString());

			st.append(new StringBuilder(", Op=").append(this.Op).toString());

			st.append("]");
			return st.toString();
		}
	}

	/**
	 * A range filter on one field. Only the operator has a default, AND when null; every other
	 * value is stored as given.
	 */
	public final class mRangeFilter {
		private String field = "";
		private String from = "";
		private String to = "";
		private String type = "";
		private boolean exclusive = false;
		private boolean iscached = false;
		private String Op = "AND";

		public mRangeFilter(String field, String from, String to, String type,
				boolean exclusive, boolean isCached, String Op) {
			this.field = field;
			this.from = from;
			this.to = to;
			this.type = type;
			this.exclusive = exclusive;
			this.iscached = isCached;
			if (Op != null) {
				this.Op = Op;
			}
		}

		public String getField() {
			return this.field;
		}

		public String getFrom() {
			return this.from;
		}

		public String getTo() {
			return this.to;
		}

		public String getType() {
			return this.type;
		}

		public boolean getbExclusive() {
			return this.exclusive;
		}

		public boolean getbCached() {
			return this.iscached;
		}

		public String getOp() {
			return this.Op;
		}

		public String toString() {
			return new StringBuilder("RangeFilter Data[field=")
					.append(this.field).append(", from=").append(this.from)
					.append(", ").append("to=").append(this.to)
					.append(", type=").append(this.type)
					.append(", exclusive=").append(this.exclusive)
					.append(",iscached=").append(this.iscached).append(",Op=")
					.append(this.Op).append("]").toString();
		}
	}

	/**
	 * Weights for listed values of one field. Values are held as strings in both forms, and isStr
	 * records whether they were given as strings. The operator keeps only its first character.
	 */
	public final class mFieldWeight {
		private String Field = "";

		private String[] Value = null;

		private float[] Weight = null;

		private char Op = '*';
		private boolean isStr = false;

		public mFieldWeight(String Field, String[] Value, float[] Weight, String Op) {
			init(Field, Value, Weight, Op, true);
		}

		/**
		 * Integer values become their decimal strings, for example 5 becomes "5", so getIntValue
		 * can parse them back.
		 */
		public mFieldWeight(String Field, int[] Value, float[] Weight, String Op) {
			String[] sVal = new String[Value.length];
			for (int i = 0; i < Value.length; i++)
				sVal[i] = Integer.toString(Value[i]);
			init(Field, sVal, Weight, Op, false);
		}

		private void init(String Field, String[] Value, float[] Weight,
				String Op, boolean isString) {
			this.Field = Field;
			this.Value = Value;
			this.Weight = Weight;
			// An empty operator string would throw here. addFieldWeight rejects null and empty
			// operators before reaching this point.
			this.Op = Op.charAt(0);
			this.isStr = isString;
		}

		public boolean getisStr() {
			return this.isStr;
		}

		/**
		 * Parses each stored value with Integer.parseInt, which throws NumberFormatException for a
		 * string-form value that is not an integer.
		 */
		public int[] getIntValue() {
			int[] iVal = new int[this.Value.length];
			for (int i = 0; i < this.Value.length; i++) {
				iVal[i] = Integer.parseInt(this.Value[i]);
			}
			return iVal;
		}

		public String getField() {
			return this.Field;
		}

		public String[] getValue() {
			return this.Value;
		}

		/**
		 * Joins the values with slashes: ["1", "2"] gives "1/2".
		 */
		public String getValueString() {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < this.Value.length; i++) {
				if (i != 0)
					buf.append("/");
				buf.append(this.Value[i]);
			}
			return buf.toString();
		}

		public float[] getWeight() {
			return this.Weight;
		}

		/**
		 * Joins the weights the same way using Float.toString: [1.5, 2.0] gives "1.5/2.0".
		 */
		public String getWeightString() {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < this.Weight.length; i++) {
				if (i != 0)
					buf.append("/");
				buf.append(Float.toString(this.Weight[i]));
			}
			return buf.toString();
		}

		public char getOp() {
			return this.Op;
		}

		public String toString() {
			return new StringBuilder("FieldWeight Data[field=")
					.append(this.Field).append(", value=")
					.append(getValueString()).append(", ").append(",weight=")
					.append(getWeightString()).append(",Op=").append(this.Op)
					.append("]").toString();
		}
	}

	/**
	 * Either a center point with a distance in miles, or two points with miles set to -1. Fields
	 * left unset hold -1.
	 */
	public final class mGeoFilter {
		private double latitude1 = -1.0D;
		private double longtitude1 = -1.0D;

		private double latitude2 = -1.0D;
		private double longtitude2 = -1.0D;

		private double miles = -1.0D;

		public mGeoFilter(double latitude, double longtitude, double miles) {
			this.latitude1 = latitude;
			this.longtitude1 = longtitude;
			this.miles = miles;
		}

		public mGeoFilter(double latitude1, double longtitude1,
				double latitude2, double longtitude2) {
			this.latitude1 = latitude1;
			this.longtitude1 = longtitude1;

			this.latitude2 = latitude2;
			this.longtitude2 = longtitude2;

			this.miles = -1;
		}

		public double getLatitude1() {
			return this.latitude1;
		}

		public double getLongtitude1() {
			return this.longtitude1;
		}

		public double getLatitude2() {
			return this.latitude2;
		}

		public double getLongtitude2() {
			return this.longtitude2;
		}

		public double getmiles() {
			return this.miles;
		}
	}

	private ArrayList<mQuery> query = new ArrayList<mQuery>();

	private ArrayList<mRange> range = new ArrayList<mRange>();

	/**
	 * Keyed by field name in insertion order. addFilter merges new values into an existing entry
	 * for the same field.
	 */
	private LinkedHashMap<String, mFilter> filter = new LinkedHashMap<String, mFilter>();

	/**
	 * Keyed by field name. Adding a second range filter for a field replaces the first, and
	 * LinkedHashMap keeps the key's original position.
	 */
	private LinkedHashMap<String, mRangeFilter> rangefilter = new LinkedHashMap<String, mRangeFilter>();

	private ArrayList<mFieldWeight> fieldweight = new ArrayList<mFieldWeight>();

	/**
	 * isHybridQuery is the derived result read by getUseHybridQuery, while bUseHybridQuery is the
	 * switch set by setUseHybridQuery.
	 */
	private boolean isHybridQuery = false;
	private boolean bUseHybridQuery = false;

	private mGeoFilter geofilter = null;

	public boolean getUseHybridQuery() {
		return this.isHybridQuery;
	}

	public void setUseHybridQuery(boolean bUseHybrid) {
		this.bUseHybridQuery = bUseHybrid;
	}

	// A bigram analyzer turns on hybrid querying when hybrid use is enabled
	private void setHybridSearch(List<String> AnalayzerList) {
		// The switch is read when a query is added, so setUseHybridQuery(true) must come before
		// addQueryListForSearch. This method only ever sets isHybridQuery to true, never back to
		// false.
		if (AnalayzerList == null)
			return;
		for (int i = 0; i < AnalayzerList.size(); i++) {
			String Analyzer = AnalayzerList.get(i);
			if ((this.bUseHybridQuery)
					&& ((Analyzer.equals("EMA_BIGRAM"))
							|| (Analyzer.equals("JMA_BIGRAM")) || (Analyzer
								.equals("KMA_BIGRAM")))) {
				this.isHybridQuery = true;
				return;
			}
		}
	}

	public void addQueryListForSearch(String type, String op,
			String queryString, List<String> fieldNameList,
			List<String> analyzerList) {
		setHybridSearch(analyzerList);
		this.query.add(new mQuery(type, op, queryString, fieldNameList,
				analyzerList));
	}

	public ArrayList<mQuery> getQuery() {
		return this.query;
	}

	public boolean addRangeField(String fieldName, String from, String to,
			boolean exclusive) {
		// The name, from and to must be non-null and non-empty. The exclusive flag is not checked.
		if (fieldName == null || (fieldName.length() == 0))
			return false;
		if (from == null || (from.length() == 0))
			return false;
		if (to == null || (to.length() == 0))
			return false;
		this.range.add(new mRange(fieldName, from, to, exclusive));
		return true;
	}

	public ArrayList<mRange> getRangeField() {
		return this.range;
	}

	public boolean addRangeFilter(String fieldName, String from, String to,
			String Type, boolean exclusive, boolean isCached, String Op) {
		// Only nulls are rejected here. Empty strings and a null type pass.
		if (fieldName == null)
			return false;
		if (from == null)
			return false;
		if (to == null)
			return false;
		this.rangefilter.put(fieldName, new mRangeFilter(fieldName, from, to,
				Type, exclusive, isCached, Op));
		return true;
	}

	public LinkedHashMap<String, mRangeFilter> getRangeFilter() {
		return this.rangefilter;
	}

	/**
	 * The type, cache flag and operator come from the first call for a field; later calls for the
	 * same field only add values. The values string is split on slashes and empty pieces are
	 * dropped, so "a//b/a" adds a and b once each. The method always returns true.
	 */
	public boolean addFilter(String fieldName, String values, String Type,
			boolean isCached, String Op) {
		mFilter filterinfo = this.filter.get(fieldName);
		if (filterinfo == null) {
			filterinfo = new mFilter(fieldName, Type, isCached, Op);
			this.filter.put(fieldName, filterinfo);
		}

		String[] splist = values.split("/");

		for (int i = 0; i < splist.length; i++) {
			if ((splist[i] != null) && (splist[i].length() > 0))
				filterinfo.addValue(splist[i]);
		}
		return true;
	}

	public LinkedHashMap<String, mFilter> getFilterField() {
		return this.filter;
	}

	/**
	 * Rejects an empty name or operator and arrays of different lengths. For example, values {1,
	 * 2} with weights {0.5} are rejected.
	 */
	public boolean addFieldWeight(String fieldName, int[] Value,
			float[] weight, String Op) {
		if (fieldName == null || (fieldName.length() == 0))
			return false;
		if (Op == null || (Op.length() == 0))
			return false;
		if (Value.length != weight.length)
			return false;
		this.fieldweight.add(new mFieldWeight(fieldName, Value, weight, Op));
		return true;
	}

	public boolean setGeospatialFilter(double Latitude, double Longtitude,
			double Miles) {

		// Any coordinate or distance of zero or less is rejected and the previous geo filter is
		// kept. A valid call replaces it.
		if ((Latitude <= 0)
				|| (Longtitude <= 0)
				|| (Miles <= 0))
			return false;

		this.geofilter = new mGeoFilter(Latitude, Longtitude, Miles);
		return true;
	}

	public boolean setGeospatialFilter(double Latitude1, double Longtitude1,
			double Latitude2, double Longtitude2) {
		// Applies the same rule to all four coordinates. The new filter stores miles as -1.
		if ((Latitude1 <= 0)
				|| (Longtitude1 <= 0)
				|| (Latitude2 <= 0)
				|| (Longtitude2 <= 0))
			return false;

		this.geofilter = new mGeoFilter(Latitude1, Longtitude1, Latitude2,
				Longtitude2);
		return true;
	}

	public mGeoFilter getGeospatialFilter() {
		return this.geofilter;
	}

	public boolean addFieldWeight(String fieldName, String[] Value,
			float[] weight, String Op) {
		if (fieldName == null || (fieldName.length() == 0))
			return false;
		if (Op == null || (Op.length() == 0))
			return false;
		if (Value.length != weight.length)
			return false;
		this.fieldweight.add(new mFieldWeight(fieldName, Value, weight, Op));
		return true;
	}

	public ArrayList<mFieldWeight> getFieldWeight() {
		return this.fieldweight;
	}

	/**
	 * Appends the other object's index names, queries, ranges, filters, range filters and field
	 * weights, and overwrites the scalar settings, the IN2 strings and the geo filter. Queries are
	 * deep copied. Range, filter, range-filter and field-weight entries and the geo filter are the
	 * same objects as in the source, so adding filter values for an existing field on either
	 * object changes both.
	 */
	public void Clone(SearchDataSetInputObject info) {
		this.indexName.addAll(info.indexName);
		for (int i = 0; i < info.query.size(); i++) {
			mQuery q = info.query.get(i);
			mQuery n = new mQuery();
			n.Clone(q);
			this.query.add(n);
		}
		this.range.addAll(info.range);
		this.filter.putAll(info.filter);
		this.rangefilter.putAll(info.rangefilter);
		this.in2QueryString = info.in2QueryString;
		this.in2FilterString = info.in2FilterString;
		this.in2FieldWeightString = info.in2FieldWeightString;
		this.isHybridQuery = info.isHybridQuery;
		this.bUseHybridQuery = info.bUseHybridQuery;
		this.MinScore = info.MinScore;
		this.geofilter = info.geofilter;
		this.useExceptDuplicateDoc = info.useExceptDuplicateDoc;
		this.fieldweight.addAll(info.fieldweight);
	}

}
