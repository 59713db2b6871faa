/*
 * Runs the search for one request and creates the XML generator for this work type: Excute takes
 * the input and output sets from the inherited DataHandler, hands them to DorObjectSearcher, and
 * records success or failure in the output's return flag.
 */
package com.syrovia.dor.Work.DorSearcher;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.search.DorObjectSearcher;
import com.syrovia.util.LogUtil;

public class DorSearcherWorker extends WorkAdapter {

    @Override
    public void Excute() {
        DorSearcherDataSetInput request = (DorSearcherDataSetInput) DataHandler.getInputData();
        DorSearcherDataSetOutput response = (DorSearcherDataSetOutput) DataHandler.getOutputData();
        DorObjectSearcher searcher = new DorObjectSearcher();

        try {
            searcher.DorObjectSearch(request, response);
            response.setReturnFlag(true);
        } catch (Exception e) {
            // On failure the stack trace goes into the error message, and the false flag makes
            // server_build send the default reply.
            response.setReturnFlag(false);
            response.setErrorMessage(LogUtil.INFO, LogUtil.getTrace(e));
        }
    }

    @Override
    public DataGenerator newDataGenerator(int ParserCase) {
        if (ParserCase == XML) {
            return new DorSearcherDataGeneratorXml(new DorSearcherDataSetInput(), new DorSearcherDataSetOutput());
        }
        return null;
    }
}
