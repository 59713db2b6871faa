/*
 * Bundles several DORRunable requests so they run as one call. add records each runnable and its
 * data handler in matching order. request executes the bundle and hands each returned handler back
 * to its runnable, so the runnable's getters read the results. clear closes the held handlers and
 * rebuilds the data set and handler for reuse.
 */
package com.syrovia.dor.api;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.Work.ParallelContainer.ParallelContainerDataGeneratorXml;
import com.syrovia.dor.Work.ParallelContainer.ParallelContainerDataSet;
import com.syrovia.dor.Work.ParallelContainer.ParallelContainerWorker;
import com.syrovia.dor.api.common.DORRunable;

import java.util.ArrayList;

public class IN2ParallelContainer extends DORRunable {

	private ParallelContainerDataSet ContainDatas		= null;
	private WorkDataSet 			 responseData 		= null;

	private ArrayList<DORRunable> ParallelObject = new ArrayList<DORRunable>();

	public IN2ParallelContainer() {
		responseData = WorkDataSet.getDefalutWorkDataSet();
		// clear also performs init, and the list is empty here, so nothing is closed.
		clear();
	}

	/**
	 * 병렬 수행 객체 등록 내용 초기화
	 */
	public void clear(){
		// Closes the handlers of the previously added runnables before they are forgotten.
		for(int i=0;i<ParallelObject.size();i++){
			(ParallelObject.get(i)).getWorkDataHandler().close(); 
		}
		ParallelObject.clear();		
		init();
	}

	@Override
	public void setDirectCommand() {		
		setDirectCommand(new ParallelContainerWorker());
	}

	@Override
	protected void init() {
		ContainDatas			= new ParallelContainerDataSet();
		initDataHandler(new WorkDataHandler(new ParallelContainerDataGeneratorXml(ContainDatas, responseData)));
	}

	/**
	 * 병렬로 수행될 객체를 등록한다.
	 * 
	 * @param Container 병렬로 수행될 객체
	 */
	public void add( DORRunable Container ){
		ParallelObject.add(Container);
		// ParallelObject and ContainDatas must keep the same order, because request matches them
		// by index.
		ContainDatas.addParallelObject(Container.getWorkDataHandler());
	}
	
	/**
	 * 병렬로 수행될 객체들을 등록한다.
	 * 
	 * @param Containers 병렬로 수행될 객체 리스트
	 */
	public void add(DORRunable[] Containers){
		for(int i=0;i<Containers.length;i++){
			ParallelObject.add(Containers[i]);
			ContainDatas.addParallelObject(Containers[i].getWorkDataHandler());
		}
	}
	
	/**
	 * 수행 결과 정상 여부 및 결과를 이미 add된 객체에 대한 정보에 설정한다.
	 * 
	 * @return 성공 여부
	 */
	public boolean request(){
		try{
			Excute();
			// The i-th returned handler replaces the handler of the i-th added runnable.
			ArrayList<WorkAdapter> responseDatas = ContainDatas.getParallelObject();
			for(int i=0;i<responseDatas.size();i++){
				(ParallelObject.get(i)).setWorkDataHandler(responseDatas.get(i).getDataHandler());
			}
			return ContainDatas.getReturnFlag();
		}catch(Exception e){
		} 
		// Any exception from the run is swallowed and reported as false.
		return false;
	}

}
