/*
 * Builds one indexing request as XML text in memory and sends it over a plain socket to every
 * index server listed in IndexAgent. Callers reset state with newDocument, which the constructor
 * also calls, name the index with setIndex, then add fields, files and summary entries, each
 * appending a fragment to its own buffer. addDocument sends the request through sendDocument;
 * getRequestXML stitches the buffers together in a fixed order. Buffers, index name and boost are
 * instance fields shared by all methods, so each document must be sent before the next newDocument
 * clears them. releaseIndexWriter runs separately after documents were sent with writer reuse.
 */
package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.util.LogUtil;
import com.syrovia.util.PropertiesUtil;
import com.syrovia.util.XMLUtil;
import com.fentario.in2.indexagent.IndexAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>Title: IndexBroker Class</p>
 */
public class IndexBroker
{
	// Field TYPE , 필드 타입
	public static final String FIELD_STORE = "STORE";
	public static final String FIELD_KEYWORD = "KEYWORD";
	public static final String FIELD_TOKENS = "TOKENS";

	// Analyzer , Analyzer 목록
	public static final String FIELD_TEXT = "TEXT";
	public static final String FIELD_HTML = "HTML";
	public static final String FIELD_KMA_BIGRAM = "KMA_BIGRAM";
	public static final String FIELD_JMA_BIGRAM = "JMA_BIGRAM";
	public static final String FIELD_KMA = "KMA";
	public static final String FIELD_BIGRAM = "BIGRAM";
	public static final String FIELD_UNIGRAM = "UNIGRAM";
	/**
	 * Used as the analyzer when a caller passes null to getAnalyzer, or null or an empty string to
	 * addCustomField.
	 */
	public static final String FIELD_DEFAULT = "DEFAULT";

	/**
	 * Required by sendDocument, which refuses to send while this is null; newDocument clears it.
	 */
	private String indexName = null;
	/**
	 * Written as the document BOOST only when above zero; newDocument puts it back to 1.0.
	 */
	private float  documentBoost = 1.0f;

	/**
	 * Holds FIELD and FIELD_EX fragments in call order; sendDocument refuses a document while this
	 * is empty, so every document needs at least one field.
	 */
	private StringBuffer fieldXML = new StringBuffer();
	/**
	 * Holds at most one FILE fragment, because setDORFile clears it before writing.
	 */
	private StringBuffer dorFileXML = new StringBuffer();
	private StringBuffer attachedFileXML = new StringBuffer();
	/**
	 * Shared by all four summary methods, so text and file summary entries appear in the order
	 * they were added.
	 */
	private StringBuffer tmsFileXML = new StringBuffer();

	/**
	 * Reply to the most recent sendDocument, with its lines joined and their line breaks removed;
	 * cleared at the start of each send.
	 */
	private StringBuffer responseXML = new StringBuffer();
	private Hashtable fieldValueMap = new Hashtable();

	/**
	 * Read timeout in milliseconds for the server reply; newDocument replaces this starting value
	 * with the configured one.
	 */
	private int socketTimeOut = 3600000;
	/**
	 * Sent as REUSE; only addDocument(boolean) sets it, and newDocument leaves it unchanged, so
	 * the setting carries over to later documents.
	 */
	private boolean writerReuse = false;

	private static Properties prop = new Properties();	

	/**
	 * Calling newDocument here empties the buffers and loads the socket timeout, so construction
	 * throws NumberFormatException when IN2.IndexSocket.sotimeout is not an integer string.
	 */
	public IndexBroker() {
		 newDocument();
	}

	/**
	 * document를 추가한다.
	 */
	public boolean newDocument() {

		// Parsed before anything is cleared, so a bad configured value throws and leaves the
		// previous document's buffers in place.
		socketTimeOut=Integer.parseInt(PropertiesUtil.getInstance().gV("IN2.IndexSocket.sotimeout"));
		indexName = null;
		documentBoost = 1.0f;

		fieldXML.setLength(0);
		dorFileXML.setLength(0);
		attachedFileXML.setLength(0);
		tmsFileXML.setLength(0);
		responseXML.setLength(0);

		fieldValueMap = new Hashtable();

		return true;
	}

