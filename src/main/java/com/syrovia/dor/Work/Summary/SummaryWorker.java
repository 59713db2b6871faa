/*
 * Runs a summary request on the server side. It takes the input and output sets from the inherited
 * DataHandler, lets SummarySearcher fill the output, and records the outcome in the output's
 * return flag and error message.
 */
package com.syrovia.dor.Work.Summary;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.search.SummarySearcher;
import com.syrovia.util.LogUtil;

public class SummaryWorker extends WorkAdapter{

	@Override
	public void Excute() {				
		SummaryDataSetInput inData 		= (SummaryDataSetInput)DataHandler.getInputData();
		SummaryDataSetOutput outData	= (SummaryDataSetOutput)DataHandler.getOutputData();
		try{
			SummarySearcher summarySchr 	= new SummarySearcher();
			summarySchr.search(inData, outData);
			// The flag is true only when search returns without throwing.
			outData.setReturnFlag(true);
		}catch (java.lang.OutOfMemoryError oome) {
			outData.setReturnFlag(false);
			outData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(oome));	
		}
		catch (SearchHandler.IndexFileNotFoundException ne) {
			outData.setReturnFlag(false);
			outData.setErrorMessage(LogUtil.WARN, ne.getMessage());
		} 
		catch (Exception e) {
			outData.setReturnFlag(false);
			outData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}
	
	@Override
	public DataGenerator newDataGenerator(int ParserCase) {
		// Only the XML parser case gets a generator; any other case gets null.
		if(ParserCase==XML){
			return new SummaryDataGeneratorXml(new SummaryDataSetInput(), new SummaryDataSetOutput());	
		}
		return null;
	}

}
