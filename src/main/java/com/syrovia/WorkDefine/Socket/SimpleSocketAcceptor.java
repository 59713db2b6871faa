/*
 * Plain blocking acceptor: it opens a java.net.ServerSocket on the given port, with QueueSize as
 * its connection backlog, and hands out each accepted Socket as an Object.
 */
package com.syrovia.WorkDefine.Socket;

import com.syrovia.WorkDefine.WorkAdapterWrapper;

import java.net.ServerSocket;

public class SimpleSocketAcceptor extends SocketAcceptable {
	private ServerSocket serverSocket;
	
	public SimpleSocketAcceptor(String ServerName, int SocketPort, 
			int MaxWaitTime, int SocketThreadCount, int QueueSize, 
			Class<?extends SocketWorkThread> Worker, Class<?extends WorkAdapterWrapper>Adapter
			) throws Exception {
		super(ServerName, SocketPort, MaxWaitTime, SocketThreadCount, QueueSize, Worker, Adapter);
	}

	@Override
	public void initSocketObject(int SocketPort, int QueueSize) throws Exception {
		serverSocket = new ServerSocket(SocketPort, QueueSize);
	}

	@Override
	public Object accept() throws Exception {
		// Blocks until a client connects.
		return serverSocket.accept();
	}
}
