package com.syrovia.dor.Work.ExternExcutable;

import com.syrovia.WorkDefine.NullDataSet;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

public class ExcutableHandler extends AbstractHandler<ExcutableDataSetInput, NullDataSet> implements WorkHandle {

	/** Runs in the background (ExternExcutable is a background function), so failures are only logged. */
	@Override
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {
		ExcutableDataSetInput requestInfo = (ExcutableDataSetInput)Input;
		try {
			//classPath Check
			ArrayList<String> classPathList = requestInfo.getClassPathList();
			ArrayList<URL> urls = new ArrayList<URL>();
			for(int i=0;i<classPathList.size();i++){
				File f = new File(classPathList.get(i));
				if(f.exists()){
					urls.add(f.toURI().toURL());
				}
			}
			ClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), ExcutableHandler.class.getClassLoader());

			//create instence
			Object[] iParams = requestInfo.getInstanceParams();
			Object excuter = null;
			Class<?> runner = Class.forName(requestInfo.getInstanceName(), true, loader);
			if(iParams != null && iParams.length > 0){
				Class<?>[] args = new Class[iParams.length];
				for(int i=0;i<iParams.length;i++){
					args[i] = (iParams[i] == null) ? String.class : iParams[i].getClass();
				}
				Constructor<?> con = runner.getConstructor(args);
				excuter = con.newInstance(iParams);
			}else{
				excuter = runner.getConstructor().newInstance();
			}

			Object[] runParams = requestInfo.getRunFunctionParams();
			Class<?>[] runargs = new Class[runParams.length];
			for(int i=0;i<runParams.length;i++){
				runargs[i] = runParams[i].getClass();
			}
			Method method = runner.getMethod(requestInfo.getRunFunctionName(), runargs);
			method.invoke(excuter, runParams);
		} catch (Exception e) {
			ExcuteErrorLog(RequestID, LogUtil.getTrace(e));
		}
	}

	@Override
	protected void doExecute(ExcutableDataSetInput request, AbstractResponser<NullDataSet> responser) {
		NullDataSet ResultInfo = new NullDataSet();
		Excute.Run(responser.getRequestID(), this, request, ResultInfo);
		responser.onResponse(ResultInfo);
		if(!ResultInfo.isOK()) {
			responser.onFailure(ResultInfo.getErrorCode(), ResultInfo.getErorrMessage());
		}
	}

	protected void registerHandler(AbstractHandlers handler) {
		handler.registerRPCHandler("ExternExcutable", this);
	}

	@Override
	public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
		LogUtil.Searcher.error(ErrorMessage);
	}

	@Override
	public void EndLog(long RequestID, long RunTime) {
		LogUtil.Searcher.info("[{}] Task Finished [{}ms]", RequestID, RunTime);
	}

	@Override
	public void StartLog(long RequestID, String FunctionName) {
		LogUtil.Searcher.info("[{}] Start {}", RequestID, FunctionName);
	}
}
