/*
 * Runs one similarity search per call. Excute takes the input and output sets held by the data
 * handler, hands them to a new SimSearcher tagged with this worker's pid, and records success or
 * failure on the output. newDataGenerator builds the XML generator with fresh SimSearch input and
 * output sets.
 */
package com.syrovia.dor.Work.SimSearch;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.search.SearchHandler;
import com.syrovia.dor.search.SimSearcher;
import com.syrovia.util.LogUtil;

import org.apache.lucene.queryparser.classic.ParseException;

public class SimSearchWorker extends WorkAdapter
{
	public SimSearchWorker()
	{
	}

	/**
	 * Never throws: every failure sets the return flag false and records an error message on the
	 * output.
	 */
	public void Excute()
	{
		// These casts assume the handler holds SimSearch sets; other types throw
		// ClassCastException, which the final Exception handler records.
		SimSearchDataSetInput SearchInfo = (SimSearchDataSetInput)DataHandler.getInputData();
		SimSearchDataSetOutput ResultInfo = (SimSearchDataSetOutput)DataHandler.getOutputData();

		try {
			SimSearcher searcher = new SimSearcher();
			searcher.setPid(this.pid);
			searcher.search(SearchInfo,ResultInfo);
			// The flag becomes true only when search returns without throwing.
			ResultInfo.setReturnFlag(true);
			searcher = null;
		} catch (OutOfMemoryError oome) {
			ResultInfo.setReturnFlag(false);
			ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(oome));
		} catch (SearchHandler.IndexFileNotFoundException ne) {
			ResultInfo.setReturnFlag(false);
			ResultInfo.setErrorMessage(LogUtil.WARN, ne.getMessage());
		} catch(ParseException pe) {
			ResultInfo.setReturnFlag(false);
			ResultInfo.setErrorMessage(LogUtil.WARN, pe.getMessage());
		} catch (Exception e) {
			ResultInfo.setReturnFlag(false);
			ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	public DataGenerator newDataGenerator(int ParserCase)
	{
		// Only the XML parser case is supported; any other case returns null.
		if(ParserCase == XML) {
			return new SimSearchDataGeneratorXml(new SimSearchDataSetInput(),new SimSearchDataSetOutput());
		}
		return null;
	}
}
