/*
 * Binds the adaptor to XML. The constructor gives the selected worker an XML data handler and
 * records the function name and socket count on it. Errors raised before the work runs come back
 * as a default XML reply with its return flag set to false.
 */
package com.syrovia.taskscheduler.socketserver;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;

public class SocketCallAdaptorForXml extends SocketCallAdaptor{

    public SocketCallAdaptorForXml(String FunctionName, int SocketCount) throws Exception
    {
        super(FunctionName, SocketCount);
        
        // This can only happen after super(), which is where worker is assigned. The background
        // flag computed there is passed into init.
        worker.init(new WorkDataHandler(worker.newDataGenerator(WorkAdapter.XML)), isbackGroundProcess);
        worker.getDataHandler().getInputData().setFunctionName(FunctionName);
        worker.setSocketCount(SocketCount);
    }

    public String PreWorkError(String ErrorMessage, int ErrorCode)
    {
        WorkDataSet PreWorkErrorSet = WorkDataSet.getDefalutWorkDataSet();
        PreWorkErrorSet.setReturnFlag(false);
        PreWorkErrorSet.setErrorMessage(ErrorMessage);
        PreWorkErrorSet.setErrorCode(ErrorCode);

        return XmlDataGenerator.getDefalutGenerator(PreWorkErrorSet,PreWorkErrorSet).buildDefaultReturn();
    }
}
