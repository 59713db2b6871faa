/*
 * Hands the index broker's shared name-to-worker factory to the generic XML work wrapper, so
 * wrapped work is resolved through IBWorkerFromNameFactory.
 */
package com.syrovia.indexmanager.indexbroker.server;

import com.syrovia.WorkDefine.WorkerFromNameFactory;
import com.syrovia.WorkDefine.XmlWorkAdapterWrapper;

public class XmlWorkAdapterWrapperForIndexBroker extends XmlWorkAdapterWrapper {

	@Override
	public WorkerFromNameFactory getWokerFromNameFactory() {
		return IBWorkerFromNameFactory.getinstance();
	}

}
