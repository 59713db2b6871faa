/*
 * Converts clustering and topic-extraction requests and results between objects and XML. On the
 * client, client_build writes the TMSSearchDataSetInput fields as request XML, and client_parse
 * reads the server reply into TMSSearchDataSetOutput, choosing its layout by function name. On the
 * server, server_parse fills the input object from the request and server_build returns the
 * searcher's result string. The functions OwlimOldSearch and OwlimNewSearch bypass the RESULT flag
 * on both sides. client_parse and server_build call equals on the input's function name, so it
 * must be non-null.
 */
package com.syrovia.dor.Work.GeneralSearch.TMSSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.GeneralSearch.SearchDataGeneratorXml;

import java.io.StringReader;
import java.util.List;

import org.jdom.Element;

/**
 * 
 * 검색 및 토픽 분류를 위한 처리 결과를 저장하기 위한 클래스
 *
 * */
public class TMSSearchDataGeneratorXml extends SearchDataGeneratorXml {
	private TMSSearchDataSetInput requestData = null;
	private TMSSearchDataSetOutput responseData = null;

	public TMSSearchDataGeneratorXml(WorkDataSet InputData,
			WorkDataSet OutputData) {
		super(InputData, OutputData);
		this.requestData = (TMSSearchDataSetInput) InputData;
		this.responseData = (TMSSearchDataSetOutput) OutputData;
	}

	/**
	 * Server parser 처리 부분을 위해 Override
	 * 
	 */
	public void server_parse(String Contents) throws Exception {
		// The superclass parse sets root, which every read below uses, so it must run first.
		super.server_parse(Contents);

		String FunctionName = root.getChildTextTrim("FUNCTION");
		String Language = root.getChildTextTrim("LANGUAGE");
		String KeyField = root.getChildTextTrim("KEY");
		String ContentField = root.getChildTextTrim("CONTENT");
		String ToggleName = root.getChildTextTrim("TOGGLENAME");

		this.requestData.setFunctionName(FunctionName);
		this.requestData.setLanguage(Language);
		this.requestData.setKeyField(KeyField);
		this.requestData.setContentField(ContentField);
		this.requestData.setToggleName(ToggleName);

		// Numeric elements are optional: an absent one keeps the input's default, such as
		// MaxDocByClust 15. Text that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		String val = root.getChildTextTrim("MAX_LEVEL");
		if (val != null)
			this.requestData.setMaxLevel(Integer.parseInt(val));

		val = root.getChildTextTrim("SEARCH_COUNT");
		if (val != null)
			this.requestData.setSearchCount(Integer.parseInt(val));

		val = root.getChildTextTrim("RCOUNT");
		if (val != null)
			this.requestData.setResultCount(Integer.parseInt(val));

		val = root.getChildTextTrim("MAXDOCCLUST");
		if (val != null)
			this.requestData.setMaxDocByClust(Integer.parseInt(val));
	}

	/**
	 * 통신에서 사용될 Server 쪽 Parser 결과를 생성하기 위해서 사용, (검색엔진 코어가 처리한 결과를 처리를 의뢰한 Generator(server_build) 및 Return Flag를 생성
	 * 기본적으로 Return Flag 결과를 기준으로 생성되며, 몇가지 예외 처리를 위해서 사용
	 * return string으로 결과를 통신 개체에서 전송
	 */
	public String server_build() throws Exception {
		// On success the searcher's result string is sent as is, without an API_RESULT wrapper.
		// The two Owlim functions send it even when the flag is false, and every other failure
		// gets the default reply.
		if (this.responseData.getReturnFlag())
			return this.responseData.getResultString();
		else if (this.requestData.getFunctionName().equals("OwlimOldSearch")
				|| this.requestData.getFunctionName().equals("OwlimNewSearch"))
			return this.responseData.getResultString();
		else
			return buildDefaultReturn();
	}

	public String client_build() throws Exception {
		xmlString.setLength(0);

		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Searcher API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>2.0</VERSION>\n");
		xmlString.append("\t<FUNCTION>").append(this.requestData.getFunctionName()).append("</FUNCTION>\n");

		build_CommonQuery();
		// 반환 건수
		xmlString.append("\t<SEARCH_COUNT>");
		xmlString.append(this.requestData.getSearchCount());
		xmlString.append("</SEARCH_COUNT>\n");

		// 언어
		xmlString.append("\t<LANGUAGE>");
		xmlString.append(this.requestData.getLanguage());
		xmlString.append("</LANGUAGE>\n");

		// keyfield
		xmlString.append("\t<KEY>");
		xmlString.append(this.requestData.getKeyField());
		xmlString.append("</KEY>\n");

		// ContentField
		xmlString.append("\t<CONTENT>");
		xmlString.append(this.requestData.getContentField());
		xmlString.append("</CONTENT>\n");

		// MAXLEVEL
		xmlString.append("\t<MAX_LEVEL>");
		xmlString.append(this.requestData.getMaxLevel());
		xmlString.append("</MAX_LEVEL>\n");

		// RCOUNT
		xmlString.append("\t<RCOUNT>");
		xmlString.append(this.requestData.getResultCount());
		xmlString.append("</RCOUNT>\n");

		// TOGGLE NAME
		xmlString.append("\t<TOGGLENAME>");
		// Only the toggle name is escaped for XML special characters; the other string fields are
		// written as given.
		xmlString.append(spCharEncode(this.requestData.getToggleName()));
		xmlString.append("</TOGGLENAME>\n");

		xmlString.append("\t<MAXDOCCLUST>");
		xmlString.append(this.requestData.getMaxDocByClust());
		xmlString.append("</MAXDOCCLUST>\n");

		xmlString.append("\t<HYBRID_SEARCH>").append(this.requestData.getUseHybridQuery())
				.append("</HYBRID_SEARCH>\n");
		xmlString.append("\t<MIN_SCORE>").append(Float.toString(this.requestData.getMinScore())).append("</MIN_SCORE>\n");
		xmlString.append("\t<EXCEPT_DUPDOC>").append(this.requestData.getDuplicateDocExcept()).append("</EXCEPT_DUPDOC>");
		
		xmlString.append("</API>\n");

		return xmlString.toString();
	}

