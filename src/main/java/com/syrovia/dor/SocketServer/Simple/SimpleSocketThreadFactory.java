/*
 * Each makeObject call creates a new DorSocketWorkThread for the worker pool.
 */
package com.syrovia.dor.SocketServer.Simple;

import com.syrovia.dor.SocketServer.SocketThreadFactory;

public class SimpleSocketThreadFactory extends SocketThreadFactory {

	@Override
	public Object makeObject() {
		return new DorSocketWorkThread();
	}

	
	
}
