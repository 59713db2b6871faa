/*
 * Converts Commander calls between data-set objects and XML text, on both the client and the
 * server side of a request. The client builds a request from the CommanderDataSetInput, and the
 * server parses that request back into its own input object. The server then builds a response
 * from the CommanderDataSetOutput, which the client parses into its output object. Each of the
 * four entry points appends the function name to a fixed prefix and calls the matching public
 * method by reflection. Every builder clears and refills the one inherited xmlString buffer, and
 * each parser keeps its tree in the inherited document field, so calls on one instance must not
 * overlap.
 */
package com.syrovia.dor.Work.Commander;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexFileInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Dispatch goes by name alone: a new function works only once a public method named buildClient_,
 * parseClient_, buildServer_ or parseServer_ plus the exact, case-sensitive function name exists.
 * buildClient_ReloadCluster and buildServer_ReloadCluster are one such pair.
 */
public class CommanderDataGeneratorXml extends XmlDataGenerator {

	/**
	 * Typed views of the two data sets handed to the superclass. They let the builders and parsers
	 * call the Commander getters without casting each time.
	 */
	private CommanderDataSetInput  requestData  = null;
	private CommanderDataSetOutput responseData = null;

	public CommanderDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) {
		super(InputData, OutputData);

		// The casts fail with ClassCastException when the caller passes data sets of any other
		// WorkDataSet type, so the generator cannot be built for the wrong call family.
		this.requestData  = (CommanderDataSetInput)InputData;
		this.responseData = (CommanderDataSetOutput)OutputData;
	}


	/**
	 * getMethod finds only public methods, including inherited ones, on the runtime class. If the
	 * function name has no buildClient_ method, NoSuchMethodException is thrown. An exception
	 * inside the target reaches the caller wrapped in InvocationTargetException.
	 */
	@Override
	public String client_build() throws Exception {
		String functionName = "buildClient_" + this.requestData.getFunctionName();
		return (String)this.getClass().getMethod(functionName).invoke(this);
	}

	/**
	 * Sends only the common header with the function name and no parameters.
	 * buildClient_clearSearchCache builds the same shape, and the two differ only in the FUNCTION
	 * text.
	 */
	public String buildClient_ReloadCluster() {
		// The buffer is shared and kept between calls, so it is emptied first. Without this, a
		// second build on the same instance would return the earlier request with the new one
		// appended.
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<DESCRIPTION>[IN2] GeneralManager API</DESCRIPTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	public String buildClient_clearSearchCache() {
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<DESCRIPTION>[IN2] GeneralManager API</DESCRIPTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	public String buildClient_GetFileListOfIndex() {
		CommanderDataSetInput.iCls_FileListOfIndex params 
		= this.requestData.getGetFileListOfIndex();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<DESCRIPTION>[IN2] GeneralManager API</DESCRIPTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("	<INDEX_NAME>");
		// The index name goes through spCharEncode here. parseServer_GetFileListOfIndex reads it
		// back with spCharDecode, so the two must stay paired.
		this.xmlString.append(this.spCharEncode(params.getIndexName()));
		this.xmlString.append("</INDEX_NAME>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	public String buildClient_SocketLogSwitch() {
		CommanderDataSetInput.iCls_SocketLogSwitch params 
		= this.requestData.getSocketLogSwitch();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<DESCRIPTION>[IN2] Socket API</DESCRIPTION>\n");
		this.xmlString.append("	<VERSION>1.1</VERSION>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		// The flag is written as plain boolean text. The server reads it back with
		// Boolean.parseBoolean, so a missing or malformed value counts as false there.
		this.xmlString.append("	<PARAMETER>"+params.getbStart()+"</PARAMETER>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}


	public String buildClient_removeIndexSearcher() {
		CommanderDataSetInput.iCls_removeIndexSearcher params 
		= this.requestData.getremoveIndexSearcher();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<DESCRIPTION>[IN2] GeneralManager API</DESCRIPTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		// Unlike the other INDEX_NAME writers, this one puts a newline and tab around the name.
		// The server reads it with getTextTrim, which strips that whitespace before spCharDecode.
		this.xmlString.append("	<INDEX_NAME>\n");
		this.xmlString.append(this.spCharEncode(params.getIndexName()));
		this.xmlString.append("	</INDEX_NAME>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}


	public String buildClient_DropIndex() {
		CommanderDataSetInput.iCls_DropIndex params 
		= this.requestData.getDropIndex();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<DESCRIPTION>[IN2] Drop API</DESCRIPTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("	<INDEX_NAME>");
		// The values are escaped as plain XML. The server reads them with getChildTextTrim and no
		// extra decode, because the XML parser turns the entities back into characters.
		this.xmlString.append(escapeXml(params.getIndexName()));
		this.xmlString.append("</INDEX_NAME>\n");
		// The ID and PASS pair sits inside a USER element. parseServer_DropIndex calls
		// getChild("USER") and reads from it directly, so this nesting must be kept.
		this.xmlString.append("	<USER>\n");
		this.xmlString.append("		<ID>");
		this.xmlString.append(escapeXml(params.getId()));
		this.xmlString.append("</ID>\n");
		this.xmlString.append("		<PASS>");
		this.xmlString.append(escapeXml(params.getPass()));
		this.xmlString.append("</PASS>\n");
		this.xmlString.append("	</USER>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	public String buildClient_MorphAnalysis() {
		CommanderDataSetInput.iCls_MorphAnalysis params 
		= this.requestData.getMorphAnalysis();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<DESCRIPTION>[IN2] MorphAnalysis API</DESCRIPTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		// The analyzer goes into a double-quoted attribute. escapeXml turns a double quote into
		// &quot; so the value cannot close the attribute early.
		this.xmlString.append("	<ANALYSIS ANALYZER=\""+escapeXml(params.getAnalyzer())+"\">\n");
		// The input text becomes the element content with spCharEncode applied. The server reads
		// it back with getChildTextTrim, so leading and trailing whitespace in the input does not
		// survive the trip.
		this.xmlString.append(this.spCharEncode(params.getInputData()));
		this.xmlString.append("	</ANALYSIS>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	public String buildClient_ListIndexOfDir() {
		CommanderDataSetInput.iCls_ListIndexOfDir params 
		= this.requestData.getlistIndex();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<DESCRIPTION>[IN2] ListIndex API</DESCRIPTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("	<PARAMETER>\n");
		// Exactly one of the two path tags is written. The server tries INDEX_PATH first and falls
		// back to INDEX_BASE_DIR only when INDEX_PATH is absent, which rebuilds the same
		// base-directory flag.
		if(params.getIsBaseDir())
		{
			this.xmlString.append("		<INDEX_BASE_DIR>");
			this.xmlString.append(this.spCharEncode(params.getIndexName()));
			this.xmlString.append("</INDEX_BASE_DIR>\n");
		}
		else
		{
			this.xmlString.append("		<INDEX_PATH>");
			this.xmlString.append(this.spCharEncode(params.getIndexName()));
			this.xmlString.append("</INDEX_PATH>\n");
		}
		// Each tag carries whatever getAttribByBit returns for one bit. The server turns a bit on
		// only when the text equals true, ignoring case, so any other value leaves that bit clear.
		this.xmlString.append("		<NUMBER_OF_DOCUMENTS>");
		this.xmlString.append(params.getAttribByBit(IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS));
		this.xmlString.append("</NUMBER_OF_DOCUMENTS>\n");
		this.xmlString.append("		<NUMBER_OF_MAX_DOCUMENTS>");
		this.xmlString.append(params.getAttribByBit(IN2IndexInfo.DOR_NUMBER_OF_MAX_DOCUMENTS));
		this.xmlString.append("</NUMBER_OF_MAX_DOCUMENTS>\n");
		this.xmlString.append("		<SIZE_OF_FILES>");
		this.xmlString.append(params.getAttribByBit(IN2IndexInfo.DOR_SIZE_OF_FILES));
		this.xmlString.append("</SIZE_OF_FILES>\n");
		this.xmlString.append("		<NUMBER_OF_FIELDS>");
		this.xmlString.append(params.getAttribByBit(IN2IndexInfo.DOR_NUMBER_OF_FIELDS));
		this.xmlString.append("</NUMBER_OF_FIELDS>\n");
		this.xmlString.append("		<NUMBER_OF_TERMS>");
		this.xmlString.append(params.getAttribByBit(IN2IndexInfo.DOR_NUMBER_OF_TERMS));
		this.xmlString.append("</NUMBER_OF_TERMS>\n");
		this.xmlString.append("		<HAS_DELETIONS>");
		this.xmlString.append(params.getAttribByBit(IN2IndexInfo.DOR_HAS_DELETIONS));
		this.xmlString.append("</HAS_DELETIONS>\n");
		this.xmlString.append("		<INDEX_VERSION>");
		this.xmlString.append(params.getAttribByBit(IN2IndexInfo.DOR_INDEX_VERSION));
		this.xmlString.append("</INDEX_VERSION>\n");
		this.xmlString.append("		<LAST_MODIFIED>");
		this.xmlString.append(params.getAttribByBit(IN2IndexInfo.DOR_LAST_MODIFIED));
		this.xmlString.append("</LAST_MODIFIED>\n");
		this.xmlString.append("		<IS_LOCKED>");
		this.xmlString.append(params.getAttribByBit(IN2IndexInfo.DOR_IS_LOCKED));
		this.xmlString.append("</IS_LOCKED>\n");
		this.xmlString.append("		<INDEX_FULL_PATH>");
		this.xmlString.append(params.getAttribByBit(IN2IndexInfo.DOR_INDEX_FULL_PATH));
		this.xmlString.append("</INDEX_FULL_PATH>\n");
		this.xmlString.append("	</PARAMETER>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	public String buildClient_GetFieldNamesOfIndex() {
		CommanderDataSetInput.iCls_GetFieldNamesOfIndex params 
		= this.requestData.getGetFieldNames();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		// This header has FUNCTION before VERSION and no DESCRIPTION. The server reads children by
		// name, so the order does not matter to parseServer_GetFieldNamesOfIndex.
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<PARAMETER>\n");
		this.xmlString.append("		<INDEX_PATH>");
		this.xmlString.append(this.spCharEncode(params.getIndexName()));
		this.xmlString.append("</INDEX_PATH>\n");
		this.xmlString.append("		<WHICH_FIELD>");
		this.xmlString.append(escapeXml(params.getWhichFields()));
		this.xmlString.append("</WHICH_FIELD>\n");
		this.xmlString.append("	</PARAMETER>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	public String buildClient_GetDocumentOfIndex() {
		CommanderDataSetInput.iCls_GetDocumentOfIndex params 
		= this.requestData.getGetDocumentOfIndex();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<PARAMETER>\n");
		this.xmlString.append("		<INDEX_PATH>");
		this.xmlString.append(this.spCharEncode(params.getIndexName()));
		this.xmlString.append("</INDEX_PATH>\n");
		this.xmlString.append("		<DOCUMENT_NO>");
		this.xmlString.append(params.getDocumentNo());
		this.xmlString.append("</DOCUMENT_NO>\n");
		// RETURN_FIELD is written only for a non-null, non-empty array. The server treats a
		// missing RETURN_FIELD, or one with no NAME children, by leaving the return fields unset.
		if ( params.getReturnFields() != null && params.getReturnFields().length > 0 )
		{
			this.xmlString.append("		<RETURN_FIELD>\n");
			for(int i=0; i<params.getReturnFields().length; i++)
			{
				this.xmlString.append("			<NAME>");
				this.xmlString.append(spCharEncode(params.getReturnFields()[i]));
				// No newline follows each NAME, so several names run together on one line. That is
				// still valid XML, because the server collects the NAME children one by one.
				this.xmlString.append("</NAME>");
			}
			this.xmlString.append("		</RETURN_FIELD>\n");
		}
		this.xmlString.append("	</PARAMETER>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	public String buildClient_IsDocumentDeletedOfIndex() {
		CommanderDataSetInput.iCls_IsDocumentDeletedOfIndex params 
		= this.requestData.getisDocumentDeleted();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<PARAMETER>\n");
		this.xmlString.append("		<INDEX_PATH>");
		this.xmlString.append(this.spCharEncode(params.getIndexName()));
		this.xmlString.append("</INDEX_PATH>\n");
		this.xmlString.append("		<DOCUMENT_NO>");
		// The document number is sent as decimal text. The server parses it with Long.parseLong,
		// so it must stay a plain integer with no grouping or sign beyond a leading minus.
		this.xmlString.append(Long.toString(params.getDocumentNo()));
		this.xmlString.append("</DOCUMENT_NO>\n");
		this.xmlString.append("	</PARAMETER>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	/**
	 * Only VERSION and FUNCTION are sent, with no DESCRIPTION. parseServer_GetSearchAccumulation
	 * reads nothing from the request.
	 */
	public String buildClient_GetSearchAccumulation() {
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	public String buildClient_releaseIndexWriter() {
		CommanderDataSetInput.iCls_releaseIndexWriter params 
		= this.requestData.getreleaseIndexWriter();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<DESCRIPTION>[IN2] GeneralManager API</DESCRIPTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("	<INDEX_NAME>");
		this.xmlString.append(this.spCharEncode(params.getIndexName()));
		this.xmlString.append("</INDEX_NAME>\n");
		this.xmlString.append("	<USECLOSE>");
		// Boolean.toString writes true or false. parseServer_releaseIndexWriter trims the text and
		// parses it, and it keeps the earlier setting when USECLOSE is missing.
		this.xmlString.append(Boolean.toString(params.getbCloseWriter()));
		this.xmlString.append("</USECLOSE>\n");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	public String buildClient_updateSortField() {
		CommanderDataSetInput.iCls_updateSortField params 
		= this.requestData.getupdateSortField();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API>\n");
		this.xmlString.append("	<FUNCTION>"+this.requestData.getFunctionName()+"</FUNCTION>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		// These tags sit directly under API with no PARAMETER wrapper. parseServer_updateSortField
		// reads them from the root element, so the flat layout must match on both sides.
		this.xmlString.append("		<INDEX_PATH>");
		this.xmlString.append(this.spCharEncode(params.getIndexName()));
		this.xmlString.append("</INDEX_PATH>\n");
		this.xmlString.append("		<FIELDNAME>");
		this.xmlString.append(escapeXml(params.getFieldName()));
		this.xmlString.append("</FIELDNAME>");
		this.xmlString.append("		<FIELDTYPE>");
		this.xmlString.append(escapeXml(params.getFieldType()));
		this.xmlString.append("</FIELDTYPE>");
		// The docs and values arrays are read in step by index, so the values array must be at
		// least as long as docs. Each pair becomes one DOC element whose two escaped attributes
		// the server reads back by name.
		for(int i=0; i<params.getDocs().length; i++)
			this.xmlString.append("<DOC KEY=\"" + escapeXml(params.getDocs()[i]) + "\" VALUE=\""+escapeXml(params.getValues()[i])+"\"/>");
		this.xmlString.append("</API>\n");
		return this.xmlString.toString();
	}

	/**
	 * Chooses parseClient_ plus the function name and passes the raw response text to it. Each
	 * target method parses the text itself, using parseReturnFlag and, where needed, its own
	 * document build.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void client_parse(String Contents) throws Exception {
		String functionName = "parseClient_";
		// When the request carries no function name, the name is taken from the response text with
		// parseFunctionName. A client can therefore parse a reply without knowing which call
		// produced it.
		if ( this.requestData.getFunctionName() == null )
			functionName += XmlDataGenerator.parseFunctionName(Contents);
		else
			functionName += this.requestData.getFunctionName();

		this.getClass().getMethod(functionName,String.class).invoke(this,Contents);
	}

	/**
	 * Functions with no payload in their reply only need the result handling in
	 * parseDefaultReturn.
	 */
	public void parseClient_ReloadCluster(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_clearSearchCache(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_GetFileListOfIndex(String Contents) throws Exception {
		// A false return flag means the server sent its default reply. That reply is handed to
		// parseDefaultReturn, and none of the RETURN elements below are read.
		if ( this.parseReturnFlag(Contents) == false )
		{
			this.parseDefaultReturn(Contents);
			return;
		}

		IN2IndexFileInfo params 
		= this.responseData.getGetFileListOfIndex();

		// The text is parsed into a tree a second time, this time into the inherited document
		// field, after parseReturnFlag has already checked the flag.
		this.document = this.builder.build(new StringReader(Contents));
		Element root = this.document.getRootElement ();

		Element elem = root.getChild("RETURN");
		String indexName = elem.getChildTextTrim("INDEXNAME");
		String FileTransIp = elem.getChildTextTrim("FILETRANSIP");
		String FileTransPort = elem.getChildTextTrim("FILETRANSPORT");

		params.setIndexName(indexName);
		params.setFileTransServerIP(FileTransIp);
		// The port is parsed only when FILETRANSPORT is present. A non-numeric value still throws
		// NumberFormatException. buildServer_GetFileListOfIndex always writes the port as a
		// number.
		if ( FileTransPort != null )
			params.setFileTransServerPort(Integer.parseInt(FileTransPort));

		// Each FILES element adds one entry through setFileList. A reply with no FILES elements
		// leaves the list unchanged but still ends with the flag set true.
		List<Element> tNode = elem.getChildren("FILES");
		for(int i=0;i<tNode.size();i++) {
			elem = tNode.get(i);

			String Name = elem.getChildText("NAME");
			String size = elem.getChildText("SIZE");
			String date = elem.getChildText("DATE");
			// DATE and SIZE are read untrimmed and must be bare integers.
			// buildServer_GetFileListOfIndex writes them that way, for example <SIZE>2048</SIZE>
			// gives lsize 2048.
			long ldate = Long.parseLong(date);
			long lsize = Long.parseLong(size);

			params.setFileList(Name, lsize, ldate);
		}
		// The flag is set only after every file has parsed. A NumberFormatException on any entry
		// leaves it as it was, even though earlier files were already added.
		this.responseData.setReturnFlag(true);
	}

	/**
	 * This function has parse and server-build methods but no buildClient_ method, so client_build
	 * throws NoSuchMethodException for it. The same holds for reopenIndexSearcher, TermExtract and
	 * releaseIndexSearcher.
	 */
	public void parseClient_closeIndexSearcher(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_SocketLogSwitch(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_removeIndexSearcher(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_reopenIndexSearcher(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_DropIndex(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_MorphAnalysis(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	@SuppressWarnings("unchecked")
	public void parseClient_ListIndexOfDir(String Contents) throws Exception {
		// The result list is fetched before the flag check, and each parsed index is appended to
		// it. Entries already in the list stay in place.
		ArrayList<IN2IndexInfo> params 
		= this.responseData.getListIndexOfDir();
		if ( this.parseReturnFlag(Contents) == false )
		{
			this.parseDefaultReturn(Contents);
			return;
		}

		// The RETURN element must exist in a successful reply, because getChild("RETURN") is
		// dereferenced at once.
		this.document = this.builder.build(new StringReader(Contents));
		Element root = this.document.getRootElement ();

		List<Element> listdocs = root.getChild("RETURN").getChildren("INDEX");
		if(listdocs == null)
			return;

		// The flag is set before the loop. A parse error on a later INDEX element therefore leaves
		// it true, with the entries read so far already added to the list.
		this.responseData.setReturnFlag(true);
		for(int i=0; i<listdocs.size(); i++) 
		{
			Element elem = listdocs.get(i);
			String  indexName = elem.getChildText("NAME");
			String  indexPath = elem.getChildText("INDEX_PATH");
			// The tag names match the ones buildServer_ListIndexOfDir writes, including
			// NUMBER_OF_MAXDOCUMENT without the S. Renaming a tag on one side breaks the Integer
			// or Long parse on the other with NumberFormatException.
			int     numOfDoc  = Integer.parseInt(elem.getChildText("NUMBER_OF_DOCUMENTS"));
			long    numOfFld  = Long.parseLong(elem.getChildText("NUMBER_OF_FIELDS"));
			long    numofTerm = Long.parseLong(elem.getChildText("NUMBER_OF_TERMS"));
			long    indexSize = Long.parseLong(elem.getChildText("SIZE_OF_FILES"));
			boolean del       = Boolean.parseBoolean(elem.getChildText("HAS_DELETIONS"));
			long    version   = Long.parseLong(elem.getChildText("INDEX_VERSION"));
			int     numOfMaxDoc  = Integer.parseInt(elem.getChildText("NUMBER_OF_MAXDOCUMENT"));
			boolean lock      = Boolean.parseBoolean(elem.getChildText("IS_LOCKED"));
			String  modDate   = elem.getChildText("LAST_MODIFIED");
			// The constructor order differs from the tag order: name, path, modified date,
			// document count, max document count, lock, terms, fields, size, deletions, version.
			// LAST_MODIFIED may be absent, in which case modDate is null.
			params.add(new IN2IndexInfo(indexName,indexPath,modDate,numOfDoc,numOfMaxDoc,lock,numofTerm,numOfFld,indexSize,del,version));
		}
	}

	public void parseClient_GetFieldNamesOfIndex(String Contents) throws Exception {
		CommanderDataSetOutput.oCls_GetFieldNamesOfIndex params 
		= this.responseData.getGetFieldNamesOfIndexObj();
		if ( this.parseReturnFlag(Contents) == false )
		{
			this.parseDefaultReturn(Contents);
			return;
		}
		this.document = this.builder.build(new StringReader(Contents));
		Element root = this.document.getRootElement ();
		// For each name, buildServer_GetFieldNamesOfIndex writes two FIELD elements: a
		// self-closing one with a NAME attribute, and one with a NAME child. This loop sees both.
		List<Element> listdocs = root.getChild("RETURN").getChildren("FIELD");
		for(int i=0; i<listdocs.size(); i++) 
		{
			Element elem = listdocs.get(i);
			String  Name = elem.getChildText("NAME");
			// The self-closing FIELD has no NAME child, so getChildText returns null and it is
			// skipped here. For two field names the reply has four FIELD elements, and exactly two
			// names are added.
			if ( Name != null )
				params.getFieldNames().add(Name);
		}
		this.responseData.setReturnFlag(true);
	}

	public void parseClient_GetDocumentOfIndex(String Contents) throws Exception {
		IN2DocumentInfo params 
		= this.responseData.getGetDocumentOfIndex();
		if ( this.parseReturnFlag(Contents) == false )
		{
			this.parseDefaultReturn(Contents);
			return;
		}

		this.document = this.builder.build(new StringReader(Contents));
		Element root = this.document.getRootElement ();
		Element elem = root.getChild("RETURN");
		// DOCUMENT_NO and DOCUMENT_BOOST are trimmed before parsing. The server builder writes
		// them from getDocNo and getBoost, so a reply for 7 with boost 1.0 parses back to 7 and
		// 1.0.
		params.setDocNo(Long.parseLong(elem.getChildTextTrim("DOCUMENT_NO")));
		params.setBoost(Double.parseDouble(elem.getChildTextTrim("DOCUMENT_BOOST")));

		// The field variables live outside the loop and are overwritten on each pass. Every FIELD
		// element must carry all six children, or the boolean parses read false and the BOOST
		// parse fails.
		List<Element> listfld = elem.getChildren("FIELD");
		String fldName = null, fldValue = null;
		boolean index = false, token = false, store = false;
		double boost  = 0.0;
		for(int i=0; i<listfld.size(); i++) 
		{
			elem = listfld.get(i);
			fldName  = elem.getChildText("NAME");
			fldValue = elem.getChildText("VALUE");
			index  = Boolean.parseBoolean(elem.getChildText("INDEXED"));
			token  = Boolean.parseBoolean(elem.getChildText("TOKENIZED"));
			store  = Boolean.parseBoolean(elem.getChildText("STORED"));
			// BOOST is parsed untrimmed. A missing BOOST child passes null to Double.parseDouble,
			// which throws, and the flag below is then never set.
			boost  = Double.parseDouble(elem.getChildText("BOOST"));
			params.setFieldInfo(fldName, fldValue, index, token, store, boost);
		}
		this.responseData.setReturnFlag(true);
	}

	public void parseClient_IsDocumentDeletedOfIndex(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_updateSortField(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_releaseIndexWriter(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_TermExtract(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_releaseIndexSearcher(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	public void parseClient_GetSearchAccumulation(String Contents) throws Exception {
		this.parseDefaultReturn(Contents);
	}

	/**
	 * Chooses buildServer_ plus the request's function name. The server takes that name from the
	 * request it parsed, so server_parse must run first.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String server_build() throws Exception {
		String functionName = "buildServer_" + this.requestData.getFunctionName();
		return (String)this.getClass().getMethod(functionName).invoke(this);
	}

	/**
	 * buildDefaultReturn builds the reply used both for functions that return no data and for
	 * failed calls.
	 */
	public String buildServer_ReloadCluster() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_clearSearchCache() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_GetFileListOfIndex() throws Exception {
		// The reply shape depends on the return flag that the server work set on the output. When
		// the flag is false, the default reply is sent, which the client's parseReturnFlag check
		// expects.
		if ( this.responseData.getReturnFlag() == false )
			return this.buildDefaultReturn();

		IN2IndexFileInfo ResultList 
		= this.responseData.getGetFileListOfIndex();
		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API_RESULT>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<RESULT>TRUE</RESULT>\n");
		this.xmlString.append("	<RETURN>\n");
		// escapeXml turns a null value into the text null. A missing IP therefore reaches the
		// client as the literal string null rather than an absent element.
		this.xmlString.append("			<INDEXNAME>"+escapeXml(ResultList.getIndexName())+"</INDEXNAME>\n");
		this.xmlString.append("			<FILETRANSIP>"+escapeXml(ResultList.getFileTransServerIP())+"</FILETRANSIP>\n");
		// The port is written as a bare number, so parseClient_GetFileListOfIndex can parse it
		// with Integer.parseInt after trimming.
		this.xmlString.append("			<FILETRANSPORT>"+ResultList.getFileTransServerPort()+"</FILETRANSPORT>\n");
		// One FILES block is written per file entry, with NAME, SIZE and DATE. The client reads
		// them in the same nesting.
		for(int i=0;i<ResultList.getFileList().size();i++){
			IN2IndexFileInfo.FileInfo finfo = ResultList.getFileList().get(i);
			this.xmlString.append("			<FILES>\n");
			this.xmlString.append("			<NAME>"+escapeXml(finfo.getFileName())+"</NAME>\n");
			this.xmlString.append("			<SIZE>"+finfo.getFileSize()+"</SIZE>\n");
			this.xmlString.append("			<DATE>"+finfo.getModifyDate()+"</DATE>\n");
			this.xmlString.append("			</FILES>\n");
		}
		this.xmlString.append("	</RETURN>\n");
		this.xmlString.append("</API_RESULT>\n\n");
		return this.xmlString.toString();
	}

	public String buildServer_closeIndexSearcher() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_SocketLogSwitch() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_removeIndexSearcher() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_reopenIndexSearcher() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_DropIndex() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_MorphAnalysis() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_ListIndexOfDir() throws Exception {
		if ( this.responseData.getReturnFlag() == false )
			return this.buildDefaultReturn();
		ArrayList<IN2IndexInfo> params 
		= this.responseData.getListIndexOfDir();

		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API_RESULT>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<RESULT>TRUE</RESULT>\n");
		this.xmlString.append("	<RETURN>\n");
		// INDEX_COUNT is written for the caller's use. parseClient_ListIndexOfDir does not read it
		// and counts the INDEX elements instead.
		this.xmlString.append("		<INDEX_COUNT>"+params.size()+"</INDEX_COUNT>\n");

		for(int i=0; i<params.size(); i++) 
		{
			IN2IndexInfo ii = params.get(i);
			this.xmlString.append("		<INDEX>\n");
			this.xmlString.append("			<NAME>"+escapeXml(ii.getIndexName())+"</NAME>\n");
			this.xmlString.append("			<INDEX_PATH>"+escapeXml(ii.getIndexPath())+"</INDEX_PATH>\n");
			this.xmlString.append("			<NUMBER_OF_DOCUMENTS>"+ii.getNumberOfDocuments()+"</NUMBER_OF_DOCUMENTS>\n");
			this.xmlString.append("			<NUMBER_OF_FIELDS>"+ii.getNumberOfFields()+"</NUMBER_OF_FIELDS>\n");
			this.xmlString.append("			<NUMBER_OF_TERMS>"+ii.getNumberOfTerms()+"</NUMBER_OF_TERMS>\n");
			this.xmlString.append("			<SIZE_OF_FILES>"+ii.getSizeOfFiles()+"</SIZE_OF_FILES>\n");
			this.xmlString.append("			<HAS_DELETIONS>"+ii.getHasDeletions()+"</HAS_DELETIONS>\n");
			this.xmlString.append("			<INDEX_VERSION>"+ii.getIndexVersion()+"</INDEX_VERSION>\n");
			this.xmlString.append("			<NUMBER_OF_MAXDOCUMENT>"+ii.getNumberOfMaxDocument()+"</NUMBER_OF_MAXDOCUMENT>\n");
			this.xmlString.append("			<IS_LOCKED>"+ii.getIsLocked()+"</IS_LOCKED>\n");
			// LAST_MODIFIED is left out when it is null, rather than written as the text null. The
			// client then passes null for the modified date.
			if(ii.getLastModified() != null)
				this.xmlString.append("			<LAST_MODIFIED>"+ii.getLastModified()+"</LAST_MODIFIED>\n");
			this.xmlString.append("		</INDEX>\n");
		}
		this.xmlString.append("	</RETURN>\n");
		this.xmlString.append("</API_RESULT>\n\n");
		return this.xmlString.toString();
	}

	public String buildServer_GetFieldNamesOfIndex() throws Exception {
		CommanderDataSetOutput.oCls_GetFieldNamesOfIndex params 
		= this.responseData.getGetFieldNamesOfIndexObj();
		// The output object is fetched before the flag check, but it is used only when the flag is
		// true.
		if ( this.responseData.getReturnFlag() == false )
			return this.buildDefaultReturn();

		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API_RESULT>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<RESULT>TRUE</RESULT>\n");
		this.xmlString.append("	<RETURN>\n");
		this.xmlString.append("		<FIELD_COUNT>"+params.getFieldNames().size()+"</FIELD_COUNT>\n");
		for(int i=0; i<params.getFieldNames().size(); i++)
		{
			// Both forms of FIELD are written for each name. The client keeps only the form with a
			// NAME child, so the list it builds has one entry per name.
			this.xmlString.append("		<FIELD NAME='"+escapeXml(params.getFieldNames().get(i))+"'/>\n");
			this.xmlString.append("		<FIELD>\n");
			this.xmlString.append("			<NAME>"+escapeXml(params.getFieldNames().get(i))+"</NAME>\n");
			this.xmlString.append("		</FIELD>\n");
		}
		this.xmlString.append("	</RETURN>\n");
		this.xmlString.append("</API_RESULT>\n\n");
		return this.xmlString.toString();
	}

	public String buildServer_TermExtract() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_releaseIndexSearcher() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_GetSearchAccumulation() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_GetDocumentOfIndex() throws Exception {
		IN2DocumentInfo params 
		= this.responseData.getGetDocumentOfIndex();
		// An empty document is answered with the default reply even when the flag is true. The
		// client then takes its parseDefaultReturn path instead of reading DOCUMENT_NO.
		if ( this.responseData.getReturnFlag() == false || params.getFieldCount() == 0)
			return this.buildDefaultReturn();

		this.xmlString.setLength(0);
		this.xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.xmlString.append("<API_RESULT>\n");
		this.xmlString.append("	<VERSION>1.0</VERSION>\n");
		this.xmlString.append("	<RESULT>TRUE</RESULT>\n");
		this.xmlString.append("	<RETURN>\n");
		this.xmlString.append("		<DOCUMENT_NO>"+params.getDocNo()+"</DOCUMENT_NO>\n");
		this.xmlString.append("		<DOCUMENT_BOOST>"+params.getBoost()+"</DOCUMENT_BOOST>\n");
		for(int i=0; i<params.getFieldCount(); i++)
		{
			IN2DocumentInfo.IN2FieldInfo fldinfo = params.getField(i);
			this.xmlString.append("		<FIELD>\n");
			this.xmlString.append("			<NAME>"+escapeXml(fldinfo.getFieldName())+"</NAME>\n");
			this.xmlString.append("			<BOOST>"+fldinfo.getBoost()+"</BOOST>\n");
			// The field value alone goes through spCharEncode, while the name is escaped with
			// escapeXml. The other tags carry numbers or booleans written as text.
			this.xmlString.append("			<VALUE>"+this.spCharEncode(fldinfo.getFieldValue())+"</VALUE>\n");
			this.xmlString.append("			<INDEXED>"+fldinfo.bIsIndexed()+"</INDEXED>\n");
			this.xmlString.append("			<TOKENIZED>"+fldinfo.bIsTokenized()+"</TOKENIZED>\n");
			this.xmlString.append("			<STORED>"+fldinfo.bIsStored()+"</STORED>\n");
			this.xmlString.append("		</FIELD>\n");
		}
		this.xmlString.append("	</RETURN>\n");
		this.xmlString.append("</API_RESULT>\n\n");
		return this.xmlString.toString();
	}

	public String buildServer_IsDocumentDeletedOfIndex() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_updateSortField() throws Exception {
		return this.buildDefaultReturn();
	}

	public String buildServer_releaseIndexWriter() throws Exception {
		return this.buildDefaultReturn();
	}


	/**
	 * Parses the request before dispatching, because each parseServer_ method takes no argument
	 * and reads only the inherited document field. Malformed XML fails here, before any method is
	 * chosen.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void server_parse(String Contents) throws Exception {
		this.document = this.builder.build(new StringReader(Contents));
		String functionName = "parseServer_";
		if ( this.requestData.getFunctionName() == null )
			functionName += XmlDataGenerator.parseFunctionName(Contents);
		else
			functionName += this.requestData.getFunctionName();

		// The target is looked up with no parameter types. A parseServer_ method that takes
		// arguments would not be found, and NoSuchMethodException would be thrown.
		this.getClass().getMethod(functionName).invoke(this);
	}

	/**
	 * These requests carry no parameters, so there is nothing to copy into the input object.
	 */
	public void parseServer_ReloadCluster() throws Exception {
	}

	public void parseServer_clearSearchCache() throws Exception {
	}

	public void parseServer_GetFileListOfIndex() throws Exception {
		CommanderDataSetInput.iCls_FileListOfIndex params 
		= this.requestData.getGetFileListOfIndex();
		Element root = this.document.getRootElement ();
		// getChild must find INDEX_NAME, or the call to getTextTrim fails. The trimmed text is
		// then decoded with spCharDecode, reversing the client's spCharEncode.
		params.setIndexName(this.spCharDecode(root.getChild("INDEX_NAME").getTextTrim()));
	}

	public void parseServer_SocketLogSwitch() throws Exception {
		CommanderDataSetInput.iCls_SocketLogSwitch params 
		= this.requestData.getSocketLogSwitch();
		Element root = this.document.getRootElement ();
		// A missing PARAMETER gives null, and Boolean.parseBoolean(null) is false. Only the text
		// true, in any case, turns the switch on.
		params.setbStart(Boolean.parseBoolean(root.getChildTextTrim("PARAMETER")));
	}

	public void parseServer_removeIndexSearcher() throws Exception {
		CommanderDataSetInput.iCls_removeIndexSearcher params 
		= this.requestData.getremoveIndexSearcher();
		Element root = this.document.getRootElement ();
		// getTextTrim removes the newline and tab that buildClient_removeIndexSearcher puts around
		// the name, before spCharDecode runs.
		params.setIndexName(this.spCharDecode(root.getChild("INDEX_NAME").getTextTrim()));
	}

	public void parseServer_GetSearchAccumulation() throws Exception {
	}

	public void parseServer_DropIndex() throws Exception {
		CommanderDataSetInput.iCls_DropIndex params 
		= this.requestData.getDropIndex();
		Element root = this.document.getRootElement ();
		// Read without spCharDecode, because the client escaped this value with escapeXml and the
		// parser has already turned the entities back.
		params.setIndexName(root.getChildTextTrim("INDEX_NAME"));
		// A request without a USER element gives null here, and the next line then fails with
		// NullPointerException.
		Element elem = root.getChild("USER");
		params.setId(elem.getChildTextTrim("ID"));
		params.setPass(elem.getChildTextTrim("PASS"));
	}

	public void parseServer_MorphAnalysis() throws Exception {
		CommanderDataSetInput.iCls_MorphAnalysis params 
		= this.requestData.getMorphAnalysis();

		Element root = this.document.getRootElement();

		// The input is the trimmed content of ANALYSIS. The analyzer comes from its attribute, and
		// getAttributeValue returns null when that attribute is absent.
		params.setInputData(root.getChildTextTrim("ANALYSIS"));
		params.setAnalyzer(root.getChild("ANALYSIS").getAttributeValue("ANALYZER"));
	}

	public void parseServer_ListIndexOfDir() throws Exception {
		CommanderDataSetInput.iCls_ListIndexOfDir params 
		= this.requestData.getlistIndex();
		Element root = this.document.getRootElement();
		int option=0;
		String szValue = null;

		Element param = root.getChild("PARAMETER");

		// The presence of INDEX_PATH decides the mode. When INDEX_PATH is present, the
		// base-directory flag is cleared. When it is absent, the flag is set and the name is read
		// from INDEX_BASE_DIR, which may also be null.
		params.setIndexName(param.getChildTextTrim("INDEX_PATH"));
		if ( params.getIndexName() != null )
			params.setIsBaseDir(false);
		else{
			params.setIsBaseDir(true);
			params.setIndexName(param.getChildTextTrim("INDEX_BASE_DIR"));
		}


		// Each tag equal to true, in any case, ORs its bit into option. Missing tags and other
		// text leave the bit clear. With only NUMBER_OF_DOCUMENTS and IS_LOCKED true, option
		// becomes DOR_NUMBER_OF_DOCUMENTS | DOR_IS_LOCKED.
		if( (szValue = param.getChildTextTrim("NUMBER_OF_DOCUMENTS")) != null && szValue.equalsIgnoreCase("true") )
			option |= IN2IndexInfo.DOR_NUMBER_OF_DOCUMENTS;
		if( (szValue = param.getChildTextTrim("NUMBER_OF_MAX_DOCUMENTS")) != null && szValue.equalsIgnoreCase("true") )
			option |= IN2IndexInfo.DOR_NUMBER_OF_MAX_DOCUMENTS;
		if( (szValue = param.getChildTextTrim("SIZE_OF_FILES")) != null && szValue.equalsIgnoreCase("true") )
			option |= IN2IndexInfo.DOR_SIZE_OF_FILES;
		if( (szValue = param.getChildTextTrim("NUMBER_OF_FIELDS")) != null && szValue.equalsIgnoreCase("true") )
			option |= IN2IndexInfo.DOR_NUMBER_OF_FIELDS;
		if( (szValue = param.getChildTextTrim("NUMBER_OF_TERMS")) != null && szValue.equalsIgnoreCase("true") )
			option |= IN2IndexInfo.DOR_NUMBER_OF_TERMS;
		if( (szValue = param.getChildTextTrim("HAS_DELETIONS")) != null && szValue.equalsIgnoreCase("true") )
			option |= IN2IndexInfo.DOR_HAS_DELETIONS;
		if( (szValue = param.getChildTextTrim("INDEX_VERSION")) != null && szValue.equalsIgnoreCase("true") )
			option |= IN2IndexInfo.DOR_INDEX_VERSION;
		if( (szValue = param.getChildTextTrim("LAST_MODIFIED")) != null && szValue.equalsIgnoreCase("true") )
			option |= IN2IndexInfo.DOR_LAST_MODIFIED;
		if( (szValue = param.getChildTextTrim("IS_LOCKED")) != null && szValue.equalsIgnoreCase("true") )
			option |= IN2IndexInfo.DOR_IS_LOCKED;
		if( (szValue = param.getChildTextTrim("INDEX_FULL_PATH")) != null && szValue.equalsIgnoreCase("true") )
			option |= IN2IndexInfo.DOR_INDEX_FULL_PATH;

		// All ten flags are stored together as one mask, replacing whatever attribute mask the
		// object held before.
		params.setAttrib(option);
	}

	/**
	 * Both values are read trimmed from PARAMETER, which must exist. The index path is kept as
	 * sent, with no spCharDecode.
	 */
	public void parseServer_GetFieldNamesOfIndex() throws Exception {
		CommanderDataSetInput.iCls_GetFieldNamesOfIndex params 
		= this.requestData.getGetFieldNames();
		Element root = this.document.getRootElement ();
		Element param = root.getChild("PARAMETER");
		params.setIndexName(param.getChildTextTrim("INDEX_PATH"));
		params.setWhichFields(param.getChildTextTrim("WHICH_FIELD"));
	}

	public void parseServer_GetDocumentOfIndex() throws Exception {
		CommanderDataSetInput.iCls_GetDocumentOfIndex params 
		= this.requestData.getGetDocumentOfIndex();

		Element root = this.document.getRootElement();
		Element xmlParam = root.getChild("PARAMETER");

		params.setIndexName(xmlParam.getChildTextTrim("INDEX_PATH"));
		// DOCUMENT_NO is required. Long.parseLong throws NumberFormatException for a missing or
		// non-numeric value, and nothing after it is read.
		params.setDocumentNo(Long.parseLong(xmlParam.getChildTextTrim("DOCUMENT_NO")));

		Element oElement = null;
		// oElement is reused, first for RETURN_FIELD and then for each NAME. The return fields are
		// set only when at least one NAME is present, so the earlier value stays otherwise.
		if((oElement = xmlParam.getChild("RETURN_FIELD")) != null)
		{
			List<Element> oList = oElement.getChildren("NAME");
			if(oList != null && oList.size() > 0)
			{
				String[] szFieldNames = new String[oList.size()];
				for(int i=0; i<oList.size(); i++)
				{
					oElement = oList.get(i);
					szFieldNames[i] = oElement.getTextTrim();
				}
				params.setReturnFields(szFieldNames);
			}
		}
	}

	/**
	 * Reads the same PARAMETER layout as GetDocumentOfIndex without the return fields. A missing
	 * DOCUMENT_NO throws NumberFormatException.
	 */
	public void parseServer_IsDocumentDeletedOfIndex() throws Exception {
		CommanderDataSetInput.iCls_IsDocumentDeletedOfIndex params 
		= this.requestData.getisDocumentDeleted();
		Element root = this.document.getRootElement ();

		Element xmlParam = root.getChild("PARAMETER");

		params.setIndexName(xmlParam.getChildTextTrim("INDEX_PATH"));
		params.setDocumentNo(Long.parseLong(xmlParam.getChildTextTrim("DOCUMENT_NO")));
	}

	public void parseServer_releaseIndexWriter() throws Exception {
		CommanderDataSetInput.iCls_releaseIndexWriter params 
		= this.requestData.getreleaseIndexWriter();
		Element root = this.document.getRootElement ();

		params.setIndexName(this.spCharDecode(root.getChild("INDEX_NAME").getTextTrim()));

		// getChildText is used here so a missing USECLOSE can be told apart: when it is absent,
		// the close setting keeps its earlier value.
		String Str = root.getChildText("USECLOSE");
		if(Str != null)
			params.setbCloseWriter(Boolean.parseBoolean(Str.trim()));
	}

	public void parseServer_updateSortField() throws Exception {
		CommanderDataSetInput.iCls_updateSortField params 
		= this.requestData.getupdateSortField();
		Element root = this.document.getRootElement ();

		// These are read from the root without trimming, which matches the flat, whitespace-free
		// layout that buildClient_updateSortField writes.
		params.setIndexName(root.getChildText("INDEX_PATH"));
		params.setFieldName(root.getChildText("FIELDNAME"));
		params.setFiledType(root.getChildText("FIELDTYPE"));

		// Each DOC contributes one key and one value at the same index. A reply with no DOC
		// elements gives two empty arrays.
		List<Element> plist = root.getChildren("DOC");
		long[] gids = new long[plist.size()];
		String[] values = new String[plist.size()];
		for(int i=0; i<plist.size(); i++) 
		{
			String tStr = plist.get(i).getAttributeValue("KEY");
			// KEY must be a decimal long. A missing KEY passes null to Long.parseLong, which
			// throws NumberFormatException before addDocuments is reached.
			gids[i] =  Long.parseLong(tStr);
			tStr =  plist.get(i).getAttributeValue("VALUE");
			values[i] = tStr;
		}
		// The keys and values reach the input object in one call, only after every DOC has parsed.
		params.addDocuments(gids, values);
	}

	/**
	 * Escapes the five XML special characters so the text fits element content and both double-
	 * and single-quoted attributes. Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. A null
	 * value becomes the four letters null through String.valueOf.
	 */
	private static String escapeXml(Object value) {
		// Any object is accepted. Its toString text is what gets escaped.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':  sb.append("&amp;");  break;
			case '<':  sb.append("&lt;");   break;
			case '>':  sb.append("&gt;");   break;
			case '"':  sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			// Every other character, including non-ASCII text, is copied unchanged. The buffer
			// grows past its starting capacity only when an entity is added.
			default:   sb.append(c);
			}
		}
		return sb.toString();
	}
}
