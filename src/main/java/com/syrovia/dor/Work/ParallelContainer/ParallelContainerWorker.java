/*
 * Runs every worker held in the container data set through ParallelContainer, passing this
 * worker's RequestCount and ServerRole. The outcome is recorded on that same data set: true once
 * run returns, or false with the exception message if it throws.
 */
package com.syrovia.dor.Work.ParallelContainer;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.etc.ParallelContainer;

public class ParallelContainerWorker extends WorkAdapter {

	 
	@Override
	public void Excute() {
		
		ParallelContainerDataSet	ResultInfo = (ParallelContainerDataSet)this.DataHandler.getInputData();
		
		try{
			ParallelContainer	runner = new ParallelContainer(this.RequestCount);
			//Parallel Processing을 수행한다.
			runner.run(ResultInfo.getParallelObject(),ServerRole);
			
			ResultInfo.setReturnFlag(true);			
		}catch(Exception e){
			e.printStackTrace();
			ResultInfo.setErrorMessage(e.getMessage());
			ResultInfo.setReturnFlag(false);
		}
	}
	
	@Override
	public DataGenerator		newDataGenerator(int ParserCase){
		
		if(ParserCase == this.XML)
			return new ParallelContainerDataGeneratorXml(new ParallelContainerDataSet(),null);

		return null;
	}

}
