/*
 * Listens for TCP clients on a blocking NIO server channel and hands each accepted SocketChannel
 * back as a plain Object; initSocketObject must run before accept, since accept reads the channel
 * that initSocketObject opens and binds.
 */
package com.syrovia.WorkDefine.Socket;

import com.syrovia.WorkDefine.WorkAdapterWrapper;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;

public class NIOSocketAcceptor extends SocketAcceptable  {

    private ServerSocketChannel m_SocketChannel;

    public NIOSocketAcceptor(String ServerName, int SocketPort, int MaxWaitTime, int SocketThreadCount, int QueueSize, Class<? extends SocketWorkThread> Worker, Class<? extends WorkAdapterWrapper> Adapter) throws Exception {
        super(ServerName, SocketPort, MaxWaitTime, SocketThreadCount, QueueSize, Worker, Adapter);    
    }

    /**
     * Binds to all local addresses on SocketPort with QueueSize as the accept backlog; blocking
     * mode makes accept wait for a client instead of returning null.
     */
    public void initSocketObject(int SocketPort,int QueueSize) throws Exception {
       m_SocketChannel = ServerSocketChannel.open();
       m_SocketChannel.socket().bind(new InetSocketAddress(SocketPort),QueueSize);
       m_SocketChannel.configureBlocking(true);        
    }

    // accept class : SocketChannel
    @Override
    public Object accept() throws Exception{
        return m_SocketChannel.accept();
    }

}
