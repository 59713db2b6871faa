/*
 * Converts search requests between XML text and a SearchDataSetInputObject in both directions.
 * server_parse reads the request XML into the input object held in requestData, one element group
 * at a time (index names, query, ranges, filters, field weights, geo filter). build_CommonQuery
 * goes the other way: its build_ helpers read the same object and append the matching elements to
 * the inherited xmlString buffer. The element and attribute names written by each build_ method
 * are the ones its parse_ counterpart reads, so a request can be written and read back.
 */
package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.dor.api.common.query.IN2Query;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.jdom.Element;

public abstract class SearchDataGeneratorXml extends XmlDataGenerator 
{	
	/**
	 * Typed view of the input data set given to the constructor; parsing fills it and building
	 * reads it.
	 */
	private SearchDataSetInputObject requestData = null;
	
	/**
	 * Root of the last parsed document; set by server_parse and left visible to subclasses.
	 */
	protected Element root = null;
	
	public SearchDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData)
	{
		super(InputData, OutputData);
		// The input data set must be a SearchDataSetInputObject, or this cast throws
		// ClassCastException.
		requestData = (SearchDataSetInputObject) InputData;
	}

	@Override
	public void server_parse(String Contents) throws Exception 
	{
		document = builder.build(new StringReader(Contents));
		
		SearchDataSetInputObject SearchInfo = requestData;
		root = document.getRootElement();
		
		// getChildTextTrim gives null for a missing element, and Boolean.parseBoolean(null) is
		// false, so hybrid search is off unless the element says true.
		String HybridUse = root.getChildTextTrim("HYBRID_SEARCH");
		SearchInfo.setUseHybridQuery(Boolean.parseBoolean(HybridUse));
		
		String MinScore = root.getChildTextTrim("MIN_SCORE");
		// MIN_SCORE and EXCEPT_DUPDOC are set only when present, so a missing element leaves the
		// object's current value unchanged.
		if(MinScore!=null)
		{
			SearchInfo.setMinScore(Float.parseFloat(MinScore));
		}
		
		String UseDuplicateDoc = root.getChildTextTrim("EXCEPT_DUPDOC");
		if(UseDuplicateDoc!=null)
		{
			SearchInfo.setDuplicateDocExcept(Boolean.parseBoolean(UseDuplicateDoc));
		}
		
		parse_IndexName(SearchInfo, root);
		
		// parse_Query returns false only when an IN2QUERY was parsed; RANGE elements are read only
		// for the SEARCH form or when neither query element is present.
		boolean isOldQuery = parse_Query(SearchInfo, root);
		
		if(isOldQuery == true)
		{
			parse_RangeQuery(SearchInfo, root); //Range Query Parser
		}
		parse_FilterQuery(SearchInfo, root); //Filter Query Parser
		parse_RangeFilterQuery(SearchInfo, root); //Range Filter Query Parser
		parse_FieldWeight(SearchInfo, root);
		parse_GeoFilter(SearchInfo, root);
	}
	
	/**
	 * Appends only the inner elements, each indented by one tab; the enclosing root element is
	 * left to the caller. Each helper appends nothing when its data is null or empty.
	 */
	protected void build_CommonQuery()
	{
		build_IndexName();
		build_queryXML();
		build_rangeXML();
		build_FilterXML();
		build_RangeFilterXML();
		build_FieldWeightXML();
		build_GeoFilterXML();
	}
	
	protected void build_IndexName()
	{
		ArrayList<String> indexNames = requestData.getIndexList();
		// A null or empty index list writes no INDEX element at all, not an empty one.
		if(indexNames==null || indexNames.size()==0) return;
		
		xmlString.append("\t<INDEX>\n");
		
		for(int i=0; i<indexNames.size(); i++)
		{
			xmlString.append("\t\t<NAME>");
			xmlString.append(xmlEscape(indexNames.get(i)));
			xmlString.append("</NAME>\n");
		}
		
		xmlString.append("\t</INDEX>\n");
	}
	
	protected void build_queryXML()
	{
		IN2Query in2Query = requestData.getIN2Query();
		// A stored IN2Query takes precedence over the query list, matching parse_Query, which
		// fills only one of the two.
		if(in2Query == null)
		{
			ArrayList<SearchDataSetInputObject.mQuery> querys = requestData.getQuery();
			if(querys == null) return;
			
			xmlString.append("\t<SEARCH>\n");
			
			for(int i=0; i<querys.size(); i++)
			{
				SearchDataSetInputObject.mQuery query = querys.get(i);
			
				xmlString.append("\t\t<QUERY>\n");
				xmlString.append("\t\t\t<TYPE>"+xmlEscape(query.getType())+"</TYPE>\n");
				if(query.getOperator() != null)
					xmlString.append("\t\t\t<OPERATOR>"+xmlEscape(query.getOperator())+"</OPERATOR>\n");
								
				xmlString.append("\t\t\t<STRING>");
				// The query string goes through spCharEncode rather than xmlEscape.
				xmlString.append(spCharEncode(query.getString()));
				xmlString.append("</STRING>\n");
				xmlString.append("\t\t\t<FIELD>\n");
				
				for(int j=0; j<query.field.size(); j++)
				{
					SearchDataSetInputObject.mQuery.qField field = query.field.get(j);
					// An empty analyzer writes a bare NAME element; any other value, including the
					// "NONE" set by parse_Query for a missing attribute, is written as an ANALYZER
					// attribute.
					if(!field.getAnalyzer().equals(""))
					{
						xmlString.append("\t\t\t\t<NAME ANALYZER=\""+xmlEscape(field.getAnalyzer())+"\">");
					}else
					{
						xmlString.append("\t\t\t\t<NAME>");
					}
					xmlString.append(xmlEscape(field.getName()));
					xmlString.append("</NAME>\n");
				}
				
				xmlString.append("\t\t\t</FIELD>\n");
				xmlString.append("\t\t</QUERY>\n");
			}
			
			xmlString.append("\t</SEARCH>\n");
		}else
		{
			xmlString.append("\t<IN2QUERY>");
			// The whole query is written as the text of one IN2QUERY element, using the object's
			// toString form.
			xmlString.append(spCharEncode(in2Query.toString()));
			xmlString.append("</IN2QUERY>\n");
		}
	}
	
	protected void build_rangeXML()
	{
		ArrayList<SearchDataSetInputObject.mRange> ranges = requestData.getRangeField();
		if(ranges==null || ranges.size()==0) return;
		
		xmlString.append("\t<RANGE>\n");
		
		for(int i=0; i<ranges.size(); i++)
		{
			SearchDataSetInputObject.mRange range = ranges.get(i);			
			xmlString.append("\t\t<FIELD FROM=\"");
			xmlString.append(xmlEscape(range.getFrom()));
			xmlString.append("\" TO=\"");
			xmlString.append(xmlEscape(range.getTo()));
			xmlString.append("\" EXCLUSIVE=\"");
			// The exclusive flag is appended as is, without escaping.
			xmlString.append(range.getbExclusive());
			xmlString.append("\">");
			xmlString.append(xmlEscape(range.getField()));
			xmlString.append("</FIELD>\n");
		}
		
		xmlString.append("\t</RANGE>\n");
	}
	
	protected void build_RangeFilterXML()
	{
		LinkedHashMap<String, SearchDataSetInputObject.mRangeFilter> rangefilters = requestData.getRangeFilter();
		if(rangefilters==null || rangefilters.size()==0) return;
		
		xmlString.append("\t<RANGEFILTER>\n");
		
		// Entries come out in the map's insertion order; only values are written, the keys
		// themselves are not.
		Iterator<String> it = rangefilters.keySet().iterator();
		while(it.hasNext())
		{
			SearchDataSetInputObject.mRangeFilter rf = rangefilters.get(it.next());
			xmlString.append("\t\t<FIELD FROM=\"");
			xmlString.append(xmlEscape(rf.getFrom()));
			xmlString.append("\" TO=\"");
			xmlString.append(xmlEscape(rf.getTo()));
			xmlString.append("\" EXCLUSIVE=\"");
			xmlString.append(rf.getbExclusive());
			xmlString.append("\" TYPE=\"");
			xmlString.append(xmlEscape(rf.getType()));
			xmlString.append("\" CACHE=\"");
			xmlString.append(rf.getbCached());
			xmlString.append("\" OP=\"");
			xmlString.append(xmlEscape(rf.getOp()));
			xmlString.append("\">");
			xmlString.append(xmlEscape(rf.getField()));
			xmlString.append("</FIELD>\n");
		}
		
		xmlString.append("\t</RANGEFILTER>\n");
	}
	
	protected void build_FieldWeightXML()
	{
		// Weights and values come from getWeightString and getValueString; parse_FieldWeight reads
		// both back as '/'-separated lists.
		ArrayList<SearchDataSetInputObject.mFieldWeight> fieldweight = requestData.getFieldWeight();
		if(fieldweight == null || fieldweight.size() ==0) return;
		
		xmlString.append("\t<FIELD_WEIGHT>\n");
		
		for(int i=0; i<fieldweight.size(); i++)
		{
			SearchDataSetInputObject.mFieldWeight fwinfo = fieldweight.get(i);
			
			xmlString.append("\t\t<INFO FIELD=\"");
			xmlString.append(xmlEscape(fwinfo.getField()));
			xmlString.append("\" WEIGHT=\"");
			xmlString.append(xmlEscape(fwinfo.getWeightString()));
			xmlString.append("\" ISSTR=\"");
			xmlString.append(fwinfo.getisStr());
			xmlString.append("\" OP=\"");
			xmlString.append(xmlEscape(fwinfo.getOp()));
			xmlString.append("\">");			
			xmlString.append(xmlEscape(fwinfo.getValueString()));
			xmlString.append("</INFO>\n");
		}
		
		xmlString.append("\t</FIELD_WEIGHT>\n");
	}
	
	protected void build_FilterXML()
	{
		LinkedHashMap<String, SearchDataSetInputObject.mFilter> filters = requestData.getFilterField();
		if(filters==null || filters.size()==0) return;
		
		xmlString.append("\t<FILTER>\n");
		
		Iterator<String> it = filters.keySet().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			SearchDataSetInputObject.mFilter filter = filters.get(key);
			xmlString.append("\t\t<FIELD NAME=\"");
			xmlString.append(xmlEscape(filter.getFieldName()));
			xmlString.append("\" TYPE=\"");
			xmlString.append(xmlEscape(filter.getFieldType()));
			xmlString.append("\" CACHE=\"");
			xmlString.append(filter.getbCached());
			xmlString.append("\" OP=\"");
			xmlString.append(xmlEscape(filter.getOp()));
			xmlString.append("\">");
			// Values are escaped one by one and joined with '/', e.g. values a and b&c give
			// a/b&amp;c.
			Iterator<String> vit = filter.getValueList().iterator();
			StringBuffer sb = new StringBuffer();
			while(vit.hasNext())
			{
				if(sb.length()>0)
					sb.append('/');
				sb.append(xmlEscape(vit.next()));
			}
			xmlString.append(sb);
			xmlString.append("</FIELD>\n");
		}
		
		xmlString.append("\t</FILTER>\n");
	}
	
	protected void build_GeoFilterXML()
	{
		SearchDataSetInputObject.mGeoFilter filter = requestData.getGeospatialFilter();
		if(filter == null) return;
		
		// All five attributes are always written. When the filter holds -1 for miles,
		// Double.toString gives "-1.0", which parse_GeoFilter reads back as -1 and so takes the
		// two-corner form.
		xmlString.append("\t<GEO_FILTER LA1=\""+Double.toString(filter.getLatitude1())+"\" LONG1=\""+Double.toString(filter.getLongtitude1())+
				"\" LA2=\""+Double.toString(filter.getLatitude2())+"\" LONG2=\""+Double.toString(filter.getLongtitude2())+"\" MILES=\""+Double.toString(filter.getmiles())+"\" />\n");
	}

	/**
	 * Replaces the five XML special characters, so the result fits inside both double-quoted
	 * attributes and element text. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A
	 * null value is written as the text "null".
	 */
	private static String xmlEscape(Object value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void parse_IndexName(SearchDataSetInputObject SearchInfo, Element root)
	{
		// Each NAME child is added in document order with its text trimmed; a missing INDEX
		// element adds nothing.
		Element elem = root.getChild("INDEX");
		if(elem==null) return;
		
		List<Element> child = elem.getChildren("NAME");
		
		for(int i=0; i<child.size(); i++)
		{
			elem = child.get(i);
			String indexName = elem.getTextTrim();
			
			SearchInfo.addIndex(indexName);
		}
	}
	
	private void parse_RangeQuery(SearchDataSetInputObject SearchInfo, Element root)
	{
		Element elem = root.getChild("RANGE");
		if(elem == null) return;
		
		List<Element> child = elem.getChildren("FIELD");
		
		for(int i=0; i<child.size(); i++)
		{
			elem = child.get(i);
			String from = elem.getAttributeValue("FROM");
			String to = elem.getAttributeValue("TO");			
			String exclusive = elem.getAttributeValue("EXCLUSIVE");
			String field = elem.getTextTrim();
			boolean bExclusive;
			// A missing EXCLUSIVE attribute means inclusive; Boolean.valueOf accepts "true" in any
			// case and treats every other value as false.
			if(exclusive==null)
				bExclusive = false;
			else
				bExclusive = Boolean.valueOf(exclusive);
			SearchInfo.addRangeField(field, from, to, bExclusive);
		}
	}
	
	private void parse_FieldWeight(SearchDataSetInputObject SearchInfo, Element root)
	{
		Element elem = root.getChild("FIELD_WEIGHT");
		if(elem==null) return;
		
		List<Element> child = elem.getChildren("INFO");
		
		for(int i=0; i<child.size(); i++)
		{
			elem = child.get(i);
			String field = elem.getAttributeValue("FIELD");
			String weightString = elem.getAttributeValue("WEIGHT");
			String op = elem.getAttributeValue("OP");
			String isStr = elem.getAttributeValue("ISSTR");
			String valueString = elem.getTextTrim();
			// A missing ISSTR attribute means the values stay strings.
			boolean isStrData = true;
			if(isStr != null)
				isStrData = Boolean.parseBoolean(isStr);
			// WEIGHT is a '/'-separated list of floats, e.g. "1.5/2" gives {1.5f, 2.0f}.
			String [] sp = weightString.split("\\/");
			float[] weight = new float[sp.length];
			
			for(int j=0; j<sp.length; j++)
			{
				weight[j] = Float.parseFloat(sp[j]);
			}
			
			// With ISSTR="false", text "3/7" becomes int[]{3, 7} and any non-integer part throws
			// NumberFormatException; otherwise the split strings are passed on unchanged.
			if(!isStrData)
			{
				sp = valueString.split("\\/");
				int[] Value = new int[sp.length];
				for(int j=0; j<sp.length; j++)
				{
					Value[j] = Integer.parseInt(sp[j]);
				}
				SearchInfo.addFieldWeight(field, Value, weight, op);
			}else
			{
				sp = valueString.split("\\/");
				SearchInfo.addFieldWeight(field, sp, weight, op);
			}
		}
	}
	
	private void parse_GeoFilter(SearchDataSetInputObject SearchInfo, Element root)
	{
		Element elem = root.getChild("GEO_FILTER");
		if(elem==null) return;
		
		// All five attributes are parsed before the form is chosen, so LA2 and LONG2 are read even
		// when a radius is used.
		double La1 = Double.parseDouble(elem.getAttributeValue("LA1"));
		double Long1 = Double.parseDouble(elem.getAttributeValue("LONG1"));
		double La2 = Double.parseDouble(elem.getAttributeValue("LA2"));
		double Long2 = Double.parseDouble(elem.getAttributeValue("LONG2"));
		double Miles = Double.parseDouble(elem.getAttributeValue("MILES"));
				
		// MILES of -1 selects the box given by two corners (LA1/LONG1 and LA2/LONG2); any other
		// value selects a radius around LA1/LONG1.
		if(Miles != -1)
			SearchInfo.setGeospatialFilter(La1, Long1, Miles);
		else
			SearchInfo.setGeospatialFilter(La1, Long1, La2, Long2);
	}
	
	private void parse_RangeFilterQuery(SearchDataSetInputObject SearchInfo, Element root)
	{
		Element elem = root.getChild("RANGEFILTER");
		if(elem == null) return;
		
		List<Element> child = elem.getChildren("FIELD");
		
		for(int i=0; i<child.size(); i++)
		{
			elem = child.get(i);
			String from = elem.getAttributeValue("FROM");
			String to = elem.getAttributeValue("TO");			
			String exclusive = elem.getAttributeValue("EXCLUSIVE");
			String Cached = elem.getAttributeValue("CACHE");
			String fldType = elem.getAttributeValue("TYPE");
			String Op = elem.getAttributeValue("OP");
			String field = elem.getTextTrim();
			boolean bExclusive;
			if(exclusive==null)
				bExclusive = false;
			else
				bExclusive = Boolean.valueOf(exclusive);
			// CACHE follows the same rule as EXCLUSIVE: absent or not "true" gives false.
			boolean bCached = false;
			if(Cached==null)
				bCached = false;
			else
				bCached = Boolean.valueOf(Cached);
			SearchInfo.addRangeFilter(field, from, to, fldType, bExclusive, bCached, Op);
		}
	}
	
	private void parse_FilterQuery(SearchDataSetInputObject SearchInfo, Element root)
	{
		Element elem = root.getChild("FILTER");
		if(elem == null) return;
		
		List<Element> child = elem.getChildren("FIELD");
		
		for(int i=0; i<child.size(); i++)
		{
			elem = child.get(i);
			String fldName = elem.getAttributeValue("NAME");
			String fldType = elem.getAttributeValue("TYPE");			
			String Cached = elem.getAttributeValue("CACHE");
			String Op = elem.getAttributeValue("OP");
			// The value list is passed on as the trimmed text, still joined by '/' as
			// build_FilterXML writes it, without being split here.
			String valueList = elem.getTextTrim();
			boolean bCached = false;
			if(Cached==null)
				bCached = false;
			else
				bCached = Boolean.valueOf(Cached);
			SearchInfo.addFilter(fldName, valueList, fldType, bCached, Op);
		}
	}
	
	private boolean parse_Query(SearchDataSetInputObject SearchInfo, Element root) throws Exception
	{
		Element elem = root.getChild("SEARCH");
		
		// SEARCH is checked first, so when both SEARCH and IN2QUERY are present only SEARCH is
		// read.
		if(elem==null) 
		{
			elem = root.getChild("IN2QUERY");
			/*xml의 query tag가없을때*/
			if(elem == null) return true;
			
			String QueryString = elem.getTextTrim();
			
			// The anonymous IN2Query subclass overrides modifyAnalyer so it returns null for every
			// analyzer.
			boolean parseResult = SearchInfo.setIN2Query(new IN2Query(QueryString)
					{
						@Override
						protected String modifyAnalyer(String Analyzer)
						{
							return null;
						}
					});
			
			// A failed parse throws out of server_parse, and the elements after the query are not
			// read.
			if(parseResult==false) throw new Exception("Parse Error");
			return false;
		}
		
		List<Element> child = elem.getChildren("QUERY");
		for(int i=0; i<child.size(); i++)
		{
			elem = child.get(i);
			String type = elem.getChildTextTrim("TYPE");
			String operator = elem.getChildTextTrim("OPERATOR");
			String queryString = elem.getChildTextTrim("STRING");
						
			// A QUERY with a missing or empty STRING is skipped and adds nothing to the list.
			if(queryString==null||queryString.length()==0) continue;
			
			List<String> fieldNameList = new ArrayList<String>();
			List<String> analyzerList = new ArrayList<String>();
			List<Element> field = elem.getChild("FIELD").getChildren("NAME");
			
			String name, analyzer;
			
			for(int j=0; j<field.size(); j++)
			{
				elem = field.get(j);
				analyzer = elem.getAttributeValue("ANALYZER");
				// A NAME without an ANALYZER attribute is given "NONE", keeping analyzerList
				// aligned with fieldNameList by index.
				if(analyzer==null) analyzer = "NONE";
				name = elem.getTextTrim();
				
				fieldNameList.add(name);
				analyzerList.add(analyzer);
			}
			SearchInfo.addQueryListForSearch(type, operator, queryString, fieldNameList, analyzerList);
		}
		
		// Returns true both for the SEARCH form and when neither query element is present.
		return true;
	}
}