	/**
	 * set the server ip & port
	 * @param serverIP
	 * @param serverPort
	 * @return boolean
	 */
	public boolean setServer(String serverIP, int serverPort) {
		// Only checks the arguments and stores nothing; addDocument takes its servers from
		// IndexAgent instead.
		if(serverIP == null) {
			LogUtil.log(LogUtil.FATAL,"Server IP is null");
			return false;
		}
		if(serverPort == 0) {
			LogUtil.log(LogUtil.FATAL,"Server Port is 0");
			return false;
		}
		return true;
	}
	
	/**
	 * index의 이름을 정의한다.
	 * @param indexName - 서버측 index 이름
	 * @return boolean
	 */
	public boolean setIndex(String indexName) {
		if(indexName == null) {
			LogUtil.log(LogUtil.ERROR,"Index name is null");
			return false;
		}
		this.indexName = indexName;
		return true;
	}

	/**
	 * index의 필드를 추가한다.
	 * @param type
	 * @param fieldName
	 * @param fieldValue
	 * @return boolean
	 */
	public boolean addField(String type, String fieldName, String fieldValue) {
		if(fieldName == null) {
			LogUtil.log(LogUtil.ERROR,"field Name is null");
			return false;
		}
		if(fieldValue == null) {
			LogUtil.log(LogUtil.ERROR,"field Value is null");
			return false;
		}
		// TYPE and NAME are written without escaping and only DATA goes through spCharEncode; a
		// null type is appended as the text null.
		fieldXML.append("\t\t<FIELD>\n");
		fieldXML.append("\t\t\t<TYPE>");
		fieldXML.append(type);
		fieldXML.append("</TYPE>\n");
		fieldXML.append("\t\t\t<NAME>");
		fieldXML.append(fieldName);
		fieldXML.append("</NAME>\n");
		fieldXML.append("\t\t\t<DATA>");
		fieldXML.append(XMLUtil.spCharEncode(fieldValue));
		fieldXML.append("</DATA>\n");
		fieldXML.append("\t\t</FIELD>\n");

		return true;
	}
	
	/**
	 * index의 필드를 추가한다.
	 * @param fieldName
	 * @param fieldValue
	 * @param analyzer
	 * @param index
	 * @param store
	 * @param docType
	 * @param boost
	 */
	public boolean addFieldEx(String fieldName, String fieldValue, 
				String analyzer, boolean index, boolean store, String docType, float boost) {
		// Null becomes FIELD_DEFAULT here, while an empty string passes through unchanged and
		// addCustomField then maps it to DEFAULT.
		analyzer = getAnalyzer(analyzer);
		if(analyzer == null) {
			LogUtil.log(LogUtil.ERROR,"analyzer is null");
			return false;
		}
		return addCustomField(fieldName, fieldValue, analyzer, index, store, docType, boost);
	}
	
