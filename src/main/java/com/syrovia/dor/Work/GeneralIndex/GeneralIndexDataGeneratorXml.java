/*
 * Converts an indexing request between a GeneralIndexDataSetInput object and the API XML that
 * passes between client and server. On the client side, client_build writes the index name, the
 * close flag and the document boost into the inherited xmlString buffer, and a chain of build_
 * helpers fills in the DOCUMENT section. On the server side, server_parse reads the same XML back
 * into the dataset through matching parse_ helpers, and each helper handles one kind of DOCUMENT
 * child. Responses in both directions use the inherited default return building and parsing. The
 * build and parse helpers pair up tag by tag, so a tag name changed on one side must also change
 * on the other.
 */
package com.syrovia.dor.Work.GeneralIndex;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.dor.api.common.TMSInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class GeneralIndexDataGeneratorXml extends XmlDataGenerator {
	
	/**
	 * Holds the same object passed in as InputData, cast to the input type; the client side reads
	 * request values from it and the server side fills it while parsing.
	 */
	private GeneralIndexDataSetInput requestData = null;
	
	public GeneralIndexDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) {
		super(InputData, OutputData);			
		// Throws ClassCastException unless InputData is a GeneralIndexDataSetInput.
		requestData = (GeneralIndexDataSetInput)InputData;		// InputData : INPUT / request
	}
	
	/**
	 * 클라이언트에서 Action 수행시 요청된 XML을 파싱하는 메소드
	 * @param Contents 요청 XML 문자열
	 */
	@Override
	public void server_parse(String Contents) throws Exception {
		// The inherited builder parses the whole request string; XML that is not well formed
		// throws here, before any field is set.
		Element root = builder.build(new StringReader(Contents)).getRootElement();
		
		// <INDEX_NAME>
		requestData.setIndex(root.getChildTextTrim("INDEX_NAME"));
		
		// A request must contain DOCUMENT; without it the next line throws NullPointerException,
		// and so would each parse_ helper, because they all dereference it.
		Element elem = root.getChild("DOCUMENT");
		String tStr = elem.getChildTextTrim("BOOST");
		// The document boost is overwritten only when BOOST is present, so otherwise the dataset
		// keeps its current value.
		if(tStr != null) {
			requestData.setBoost(Float.parseFloat(tStr));
		}
		
		// <CLOSEWRITER>
		tStr = root.getChildTextTrim("CLOSEWRITER");
		if(tStr != null) {
			// Boolean.parseBoolean returns true only for "true" in any case; "yes" or "1" give
			// false.
			requestData.setCloseAtOnce(Boolean.parseBoolean(tStr));
		}
		
		// Each helper selects only its own element name under DOCUMENT, so this call order does
		// not change what ends up in requestData.
		parse_SourceXML(root);		
		parse_SourceFileXML(root);
		parse_FieldFTRXML(root);			// <DOCUMENT> <FIELD_FTR> XML String 
		parse_FieldDORXML(root);			// <DOCUMENT> <FIELD_DOR> XML String 
		parse_FieldTMSXML(root);			// <DOCUMENT> <FIELD_TMS> XML String 
		parse_UpdateQueryXML(root);			// <DOCUMENT> <UPDATEQUERY NAME="DESC_NODE_FEATURE"> </DOCUMENT>
		parse_DuplicateFieldXML(root);      // <DOCUMENT> <DUPLICATE_FIELD>
		parse_WeightedTermXML(root);		// <DOCUMENT><WEIGHT_TERM ></DOCUMENT>
		parse_GeoSpatialXML(root);          // <DOCUMENT><GEODATA></DOCUMENT>
		parse_FixFieldXML(root);			// <DOCUMENT> <FIXFIELD> XML String 
	}

	/**
	 * 서비스를 요청하고자할 때 요청 파라미터를 XML로 생성하는 메소드
	 * @return 요청 XML 문자열
	 */
	@Override
	public String client_build() {
		// Clears the shared buffer so that a second call returns one request, not two concatenated
		// ones.
		xmlString.setLength(0);
		
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>");

		xmlString.append("<DESCRIPTION>[IN2] Indexer API</DESCRIPTION>");
		xmlString.append("<VERSION>2.0</VERSION>\n");
		xmlString.append("<FUNCTION>"+requestData.getFunctionName()+"</FUNCTION>");
		xmlString.append("<INDEX_NAME>");
		xmlString.append(requestData.getIndex());
		xmlString.append("</INDEX_NAME>");		
		
		xmlString.append("<CLOSEWRITER>");
		xmlString.append(requestData.getCloseAtOnce());
		xmlString.append("</CLOSEWRITER>");
		
		// DOCUMENT opens here and closes after the build_ helpers, so every helper below must
		// append only elements that belong inside it.
		xmlString.append("<DOCUMENT>");
		xmlString.append("<BOOST>");
		xmlString.append(requestData.getDocumentBoost());
		xmlString.append("</BOOST>");
		
		build_SourceXML();
		build_SourceFileXML();
		build_FieldFTRXML();		// <DOCUMENT> <FIELD_FTR> XML String 
		build_FieldDORXML();		// <DOCUMENT> <FIELD_DOR> XML String 
		build_FieldTMSXML();		// <DOCUMENT> <FIELD_TMS> XML String 	
		build_FixFieldXML();		// <DOCUMENT> <FIXFIELD> XML String 
		build_UpdateQueryXML();		// <DOCUMENT> <UPDATEQUERY NAME="DESC_NODE_FEATURE">
		build_DuplicateFieldXML();  // <DOCUMENT> <DUPLICATE_FIELD LANG="KOR"> </DOCUMENT>
		build_WeightedTermXML();	// <DOCUMENT> <WEIGHT_TERM FIELD_NAME="NE_CCLS"> </DOCUMENT>
		build_GeoSpatialXML();	    // <DOCUMENT> <GEODATA > </DOCUMENT>
		
		xmlString.append("</DOCUMENT>");		

		xmlString.append("</API>");
		
		return xmlString.toString();
	}

	/**
	 * 서비스를 요청 후 응답 문서를 Parsing하는 메소드
	 * @param Contents 응답 XML 문자열
	 */
	@Override
	public void client_parse(String Contents) throws Exception  {
		
		// The reply is handled entirely by the inherited parseDefaultReturn; this class adds no
		// response fields.
		parseDefaultReturn(Contents);			
	}

	/**
	 * 서비스 요청시 응답으로 보낼 XML문서를 생성한다.
	 * @return 응답 XML 문자열
	 */
	@Override
	public String server_build() throws Exception  {
		
		return buildDefaultReturn();
	}


	private void build_SourceXML() {
		
		List<GeneralIndexDataSetInput.SourceString> sourcestring = requestData.getSource();
		
		// Writes one SOURCE_STRING per entry; an empty list writes none.
		for(int i=0; i<sourcestring.size(); i++) {
			
			String source_id = sourcestring.get(i).getSourceId();
			String data = sourcestring.get(i).getData();
			String doc_type = sourcestring.get(i).getDocType();
			boolean wordspace = sourcestring.get(i).getUseWordSpace();
	
			xmlString.append("<SOURCE_STRING>");
			xmlString.append("<SOURCE_ID>");			xmlString.append(spCharEncode(source_id));	xmlString.append("</SOURCE_ID>");		
			// DATA is wrapped in CDATA and passed through spCharEncode, and parse_SourceXML
			// reverses this with spCharDecode; DOC_TYPE is written and read without encoding.
			xmlString.append("<DATA><![CDATA[");		xmlString.append(spCharEncode(data));			xmlString.append("]]></DATA>");
			xmlString.append("<DOC_TYPE>");				xmlString.append(doc_type);					xmlString.append("</DOC_TYPE>");
			xmlString.append("<WORD_SPACE>");			xmlString.append(Boolean.toString(wordspace));	xmlString.append("</WORD_SPACE>");
			xmlString.append("</SOURCE_STRING>");
		}
	}
	
	
	private void build_SourceFileXML() {
		
		List<GeneralIndexDataSetInput.SourceFile> sourcefile = requestData.getSourceFile();
		
		for(int i=0; i<sourcefile.size(); i++) {
			
			String sourceID		= sourcefile.get(i).getSourceID();
			// fileName is only ever null here, so FILE_NAME is always written empty and the file
			// location travels in FILE_PATHNAME alone.
			String fileName 	= null;
			String filePathName = sourcefile.get(i).getAbsolutePath();
			
			boolean wordspace = sourcefile.get(i).getUseWordSpace();
	
			xmlString.append("<SOURCE_FILE>");
			xmlString.append("<SOURCE_ID>");		xmlString.append(spCharEncode(sourceID));				xmlString.append("</SOURCE_ID>");		
			xmlString.append("<FILE_NAME>");		if(fileName != null)        xmlString.append(spCharEncode(fileName));	xmlString.append("</FILE_NAME>");
			xmlString.append("<FILE_PATHNAME>");	xmlString.append(spCharEncode(filePathName));			xmlString.append("</FILE_PATHNAME>");
			xmlString.append("<WORD_SPACE>");		xmlString.append(Boolean.toString(wordspace));			xmlString.append("</WORD_SPACE>");
			xmlString.append("</SOURCE_FILE>");
		}
	}	
	
	/** FieldFTR Node string생성*/
	private void build_FieldFTRXML() {
		
		List<GeneralIndexDataSetInput.FieldFtr> fieldftr = requestData.getFieldFTR();
		
		for(int i=0; i<fieldftr.size(); i++) {
			
			GeneralIndexDataSetInput.FieldFtr ftr = fieldftr.get(i);
	
			xmlString.append("<FIELD_FTR>");
			xmlString.append("<NAME>");			xmlString.append(spCharEncode(ftr.getName())); 		xmlString.append("</NAME>");
			// The index and store flags are written through string concatenation, which gives
			// "true" or "false" for booleans, the form parse_FieldFTRXML reads back.
			xmlString.append("<INDEX>"+ftr.getbIndex()+"</INDEX>");
			xmlString.append("<STORE>"+ftr.getbStore()+"</STORE>");
			xmlString.append("<ANALYZER>");		xmlString.append(spCharEncode(ftr.getAnalyzer())); 	xmlString.append("</ANALYZER>");
			xmlString.append("<BOOST>");		xmlString.append(ftr.getBoost());					xmlString.append("</BOOST>");
			xmlString.append("<SOURCE_ID>");	xmlString.append(spCharEncode(ftr.getSourceID()));	xmlString.append("</SOURCE_ID>");			
			xmlString.append("</FIELD_FTR>");
		}
	}
	
	/** <FIELD_DOR> Node string 생성 */
	private void build_FieldDORXML() {
		
		GeneralIndexDataSetInput.FieldDor dor = requestData.getFieldDOR();
		// An absent FIELD_DOR writes no element, and parse_FieldDORXML then leaves the DOR field
		// unset.
		if(dor == null) return;

		xmlString.append("<FIELD_DOR>");
		xmlString.append("<SOURCE_ID>");	xmlString.append(spCharEncode(dor.getSourceID()));	xmlString.append("</SOURCE_ID>");			
		xmlString.append("</FIELD_DOR>");
	}
	
	
	// <FIELD_TMS>: TMS결과 저장용 XML 
	private void build_FieldTMSXML() {
		
		List<GeneralIndexDataSetInput.TMSInfo> fieldtms = requestData.getFieldTMS();
		
		for(int i=0; i<fieldtms.size(); i++) {
			
			GeneralIndexDataSetInput.TMSInfo tms = fieldtms.get(i);
	
			// The instance attribute, FIELD_NAME and NE_FIELD are written as they are; only
			// SOURCE_ID goes through spCharEncode.
			xmlString.append("<FIELD_TMS instance=\""+tms.instance+"\">");
			xmlString.append("<FIELD_NAME>");			xmlString.append(tms.field_name); 	xmlString.append("</FIELD_NAME>");
			xmlString.append("<MAX_FEATURES>");			xmlString.append(Integer.toString(tms.max_feature)); 		xmlString.append("</MAX_FEATURES>");
			xmlString.append("<RAW_STREAM>"+tms.raw_stream+"</RAW_STREAM>");
			xmlString.append("<NE_STREAM>"+tms.ne_stream+"</NE_STREAM>");
			xmlString.append("<NE_FIELD>"+tms.ne_fields+"</NE_FIELD>");
			xmlString.append("<SOURCE_ID>");		xmlString.append(spCharEncode(tms.source_id));	xmlString.append("</SOURCE_ID>");					
			xmlString.append("</FIELD_TMS>");
		}
	}
	
	/**WEIGHT_TERM Node string 생성*/
	private void build_WeightedTermXML(){	
		
		List<GeneralIndexDataSetInput.iCls_WeightedTermList> paramList = requestData.getWeightedTermIndex();
		if(paramList == null) return;
		
		for(int i = 0; i < paramList.size(); ++i){
			
			GeneralIndexDataSetInput.iCls_WeightedTermList param = paramList.get(i);
			xmlString.append("<WEIGHT_TERM FIELD_NAME=\"" + param.getFieldName() + "\">\n");
			String [][] list = java.util.Arrays.stream(param.getWeightedTermList()).map(t -> t.split("\u00A4")).toArray(String[][]::new);			
			StringBuilder buf = new StringBuilder();
			for(int j = 0; j < list.length; ++j){
				if(j != 0) buf.append(' ');
				buf.append(list[j][0]);	
				buf.append('|');	
				buf.append(list[j][1]);
			}
			// The joined string uses a space between pairs and '|' inside each pair, the exact
			// layout that parse_WeightedTermXML splits on.
			xmlString.append("<TERMLIST><![CDATA[");	xmlString.append(spCharEncode(buf.toString()));	xmlString.append("]]></TERMLIST>\n");			
			xmlString.append("</WEIGHT_TERM>\n");
		}
	}
	
	/** GEOSPATIAL Node string 생성*/
	private void build_GeoSpatialXML(){
		
		GeneralIndexDataSetInput.iCls_GeoSpatial param = requestData.getGeoSpatial();
		if(param == null) return;
		
		xmlString.append("<GEODATA>\n");			
		// Only the first point is sent, with its Y value as LATITUDE and its X value as
		// LONGTITUDE.
		xmlString.append("<LATITUDE>");	xmlString.append(Double.toString(param.getPoints()[0].getY())); xmlString.append("</LATITUDE>\n");
		xmlString.append("<LONGTITUDE>");xmlString.append(Double.toString(param.getPoints()[0].getX())); xmlString.append("</LONGTITUDE>\n");			
		xmlString.append("</GEODATA>\n");		
	}
		
	//문서 Update용 Function Add
	/*<UPDATEQUERY NAME=""> </UPDATEQUERY>*/
	private void build_UpdateQueryXML(){
		
		// getUpdateQuery returns an array, which is wrapped as a list here; a null array writes no
		// UPDATEQUERY element.
		List<GeneralIndexDataSetInput.iCls_UpdateQuery> params = requestData.getUpdateQuery() == null ? null : java.util.Arrays.asList(requestData.getUpdateQuery());
		if(params == null)	return;
		if(params.size() <= 0) 	return;
		for(int i = 0; i < params.size(); ++i){
			xmlString.append("<UPDATEQUERY NAME=\"" + params.get(i).getName() + "\">");
			xmlString.append(spCharEncode(params.get(i).getValue()));
			xmlString.append("</UPDATEQUERY>");
		}		
	}
	
	/** DUPLICATE_FIELD Node string 생성*/
	private void build_DuplicateFieldXML(){
		
		GeneralIndexDataSetInput.iCls_DuplicateDoc  param = requestData.getDuplicateFiled();
		if(param == null) return;
		// The language goes into the LANG attribute and the source ids become the element text,
		// neither one encoded.
		xmlString.append("<DUPLICATE_FIELD LANG=\"" + param.getLanguage() + "\">");
		xmlString.append(param.getSourceIDs());					
		xmlString.append("</DUPLICATE_FIELD>");
	}
	
	
	/** <FIXFIELD> Node string생성*/
	private void build_FixFieldXML() {
		
		List<GeneralIndexDataSetInput.iCls_UpdateableField> fixfield = requestData.getUpdateabelField();
		
		for(int i=0; i<fixfield.size(); i++) {
			
			GeneralIndexDataSetInput.iCls_UpdateableField fix = fixfield.get(i);
	
			xmlString.append("<FIXFIELD>");
			
			xmlString.append("<NAME>");			xmlString.append(fix.getName()); 	xmlString.append("</NAME>");
			// TYPE is always the literal LONG, and parse_FixFieldXML ignores TYPE and always reads
			// DATA as a long.
			xmlString.append("<TYPE>");			xmlString.append("LONG");	xmlString.append("</TYPE>");
			xmlString.append("<DATA>");			xmlString.append(fix.getValue());	xmlString.append("</DATA>");
			xmlString.append("</FIXFIELD>");
		}
	}
	
	
	/** <FIXFIELD> 파싱*/
	private void parse_FixFieldXML(Element root) throws Exception {
		
		Element elem = root.getChild("DOCUMENT");
		List<Element> listField = elem.getChildren("FIXFIELD");
		if(listField == null) return;	// 추가 정보 없는 상태
	
		for(int i=0; i<listField.size(); i++) {
			
			elem = listField.get(i);
			
			String type		=  elem.getChildTextTrim("TYPE");
			String name 	= elem.getChildTextTrim("NAME");
			String data 	= elem.getChildTextTrim("DATA");

			// Long.parseLong throws NumberFormatException on missing or non-numeric DATA, which
			// stops the whole server_parse.
			requestData.addUpdateableField(name, Long.parseLong(data));
		}
	}
	
	private void parse_SourceXML(Element root) throws Exception {
		
		Element elem = root.getChild("DOCUMENT");
		List<Element> listSource = elem.getChildren("SOURCE_STRING");
		if(listSource == null) return;	// 추가 정보 없는 상태
	
		for(int i=0; i<listSource.size(); i++) {
			
			elem = listSource.get(i);
			
			// Each SOURCE_STRING is decoded and added in document order, which rebuilds the list
			// that build_SourceXML wrote.
			String sourceID	= elem.getChildTextTrim("SOURCE_ID");sourceID = spCharDecode(sourceID);
			String data 	= elem.getChildTextTrim("DATA");data = spCharDecode(data);
			String docType 	= elem.getChildTextTrim("DOC_TYPE");
			String wordspace = elem.getChildTextTrim("WORD_SPACE");

			requestData.addSource(sourceID, data, docType, Boolean.parseBoolean(wordspace));
		}
	}
	
	
	private void parse_SourceFileXML(Element root) throws Exception {
		
		Element elem = root.getChild("DOCUMENT");
		List<Element> listSource = elem.getChildren("SOURCE_FILE");
		if(listSource == null) return;	// 추가 정보 없는 상태
	
		for(int i=0; i<listSource.size(); i++) {
			
			elem = listSource.get(i);
			
			String sourceID		= elem.getChildTextTrim("SOURCE_ID");	sourceID = spCharDecode(sourceID);
			String fileName 	= elem.getChildTextTrim("FILE_NAME");	fileName = spCharDecode(fileName);
			String filePathName = elem.getChildTextTrim("FILE_PATHNAME");	filePathName = spCharDecode(filePathName);
			
			String wordspace 	= elem.getChildTextTrim("WORD_SPACE");

			// Only the source id, the path and the word-space flag reach the dataset; the decoded
			// file name is not passed on.
			requestData.addSourceFile(sourceID, filePathName, Boolean.parseBoolean(wordspace));
		}
	}
	
	private void parse_FieldFTRXML(Element root) throws Exception {
		
		Element elem = root.getChild("DOCUMENT");
		List<Element> oList = elem.getChildren("FIELD_FTR");
		if(oList == null)	return;	// 추가 정보 없는 상태
			
		for(int i=0; i<oList.size(); i++) {
			
			elem = oList.get(i);
			
			String sourceID = elem.getChildTextTrim("SOURCE_ID");	sourceID = spCharDecode(sourceID);
			String name 	= elem.getChildTextTrim("NAME");		name = spCharDecode(name);
			String analyzer = elem.getChildTextTrim("ANALYZER");	analyzer = spCharDecode(analyzer);
			String index = elem.getChildTextTrim("INDEX");
			String store  = elem.getChildTextTrim("STORE");
			String boost  = elem.getChildTextTrim("BOOST");
		
			// A missing INDEX or STORE counts as false, and a missing BOOST defaults to 1.0f; for
			// example, a FIELD_FTR with only NAME and SOURCE_ID is added as not indexed, not
			// stored, with boost 1.0.
			boolean b_index = (index == null)? false:Boolean.parseBoolean(index);
			boolean b_store = (store == null)? false:Boolean.parseBoolean(store);
			float f_boost	= (boost == null)? 1.0f:Float.parseFloat(boost);
			
			requestData.addFieldFTR(name, sourceID, analyzer, b_index, b_store, f_boost);
		}
	}
	
	private void parse_FieldDORXML(Element root) throws Exception {
		
		Element elem = root.getChild("DOCUMENT");
		List<Element> listField = elem.getChildren("FIELD_DOR");
		if(listField == null || listField.size() == 0) 	return;	// 추가 정보 없는 상태
			
		// Only the first FIELD_DOR is read, and any further ones are ignored.
		elem = listField.get(0);

		String sourceID = elem.getChildTextTrim("SOURCE_ID"); sourceID = spCharDecode(sourceID);
		
		requestData.setFieldDOR(sourceID);
	}
	
	private void parse_WeightedTermXML(Element root) throws Exception
	{
		List<Element> wInfo = root.getChild("DOCUMENT").getChildren("WEIGHT_TERM");
		if(wInfo == null)
			return;
		
		for(int i = 0; i < wInfo.size(); ++i){
			
			Element tInfo = wInfo.get(i);			
			String fieldName = tInfo.getAttributeValue("FIELD_NAME");
			Element lInfo = tInfo.getChild("TERMLIST");
			if(lInfo != null){
				// The TERMLIST text is split on single spaces and then on '|', so "apple|0.8
				// pear|0.5" becomes {{"apple","0.8"},{"pear","0.5"}}. A token without '|' throws
				// ArrayIndexOutOfBoundsException. A WEIGHT_TERM without TERMLIST is skipped.
				String WeightStr = lInfo.getText();
				WeightStr = spCharDecode(WeightStr);
				String[] sp = WeightStr.split(" ");
				String[][] list = new String[sp.length][2];
				
				for(int j = 0; j < sp.length; ++j){
					String[] tsp = sp[j].split("\\|");
					list[j][0] = tsp[0];
					list[j][1] = tsp[1];
				}
				requestData.addWeightedTermIndex(fieldName, list, false);
			} //if2
		}//for
	}
	
	// GEODATA Parsing
	private void parse_GeoSpatialXML(Element root) throws Exception {
		
		Element elem = root.getChild("DOCUMENT").getChild("GEODATA");
		if(elem == null) return;
		
		Element child = elem.getChild("LATITUDE");
		// Once GEODATA is present, both LATITUDE and LONGTITUDE must exist and be numeric, or this
		// throws.
		double latitude = Double.parseDouble(child.getTextTrim());
		
		child = elem.getChild("LONGTITUDE");
		double longtitude = Double.parseDouble(child.getTextTrim());
		
		// GeoPoint takes longitude first, which matches build_GeoSpatialXML writing X as the
		// longitude.
		requestData.setGeoSpatial(new com.syrovia.dor.api.common.GeoPoint(longtitude, latitude));
	}
	
	
	//문서 Update용 XML 파싱
	//<UPDATEQUERY NAME="DESC_NODE_FEATURES"> 문서 피처</UPDATEQUERY>
	private void parse_UpdateQueryXML(Element root) throws Exception
	{
		List<Element> qInfolist = root.getChild("DOCUMENT").getChildren("UPDATEQUERY");
		if(qInfolist == null)
			return;
		if(qInfolist.size() <= 0)
			return;	
		for(int i = 0; i < qInfolist.size(); ++i){
			String Name  = qInfolist.get(i).getAttributeValue("NAME");
			String Value = qInfolist.get(i).getTextTrim();
			// Entries whose NAME attribute or trimmed text is missing or empty are skipped without
			// error.
			if(Name == null || Name.length() <= 0) 		continue;
			if(Value == null || Value.length() <= 0) 	continue;
			requestData.setUpdateQuery(Name, Value);			
		}
	}
	//<DUPLICATE_FIELD> </DUPLICATE_FIELD>
	private void parse_DuplicateFieldXML(Element root) throws Exception 
	{
		Element dInfo = root.getChild("DOCUMENT").getChild("DUPLICATE_FIELD");		
		if(dInfo == null)
			return;
		String sourceIDs = dInfo.getTextTrim();		
		String Lang = dInfo.getAttributeValue("LANG");
		// Only the first DUPLICATE_FIELD is read; its trimmed text is the source id list and its
		// LANG attribute is the language.
		requestData.setDuplicateField(sourceIDs, Lang);		
	}
	
	// <FIELD_TMS>: TMS결과 저장용 XML 
	private void parse_FieldTMSXML(Element root) throws Exception {
		
		List<Element> oList = root.getChildren("DOCUMENT");
		if(oList == null) return;
		// Reads only the first DOCUMENT element, unlike the other helpers, which use getChild.
		Element element = oList.get(0);
		List<Element> childlist1 = element.getChildren("FIELD_TMS");
			
		String language, name, text;
		int max_feature;
		boolean saveChunkString,saveNEString;
		String NE_Fields = null;
		for(int i=0; i<childlist1.size(); i++) {
	
			//value구하기
			Element element1 = childlist1.get(i);
			language 		= element1.getAttributeValue("instance");
			name 			= element1.getChildTextTrim("FIELD_NAME");						
			// A missing MAX_FEATURES gives 0, and a missing RAW_STREAM or NE_STREAM gives false.
			text				= element1.getChildTextTrim("MAX_FEATURES");					max_feature			= (text==null)? 0:Integer.parseInt(text);
			text  			= element1.getChildTextTrim("RAW_STREAM");						saveChunkString		= (text==null)? false:Boolean.parseBoolean(text); 
			text  			= element1.getChildTextTrim("NE_STREAM");						saveNEString		= (text==null)? false:Boolean.parseBoolean(text);
			// NE_Fields is declared outside the loop, so an entry without NE_FIELD takes the value
			// of the most recent earlier entry that had one, or null if none did.
			text  			= element1.getChildTextTrim("NE_FIELD");						if(text != null) NE_Fields = text;
			String sourceIDs 	= element1.getChildTextTrim("SOURCE_ID");	sourceIDs = spCharDecode(sourceIDs);
			requestData.addFieldTMS(name, language, sourceIDs, saveChunkString, max_feature, saveNEString, NE_Fields);
		}
	}
}
