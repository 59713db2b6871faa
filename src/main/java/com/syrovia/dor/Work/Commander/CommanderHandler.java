/*
 * Runs administrative RPC commands for the index and search server, choosing the action by the
 * request's function name: index locking, commit, sync and drop, document and field lookups, index
 * listing, morphological analysis, cache and cluster reloads, and log switches. The RPC-side
 * doExecute creates an empty output, passes it through WorkHandle.Excute.Run to the
 * WorkHandle-side doExecute, sends the reply, and then reports a failure if an error code was set.
 * StartLog picks a logger per request and stores it both per thread and in a shared field, and
 * ExcuteErrorLog and EndLog read it back through currentLogger. A TerminateServer request starts a
 * delayed shutdown thread after the reply has been sent.
 */
package com.syrovia.dor.Work.Commander;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.dor.analyzer.CacheQuery;
import com.syrovia.dor.api.common.IN2DocumentInfo;
import com.syrovia.dor.api.common.IN2IndexInfo;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.DocumentCloneQueue;
import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.dor.index.IndexInformer;
import com.syrovia.dor.indexObject.CacheObject;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.indexObject.ReStartServerError;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.dor.util.tms.ClusterInstance;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;
import com.syrovia.tms3.util.TYPE;
import com.syrovia.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class CommanderHandler extends AbstractHandler<CommanderDataSetInput, CommanderDataSetOutput> implements WorkHandle {
	private Logger logger;
	/**
	 * Holds the logger chosen by StartLog for the current thread, so concurrent requests each log
	 * to their own choice instead of whatever the shared field last held.
	 */
	private final ThreadLocal<Logger> requestLogger = new ThreadLocal<Logger>();

	/**
	 * Falls back to the shared field when this thread never called StartLog; that field holds the
	 * last choice made on any thread, or null if StartLog has not run yet.
	 */
	private Logger currentLogger() {
		final Logger current = requestLogger.get();
		return current != null ? current : logger;
	}
	@Override
    public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
		CommanderDataSetInput SearchInfo = (CommanderDataSetInput) Input;
		CommanderDataSetOutput ResultInfo = (CommanderDataSetOutput) Output;

		// The function name is copied to the output first, so the reply names the command even
		// when no branch below matches and the output is otherwise left empty.
		final String fName = SearchInfo.getFunctionName();
		ResultInfo.setFunctionName(fName);

		if (fName.equals("LockSearcher")) {
			CommanderDataSetInput.iCls_LockSearcher params = SearchInfo.getLockSearcher();
			try {
				// Locking terminates the resolved index object and is skipped if the name does not
				// resolve; unlocking restarts by name without resolving a path first.
				if (params.getLock()) {
					final IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName(), false);
					if (IndexPathObject != null) {
						IndexObjectManager.getInstance().Terminate(IndexPathObject);
					}
				} else {
					IndexObjectManager.getInstance().ReStart(params.getIndexName());
				}
			} catch (Exception e) {
				// In the branches that use it, a failure becomes error code -1 with the full stack
				// trace as the message.
				ResultInfo.setError(-1, LogUtil.getTrace(e));
			}
		}else if (fName.equals("synchIndex")) {
			CommanderDataSetInput.iCls_SynchIndex params = SearchInfo.getSynchIndex();
			try {
				final IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName(), true);
				if (IndexPathObject != null) {
					IndexObjectManager.getInstance().synch(IndexPathObject);
				}
			} catch (Exception e) {
				ResultInfo.setError(-1, LogUtil.getTrace(e));
			}
		} else if (fName.equals("releaseIndexWriter")) {
			CommanderDataSetInput.iCls_releaseIndexWriter params = SearchInfo.getreleaseIndexWriter();
			try {
				final IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName(), false);
				if (IndexPathObject != null) {
					IndexObjectManager.getInstance().commit(IndexPathObject);
					final String Message = "released Indexer!:"+params.getIndexName();
					// Replication is queued only when the hot backup method is "DOC" and the
					// requested name is a clone index. The name is overwritten with the resolved
					// index name before queuing, because params is part of SearchInfo, the object
					// that is queued.
					if(IN2DORProperties.m_sHotBackUpMethod.equals("DOC")&&CloneProperties.getInstance().isCloneIndex(params.getIndexName())){
						params.setIndexName(IndexPathObject.getIndexName());
						DocumentCloneQueue.clone("releaseIndexWriter", SearchInfo);
					}
					// Success is reported through setError with code 0, carrying the release
					// message.
					ResultInfo.setError(0, Message);
					LogUtil.Indexer.info(Message);
				}
			} catch (Exception e) {
				ResultInfo.setError(-1, LogUtil.getTrace(e));
			}
		} else if (fName.equals("GetSearchAccumulation")) {
			// Returns the shared search counter as a decimal string, for example 1532 becomes
			// "1532".
			long QueryCount = WorkHandle.SearchCounter.get();
			ResultInfo.setReturnMessage(String.valueOf(QueryCount));
		} else if (fName.equals("IsDocumentDeletedOfIndex")) {
			final CommanderDataSetInput.iCls_IsDocumentDeletedOfIndex Inputparams = SearchInfo.getisDocumentDeleted();
			boolean bIsDeleted = false;
			final IndexInformer cmd = new IndexInformer();
			try {
				final IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(Inputparams.getIndexName(), false);
				if (IndexPathObject != null) {
					// The document number is narrowed to int by the cast before the lookup. If the
					// index name does not resolve, no message is set and no error is raised.
					bIsDeleted = cmd.bIsDeleted(IndexPathObject, (int) Inputparams.getDocumentNo());
					ResultInfo.setReturnMessage(String.valueOf(bIsDeleted));
				}
			} catch (Exception e) {
				ResultInfo.setError(-1,"Index :" + Inputparams.getIndexName() + "\n" + "Document No:" + Inputparams.getDocumentNo() + LogUtil.getTrace(e));
			}

		} else if (fName.equals("GetDocumentOfIndex")) {
			CommanderDataSetInput.iCls_GetDocumentOfIndex params = SearchInfo.getGetDocumentOfIndex();
			final IndexInformer commander = new IndexInformer();
			try {
				final IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName(), false);
				if (IndexPathObject != null) {
					IN2DocumentInfo outinfo = commander.getDocumentofIndex(IndexPathObject, (int)params.getDocumentNo(), params.getReturnFields());
					ResultInfo.setGetDocumentOfIndex(outinfo);
				}
			} catch (IndexInformer.NextDocNumException nde) {
				ResultInfo.setError(-1, nde.getMessage());
			} catch (Exception e) {
				ResultInfo.setError(-1, LogUtil.getTrace(e));
			}
		} else if (fName.equals("GetFieldNamesOfIndex")) {
			final CommanderDataSetInput.iCls_GetFieldNamesOfIndex Inputparams = SearchInfo.getGetFieldNames();
			final IndexInformer commander = new IndexInformer();
			try {
				final IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(Inputparams.getIndexName(), false);
				if (IndexPathObject != null) {
					String szWhichField = Inputparams.getWhichFields();
					List<String> fieldList = commander.getFieldNamesOfIndex(IndexPathObject, szWhichField);

					//output setting
					CommanderDataSetOutput.oCls_GetFieldNamesOfIndex OutputParams = ResultInfo.getGetFieldNamesOfIndexObj();
					OutputParams.setFieldNames(fieldList);
				}
			} catch (Exception e) {
				ResultInfo.setError(-1, "Index :" + Inputparams.getIndexName() + "\n" + LogUtil.getTrace(e));
			}
		} else if (fName.equals("ListIndexOfDir")) {
			final CommanderDataSetInput.iCls_ListIndexOfDir params = SearchInfo.getlistIndex();
			ArrayList<IN2IndexInfo> outparams = null;
			try {
				final IndexInformer commander = new IndexInformer();
				// In base-directory mode, a null or empty name is replaced with the configured
				// base directory and the whole directory is listed. Otherwise the result holds at
				// most one entry, for the named index.
				if (params.getIsBaseDir()) {
					if (params.getIndexName() == null || params.getIndexName().length() == 0)
						params.setIndexName(IN2DORProperties.m_szIndexBaseDir);
					outparams = commander.listIndexBasicInfo(params.getIndexName(), params.getAttrib());
				} else {
					outparams = new ArrayList<IN2IndexInfo>();
					final IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName(), false);
					if (IndexPathObject != null) {
						final IN2IndexInfo info = commander.getIndexBasicInfo(IndexPathObject, params.getAttrib());
						if (info != null)
							outparams.add(info);
					}
				}
				ResultInfo.setListIndexOfODir(outparams);
			} catch (Exception e) {
				ResultInfo.setError(-1, LogUtil.getTrace(e));
			}
		} else if (fName.equals("MorphAnalysis")) {
			final CommanderDataSetInput.iCls_MorphAnalysis params = SearchInfo.getMorphAnalysis();
			try {
				// Reduces the analyzer code to one mode. Nonzero language bits become those bits
				// with 0x80 added; for example, a language value of 0x2 gives 0x82. Failing that,
				// the 0x20 bit alone is used, then the 0x40000 bit alone, and any other code
				// throws.
				long AnalyzeMode = Const.getAnalyzerCode(params.getAnalyzer());
				long Lang = TYPE.getLang(AnalyzeMode);
				if (Lang > 0) {
					AnalyzeMode = Lang | 0x80L;
				} else if ((AnalyzeMode & 0x20L) > 0) {
					AnalyzeMode = 0x20L;
				} else if ((AnalyzeMode & 0x40000L) > 0) {
					AnalyzeMode = 0x40000L;
				} else {
					throw new Exception("Unkownd Analyzer:"+params.getAnalyzer());
				}
				final String Result = AnalyzerManager.analyzeStringForSingleRequest(params.getInputData(), AnalyzeMode);
				ResultInfo.setReturnMessage(Result);
			} catch (Exception e) {
				// Only the exception message is returned here, so the unknown-analyzer text
				// reaches the caller without a trace.
				ResultInfo.setError(-1, e.getMessage());
			}
		} else if (fName.equals("SocketLogSwitch")) {
			final CommanderDataSetInput.iCls_SocketLogSwitch param = SearchInfo.getSocketLogSwitch();
			// No error can be set here, so the reply is always OK.
			SocketLogger.setStartLog(param.getbStart());
		} else if (fName.equals("DropIndex")) {
			final CommanderDataSetInput.iCls_DropIndex params = SearchInfo.getDropIndex();
			try {
				// Credentials are checked before the index is resolved. A null id or pass makes
				// equals throw a NullPointerException, which the catch turns into an error reply.
				if (!logon(params.getId(), params.getPass()))
					throw new Exception("Log On Error : " + params.getId());
				final IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(params.getIndexName(), false);
				if (IndexPathObject != null) {
					IndexObjectManager.getInstance().dropIndex(IndexPathObject);
					final String Message = "Index Drop Complete : " + IndexPathObject.getIndexFullPath();
					if(IN2DORProperties.m_sHotBackUpMethod.equals("DOC")&&CloneProperties.getInstance().isCloneIndex(params.getIndexName())){
						params.setIndexName(IndexPathObject.getIndexName());
						DocumentCloneQueue.clone("DropIndex", SearchInfo);
					}
					ResultInfo.setReturnMessage(Message);
					LogUtil.Indexer.info(Message);
				}
			} catch (Exception e) {
				ResultInfo.setError(-1, LogUtil.getTrace(e));
			}
		} else if (fName.equals("clearSearchCache")) {
			// Resets the cache time and then empties the query cache. Neither call is guarded, so
			// an exception here is not turned into an error code by this method.
			CacheObject.setCacheTime();
			CacheQuery.clear_query();
		} else if (fName.equals("ReloadCluster")){
			try{
				// The cache time is reset only if the cluster pool reload from the configured path
				// succeeds.
				ClusterInstance.ReloadPool(IN2DORProperties.m_szTMSConfPath);
				CacheObject.setCacheTime();
			}catch(Exception e){
				ResultInfo.setError(-1, LogUtil.getTrace(e));
			}
		}
	}

	/**
	 * Requires an exact, case-sensitive match of both values against the configured admin id and
	 * password.
	 */
	private static boolean logon(String id, String pass) {
		final String _id = IN2DORProperties.m_AdminId;
		final String _pass = IN2DORProperties.m_AdminPassword;
		if (id.equals(_id) && pass.equals(_pass))
			return true;
		return false;
	}
	@Override
	protected void doExecute(CommanderDataSetInput request, AbstractResponser<CommanderDataSetOutput> responser) {
		CommanderDataSetOutput ResultInfo = new CommanderDataSetOutput();
		// The synchronous run fills ResultInfo before the reply below is built from it.
		WorkHandle.Excute.Run(responser.getRequestID(), this, request, ResultInfo);
		responser.onResponse(ResultInfo);
		// onResponse is always called, and onFailure is called afterwards as well when the result
		// carries an error code.
		if(!ResultInfo.isOK()){
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
		}
		// There is no dispatch branch for this name; shutdown is started only here, after the
		// reply has already been handed to the responser.
		if(request.getFunctionName().equals("TerminateServer")){
			final SelfTerminateProcess runner = new SelfTerminateProcess();
			final Thread trun = new Thread(runner);
			trun.start();
		}
	}

	/**
	 * Waits two seconds so the reply can go out, then closes the socket server and throws
	 * ReStartServerError on this thread. An interrupted sleep is swallowed, so the shutdown then
	 * begins early.
	 */
	public class SelfTerminateProcess implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
			}
			catch (Exception e) {}
			SocketServerMain.closeMain();		
			throw new ReStartServerError();
		}
	}

	/**
	 * Routes each listed function name to this handler, and doExecute compares the name against
	 * the same strings case-sensitively. Any listed name without a dispatch branch returns only
	 * the echoed function name.
	 */
	protected void registerHandler(AbstractHandlers handler){
        handler.registerRPCHandler("updateSortField",this);
		handler.registerRPCHandler("LockSearcher",this);
		handler.registerRPCHandler("releaseIndexWriter",this);
		handler.registerRPCHandler("GetSearchAccumulation",this);
		handler.registerRPCHandler("IsDocumentDeletedOfIndex",this);
		handler.registerRPCHandler("GetDocumentOfIndex",this);
		handler.registerRPCHandler("GetFieldNamesOfIndex",this);
		handler.registerRPCHandler("ListIndexOfDir",this);
		handler.registerRPCHandler("MorphAnalysis",this);
		handler.registerRPCHandler("SocketLogSwitch",this);
		handler.registerRPCHandler("DropIndex",this);
		handler.registerRPCHandler("GetFileListOfIndex",this);
		handler.registerRPCHandler("clearSearchCache",this);
		handler.registerRPCHandler("ReloadCluster",this);
		handler.registerRPCHandler("TerminateServer",this);
		handler.registerRPCHandler("synchIndex",this);
    }
    @Override
    public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
    	// Uses the logger chosen by StartLog for this request.
    	currentLogger().error(ErrorMessage);
    }
    @Override
    public void EndLog(long RequestID,long RunTime) {
    	// Logs the request id and the elapsed time in milliseconds, using the same logger as the
    	// start entry on this thread.
    	currentLogger().info("[{}] Task Finished [{}ms]",RequestID,RunTime);
    }
    @Override
    public void StartLog(long RequestID, String FunctionName) {
    	final Logger current;
    	// Function names for which IF.contains returns true go to the Indexer log, and all other
    	// names go to the Searcher log.
    	if(IF.contains(FunctionName)){
    		current = LogUtil.Indexer;
    	}else{
    		current = LogUtil.Searcher;
    	}
    	// The shared field is overwritten on every request, so it only serves as a fallback; the
    	// thread-local value is what keeps concurrent requests from mixing logs.
    	logger = current;
    	requestLogger.set(current);
    	current.info("[{}] Start {}",RequestID,FunctionName);
    }
}
