/*
 * Opens a blocking ServerSocketChannel on the given port and backlog with an accept timeout. It
 * then passes the thread count and an NIOSocketThreadFactory to the inherited init, so pooled
 * workers are NIOFileSocketWorkThread instances. accept returns the next client's SocketChannel,
 * or null.
 */
package com.syrovia.dor.SocketServer.NIO;

import com.syrovia.dor.SocketServer.SocketThreadFactory;
import com.syrovia.dor.SocketServer.SocketThreadable;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;

public class NIOSocketThread extends
        SocketThreadable {

    private ServerSocketChannel m_SocketChannel = null;

    @Override
    public boolean init(String serverName, int socketPort, int socketSoTimeout, int socketQueue, int socketThread ) {
        m_socketSoTimeout = socketSoTimeout;
        m_serverName = serverName;
        try {
            m_SocketChannel = ServerSocketChannel.open();
            // socketQueue is the backlog of pending connections.
            m_SocketChannel.socket().bind(new InetSocketAddress(socketPort), socketQueue);
            // With this timeout, a blocking accept throws after socketSoTimeout milliseconds
            // without a client.
            m_SocketChannel.socket().setSoTimeout(socketSoTimeout);
            m_SocketChannel.configureBlocking(true);
            SocketThreadFactory stf = new NIOSocketThreadFactory();
            init(socketThread, stf);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while binding or configuring is reported as false rather than thrown.
            return false;
        }
    }

    @Override
    public Object accept() {
        try {
            // A timeout or any other error is printed, and null is returned instead.
            return m_SocketChannel.accept();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
