/*
 * Runs one index-management request picked by its function name. It reads the input data set from
 * DataHandler, turns index names into IndexPathInfo objects through IndexPathManager, and calls
 * IndexObjectManager, SegmentCloneManager, DocumentCloneManager or LocalCloneProcess to merge,
 * optimize, replace, clone or update an index. Each branch records its outcome on the output data
 * set: the return flag is true on success, or false with the exception trace as the error message.
 * A function name that matches no branch leaves the output untouched. newDataGenerator supplies
 * the XML generator built around a new IndexManagerDataSetInput, the type that Excute casts its
 * input to.
 */
package com.syrovia.dor.Work.IndexManager;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.document.DocumentCloneManager;
import com.syrovia.dor.clone.segment.LocalCloneProcess;
import com.syrovia.dor.clone.segment.SegmentCloneManager;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.LogUtil;

public class IndexManagerWorker extends WorkAdapter {

	 
	@Override
	public void Excute() {

		// The cast and the function-name comparisons sit outside every try block, so a failure
		// here leaves Excute as an exception instead of being recorded in ResultInfo.
		IndexManagerDataSetInput	SearchInfo = (IndexManagerDataSetInput)DataHandler.getInputData();
		WorkDataSet	ResultInfo = DataHandler.getOutputData();

		if( SearchInfo.getFunctionName().equals("processMerge") ){
			
			IndexManagerDataSetInput.iCls_processMerge	params = SearchInfo.getprocessMerge();
			
			try{
				IndexPathInfo		destIndexObject = IndexPathManager.getPathObject(params.getdestIndexName());
				// The array has one slot per requested source name and is filled in request order,
				// so MergeIndex receives the sources in the order the client listed them.
				IndexPathInfo		sourceIndexObject[] = new IndexPathInfo[params.getsrcIndexName().length];
				
				for(int i=0;i<sourceIndexObject.length;i++){
					sourceIndexObject[i] = IndexPathManager.getPathObject(params.getsrcIndexName()[i]);
				}
				
				IndexObjectManager.getInstance().MergeIndex(java.util.Arrays.asList(sourceIndexObject),destIndexObject,params.isDropSourceIndex());
				ResultInfo.setReturnFlag(true);
			}catch(Exception ex){
				ResultInfo.setErrorMessage(LogUtil.getTrace(ex));
				ResultInfo.setReturnFlag(false);
			}
		
		}else if( SearchInfo.getFunctionName().equals("processOptimize") ){
			
			IndexManagerDataSetInput.iCls_processOptimize	params = SearchInfo.getprocessOptimize();
			
			try{
				IndexPathInfo	IndexPathObject = IndexPathManager.getPathObject(params.getsrcIndexName());
				IndexObjectManager.getInstance().OptimizeIndex(IndexPathObject,params.getUseDeleteMerge(),params.getMaxNumSegments());
				ResultInfo.setReturnFlag(true);
			}catch(Exception ex){
				ResultInfo.setErrorMessage(LogUtil.getTrace(ex));
				ResultInfo.setReturnFlag(false);
			}
		}else if( SearchInfo.getFunctionName().equals("processReplace") ){
			
			IndexManagerDataSetInput.iCls_processReplace params = SearchInfo.getprocessReplace();
			
			try{
				IndexPathInfo	srcPathObject = IndexPathManager.getPathObject(params.getsrcIndexName());
				IndexPathInfo	destPathObject = IndexPathManager.getPathObject(params.getdestIndexName());
				IndexObjectManager.getInstance().ReplaceIndex(srcPathObject,destPathObject);
				// Starts as true so that a replace needing no document clone counts as success.
				boolean CloneOK = true;
				
				//HotBackUp 방식이 DOC이고 복제 대상 인덱스이면 ReplaceIndex 후 문서 단위 복제를 수행한다.
				if( IN2DORProperties.m_sHotBackUpMethod.equals("DOC") && 
					CloneProperties.getInstance().isCloneIndex(params.getdestIndexName()) )
				{
					//요청의 인덱스 이름을 IndexPath의 이름으로 바꾸어 전달한다.
					params.setdestIndexName(destPathObject.getIndexName());
					params.setsrcIndexName(srcPathObject.getIndexName());
					// The client-form request is rebuilt from the same DataHandler whose input
					// holds params, so the name rewrite above has to run first for the clone to
					// see IndexPath names.
					CloneOK = DocumentCloneManager.clone(RequestCount,	DataHandler.buildData(DataGenerator.CASE_CLIENT),null,null);
				}

				// A failed clone is turned into an exception so the catch below records its trace;
				// by then ReplaceIndex has already completed.
				if( CloneOK )
					ResultInfo.setReturnFlag(true);
				else
					throw new Exception("Clone Error...Check Server");
			}catch(Exception ex){
				ResultInfo.setErrorMessage(LogUtil.getTrace(ex));
				ResultInfo.setReturnFlag(false);
			}
		}
		else if( SearchInfo.getFunctionName().equals("CloneIndex") ){
			
			try{
				IndexManagerDataSetInput.iCls_CloneIndex params = SearchInfo.getCloneIndex();
				SegmentCloneManager.UserDefineClone(
											params.getIndexName(),
											params.getClonedServerIp(),
											params.getClonedServerPort(),
											params.getfullIndexBaseDir(),
											false);
				
				ResultInfo.setReturnFlag(true);
			}catch(Exception ex){
				ResultInfo.setErrorMessage(LogUtil.getTrace(ex));
				ResultInfo.setReturnFlag(false);
			}
		}
		else if( SearchInfo.getFunctionName().equals("UpdateIndex") ){
			
			try{
				IndexManagerDataSetInput.iCls_UpdateIndex	params = SearchInfo.getUpdateIndex();
				IndexPathInfo		IndexPathObject = IndexPathManager.getPathObject(params.getIndexName());
				// LocalCommit receives the request's delete list, and only a successful commit
				// reaches the completion log and the true flag.
				LocalCloneProcess	CloneCommiter = new LocalCloneProcess(null,IndexPathObject,IN2DORProperties.m_szIndexBaseDir);
				CloneCommiter.LocalCommit(params.getDelList());
				
				LogUtil.log(LogUtil.INFO,"Update Index Complete ["+params.getIndexName()+"]");
				ResultInfo.setReturnFlag(true);
			}catch(Exception ex){
				ResultInfo.setErrorMessage(LogUtil.getTrace(ex));
				ResultInfo.setReturnFlag(false);
			}
		
		}
	}
	
	@Override
	public DataGenerator		newDataGenerator(int ParserCase){
		
		// XML is the only parser case handled; every other case yields null.
		if(ParserCase == this.XML)
			return new IndexManagerDataGeneratorXml(new IndexManagerDataSetInput(),WorkDataSet.getDefalutWorkDataSet());

		return null;
	}

}