	/**
	 * index의 필드를 추가한다.
	 * @param fieldName
	 * @param fieldValue
	 * @param analyzer
	 * @param index
	 * @param store
	 * @param docType
	 * @param boost
	 */
	public boolean addCustomField(String fieldName, String fieldValue, 
					String analyzer, boolean index, boolean store, String docType, float boost) {
		if(fieldName == null) {
			LogUtil.log(LogUtil.ERROR,"field name is null");
			return false;
		}
		if(fieldValue == null) {
			LogUtil.log(LogUtil.ERROR,"field value is null");
			return false;
		}
		// Child elements always follow the order INDEX, STORE, ANALYZER, DOC_TYPE, optional BOOST,
		// NAME and DATA.
		fieldXML.append("\t\t<FIELD_EX>\n");
		if(index) {
			fieldXML.append("\t\t\t<INDEX>true</INDEX>\n");
		}else{
			fieldXML.append("\t\t\t<INDEX>false</INDEX>\n");
		}
		if(store) {
			fieldXML.append("\t\t\t<STORE>true</STORE>\n");
		}else{
			fieldXML.append("\t\t\t<STORE>false</STORE>\n");
		}
		if(analyzer == null || analyzer.length() == 0) {
			analyzer = FIELD_DEFAULT;
		}
		fieldXML.append("\t\t\t<ANALYZER>");
		fieldXML.append(analyzer);
		fieldXML.append("</ANALYZER>\n");
		// For example, a null docType writes <DOC_TYPE>TEXT</DOC_TYPE>.
		if(docType == null || docType.length() == 0) {
			docType = FIELD_TEXT;
		}
		fieldXML.append("\t\t\t<DOC_TYPE>");
		fieldXML.append(docType);
		fieldXML.append("</DOC_TYPE>\n");
		// Zero, negative and NaN boosts all fail this test and leave BOOST out; 2.5f is written as
		// 2.5.
		if(boost > 0) {
			fieldXML.append("\t\t\t<BOOST>");
			fieldXML.append(boost);
			fieldXML.append("</BOOST>\n");
		}
		fieldXML.append("\t\t\t<NAME>");
		fieldXML.append(fieldName);
		fieldXML.append("</NAME>\n");
		fieldXML.append("\t\t\t<DATA>");
		fieldXML.append(XMLUtil.spCharEncode(fieldValue));
		fieldXML.append("</DATA>\n");
		fieldXML.append("\t\t</FIELD_EX>\n");

		return true;
	}
	
	/**
	 * Replaces only null; an empty string or an unknown name is returned unchanged.
	 */
	private String getAnalyzer(String analyzer) {
		if(analyzer == null) {
			return FIELD_DEFAULT;
		}
		return analyzer;
	}

	/**
	 * 파일의 이름을 정의한다.
	 * @param fileName - 색인시 저장될 파일명
	 */
	public boolean setDORFile(String remoteIP, String filePathName, String fileName, String analyzer) {
		if(filePathName == null) {
			LogUtil.log(LogUtil.ERROR,"file path name is null");
			return false;
		}
		if(fileName == null) {
			LogUtil.log(LogUtil.ERROR,"file name is null");
			return false;
		}
		analyzer = getAnalyzer(analyzer);
		if(analyzer == null) {
			LogUtil.log(LogUtil.ERROR,"analyzer is null");
			return false;
		}
		// Clearing first makes a second call replace the earlier file rather than add to it.
		dorFileXML.setLength(0);
		dorFileXML.append("\t\t<FILE>\n");
		// A non-empty remoteIP selects RMI and sends the address, while null or empty selects
		// LOCAL; the attached-file and file-summary methods use the same rule.
		if(remoteIP != null && !remoteIP.equals("")) {
			dorFileXML.append("\t\t\t<PROTOCOL>RMI</PROTOCOL>\n");
			dorFileXML.append("\t\t\t<REMOTE_IP>");
			dorFileXML.append(remoteIP);
			dorFileXML.append("</REMOTE_IP>\n");
		}else{
			dorFileXML.append("\t\t\t<PROTOCOL>LOCAL</PROTOCOL>\n");
		}
		if(analyzer != null) {
			dorFileXML.append("\t\t\t<ANALYZER>" + analyzer + "</ANALYZER>\n");
		}
		dorFileXML.append("\t\t\t<FILE_NAME>");
		dorFileXML.append(XMLUtil.spCharEncode(fileName));
		dorFileXML.append("</FILE_NAME>\n");
		dorFileXML.append("\t\t\t<FILE_PATHNAME>");
		dorFileXML.append(XMLUtil.spCharEncode(filePathName));
		dorFileXML.append("</FILE_PATHNAME>\n");
		dorFileXML.append("\t\t</FILE>\n");

		return true;
	}

