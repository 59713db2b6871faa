package com.syrovia.dor.Work.ExternExcutable;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.util.ClassHelper;

import java.util.ArrayList;

/** Request of ExternExcutable. Parameters are kept as ClassHelper.classinfo so they keep their types on the wire. */
public class ExcutableDataSetInput extends WorkDataSet {
	private ArrayList<String> ClassPathList = new ArrayList<String>();
	private String InstanceName = null;
	private ClassHelper.classinfo[] InstanceParams = null;
	private String RunFunctionName = null;
	private ClassHelper.classinfo[] RunFunctionParams = null;

	public ExcutableDataSetInput() {
		FunctionName = "ExternExcutable";
	}

	public void addClassPath(String ClassFileName) {
		ClassPathList.add(ClassFileName);
	}

	public ArrayList<String> getClassPathList() {
		return ClassPathList;
	}

	public void setNewInstance(String ClassName, Object... params) {
		InstanceName = ClassName;
		InstanceParams = toInfo(params);
	}

	public String getInstanceName() {
		return InstanceName;
	}

	public Object[] getInstanceParams() {
		return toObject(InstanceParams);
	}

	public void setRunFunction(String FunctionName, Object... params) {
		RunFunctionName = FunctionName;
		RunFunctionParams = toInfo(params);
	}

	public String getRunFunctionName() {
		return RunFunctionName;
	}

	public Object[] getRunFunctionParams() {
		return toObject(RunFunctionParams);
	}

	private static ClassHelper.classinfo[] toInfo(Object[] params) {
		if (params == null) return null;
		ClassHelper helper = new ClassHelper();
		ClassHelper.classinfo[] infos = new ClassHelper.classinfo[params.length];
		for (int i = 0; i < params.length; i++)
			infos[i] = helper.ClassInfoFromObject(params[i]);
		return infos;
	}

	private static Object[] toObject(ClassHelper.classinfo[] infos) {
		if (infos == null) return null;
		ClassHelper helper = new ClassHelper();
		Object[] params = new Object[infos.length];
		for (int i = 0; i < infos.length; i++)
			params[i] = helper.ObjectFromClassInfo(infos[i]);
		return params;
	}

	@Override
	public void close() {
	}
}
