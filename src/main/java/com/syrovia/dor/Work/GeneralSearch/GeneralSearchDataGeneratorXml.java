/*
 * Converts a general search request and its response to and from XML text, for both the client
 * side and the server side. On the client, client_build writes requestData into the inherited
 * xmlString buffer, and client_parse reads the server's API_RESULT reply into responseData. On the
 * server, server_parse fills requestData through the parse_ helpers, and server_build writes
 * responseData back out. Some build_ helpers append straight into the shared xmlString, while the
 * highlight helpers return fragments for the caller to append, so the call order in client_build
 * fixes the element order. The buffer and the parsed document are both inherited from
 * SearchDataGeneratorXml.
 */
package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.WorkDefine.WorkDataSet;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class GeneralSearchDataGeneratorXml  extends SearchDataGeneratorXml {

	protected GeneralSearchDataSetInput     requestData = null;
	protected GeneralSearchDataSetOutput    responseData = null;

	/**
	 * Both arguments are also handed to the superclass, and the fields keep typed views of the
	 * same objects. Passing data sets of any other type fails here with a ClassCastException.
	 */
	public GeneralSearchDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) {
		super(InputData, OutputData);
		requestData = (GeneralSearchDataSetInput) InputData;
		responseData = (GeneralSearchDataSetOutput) OutputData;
	}

	@Override
	public String client_build() throws Exception {

		// The shared buffer is cleared first, so calling this again does not stack a second
		// request onto the first.
		xmlString.setLength(0);

		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Searcher API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>2.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>" + requestData.getFunctionName() + "</FUNCTION>\n");

		// build_CommonQuery and the sort, return, merge and group-by builders append directly to
		// xmlString, while the two highlight builders return strings that must be appended here.
		build_CommonQuery();
		xmlString.append(build_highlightXML());
		xmlString.append(build_ForceHighlight());
		xmlString.append("\t<CURRENTCOUNT>" + requestData.getCurrCount() + "</CURRENTCOUNT>\n"); //현재 보고 있는 페이지의 문서 시작 번호
		xmlString.append("\t<SEARCHCOUNT>" + requestData.getSearchCount() + "</SEARCHCOUNT>\n");  //한번에 볼수 있는 문서 개수
		xmlString.append("\t<HYBRID_SEARCH>" + requestData.getUseHybridQuery()+"</HYBRID_SEARCH>\n");
		// Float.toString writes, for example, 0.5f as "0.5", which the server side can parse back.
		xmlString.append("\t<MIN_SCORE>" + Float.toString(requestData.getMinScore())+"</MIN_SCORE>\n");
		xmlString.append("\t<EXCEPT_DUPDOC>" + requestData.getDuplicateDocExcept() + "</EXCEPT_DUPDOC>");

		build_sortXML();
		build_returnXML();
		build_mergereturnXML();

		build_groupbyXML(); //GroupBy
		xmlString.append("</API>\n");
		return xmlString.toString();
	}

	@Override
	public void client_parse(String Contents) throws Exception {

		// When the reply does not carry a successful return flag, parseDefaultReturn handles it
		// instead and responseData's return flag is not set here.
		if (!parseReturnFlag(Contents)) {
			parseDefaultReturn(Contents);
		} else {
			document = builder.build(new StringReader(Contents));
			@SuppressWarnings("deprecation")
			Element xmlParam = document.getRootElement();

			List<Element> subParam;

			xmlParam = xmlParam.getChild("RETURN");
			// Integer.parseInt throws NumberFormatException if CURRENTCOUNT or TOTALCOUNT is
			// absent or not numeric, which stops the whole parse before any list is stored.
			responseData.setReturnPositionCount(Integer.parseInt(xmlParam.getChildText("CURRENTCOUNT")), 
					Integer.parseInt(xmlParam.getChildText("TOTALCOUNT")));

			// Each outer LIST carries a NAME attribute, and its nested LIST elements hold the
			// values, which are stored in document order under that name.
			subParam = xmlParam.getChildren("LIST");

			if(subParam != null) {
				for(int i = 0; i < subParam.size(); i++) {
					String tagName = subParam.get(i).getAttributeValue("NAME");
					List<Element> tP = subParam.get(i).getChildren("LIST");
					ArrayList<String> rList = new ArrayList<String>();
					for(int j = 0; j < tP.size(); j++) {
						rList.add(tP.get(j).getValue());
					}
					responseData.setResultList(tagName, rList);
				}
			}
			
			{
				// GROUP_BY is optional. Each ITEM's NAME attribute and text are stored under the
				// enclosing LIST's name.
				Element groupBy = xmlParam.getChild("GROUP_BY");
				
				if (groupBy != null) {
					subParam = groupBy.getChildren("LIST");
					for(int i = 0; i < subParam.size(); i++) {
						String tagName = subParam.get(i).getAttributeValue("NAME");
						List<Element> tP = subParam.get(i).getChildren("ITEM");
						for(int j = 0; j < tP.size(); j++) {
							String name = tP.get(j).getAttributeValue("NAME");
							String value = tP.get(j).getValue();
							responseData.setGroupByList(tagName, name, value);
						}
					}
				}
			}

			Element message = xmlParam.getChild("DEBUG");
			if(message != null){
				// spCharDecode reverses the spCharEncode that server_build applies to the debug
				// text.
				responseData.setDebugMessage(spCharDecode(message.getTextTrim()));
			}

			// The flag is set only after every section has been read, so a parse that throws
			// partway leaves it unset.
			responseData.setReturnFlag(true);
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public String server_build() throws Exception {

		// A failed response is answered with the default reply instead of results.
		if (!responseData.getReturnFlag()) { return buildDefaultReturn(); }

		xmlString.setLength(0);
		// Unlike client_build, this output has no newlines or indentation.
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xmlString.append("<API_RESULT>");

		xmlString.append("<VERSION>2.0</VERSION>");
		xmlString.append("<RESULT>" + responseData.getReturnFlag() + "</RESULT>");
		xmlString.append("<RETURN>");

		Hashtable<String, ArrayList<String>> lists = responseData.getResultList();
		// Hashtable iteration order is unspecified, so the LIST elements need not appear in the
		// order the lists were added.
		Iterator<String> it = lists.keySet().iterator();

		while(it.hasNext()) {
			String  ListName    = it.next();
			xmlString.append("<LIST NAME=\"" + ListName + "\">");
			ArrayList<String> ListValue = lists.get(ListName);

			for(int i=0; i < ListValue.size(); i++) {
				xmlString.append("<LIST>"+spCharEncode(ListValue.get(i))+"</LIST>");
			}
			xmlString.append("</LIST>");
		}
		
		// client_parse reads TOTALCOUNT as the second argument of setReturnPositionCount, so the
		// search count sent here arrives on the client as the total count.
		xmlString.append("<TOTALCOUNT>"+responseData.getSearchCount()+"</TOTALCOUNT>");
		xmlString.append("<CURRENTCOUNT>"+responseData.getCurrCount()+"</CURRENTCOUNT>");

		
		{
			Hashtable<String, ArrayList<GeneralSearchDataSetOutput.iCls_GroupByResult>> glists = responseData.getGroupByList();
			Iterator<String> git = glists.keySet().iterator();
			
			// The GROUP_BY element is left out entirely when there are no group-by lists. Its SIZE
			// attribute is the number of lists.
			if (glists.size() > 0) {
				xmlString.append("<GROUP_BY SIZE=\"" + glists.size() + "\">");
				
				while(git.hasNext()) {
					String  ListName    = git.next();
					ArrayList<GeneralSearchDataSetOutput.iCls_GroupByResult> items = glists.get(ListName);
					xmlString.append("<LIST NAME=\"" + ListName + "\" SIZE=\"" + items.size() + "\">");

					for(int i=0; i < items.size(); i++) {
						// Item names are passed through spCharEncode, and the values are appended
						// as they are.
						xmlString.append("<ITEM NAME=\""+spCharEncode(items.get(i).getName())+"\">"
								+ items.get(i).getValue() + "</ITEM>");
					}
					xmlString.append("</LIST>");
				}

				xmlString.append("</GROUP_BY>");
			}
		}
		
		if(responseData.getDebugMessage() != null) {
			xmlString.append("<DEBUG>");
			xmlString.append(spCharEncode(responseData.getDebugMessage()));
			xmlString.append("</DEBUG>");
		}

		xmlString.append("</RETURN>");
		xmlString.append("</API_RESULT>");

		return xmlString.toString();
	}

	@Override
	public void server_parse(String Contents) throws Exception {
		// The superclass parse runs first, and every helper below reads the inherited root
		// element.
		super.server_parse(Contents);

		GeneralSearchDataSetInput SearchInfo = requestData;

		// Each helper runs in turn, and an exception from one stops the rest. For example, a
		// missing CURRENTCOUNT aborts the parse before the sort fields are read.
		parse_ReturnPositionCount(SearchInfo, root);
		parse_Sort(SearchInfo, root);
		parse_GroupBy(SearchInfo, root);
		parse_Return(SearchInfo, root);
		parse_MergeReturn(SearchInfo, root);
		parse_highlight(SearchInfo, root);
		parse_forcehighlight(SearchInfo, root);
	}
	
	@SuppressWarnings("rawtypes")
	protected void parse_highlight(GeneralSearchDataSetInput SearchInfo, Element root) {
		String  front = root.getChildTextTrim("FRONTTAG");
		String  rear  = root.getChildTextTrim("REARTAG");
		// Either tag is null when its element is absent, and the pair is stored as it is.
		SearchInfo.setHighlightTag(front, rear);
	}

	@SuppressWarnings("rawtypes")
	protected void parse_forcehighlight(GeneralSearchDataSetInput SearchInfo, Element root) {
		String keywords  = root.getChildTextTrim("FORCE_HIGH");
		
		// When FORCE_HIGH is absent, the existing force-highlight value is left untouched.
		if (keywords != null) {
			SearchInfo.setForceHighlight(keywords);
		}
	}
	
	@SuppressWarnings("rawtypes")
	protected void parse_Return(GeneralSearchDataSetInput SearchInfo, Element root) {
		Element elem = root.getChild("RETURN");
		if (elem == null) { return; }

		// These are declared outside the loop, so a FIELD without an attribute inherits the
		// previous field's value. For example, a FIELD with HIGHLIGHT="true" LENGTH="100" followed
		// by a bare FIELD gives both fields true and 100.
		boolean highlight = false;
		int Length = -1;

		List<Element> child = elem.getChildren("FIELD");
		for (int i=0 ; i < child.size() ; i++) {
			elem = child.get(i);
			String fieldName = elem.getTextTrim();
			String tStr = elem.getAttributeValue("HIGHLIGHT");
			if(tStr != null) {
			  // Boolean.parseBoolean yields true only for "true", ignoring case.
			  highlight = Boolean.parseBoolean(tStr);
			}
			tStr = elem.getAttributeValue("LENGTH");
			if(tStr != null) {
			  Length = Integer.parseInt(tStr);
			}
			SearchInfo.addReturnField(fieldName, highlight, Length);
		}
	}

	@SuppressWarnings("rawtypes")
	protected void parse_MergeReturn(GeneralSearchDataSetInput SearchInfo, Element root) {
		int textLength = -1;
		Element elem = root.getChild("RETURN-TEXT");
		if (elem == null) { return; }
		
		String textReturnName = elem.getChildText("NAME");
		String tStr = elem.getChildText("LENGTH");
		// LENGTH is required here, because a missing LENGTH makes parseInt throw.
		textLength = Integer.parseInt(tStr);
	
		elem = elem.getChild("FIELD");
		// Without a FIELD child, the method returns before storing anything, so the name and
		// length read above are discarded.
		if (elem == null) { return; }
		
		ArrayList<String> fldNames = new ArrayList<String>();
		List<Element> child = elem.getChildren("NAME");
		for (int i=0 ; i < child.size() ; i++) {
			elem = child.get(i);
			fldNames.add(elem.getTextTrim());
		}
		
		SearchInfo.setMergedReturnFields(textReturnName, textLength, fldNames);
	}

	@SuppressWarnings("rawtypes")
	protected void parse_GroupBy(GeneralSearchDataSetInput SearchInfo, Element root) {
		boolean bAsc = true;
		Element elem = root.getChild("GROUP_BY_FIELD");
		if (elem == null) { return; }

		List<Element> child = elem.getChildren("FIELD");
		for (int i=0 ; i < child.size() ; i++) {
			elem = child.get(i);
			String  name       = elem.getChildTextTrim("NAME");
			String  tStr       = elem.getChildTextTrim("SUBTERM_BEGIN");
			// Each numeric child that is absent defaults to 0.
			int     begin      = (tStr != null) ? Integer.parseInt(tStr) : 0;
			tStr               = elem.getChildTextTrim("SUBTERM_END");
			int     end        = (tStr != null) ? Integer.parseInt(tStr) : 0;
			tStr               = elem.getChildTextTrim("TOP_RESULT");
			int     topcount   = (tStr != null) ? Integer.parseInt(tStr) : 0;
			tStr               = elem.getChildTextTrim("MIN_COUNT");
			int     lowcount   = (tStr != null) ? Integer.parseInt(tStr) : 0;
			String  sortBy     = elem.getChildTextTrim("SORT_BY");
			tStr               = elem.getChildTextTrim("IS_ASC");
			// A missing IS_ASC parses as false, so the initial true in bAsc never reaches
			// addGroupByField.
			bAsc               = Boolean.parseBoolean(tStr);
			
			SearchInfo.addGroupByField(name, begin, end, sortBy, topcount, lowcount, bAsc);
		}
	}

	@SuppressWarnings("rawtypes")
	protected void parse_Sort(GeneralSearchDataSetInput SearchInfo, Element root) {
		Element elem = root.getChild("SORT");
		if (elem == null) { return; }

		List<Element> child = elem.getChildren("FIELD");
		for (int i=0 ; i < child.size() ; i++) {
			elem = child.get(i);
			String  field = elem.getTextTrim();
			String  tStr = elem.getAttributeValue("ASC");
			String  sortType = elem.getAttributeValue("TYPE");
			// A missing ASC means descending (false). TYPE stays null when absent, which matches
			// build_sortXML leaving TYPE out for a null type.
			boolean asc = Boolean.parseBoolean(tStr);
			SearchInfo.addSortField(field, asc, sortType);
		}
	}

	@SuppressWarnings("rawtypes")
	protected void parse_ReturnPositionCount(GeneralSearchDataSetInput SearchInfo, Element root){
		// XML 분석
	
		String  currentCount = root.getChildTextTrim("CURRENTCOUNT");
		String  searchCount  = root.getChildTextTrim("SEARCHCOUNT");
		// Both values are required, because parseInt throws on a missing or non-numeric element.
		SearchInfo.setReturnPositionCount(Integer.parseInt(currentCount), Integer.parseInt(searchCount));
	}

	protected String build_highlightXML() {
		GeneralSearchDataSetInput.Highlight highlight = requestData.getHighlightTag();
		
		// An empty string is returned unless both tags are set, so FRONTTAG and REARTAG are always
		// sent together or not at all.
		if (highlight == null) return "";
		
		// This local buffer hides the inherited xmlString, so the fragment goes back to
		// client_build instead of into the shared buffer.
		StringBuffer xmlString = new StringBuffer();
		
		if (highlight.getFrontTag() == null || highlight.getRearTag() == null) {
			return "";
		}
		
		xmlString.append("\t<FRONTTAG>");
		xmlString.append(spCharEncode(highlight.getFrontTag()));
		xmlString.append("</FRONTTAG>\n");
		xmlString.append("\t<REARTAG>");
		xmlString.append(spCharEncode(highlight.getRearTag()));
		xmlString.append("</REARTAG>\n");
		
		return xmlString.toString();
	}

	protected String build_ForceHighlight() {
		String keywords = requestData.getForceHighlight();
		if (keywords == null) return "";
		StringBuffer xmlString = new StringBuffer();
		
		xmlString.append("\t<FORCE_HIGH>");
		xmlString.append(spCharEncode(keywords));
		// The tab before the closing tag ends up in the element text, and parse_forcehighlight
		// removes it by reading with getChildTextTrim.
		xmlString.append("\t</FORCE_HIGH>");
		
		return xmlString.toString();
	}
	
	protected void build_sortXML() {
		ArrayList<GeneralSearchDataSetInput.mSort> sorts = requestData.getSortField();
		// When there are no sort fields, the SORT element is left out entirely.
		if (sorts == null || sorts.size() == 0) { return; }

		xmlString.append("\t<SORT>\n");
		for(int i = 0; i < sorts.size(); i++) {
			GeneralSearchDataSetInput.mSort sort = sorts.get(i);
			xmlString.append("\t\t<FIELD ASC=\"" + String.valueOf(sort.getAsc()) +"\"");
			// The TYPE attribute is written only when a type is set.
			if(sort.getType() == null) {
				xmlString.append(">");
			} else {
				xmlString.append(" TYPE=\"" + sort.getType() +"\">");
			}
			xmlString.append(sort.getField());
			xmlString.append("</FIELD>\n");
		}
		xmlString.append("\t</SORT>\n");
	}

	protected void build_returnXML() {
		ArrayList<GeneralSearchDataSetInput.Return> returns = requestData.getReturnField();
		if(returns == null || returns.size() == 0) { return; }

		xmlString.append("\t<RETURN>\n");
		for(int i = 0; i < returns.size(); i++) {
			GeneralSearchDataSetInput.Return returnfld = returns.get(i);
			int Length = returnfld.getLength();
			// Both HIGHLIGHT and LENGTH are always written, so on the server each field gets its
			// own values and none carry over from the previous field in parse_Return.
			if(returnfld.getbHighlist()) {
				xmlString.append("\t\t<FIELD HIGHLIGHT=\"true\" LENGTH=\"" + Length + "\">");
			} else {
				xmlString.append("\t\t<FIELD HIGHLIGHT=\"false\" LENGTH=\"" + Length + "\">");
			}
			xmlString.append(returnfld.getField());
			xmlString.append("</FIELD>\n");
		}
		xmlString.append("\t</RETURN>\n");
	}

	protected void build_mergereturnXML() {
		GeneralSearchDataSetInput.Merge_Return  merge_return = requestData.getMergedReturnField();
		if(  merge_return == null ) { return; }

		xmlString.append("\t<RETURN-TEXT>\n");
		xmlString.append("\t\t<NAME>");
		xmlString.append(merge_return.getName());
		xmlString.append("</NAME>\n");
		xmlString.append("\t\t<LENGTH>");
		xmlString.append(merge_return.getLength());
		xmlString.append("</LENGTH>\n");
		xmlString.append("\t\t<FIELD>\n");
		
		// An empty field list still writes an empty FIELD element, and the server then stores an
		// empty name list.
		ArrayList<String> fieldNameList = merge_return.fields;
		for (int i = 0; i < fieldNameList.size(); ++i) {
			xmlString.append("\t\t\t<NAME>");
			xmlString.append(fieldNameList.get(i));
			xmlString.append("</NAME>\n");
		}
		
		xmlString.append("\t\t</FIELD>\n");
		xmlString.append("\t</RETURN-TEXT>\n");
	}

	protected void build_groupbyXML() {
		GeneralSearchDataSetInput.Group_By groupby = requestData.getGroupBy();
		// When there are no group-by fields, the GROUP_BY_FIELD element is left out.
		if(groupby == null || groupby.fields.size() == 0) { return; }

		xmlString.append("\t<GROUP_BY_FIELD>\n");
		ArrayList<GeneralSearchDataSetInput.Group_By.gField> gfields = groupby.fields;
		for(int i = 0; i < gfields.size(); i++) {
			GeneralSearchDataSetInput.Group_By.gField gfield = gfields.get(i);
			xmlString.append("\t\t<FIELD>\n");
			xmlString.append("\t\t\t<NAME>");
			xmlString.append(gfield.getName());
			xmlString.append("</NAME>\n");
			xmlString.append("\t\t\t<SUBTERM_BEGIN>");
			xmlString.append(Integer.toString(gfield.getBegin()));
			xmlString.append("</SUBTERM_BEGIN>\n");
			xmlString.append("\t\t\t<SUBTERM_END>");
			xmlString.append(Integer.toString(gfield.getEnd()));
			xmlString.append("</SUBTERM_END>\n");
			xmlString.append("\t\t\t<SORT_BY>");
			// A null sortBy produces an empty SORT_BY element, which the server reads back as an
			// empty string rather than null.
			if(gfield.getSortBy() != null)
				xmlString.append(gfield.getSortBy());
			xmlString.append("</SORT_BY>\n");
			
			xmlString.append("\t\t\t<TOP_RESULT>");
			xmlString.append(Integer.toString(gfield.getTopResult()));
			xmlString.append("</TOP_RESULT>\n");
			xmlString.append("\t\t\t<MIN_COUNT>");
			xmlString.append(Integer.toString(gfield.getMinCount()));
			xmlString.append("</MIN_COUNT>\n");
			xmlString.append("\t\t\t<IS_ASC>");
			// IS_ASC is always written, so parse_GroupBy gets the real value instead of its false
			// fallback.
			xmlString.append(Boolean.toString(gfield.getbAsc()));
			xmlString.append("</IS_ASC>\n");
			xmlString.append("\t\t</FIELD>\n");
		}
		xmlString.append("\t</GROUP_BY_FIELD>\n");
	}
}