	/**
	 * 지정된 필드에 지정된 파일의 내용을 포함하여 색인시킨다.
	 * @param fieldName - 필드 이름
	 * @param fileName - 저장될 파일명
	 * @param analyzer - 적용할 analyzer
	 */
	public boolean addAttachedFile(String fieldName, String remoteIP, String filePathName,
			String fileName, String analyzer) {
		if(fieldName == null) {
			LogUtil.log(LogUtil.ERROR,"field name is null");
			return false;
		}
		if(filePathName == null) {
			LogUtil.log(LogUtil.ERROR,"file path name is null");
			return false;
		}
		if(fileName == null) {
			LogUtil.log(LogUtil.ERROR,"file name is null");
			return false;
		}
		analyzer = getAnalyzer(analyzer);
		if(analyzer == null) {
			LogUtil.log(LogUtil.ERROR,"analyzer is null");
			return false;
		}
		// Unlike setDORFile this appends, so one document can carry several attached files, each
		// naming the field its content is indexed into.
		attachedFileXML.append("\t\t<FILE_ATTACHED>\n");
		attachedFileXML.append("\t\t\t<FIELD_NAME>");
		attachedFileXML.append(fieldName);
		attachedFileXML.append("</FIELD_NAME>\n");
		if(remoteIP != null && !remoteIP.equals("")) {
			attachedFileXML.append("\t\t\t<PROTOCOL>RMI</PROTOCOL>\n");
			attachedFileXML.append("\t\t\t<REMOTE_IP>");
			attachedFileXML.append(remoteIP);
			attachedFileXML.append("</REMOTE_IP>\n");
		}else{
			attachedFileXML.append("\t\t\t<PROTOCOL>LOCAL</PROTOCOL>\n");
		}
		if(analyzer != null) {
			attachedFileXML.append("\t\t\t<ANALYZER>" + analyzer + "</ANALYZER>\n");
		}
		attachedFileXML.append("\t\t\t<FILE_NAME>");
		attachedFileXML.append(XMLUtil.spCharEncode(fileName));
		attachedFileXML.append("</FILE_NAME>\n");
		attachedFileXML.append("\t\t\t<FILE_PATHNAME>");
		attachedFileXML.append(XMLUtil.spCharEncode(filePathName));
		attachedFileXML.append("</FILE_PATHNAME>\n");
		attachedFileXML.append("\t\t</FILE_ATTACHED>\n");
		return true;
	}


