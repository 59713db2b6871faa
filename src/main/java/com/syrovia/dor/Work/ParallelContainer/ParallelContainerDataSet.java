package com.syrovia.dor.Work.ParallelContainer;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.SocketServer.DORWorkerFromNameFactory;

import java.util.ArrayList;

/**
 * 여러 Worker를 하나의 요청으로 묶어 동시에 실행하기 위한 WorkDataSet.
 *	각각의 Worker는 전달된 WorkDataHandler로 초기화된다. 
 */
public final class ParallelContainerDataSet extends WorkDataSet {

	private	 ArrayList<WorkAdapter> WorkObjects = new ArrayList<WorkAdapter>();
	
	public	ParallelContainerDataSet(){
		this.FunctionName = "ParallelContainer";
	}

	//동시에 실행되어야할 WorkDataHandler를 설정한다.
	public	void		addParallelObject(WorkDataHandler	oContainerHandler){
		WorkAdapter	worker = DORWorkerFromNameFactory.getinstance().getWorkerFromName(oContainerHandler.getInputData().getFunctionName());
		worker.init(oContainerHandler);
		WorkObjects.add(worker);
	}
	
	//동시에 실행될 Worker들을 돌려준다.
	public	ArrayList<WorkAdapter>	getParallelObject(){
		return	WorkObjects;
	}
	
	@Override
	public void close() {

		for(int i=0;i<WorkObjects.size();i++){
			WorkObjects.get(i).close();
		}
		
		WorkObjects.clear();
	}
}