	/**
	 * Client 쪽에서 서버쪽 Return 값을 처리하는 부분, 기본적으로 Return Flag를 기준으로 파싱을 처리함, 로직에 따라서 처리해야 되는 부분은 override 해서 사용
	 */
	public void client_parse(String Contents) throws Exception {
		document = builder.build(new StringReader(Contents));
		Element root = document.getRootElement();

		boolean returnflag = false;

		// For the two Owlim functions, the RESULT element is not read and the output flag is not
		// set at this point.
		if (this.requestData.getFunctionName().equals("OwlimOldSearch")
				|| this.requestData.getFunctionName().equals("OwlimNewSearch")) {
		} else {
			// Boolean.parseBoolean yields true only for the text true, in any letter case, so a
			// missing RESULT reads as false and parsing stops.
			returnflag = Boolean.parseBoolean(root.getChildText("RESULT"));
			this.responseData.setReturnFlag(returnflag);
			if (!returnflag)
				return;
		}

		String text = null;
		/*** Clustering ***/
		if (this.requestData.getFunctionName().equals("NEWCluster")) {
			List<Element> returnData = root.getChildren("RETURN");

			Element returnElem = returnData.get(0);
			List<Element> listElementData = returnElem.getChildren("CLUSTER");

			// Each cluster row has five columns: 0 id, 1 parent id, 2 keywords, 3 document count,
			// 4 level. Only the first RETURN is read, along with the first KEYWORDS, PARENT_ID and
			// DOCUMENTS children.
			this.responseData.setClusterResultCount(listElementData.size(), 5);

			for (int i = 0; i < listElementData.size(); i++) {
				Element elementCluster = listElementData.get(i);
				String DocId = elementCluster.getAttributeValue("id");
				this.responseData.setClusterResult(i, 0, DocId);

				this.responseData.setClusterResult(i, 4, elementCluster
						.getAttributeValue("level"));

				// Key
				List<Element> listElementKeyword = elementCluster
						.getChildren("KEYWORDS");
				this.responseData.setClusterResult(i, 2, listElementKeyword
						.get(0).getTextTrim());

				List<Element> listElementPID = elementCluster
						.getChildren("PARENT_ID");
				this.responseData.setClusterResult(i, 1, listElementPID
						.get(0).getTextTrim());

				List<Element> listDocuments = elementCluster
						.getChildren("DOCUMENTS");

				Element subElement = listDocuments.get(0);
				List<Element> subDocuments = subElement.getChildren("DOCUMENT");
				// The count is stored as text, so a cluster with three DOCUMENT children gets "3"
				// in column 3.
				this.responseData.setClusterResult(i, 3, Integer.toString(subDocuments.size()));

				String[] Sdocs = new String[subDocuments.size()];
				for (int j = 0; j < subDocuments.size(); j++) {
					Sdocs[j] = subDocuments.get(j).getTextTrim();
				}
				// The trimmed document texts are stored under the cluster id, so
				// getDocumentListofCluster can look them up by the id in column 0.
				this.responseData.setDocumentListofCluster(DocId, Sdocs);
			}
		}/*** Topic Extractor ***/
		else if("SubjectSearch".equals(this.requestData.getFunctionName()) || "TopNSearch".equals(this.requestData.getFunctionName())) {
			List<Element> returnData = root.getChildren("RETURN");

			Element returnElem = returnData.get(0);
			List<Element> listElementData = returnElem.getChildren("KEYWORD");

			// Keyword rows have two columns: the keyword text and its weight attribute.
			this.responseData.setClusterResultCount(listElementData.size(), 2);
			for (int i = 0; i < listElementData.size(); i++) {
				Element elementCluster = listElementData.get(i);

				// KEYWORD
				this.responseData.setClusterResult(i, 0, elementCluster.getTextTrim()
						.replaceAll("_", " ").replaceAll("#", ""));
				// Weight
				this.responseData.setClusterResult(i, 1, elementCluster.getAttributeValue("weight"));
			}
		} else if (this.requestData.getFunctionName().equals("NETopicRank")) {
			// getChildText returns RETURN's own text untrimmed, or null when RETURN is absent.
			text = root.getChildText("RETURN");
			this.responseData.setResultString(text);
		} else {
			// Reached by every other function name, the Owlim ones included, so their output flag
			// ends up true even though RESULT was never read.
			this.responseData.setReturnFlag(true);

		}
	}

}