	/**
	 * TEXT(String)에 대한 문서요약 색인을 완료한다 (DocumentSummary)
	 * @param fieldName - 생성될 필드 이름
	 * @param fieldValue - 생성될 필드 값
	 * @param docType - 문서 종류
	 * @param nKeywordCount - 키워드 개수
	 * @param nExtractSummaryCount - 추출요약 문장개수
	 * @param nSimilarityCount - 유사도 요약 문장개수
	 */
	public boolean addTMSText(String fieldName, String fieldValue, String docType,
			int nKeywordCount, int nExtractSummaryCount, int nSimilarityCount) {
		if(fieldName == null) {
			LogUtil.log(LogUtil.ERROR,"fileName is null");
			return false;
		}
		// A count of zero or less falls back to the matching key in PropertiesUtil, which must hold an
		// integer string or parseInt throws NumberFormatException. The three counts are sent as
		// one comma-separated OPTION; for example, 10, 3 and 5 give "10,3,5".
		if(nKeywordCount <= 0) {
			nKeywordCount = Integer.parseInt(PropertiesUtil.getInstance().gV("IN2.StdIndexer.TMS.keyword"));
		}
		if(nExtractSummaryCount <= 0) {
			nExtractSummaryCount = Integer.parseInt(PropertiesUtil.getInstance().gV("IN2.StdIndexer.TMS.extract"));
		}
		if(nSimilarityCount <= 0) {
			nSimilarityCount = Integer.parseInt(PropertiesUtil.getInstance().gV("IN2.StdIndexer.TMS.similarity"));
		}
		// Unlike the file variants, this entry carries the text itself in FIELD_VALUE; docType is
		// written unescaped, and a null docType appears as the text null.
		tmsFileXML.append("\t\t<TEXT_TMS>\n");
		tmsFileXML.append("\t\t\t<FIELD_NAME>");
		tmsFileXML.append(fieldName);
		tmsFileXML.append("</FIELD_NAME>\n");
		tmsFileXML.append("\t\t\t<FIELD_VALUE>");
		tmsFileXML.append(XMLUtil.spCharEncode(fieldValue));
		tmsFileXML.append("</FIELD_VALUE>\n");
		tmsFileXML.append("\t\t\t<DOC_TYPE>");
		tmsFileXML.append(docType);
		tmsFileXML.append("</DOC_TYPE>\n");
		tmsFileXML.append("\t\t\t<OPTION>");
		tmsFileXML.append(nKeywordCount + "," + nExtractSummaryCount + "," + nSimilarityCount);
		tmsFileXML.append("</OPTION>\n");
		tmsFileXML.append("\t\t</TEXT_TMS>\n");
		return true;
	}
	/**
	 * TEXT(String)에 대한 문서요약 색인을 확장
	 * @param fieldName
	 * @param fieldValue
	 * @param docType
	 * @param tmsParam
	 * @return
	 */
	public boolean addTMSTextEx(String fieldName, String fieldValue, String docType,
			String tmsParam) {
		if(fieldName == null) {
			LogUtil.log(LogUtil.ERROR,"fileName is null");
			return false;
		}
		tmsFileXML.append("\t\t<TEXT_TMS>\n");
		tmsFileXML.append("\t\t\t<FIELD_NAME>");
		tmsFileXML.append(fieldName);
		tmsFileXML.append("</FIELD_NAME>\n");
		tmsFileXML.append("\t\t\t<FIELD_VALUE>");
		tmsFileXML.append(XMLUtil.spCharEncode(fieldValue));
		tmsFileXML.append("</FIELD_VALUE>\n");
		tmsFileXML.append("\t\t\t<DOC_TYPE>");
		tmsFileXML.append(docType);
		tmsFileXML.append("</DOC_TYPE>\n");
		// tmsParam is wrapped in CDATA without escaping, so it must not contain the sequence ]]>,
		// which would end the section early.
		tmsFileXML.append("\t\t\t<OPTION><![CDATA[");
		tmsFileXML.append(tmsParam);
		tmsFileXML.append("]]></OPTION>\n");
		tmsFileXML.append("\t\t</TEXT_TMS>\n");
		return true;
	}

