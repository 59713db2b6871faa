/*
 * Builds the adaptor for XML requests. After the base lookup, it initialises the worker with an
 * XML data handler, records the function name in the input data and passes the socket count on.
 * Errors raised before the run come back as the default XML reply, carrying a false return flag,
 * the message and the code.
 */
package com.syrovia.dor.SocketServer;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;

public class SocketCallAdaptorForXml extends SocketCallAdaptor{

	public SocketCallAdaptorForXml(String FunctionName,final int SocketCount) throws Exception
	{
		super(FunctionName,SocketCount);
		worker.init(new WorkDataHandler(worker.newDataGenerator(WorkAdapter.XML)),isbackGroundProcess);
		worker.getDataHandler().getInputData().setFunctionName(FunctionName);
		worker.setSocketCount(SocketCount);
	}
	@SuppressWarnings("deprecation")
	public String PreWorkError(String ErrorMessage,int ErrorCode)
	{
		// One data set serves as both input and output, so the generated default reply carries
		// exactly the flag, message and code set here.
		WorkDataSet PreWorkErrorSet = WorkDataSet.getDefalutWorkDataSet();
		PreWorkErrorSet.setReturnFlag(false);
		PreWorkErrorSet.setErrorMessage(ErrorMessage);
		PreWorkErrorSet.setErrorCode(ErrorCode);
		return XmlDataGenerator.getDefalutGenerator(PreWorkErrorSet,PreWorkErrorSet).buildDefaultReturn();
	}
}
