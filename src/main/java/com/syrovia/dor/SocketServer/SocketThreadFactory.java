/*
 * Pool factory base for SocketWorkable objects; when an object goes back to the pool, its finalize
 * is called so it is reset before reuse.
 */
package com.syrovia.dor.SocketServer;

import org.apache.commons.pool.BasePoolableObjectFactory;

public abstract class SocketThreadFactory extends BasePoolableObjectFactory {

	public void passivateObject(Object obj) {
		SocketWorkable objWorkable = (SocketWorkable) obj;
		objWorkable.finalize();
	}

}
