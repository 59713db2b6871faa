/*
 * One-shot request client: each sendCommand opens a new Socket with the configured timeouts,
 * writes the request, reads until a zero byte ends a read chunk or the stream ends, stores the
 * UTF-8 text without that final zero, and closes the socket. setTimeOut and setLinger affect only
 * later calls.
 */
package com.syrovia.WorkDefine.Socket;

import com.syrovia.util.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 서버로 접속하여 명령을 전송하고 응답을 받는 모듈
 * 
 */
public class SimpleSocketClient {
	private String serverIP;
	private int serverPort;
	private int socketConnTimeOut = 30000;
	private int socketReadTimeOut = 30000;
	/**
	 * -1 leaves SO_LINGER at its default; any value from 0 up enables it with that time.
	 */
	private int socketLingerTime  = -1;

	/**
	 * Size of each read chunk from the server.
	 */
	private static int MAX_BUF = 16*1024;
	private StringBuilder responseXML = new StringBuilder();

	public SimpleSocketClient(String serverIP, int serverPort) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
	}
	public String getIp() {
		return serverIP;
	}
	public int getPort() {
		return serverPort;
	}
	public void setLinger(int SoLingerTime)	{
		socketLingerTime = SoLingerTime;
	}
	/**
	 * Negative values keep the current timeout; the return value is always true.
	 */
	public boolean setTimeOut(int socketConnTimeOut, int socketReadTimeOut) {
		if( socketConnTimeOut >= 0 )
			this.socketConnTimeOut = socketConnTimeOut;
		if( socketReadTimeOut >= 0 )
			this.socketReadTimeOut = socketReadTimeOut;
		return true;
	}

	public boolean sendCommand(String requestXML) throws Exception {
		byte[] data = requestXML.getBytes("UTF-8");
		// With no header, the other overload adds the Const.nil terminator after the data.
		return sendCommand( null, data );
	}

	public boolean sendCommand(byte[] head, byte[] data) throws Exception {
		Socket socket			= null;
		SocketAddress socketAddress	= null;
		InputStream in			= null;
		OutputStream out		= null;

		// Each call starts with an empty response, so an earlier reply is lost.
		responseXML.setLength(0);

		int readlen	= 0;                                             
		byte[]					tbuf	= new byte[MAX_BUF];
		ByteArrayOutputStream	bout	= new ByteArrayOutputStream();

		try {
			socket = new Socket();
			socketAddress = new InetSocketAddress(serverIP, serverPort);
			socket.setSoTimeout( socketReadTimeOut );
			// SO_LINGER 설정 처리
			if( socketLingerTime > -1 )
				socket.setSoLinger(true, socketLingerTime );

			socket.connect( socketAddress, socketConnTimeOut );
			in	= socket.getInputStream();
			out	= socket.getOutputStream();

			// A caller-supplied header means the caller frames the message itself, so no
			// terminator is added.
			if( head != null )
				bout.write(head);
			bout.write(data);
			if( head == null )
				bout.write(Const.nil);
			out.write(bout.toByteArray());
			out.flush();
			bout.reset();

			// Only the last byte of each chunk is tested, so a zero inside a chunk does not stop
			// reading; end of stream also ends the loop.
			do {
				readlen = in.read(tbuf);
				if (readlen == -1)
					break;
				bout.write(tbuf,0,readlen);
			} while( tbuf[readlen-1] != 0x00 );
			byte[] buf = bout.toByteArray();
			// A trailing zero terminator is dropped; a reply without one is kept whole.
			int len = (buf.length > 0 && buf[buf.length-1] == 0) ? buf.length-1 : buf.length;
			responseXML.append(new String(buf,0,len,"UTF-8"));
			buf = null;

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				socketAddress = null;
				socket.close();
				socket = null;
				bout.close();
				bout = null;
				tbuf = null;
			} catch (Exception e) {
				throw e;
			}
		}
		return true;
	}
	public StringBuilder getResponse() {
		// Returns the live builder, which the next sendCommand or NewSender clears.
		return responseXML;
	}

	public void NewSender() {
		responseXML.setLength(0);
	}
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(serverIP)).append(":").append(serverPort)
			.append("(").append(socketConnTimeOut).append(",").append(socketReadTimeOut)
			.append(")").toString();
	}
}
