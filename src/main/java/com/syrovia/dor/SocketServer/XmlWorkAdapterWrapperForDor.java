package com.syrovia.dor.SocketServer;

import com.syrovia.WorkDefine.WorkerFromNameFactory;
import com.syrovia.WorkDefine.XmlWorkAdapterWrapper;

public class XmlWorkAdapterWrapperForDor extends XmlWorkAdapterWrapper
{
	/**
	 * Returns the shared factory instance, so every wrapper resolves names with the same mapping.
	 */
	public WorkerFromNameFactory getWokerFromNameFactory()
	{
		return DORWorkerFromNameFactory.getinstance();
	}
}