	/**
	 * 지정된 파일에 대한 문서요약색인을 완료한다. (DocumentSummary)
	 * @param fieldName
	 * @param remoteIP
	 * @param filePathName
	 * @param fileName
	 * @param nKeywordCount
	 * @param nExtractSummaryCount
	 * @param nSimilarityCount
	 * @return
	 */
	public boolean addTMSFile(String fieldName, String remoteIP, String filePathName,
			String fileName, int nKeywordCount, int nExtractSummaryCount, int nSimilarityCount) {
		if(fieldName == null) {
			LogUtil.log(LogUtil.ERROR,"filed name is null");
			return false;
		}
		if(filePathName == null) {
			LogUtil.log(LogUtil.ERROR,"file path name is null");
			return false;
		}
		if(fileName == null) {
			LogUtil.log(LogUtil.ERROR,"file name is null");
			return false;
		}
		// Same configuration fallback as addTMSText; for example, counts 0, 3 and 5 with a
		// configured keyword count of 20 give OPTION 20,3,5.
		if(nKeywordCount <= 0) {
			nKeywordCount = Integer.parseInt(PropertiesUtil.getInstance().gV("IN2.StdIndexer.TMS.keyword"));
		}
		if(nExtractSummaryCount <= 0) {
			nExtractSummaryCount = Integer.parseInt(PropertiesUtil.getInstance().gV("IN2.StdIndexer.TMS.extract"));
		}
		if(nSimilarityCount <= 0) {
			nSimilarityCount = Integer.parseInt(PropertiesUtil.getInstance().gV("IN2.StdIndexer.TMS.similarity"));
		}
		tmsFileXML.append("\t\t<FILE_TMS>\n");
		if(remoteIP != null && !remoteIP.equals("")) {
			tmsFileXML.append("\t\t\t<PROTOCOL>RMI</PROTOCOL>\n");
			tmsFileXML.append("\t\t\t<REMOTE_IP>");
			tmsFileXML.append(remoteIP);
			tmsFileXML.append("</REMOTE_IP>\n");
		}else{
			tmsFileXML.append("\t\t\t<PROTOCOL>LOCAL</PROTOCOL>\n");
		}
		tmsFileXML.append("\t\t\t<FILE_NAME>");
		tmsFileXML.append(XMLUtil.spCharEncode(fileName));
		tmsFileXML.append("</FILE_NAME>\n");
		tmsFileXML.append("\t\t\t<FILE_PATHNAME>");
		tmsFileXML.append(XMLUtil.spCharEncode(filePathName));
		tmsFileXML.append("</FILE_PATHNAME>\n");
		tmsFileXML.append("\t\t\t<FIELD_NAME>");
		tmsFileXML.append(fieldName);
		tmsFileXML.append("</FIELD_NAME>\n");
		tmsFileXML.append("\t\t\t<OPTION>");
		tmsFileXML.append(nKeywordCount + "," + nExtractSummaryCount + "," + nSimilarityCount);
		tmsFileXML.append("</OPTION>\n");
		tmsFileXML.append("\t\t</FILE_TMS>\n");
		return true;
	}
	/**
	 * 지정된 파일에 대한 문서요약색인을 확장
	 * @param fieldName
	 * @param remoteIP
	 * @param filePathName
	 * @param fileName
	 * @param tmsParam
	 * @return
	 */
	public boolean addTMSFileEx(String fieldName, String remoteIP, String filePathName,
			String fileName, String tmsParam) {
		if(fieldName == null) {
			LogUtil.log(LogUtil.ERROR,"filed name is null");
			return false;
		}
		if(filePathName == null) {
			LogUtil.log(LogUtil.ERROR,"file path name is null");
			return false;
		}
		if(fileName == null) {
			LogUtil.log(LogUtil.ERROR,"file name is null");
			return false;
		}
		tmsFileXML.append("\t\t<FILE_TMS>\n");
		if(remoteIP != null && !remoteIP.equals("")) {
			tmsFileXML.append("\t\t\t<PROTOCOL>RMI</PROTOCOL>\n");
			tmsFileXML.append("\t\t\t<REMOTE_IP>");
			tmsFileXML.append(remoteIP);
			tmsFileXML.append("</REMOTE_IP>\n");
		}else{
			tmsFileXML.append("\t\t\t<PROTOCOL>LOCAL</PROTOCOL>\n");
		}
		tmsFileXML.append("\t\t\t<FILE_NAME>");
		tmsFileXML.append(XMLUtil.spCharEncode(fileName));
		tmsFileXML.append("</FILE_NAME>\n");
		tmsFileXML.append("\t\t\t<FILE_PATHNAME>");
		tmsFileXML.append(XMLUtil.spCharEncode(filePathName));
		tmsFileXML.append("</FILE_PATHNAME>\n");
		tmsFileXML.append("\t\t\t<FIELD_NAME>");
		tmsFileXML.append(fieldName);
		tmsFileXML.append("</FIELD_NAME>\n");
		tmsFileXML.append("\t\t\t<OPTION>");
		// Here tmsParam is escaped with spCharEncode instead of being wrapped in CDATA as in
		// addTMSTextEx.
		tmsFileXML.append(XMLUtil.spCharEncode(tmsParam));
		tmsFileXML.append("</OPTION>\n");
		tmsFileXML.append("\t\t</FILE_TMS>\n");
		return true;
	}


	/**
	 * Document의 Boost 값을 정의한다.
	 * @param documentBoost - 일반적으로 0~1
	 * @return boolean
	 */
	public boolean setBoost(float documentBoost) {
		// Any value is accepted; zero or a negative value makes getRequestXML leave the document
		// BOOST out.
		this.documentBoost = documentBoost;
		return true;
	}

