/*
 * Converts similarity search requests between XML and SimSearchDataSetInput. On the server side,
 * server_parse reads an incoming document into the request object. On the client side,
 * client_build serializes that object into an XML string. The constructor keeps typed references
 * to the input and output sets next to the parent's. Both directions follow the same rule: a
 * central document takes precedence over central fields. client_build rewrites the inherited
 * xmlString buffer in a fixed element order, placing the parent's builders between the SIM_FIELD,
 * CENTRAL_* and USER_STOPWORD builders defined here.
 */
package com.syrovia.dor.Work.SimSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataGeneratorXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SimSearchDataGeneratorXml extends GeneralSearchDataGeneratorXml
{
	/**
	 * Narrower-typed copies of the parent's data sets; the parent's own request object is passed
	 * explicitly where parent parsers need it.
	 */
	protected SimSearchDataSetInput  requestData         = null;
	protected SimSearchDataSetOutput responseData        = null;

	public SimSearchDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData)
	{
		super(InputData,OutputData);
		// A data set of any other type fails here with ClassCastException.
		requestData = (SimSearchDataSetInput)InputData;
		responseData = (SimSearchDataSetOutput)OutputData;
	}

	public void server_parse(String Contents)
	throws Exception
	{
		// The parent must parse first, because the root element is read from the inherited
		// document afterwards.
		super.server_parse(Contents);
		
		Element xmlParam = document.getRootElement();
	
		// CurrentCount, SearchCount 세팅
		requestData.getIN2Return().setReturnPositionCount(Integer.parseInt(xmlParam.getChildText("CURRENTCOUNT")),Integer.parseInt(xmlParam.getChildText("SEARCHCOUNT")));
		// Boolean.parseBoolean gives false for a missing element or for any text other than "true"
		// in any case, so an absent USE_LENGTH_NORMAL switches off normalization even though its
		// default is on.
		requestData.setUseTermWeight(Boolean.parseBoolean(xmlParam.getChildText("USE_TERMWEIGHT")));
		requestData.setUseLengthNormalization(Boolean.parseBoolean(xmlParam.getChildText("USE_LENGTH_NORMAL")));

		// Similarity-specific settings are parsed first; the return and merge settings then go to
		// the parent's request object.
		parse_Central(xmlParam);
		parse_SimField(xmlParam);
		parse_StopWord(xmlParam);

		parse_Return(super.requestData,xmlParam);
		parse_MergeReturn(super.requestData,xmlParam);
	}

	protected void parse_Central(Element root)
	{
		Element CDoc;
		// When CENTRAL_DOC is present, CENTRAL_FIELD is not read at all.
		if( (CDoc=root.getChild("CENTRAL_DOC")) == null) {
			List<Element> CFieldList = root.getChild("CENTRAL_FIELD").getChildren("FIELD");
			if(CFieldList == null || CFieldList.size() == 0)
				return;
		
			String fld;
			String value;
			String fecount;
			String Lang;
			String SimAnalyzer;
			String Chunk;
		
			int fCount;
			int k;
			String features[][] = null;
			Element elem;
			for(k=0;k<CFieldList.size();k++) {
				value = null;
				features = null;
			
				elem = CFieldList.get(k);
				fld = elem.getAttributeValue("NAME");
				fecount = elem.getAttributeValue("FECOUNT");
				Lang = elem.getAttributeValue("LANG");
				SimAnalyzer = elem.getAttributeValue("ANALYZER");
				Chunk = elem.getAttributeValue("CHUNK");
			
				// FECOUNT must be an integer or parseInt throws; a count of zero or less means the
				// text holds a feature list instead of a plain value.
				fCount = Integer.parseInt(fecount);
				if(fCount <= 0) {
					// 공백으로 구분된 "단어|가중치" 목록
					value = elem.getTextTrim();
					// Example: "apple|0.5 pear|0.2" becomes {{"apple","0.5"},{"pear","0.2"}}. A
					// token without exactly one '|', including the empty token left by a double
					// space, is skipped and leaves its row's two cells null.
					String sp[] = value.split(" ");
					features = new String[sp.length][2];
					for(int i=0;i<sp.length;i++) {
						String ssp[] = sp[i].split("\\|");
						if(ssp.length != 2) continue;
						features[i][0] = ssp[0];
						features[i][1] = ssp[1];
					}
				}
				else {
					value = elem.getTextTrim();
				}
			
				// In list mode the raw text is passed too, but CentralField discards it because
				// features is non-null; a missing CHUNK attribute parses as false.
				requestData.addCentralField(fld,value,fCount,Lang,features,SimAnalyzer,Boolean.parseBoolean(Chunk));
			}
		}
		else {
			boolean omitThisDoc = false;
		
			String IndexName = CDoc.getAttributeValue("INDEX");
			String KeyField = CDoc.getAttributeValue("FIELD");
			String OmitThisDoc = CDoc.getAttributeValue("OMITDOC");
			String KeyValue = CDoc.getTextTrim();
			// A missing OMITDOC attribute keeps the default of false.
			if(OmitThisDoc != null) omitThisDoc = Boolean.parseBoolean(OmitThisDoc);
		
			requestData.setCentralDoc(IndexName,KeyField,KeyValue,omitThisDoc);
		}
	}

	protected void parse_StopWord(Element root)
	{
		Element stopelem;
		if( (stopelem=root.getChild("USER_STOPWORD")) == null) return;
		
		List<Element> StopList = stopelem.getChildren("TERM");
		if(StopList == null || StopList.size() == 0)
			return;
	
		Element elem;
		for(int i=0;i<StopList.size();i++) {
			elem = StopList.get(i);
			// addStopWord also trims and lowercases, so case variants of one term collapse into a
			// single entry.
			requestData.addStopWord(elem.getTextTrim());
		}
	}

	protected void parse_SimField(Element root)
	{
		List<Element> SimFldList = root.getChild("SIM_FIELD").getChildren("FIELD");
		if(SimFldList == null || SimFldList.size() == 0)
			return;

		String fld;
		String weight;
		String cnt;
		String bchunk;
		boolean bUseChunk;
		int termcnt;
		Element elem;
		for(int i=0;i<SimFldList.size();i++) {
			bUseChunk = false;
			termcnt = -1;
			elem = SimFldList.get(i);
			weight = elem.getAttributeValue("WEIGHT");
			cnt = elem.getAttributeValue("TERMCOUNT");
			bchunk = elem.getAttributeValue("USE_CHUNK");
			
			if(cnt != null) {
				try {
					termcnt = Integer.parseInt(cnt);
					bUseChunk = Boolean.parseBoolean(bchunk);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			fld = elem.getTextTrim();
			requestData.addSimFieldWeight(fld,Float.parseFloat(weight));
		}
	}

	public String client_build()
	throws Exception
	{	
		// The buffer is reset so that repeated calls do not append a second document.
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Searcher API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>2.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>").append(requestData.getFunctionName()).append("</FUNCTION>\n");
	
		// The element order here is the order in which the server receives the sections.
		build_CommonQuery();
		build_groupbyXML();
		build_SimField();
		build_Central();
		build_StopWord();
		xmlString.append("\t<CURRENTCOUNT>").append(requestData.getIN2Return().getCurrCount()).append("</CURRENTCOUNT>\n");
		xmlString.append("\t<SEARCHCOUNT>").append(requestData.getIN2Return().getSearchCount()).append("</SEARCHCOUNT>\n");
		xmlString.append("\t<MIN_SCORE>").append(requestData.getMinScore()).append("</MIN_SCORE>\n");
		xmlString.append("\t<EXCEPT_DUPDOC>").append(requestData.getDuplicateDocExcept()).append("</EXCEPT_DUPDOC>");
		xmlString.append("\t<USE_TERMWEIGHT>").append(requestData.getUseTermWeight()).append("</USE_TERMWEIGHT>\n");
		xmlString.append("\t<USE_LENGTH_NORMAL>").append(requestData.getUseLengthNormalization()).append("</USE_LENGTH_NORMAL>\n");
		build_returnXML();
		build_mergereturnXML();

		xmlString.append("</API>\n");
		return xmlString.toString();
	}

	protected void build_SimField()
	{
		Map<String,Float> simFieldLists = requestData.getSimFieldWeight();
		// No SIM_FIELD element is written when there are no weighted fields.
		if(simFieldLists == null || simFieldLists.size() == 0) return;
		
		xmlString.append("\t<SIM_FIELD>\n");
		
		for(Map.Entry<String,Float> sfld : simFieldLists.entrySet()) {
			float weight = sfld.getValue();
			// Float.toString writes 2f as "2.0" and 1.5f as "1.5".
			xmlString.append("\t\t<FIELD WEIGHT=\"").append(Float.toString(weight)).append("\">");
			
			xmlString.append(sfld.getKey());
			
			xmlString.append("</FIELD>\n");
		}
		
		xmlString.append("\t</SIM_FIELD>\n");
	}

	protected void build_StopWord()
	{
		HashSet<String> StopWordList = requestData.getStopwordList();
		if(StopWordList == null || StopWordList.size() == 0)
			return;

		xmlString.append("\t<USER_STOPWORD>\n");
		Iterator<String> it = StopWordList.iterator();
		while(it.hasNext()) {
			// CDATA lets terms carry characters such as '<' without escaping; terms come out in
			// the HashSet's iteration order.
			xmlString.append("\t\t<TERM><![CDATA[").append(it.next()).append("]]></TERM>");
		}
		xmlString.append("\t</USER_STOPWORD>\n");
	}

	protected void build_Central()
	{
		SimSearchDataSetInput.CentralDoc cdoc = requestData.getCentralDoc();
		// Central fields are written only when no central document exists, matching the precedence
		// used in parse_Central.
		if(cdoc == null) {
			List<SimSearchDataSetInput.CentralField> cflds = requestData.getCentralField();
			if(cflds == null || cflds.size() == 0) return;
			xmlString.append("\t<CENTRAL_FIELD>\n");
		
			SimSearchDataSetInput.CentralField cfld;
			String features[][];
			// FIELD elements come out in the order they were added.
			Iterator<SimSearchDataSetInput.CentralField> it = cflds.iterator();
			while(it.hasNext()) {
				cfld = it.next();
				xmlString.append("\t\t<FIELD NAME=\"").append(cfld.getFieldName()).append("\"" + " FECOUNT=\"").append(cfld.getFeatureCount()).append("\"" + " LANG=\"").append(cfld.getLang()).append("\"");
				xmlString.append(" ANALYZER=\"").append(cfld.getSimAnalyzer()).append("\"");
				xmlString.append(" CHUNK=\"").append(cfld.getUseChunk()).append("\">");
				xmlString.append("<![CDATA[");
				// A count of zero or less selects the list form, the same test the parser uses.
				// Example: {{"a|b c","0.3"}} is written as "ab_c|0.3 ". The '|' is removed and
				// spaces become '_', so the parser's split on space and then on '|' recovers one
				// pair, and getTextTrim drops the trailing space.
				if(cfld.getFeatureCount() <= 0) {
					StringBuffer felist = new StringBuffer();
					features = cfld.getFeatures();
					for(int i=0;i<features.length;i++) {
						felist.append(features[i][0].replaceAll("\\|", "").replace(" ", "_"));
						felist.append("|");
						felist.append(features[i][1]);
						felist.append(" ");
					}
					xmlString.append(felist);
				}
				else {
					xmlString.append(cfld.getFieldValue());
				}
				xmlString.append("]]>");
				xmlString.append("</FIELD>\n");
			}
		
			xmlString.append("\t</CENTRAL_FIELD>\n");
		}
		else {
			
			// OMITDOC is written as "true" or "false", which the parser reads back with
			// Boolean.parseBoolean.
			xmlString.append("\t<CENTRAL_DOC INDEX=\"").append(cdoc.getIndexName()).append("\" FIELD=\"").append(cdoc.getKeyField()).append("\" OMITDOC=\"").append(cdoc.getOmitThisDoc()).append("\">");
			xmlString.append("<![CDATA[").append(cdoc.getKeyValue()).append("]]>");
			xmlString.append("</CENTRAL_DOC>\n");
		}
	}
}
