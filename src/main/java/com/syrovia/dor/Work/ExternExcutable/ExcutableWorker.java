package com.syrovia.dor.Work.ExternExcutable;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.taskscheduler.util.ClassPathUpdater;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ExcutableWorker extends WorkAdapter {

	@Override
	public void Excute() {
		ExcutableDataSetInput requestInfo = (ExcutableDataSetInput)DataHandler.getInputData();
		
		try {
			//classPath Check
			ArrayList<String> classPathList = requestInfo.getClassPathList();
			for(int i=0;i<classPathList.size();i++){
				File f = new File(classPathList.get(i));
				if(f.exists()){
					ClassPathUpdater.add(f);
				}
			}
			
			//create instence
			Object[] iParams = requestInfo.getInstanceParams();
			Object excuter = null;	
			
			String ClassName = requestInfo.getInstanceName();
			
			
			Class<?> runner = Class.forName(ClassName);			
			if(iParams != null && iParams.length > 0){
				Class args[] = new Class[iParams.length];
				for(int i=0;i<iParams.length;i++){
					if(iParams[i] == null){
						args[i] = String.class;
					}else{
						args[i] = iParams[i].getClass();
					}
				}
				Constructor<?> con = runner.getConstructor(args);
				excuter = con.newInstance(iParams);
			}else{
				Class args[] = new Class[0];
				Constructor<?> con = runner.getConstructor(args);
				excuter = con.newInstance();
			}
			
			String FunctionName = requestInfo.getRunFunctionName();
			Object[] runParams = requestInfo.getRunFunctionParams();
			if(runParams == null) runParams = new Object[0];
			Class[] runargs = new Class[runParams.length];
			for(int i=0;i<runParams.length;i++){
				runargs[i] = runParams[i].getClass();
			}
			Method method = runner.getMethod(FunctionName, runargs);
			method.invoke(excuter, runParams);
			
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	@Override
	public DataGenerator newDataGenerator(int ParserCase) {
		if(ParserCase == XML)
			return (new ExcutableGeneratorXml(new ExcutableDataSetInput(),WorkDataSet.getDefalutWorkDataSet()));
		else
			return null;
	}
}