	/**
	 * 인덱스를 수행한다.
	 * @return boolean
	 */
	public boolean addDocument() {
		// Sends the same document to every configured server in turn, pairing m_dorServerIp[i]
		// with m_dorServerPort[i], so the port array must be at least as long as the IP array. The
		// result is false when any server failed, after all of them have been tried.
		boolean returnValue = true;
		for (int i=0; i<IndexAgent.m_dorServerIp.length; i++) {
			if (!sendDocument(IndexAgent.m_dorServerIp[i], IndexAgent.m_dorServerPort[i]))
				returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * server로 전송 한다.
	 * @return boolean
	 */
	public boolean sendDocument(String ip, int port) {

		// The request is built once; failed connections are then retried until one full exchange
		// completes, and the reply is checked afterwards.
		boolean returnValue = false;
		int retryCount = 0;
		responseXML.setLength(0);
		String xmlString = null;

		// A document that has only files or summary entries and no field is refused here.
		if(fieldXML == null || fieldXML.length() <= 0) {
			LogUtil.log(LogUtil.ERROR,"field XML is null");
			return false;
		}
		if (ip == null) {
			LogUtil.log(LogUtil.ERROR,"server IP is null");
			return false;
		}
		if(indexName == null) {
			LogUtil.log(LogUtil.ERROR,"Index name  is null");
			return false;
		}
		// Built before the loop, so every retry sends exactly the same text.
		xmlString = getRequestXML();

		while(!returnValue) {
			Socket socket = null;
			try {

				socket = new Socket(ip,port);
				// The timeout bounds each read of the reply but not the connection attempt; a read
				// that times out throws an IOException and is retried.
				socket.setSoTimeout(socketTimeOut);
				BufferedReader socketReader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));
				BufferedWriter socketWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF-8"));

				socketWriter.write(xmlString);
				// the request is terminated by a NUL character
				socketWriter.write(new String(new char[1]));
				socketWriter.flush();

				// Reads until the server closes its side; readLine strips line breaks, so
				// responseXML holds the reply as one string.
				while(true) {
					String line = socketReader.readLine();
					if(line == null)
						break;
					responseXML.append(line);
				}

				// Set only after the whole reply has been read; an exception anywhere above leaves
				// it false, so the loop tries again.
				returnValue = true;

				socketReader.close();
				socketWriter.close();

			}catch (UnknownHostException uhe) {
				LogUtil.log(LogUtil.ERROR,"Unknown Host exception occurred : retry~~!!");
				// retryCount is checked before it is incremented, so the send gives up on the
				// eleventh failure, after ten waits of 10 seconds each.
				if (retryCount>=10) {
					LogUtil.log(LogUtil.FATAL,"Unknown Host exception occurred : process stop!!! ");
					return false;
				}
				returnValue = false;
				retryCount++;
				try{
					// An interrupt during the wait stops the retries, sets the thread's interrupt
					// flag again and returns false.
					Thread.sleep(10000);
				}catch(InterruptedException ie) {
					LogUtil.log(LogUtil.ERROR,"Thread Interrupted Exception : retry~~!!");
					Thread.currentThread().interrupt();
					return false;
				}
				continue;
			}catch (IOException ioe) {
				LogUtil.log(LogUtil.ERROR,"Socket IO exception occurred : retry~~!!");
				if (retryCount>=10) {
					LogUtil.log(LogUtil.FATAL,"Socket IO exception occurred : process stop!!! ");
					return false;
				}
				returnValue = false;
				retryCount++;
				try{
					Thread.sleep(10000);
				}catch(InterruptedException ie) {
					LogUtil.log(LogUtil.ERROR,"Thread Interrupted Exception : retry~~!!");
					Thread.currentThread().interrupt();
					return false;
				}
				continue;
			}catch (Exception e) {
				LogUtil.log(LogUtil.ERROR,"Unreported Exception occurred");
				e.printStackTrace();
				return false;
			}finally {
				// Runs on success, on each retry and on every return from the catch blocks, so
				// every attempt closes its socket.
				if (socket != null) {
					try {
						socket.close();
					}catch (IOException ce) {
					}
				}
			}
		}
		
		// returnValue is already true here. A RESULT element equal to FALSE, in any case, turns it
		// back to false, and so does a response that cannot be parsed, such as none at all.
		try{
			SAXBuilder builder = new SAXBuilder();
			// External general and parameter entities are switched off so that parsing the reply
			// cannot pull in outside content.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(new StringReader(responseXML.toString().trim()));
			Element root = doc.getRootElement();
			// Any RESULT text other than FALSE, in any case, counts as success.
			if(XMLUtil.getSingleText(root,"RESULT").equalsIgnoreCase("FALSE")) {
				returnValue = false;
				LogUtil.log(LogUtil.ERROR,
						"Receiveed false message from Server : " + XMLUtil.getSingleText(root,"MESSAGE"));
			}
		}catch(Exception e) {
			LogUtil.log(LogUtil.ERROR,"Response can't parse by SAXParser");
			e.printStackTrace();
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * XML 요청메시지를 반환한다.
	 */
	public String getRequestXML() {
		// Header, INDEX_NAME when set and REUSE come first; inside DOCUMENT follow the boost,
		// fields, DOR file, attached files and summary entries. Values were already escaped when
		// their fragments were appended.
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("\t<DESCRIPTION>[IN2] Indexer API</DESCRIPTION>\n");
		xmlString.append("\t<VERSION>1.2</VERSION>\n");
		xmlString.append("\t<FUNCTION>GeneralIndex</FUNCTION>\n");
		// Checked because getRequestXML is public and may be called before setIndex; sendDocument
		// itself refuses a null name.
		if(indexName != null) {
			xmlString.append("\t<INDEX_NAME>");
			xmlString.append(indexName);
			xmlString.append("</INDEX_NAME>\n");
		}
		xmlString.append("\t<REUSE>");
		xmlString.append(writerReuse);
		xmlString.append("\t</REUSE>");
		xmlString.append("\t<DOCUMENT>\n");

		if(documentBoost > 0) {
			xmlString.append("\t\t<BOOST>");
			xmlString.append(documentBoost);
			xmlString.append("</BOOST>\n");
		}
		if(fieldXML != null) {
			xmlString.append(fieldXML);
		}

		if(dorFileXML != null && dorFileXML.length() > 0) {
			xmlString.append(dorFileXML);
		}
		if(attachedFileXML != null && attachedFileXML.length() > 0) {
			xmlString.append(attachedFileXML);
		}
		if(tmsFileXML != null && tmsFileXML.length() > 0) {
			xmlString.append(tmsFileXML);
		}

		xmlString.append("\t</DOCUMENT>\n");
		xmlString.append("</API>\n");

		return xmlString.toString();
	}
	
	/**
	 * 인덱스를 수행한다. bCloseAtOnce가 false이면 서버측 IndexWriter를 재사용한다.
	 */
	public boolean addDocument(boolean bCloseAtOnce) {
		// For example, addDocument(false) sends REUSE true to every server, and later calls to
		// addDocument() also send true.
		writerReuse = !bCloseAtOnce;
		return addDocument();
	}
	
	/**
	 * releaseIndexWriter
	 */
	public boolean releaseIndexWriter(String indexName) {
		// A new commander is used for each server. The result is false when any server failed.
		boolean returnValue = true;
		for (int i=0; i<IndexAgent.m_dorServerIp.length; i++) {
			// Unlike sendDocument, there is no retry here, and the indexName used is this method's
			// parameter, not the field of the same name.
			IN2StdCommander cmd = new IN2StdCommander();
			cmd.setServer(IndexAgent.m_dorServerIp[i], IndexAgent.m_dorServerPort[i]);
			if (!cmd.releaseIndexWriter(indexName))
				returnValue = false;
		}
		return returnValue;
	}
}
