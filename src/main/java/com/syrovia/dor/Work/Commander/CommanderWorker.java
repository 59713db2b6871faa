/*
 * Runs one administrative command per call. Excute reads the function name from the input data
 * set, runs the matching branch, and fills the output data set with a return flag, a message,
 * error text or a result object. Most branches first resolve the index name to an IndexPathInfo
 * through IndexPathManager, then call IndexObjectManager, IndexInformer or another helper.
 * releaseIndexWriter and DropIndex may then pass the same request to DocumentCloneManager when the
 * hot backup method is DOC and the index is set up for cloning. newDataGenerator supplies the XML
 * generator whose data sets Excute casts.
 */
package com.syrovia.dor.Work.Commander;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.Socket.SimpleSocketWorker;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.analyzer.AnalyzerConst;
import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexFileInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.document.DocumentCloneManager;
import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.dor.index.FixFieldUpdate;
import com.syrovia.dor.index.IndexInformer;
import com.syrovia.dor.indexObject.CacheObject;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.initDorServer;
import com.syrovia.dor.util.tms.ClusterInstance;
import com.syrovia.util.LogUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Each Excute call handles exactly one command, taking its input and output from the inherited
 * DataHandler.
 */
public class CommanderWorker extends WorkAdapter{


	@Override
	public void Excute() {
		
		// Both casts assume the DataHandler holds Commander data sets, as built by
		// newDataGenerator below.
		CommanderDataSetInput SearchInfo = (CommanderDataSetInput)DataHandler.getInputData();
		CommanderDataSetOutput ResultInfo = (CommanderDataSetOutput)DataHandler.getOutputData();
		
		// The name is compared case-sensitively with each branch. A name that matches none leaves
		// the output untouched, with no return flag set.
		String fName = SearchInfo.getFunctionName();
		
		if(fName.equals("updateSortField")){			
			CommanderDataSetInput.iCls_updateSortField params = SearchInfo.getupdateSortField();			
			try{
				// sort field 값 변경
				FixFieldUpdate updater = new FixFieldUpdate();
				// Index, field, type, documents and values are passed to FixFieldUpdate unchanged.
				// Any exception it throws becomes a false flag, with the stack trace as the error
				// message.
				updater.innerUpdate(params.getIndexName(), params.getFieldName(), params.getFieldType(), params.getDocs(), params.getValues());
				
				ResultInfo.setReturnFlag(true);
			}catch (Exception e) {
				ResultInfo.setReturnFlag(false);
				ResultInfo.setErrorMessage(LogUtil.INFO, LogUtil.getTrace(e));
			}
			
		}else if(fName.equals("removeIndexSearcher")){			
			CommanderDataSetInput.iCls_removeIndexSearcher params = SearchInfo.getremoveIndexSearcher();
			
			
			try{			
				IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName());
				
				// Failing to resolve the name or to terminate both end in the catch with a false
				// flag.
				IndexObjectManager.getInstance().Terminate(IndexPathObject);
				ResultInfo.setReturnFlag(true);
			}catch (Exception e) {
				ResultInfo.setReturnFlag(false);
				ResultInfo.setErrorMessage(LogUtil.INFO, LogUtil.getTrace(e));
			}
			
		}else if(fName.equals("releaseIndexWriter")){
			
			CommanderDataSetInput.iCls_releaseIndexWriter params = SearchInfo.getreleaseIndexWriter();
			
			
			try{
				IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName());
				// Only commit is called here. The bCloseWriter option appears only in the message
				// text.
				IndexObjectManager.getInstance().commit(IndexPathObject);
				String Message = "released Indexer!:" + params.getIndexName() + " Option=" +params.getbCloseWriter();				
				
				// CloneOK starts true, so when cloning does not apply the message carries no clone
				// error.
				boolean CloneOK = true;
				if(IN2DORProperties.m_sHotBackUpMethod.equals("DOC")){
					if(CloneProperties.getInstance().isCloneIndex(params.getIndexName())){
						// The input parameter is overwritten with the resolved index name before
						// buildData is called, so the rebuilt request handed to
						// DocumentCloneManager can carry that name.
						params.setIndexName(IndexPathObject.getIndexName());
						CloneOK = DocumentCloneManager.clone(RequestCount,DataHandler.buildData(DataGenerator.CASE_CLIENT), null, null);
					}
				}
				
				// A clone failure does not fail the command. The flag stays true and only the
				// message changes.
				if(!CloneOK) Message += " Clone Error... Check Server";
				
				ResultInfo.setReturnMessage(Message);
				LogUtil.log(LogUtil.INFO, Message);
				ResultInfo.setReturnFlag(true);
			}catch(Exception e){
				ResultInfo.setReturnFlag(false);
				ResultInfo.setErrorMessage(LogUtil.INFO, LogUtil.getTrace(e));
			}
			
		}else if(fName.equals("GetSearchAccumulation")){
			// The count from SimpleSocketWorker is returned as text in the return message, not in
			// a typed field.
			int QueryCount = SimpleSocketWorker.treatQueryCount(0);
			ResultInfo.setReturnFlag(true);
			ResultInfo.setReturnMessage(String.valueOf(QueryCount));
			
		}else if(fName.equals("IsDocumentDeletedOfIndex")){	
			CommanderDataSetInput.iCls_IsDocumentDeletedOfIndex Inputparams = SearchInfo.getisDocumentDeleted();
			boolean bIsDeleted = false;
			IndexInformer cmd = new IndexInformer();
			try{				
				IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(Inputparams.getIndexName());
				// The document number is narrowed to int, so values above Integer.MAX_VALUE wrap;
				// for example, 2147483648 becomes -2147483648.
				bIsDeleted = cmd.bIsDeleted(IndexPathObject,(int)Inputparams.getDocumentNo());
				// Error code 0 marks success here and -1 in the catch. The deleted state itself
				// travels as the string true or false.
				ResultInfo.setErrorCode(0);
				ResultInfo.setReturnFlag(true);
				ResultInfo.setReturnMessage(String.valueOf(bIsDeleted));				
			}catch (Exception e) {
				ResultInfo.setErrorCode(-1);
				ResultInfo.setReturnFlag(false);
				// The message puts the index name and document number before the trace, with no
				// newline between the number and the trace.
				ResultInfo.setErrorMessage(
						new StringBuilder()
						.append("Index :").append(Inputparams.getIndexName())
						.append("\n")
						.append("Document No:").append(Inputparams.getDocumentNo())
						.append(LogUtil.getTrace(e))
						.toString()
						);
			}			
			
		}else if(fName.equals("GetDocumentOfIndex")){
			CommanderDataSetInput.iCls_GetDocumentOfIndex  params = SearchInfo.getGetDocumentOfIndex();
			IndexInformer  commander = new IndexInformer();
			try{				
				IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName());
				IN2DocumentInfo outinfo = commander.getDocumentofIndex(IndexPathObject, (int)params.getDocumentNo(), params.getReturnFields());
				ResultInfo.setGetDocumentOfIndex(outinfo);
				ResultInfo.setReturnFlag(true);
			
			}catch(IndexInformer.NextDocNumException nden){
				ResultInfo.setReturnFlag(false);				
				ResultInfo.setErrorMessage(LogUtil.ERROR, nden.getMessage());
			
			}catch(Exception e){
				ResultInfo.setReturnFlag(false);				
				ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));			
			}
		}else if(fName.equals("GetFieldNamesOfIndex")){
			CommanderDataSetInput.iCls_GetFieldNamesOfIndex  Inputparams = SearchInfo.getGetFieldNames();
			IndexInformer  commander = new IndexInformer();
			
			try{
				IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(Inputparams.getIndexName());
				String szWhichField = Inputparams.getWhichFields();
				// The names are copied one by one into the list held by the output object from
				// ResultInfo, which stays in place and is not replaced.
				Vector<String> vtFields = new Vector<String>();
				vtFields.addAll(commander.getFieldNamesOfIndex(IndexPathObject, szWhichField));
				
				CommanderDataSetOutput.oCls_GetFieldNamesOfIndex OutputParams = ResultInfo.getGetFieldNamesOfIndexObj();				
				for(int i= 0; i< vtFields.size(); i++){
					OutputParams.getFieldNames().add(vtFields.get(i).toString());
				}
				ResultInfo.setReturnFlag(true);
				
			}catch (Exception e) {
				// This branch also sets error code -1, with the index name ahead of the trace.
				ResultInfo.setErrorMessage(
						new StringBuilder()
						.append("Index :").append(Inputparams.getIndexName())
						.append("\n")
						.append(LogUtil.getTrace(e))
						.toString()
						);
				ResultInfo.setErrorCode(-1);
				
				ResultInfo.setReturnFlag(false);
			}
		}else if(fName.equals("ListIndexOfDir")){
			CommanderDataSetInput.iCls_ListIndexOfDir params = SearchInfo.getlistIndex();
			ArrayList<IN2IndexInfo> outparams = null;			
			try{		
				IndexInformer  commander = new IndexInformer();
				// With IsBaseDir set, the name is a directory to list, and a null or empty name
				// falls back to the configured index base directory. Otherwise the name is a
				// single index, and the list holds at most one entry.
				if(params.getIsBaseDir()){				
					if(params.getIndexName() == null || params.getIndexName().length() ==0 ){
						params.setIndexName(IN2DORProperties.m_szIndexBaseDir);
						
					}
					outparams = commander.listIndexBasicInfo(params.getIndexName(), params.getAttrib());
				}
				else{
					outparams = new ArrayList<IN2IndexInfo>();
					IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName());
					IN2IndexInfo info = commander.getIndexBasicInfo(IndexPathObject, params.getAttrib());
					// A null info leaves an empty list, which is still returned with a true flag.
					if(info != null){
						outparams.add(info);
					}
				}
				ResultInfo.setListIndexOfODir(outparams);
				ResultInfo.setReturnFlag(true);
			}catch (Exception e) {
				ResultInfo.setReturnFlag(false);				
				ResultInfo.setErrorMessage(LogUtil.INFO, LogUtil.getTrace(e));
			}
		}else if( fName.equals("MorphAnalysis")){
			CommanderDataSetInput.iCls_MorphAnalysis params = SearchInfo.getMorphAnalysis();
			try{
				int Type = 2;
				String Lang = AnalyzerConst.getLanguageFromAnalyzer(params.getAnalyzer());
				
				// 바이그램처리
				if(Lang == null && params.getAnalyzer().equals("BIGRAM")){
					Type = 52;
				}
				
				// The analyzer name is turned into a code by Const.getAnalyzerCode, and the
				// analysed text comes back as the return message. A failure returns only the
				// exception message, without a trace.
				ResultInfo.setReturnMessage(AnalyzerManager.analyzeStringForSingleRequest(params.getInputData(),com.syrovia.util.Const.getAnalyzerCode(params.getAnalyzer())));				
				ResultInfo.setReturnFlag(true);			
			}catch (Exception e) {
				ResultInfo.setReturnFlag(false);				
				ResultInfo.setErrorMessage(LogUtil.INFO,e.getMessage());
			}
			
		}else if(fName.equals("SocketLogSwitch")){			
			CommanderDataSetInput.iCls_SocketLogSwitch param = SearchInfo.getSocketLogSwitch();
			// Socket logging is switched on or off through SocketLogger, and the flag is set true
			// without any check.
			SocketLogger.setStartLog(param.getbStart());		
			ResultInfo.setReturnFlag(true);
	    }else if(fName.equals("DropIndex")){
	    	CommanderDataSetInput.iCls_DropIndex params = SearchInfo.getDropIndex();
	    	
	    	try{
	    		// Credentials are checked before the index is resolved, so a wrong id or password
	    		// throws into the catch and nothing is dropped.
	    		if(!logon(params.getId(),params.getPass())){
		    		throw new Exception("Log On Error : " + params.getId());
		    	}
	    		
	    		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName());
	    		IndexObjectManager.getInstance().dropIndex(IndexPathObject);    		
	    		// The message uses the full path from the path object, not the name the client
	    		// sent.
	    		String Message = new StringBuilder()
	    		.append("Index Drop Complete : ")
	    		.append(IndexPathObject.getIndexFullPath()).toString();
	    		
	    		boolean CloneOK = true;
				if (IN2DORProperties.m_sHotBackUpMethod.equals("DOC")) {
					if (CloneProperties.getInstance().isCloneIndex(params.getIndexName())) {
						params.setIndexName(IndexPathObject.getIndexName());
						CloneOK = DocumentCloneManager.clone(RequestCount, DataHandler
								.buildData(DataGenerator.CASE_CLIENT), null, null);
					}
				}
	    		
				// Both paths set and log the message and differ only by the clone error suffix.
				// The flag is true either way.
				if(!CloneOK) {
					Message += " Clone Error... Check Server";
					ResultInfo.setReturnMessage(Message);
					LogUtil.log(LogUtil.INFO, Message);
				} else {
					ResultInfo.setReturnMessage(Message);
					LogUtil.log(LogUtil.INFO, Message);
				}
				ResultInfo.setReturnFlag(true);			
	    		
	    		
	    		ResultInfo.setReturnFlag(true);
	    	}catch (Exception e) {
	    		ResultInfo.setReturnFlag(false);				
				ResultInfo.setErrorMessage(LogUtil.INFO,LogUtil.getTrace(e));
			}
	    
	    }else if(fName.equals("GetFileListOfIndex")){
	    	CommanderDataSetInput.iCls_FileListOfIndex params = SearchInfo.getGetFileListOfIndex();
	    	
	    	try{
	    		// Only the index name and the file transfer server's IP and port are filled in
	    		// here; the IP and port come from the FILETRANSFER entry of initDorServer.
	    		IN2IndexFileInfo indexFileInfo = new IN2IndexFileInfo(params.getIndexName());
	    		indexFileInfo.setFileTransServerIP(initDorServer.getServerIp("FILETRANSFER"));
	    		indexFileInfo.setFileTransServerPort(initDorServer.getServerPort("FILETRANSFER"));
	    		
	    		ResultInfo.setGetFileListOfIndex(indexFileInfo);
	    		ResultInfo.setReturnFlag(true);
	    	}catch (Exception e) {
				ResultInfo.setReturnFlag(false);				
				ResultInfo.setErrorMessage(LogUtil.INFO,LogUtil.getTrace(e));
	    	}
	    
	    }else if(fName.equals("clearSearchCache")){
	    	// The search cache is handled only by calling CacheObject.setCacheTime, and the flag
	    	// is set true without a check.
	    	CacheObject.setCacheTime();
	    	ResultInfo.setReturnFlag(true);
	    }else if(fName.equals("ReloadCluster")){
	    	try{
		    	boolean flag = true;
				// The return flag mirrors ReloadPool's result for the configured TMS conf path.
				// The cache time is reset after the reload, whether ReloadPool returned true or
				// false.
				flag = ClusterInstance.ReloadPool(IN2DORProperties.m_szTMSConfPath);
				CacheObject.setCacheTime();
				ResultInfo.setReturnFlag(flag);
	    	}catch (Exception e) {
	    		ResultInfo.setReturnFlag(false);				
				ResultInfo.setErrorMessage(LogUtil.ERROR,LogUtil.getTrace(e));
			}
	    }
			
	}
	
	/**
	 * Both the id and the password must equal the administrator settings in IN2DORProperties. A
	 * null id or pass throws NullPointerException, which the DropIndex catch turns into a false
	 * flag.
	 */
	private static boolean logon(String id, String pass){
		String _id = IN2DORProperties.m_AdminId;
		String _pass = IN2DORProperties.m_AdminPassword;
		
		if(id.equals(_id) && pass.equals(_pass)){
			return true;
		}
		return false;
	
	}

	@Override
	public DataGenerator newDataGenerator(int ParserCase) {		
		// Only the XML parser case yields a generator, built with fresh input and output sets.
		// Every other case returns null.
		if(ParserCase == this.XML){			
			return new CommanderDataGeneratorXml(new CommanderDataSetInput(),new CommanderDataSetOutput());
		}
		return null;
	}
}
