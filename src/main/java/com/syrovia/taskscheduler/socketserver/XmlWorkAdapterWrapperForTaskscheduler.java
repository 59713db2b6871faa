/*
 * Connects the generic XML work adapter wrapper to this scheduler's name factory, so requests from
 * SocketServerMain's acceptor resolve their workers through TaskWorkerFromNameFactory.
 */
package com.syrovia.taskscheduler.socketserver;

import com.syrovia.WorkDefine.WorkerFromNameFactory;
import com.syrovia.WorkDefine.XmlWorkAdapterWrapper;

/**
 *
 * @see
 *      com.syrovia.WorkDefine.XmlWorkAdapterWrapper#getWokerFromNameFactory
 *      ()
 */
public class XmlWorkAdapterWrapperForTaskscheduler extends XmlWorkAdapterWrapper
{

	@Override
	public WorkerFromNameFactory getWokerFromNameFactory()
	{
		// Returns the shared singleton rather than a new factory per call.
		return TaskWorkerFromNameFactory.getinstance();
	}
}
