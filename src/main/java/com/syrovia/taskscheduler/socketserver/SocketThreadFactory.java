/*
 * Pool factory that creates SocketWorkThread objects and, whenever one is returned, calls its
 * finalize to drop its socket.
 */
package com.syrovia.taskscheduler.socketserver;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class SocketThreadFactory extends BasePoolableObjectFactory {

    @Override
    public Object makeObject() {

        return new SocketWorkThread();

    }

    @Override
    public void passivateObject(Object obj) {

        SocketWorkable workThread = (SocketWorkable) obj;
        workThread.finalize();

    }

}
