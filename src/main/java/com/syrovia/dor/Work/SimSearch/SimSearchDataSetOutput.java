/*
 * Result holder for a similarity search that tags itself with the SimSearch function name and
 * otherwise relies on the general search output.
 */
package com.syrovia.dor.Work.SimSearch;

import com.syrovia.dor.Work.GeneralSearch.GeneralSearchDataSetOutput;

public class SimSearchDataSetOutput extends GeneralSearchDataSetOutput
{
	public SimSearchDataSetOutput()
	{
		FunctionName = "SimSearch";
	}
	
	/**
	 *close
	 *
	 * <p>설명 : SimSearchDataSetOutput의 모든 리소스를 반환한다. (메모리등)</p> 
	 *
	 */
	public void close() {
		super.close();
	}
}
