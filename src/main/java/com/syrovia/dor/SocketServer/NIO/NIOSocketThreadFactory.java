/*
 * makeObject creates a new NIOFileSocketWorkThread for each call.
 */
package com.syrovia.dor.SocketServer.NIO;

import com.syrovia.dor.SocketServer.SocketThreadFactory;

public class NIOSocketThreadFactory extends SocketThreadFactory {

    @Override
    public Object makeObject() {
        return new NIOFileSocketWorkThread();
    }

}
