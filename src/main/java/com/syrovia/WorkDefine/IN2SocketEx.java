/*
 * Opens a new TCP connection for each request to one fixed host and port, writes the request
 * bytes, and reads the reply until a chunk ends in a zero byte or the peer closes. The reply is
 * decoded as UTF-8 into a reused buffer that getResponse exposes. Timeouts and linger must be set
 * before sendCommand, because each call reads them when it builds its socket. Each call clears the
 * previous response first.
 */
package com.syrovia.WorkDefine;

import com.syrovia.util.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class IN2SocketEx 
{
	private String serverIP;
	private int serverPort;

	/**
	 * Both timeouts are in milliseconds and default to 30 s; a linger of -1 means SO_LINGER is
	 * left at the socket default.
	 */
	private int socketConnTimeOut = 30 * 1000;
	private int socketReadTimeOut = 30 * 1000;	
	private int socketLingerTime = -1;
	
	/**
	 * Size of each read chunk (16384 bytes), not a cap on the whole response.
	 */
	private static int MAX_BUF = 16 * 1024;
	/**
	 * Same object for the life of this instance: sendCommand and NewSender empty it in place, so a
	 * reference taken from getResponse changes on the next send.
	 */
	private StringBuffer responseXML = new StringBuffer();

	public IN2SocketEx(String serverIP, int serverPort)	
	{
		this.serverIP = serverIP;
		this.serverPort = serverPort;
	}
	public String getIp(){return this.serverIP;}
	public int getPort(){ return this.serverPort;	}

	public void setLinger(int SoLingerTime) {socketLingerTime = SoLingerTime;}
	
	/**
	 * A negative argument keeps the current value; 0 is passed to the socket, where
	 * java.net.Socket treats it as no timeout. Always returns true.
	 */
	public boolean setTimeOut(int socketConnTimeOut,int socketReadTimeOut) 
	{
		if(socketConnTimeOut >= 0) this.socketConnTimeOut = socketConnTimeOut;
		if(socketReadTimeOut >= 0) this.socketReadTimeOut = socketReadTimeOut;
		return true;
	}

	public boolean sendCommand(String requestXML) throws Exception 
	{
		// A null head makes the other overload append Const.nil after the data.
		byte[] data = requestXML.getBytes("UTF-8");
		return sendCommand(null,data);
	}

	public boolean sendCommand(byte[] head,byte[] data) throws Exception
	{
		Socket socket = null;
		SocketAddress socketAddress = null;
		InputStream in = null; 
		OutputStream out = null;

		responseXML.setLength( 0 );
		int readlen = 0;
		byte[] tbuf = new byte[MAX_BUF];
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		try 
		{
			socket = new Socket();
			socketAddress = new InetSocketAddress(serverIP, serverPort);

			// With the read timeout set, in.read throws SocketTimeoutException after that long
			// without data.
			socket.setSoTimeout(this.socketReadTimeOut);
			// The linger value is in seconds, as java.net.Socket.setSoLinger takes it.
			if(socketLingerTime > -1)
			{
				socket.setSoLinger(true, this.socketLingerTime);
			}
			socket.connect(socketAddress, this.socketConnTimeOut);

			in = socket.getInputStream();
			out = socket.getOutputStream();
			// With a head, head and data are sent as-is and nothing is appended; without one, the
			// data is followed by Const.nil.
			if(head != null) bout.write(head);
			bout.write(data);
			if(head == null) 	bout.write(Const.nil);
			out.write(bout.toByteArray());
			out.flush();
			
			bout.reset();
			// read until the response ends with a zero byte or the stream closes
			while((readlen = in.read(tbuf)) != -1)
			{
				bout.write(tbuf, 0, readlen);
				// Only the last byte of each chunk is tested, so reading stops when a zero byte
				// arrives as the final byte of a read.
				if(tbuf[readlen-1] == 0)	break;
			}

			// a trailing zero byte is the terminator and is not part of the response
			byte[] buf = bout.toByteArray();
			// For received bytes 'O','K',0, len is 2 and the response is "OK"; an empty stream
			// yields "".
			int len = (buf.length > 0 && buf[buf.length-1] == 0) ? buf.length-1 : buf.length;
			responseXML.append(new String(buf,0,len,"UTF-8"));
			buf = null;
		} 
		catch (Exception e) 
		{
			// On any failure the exception goes to the caller and responseXML stays empty, since
			// it was cleared above.
			throw e;
		}
		finally
		{
			try 
			{
				socketAddress = null;
				// Closing the socket also closes its input and output streams.
				socket.close();
				socket = null;
				
				bout.close();
				bout = null;
				tbuf = null;
			} 
			catch (Exception e) 
			{
				throw e;
			}
		}
		return true;
	}

	public StringBuffer getResponse() 	{		return this.responseXML;	}

	public void NewSender() { responseXML.setLength( 0 ); }
	/**
	 * Formats as host:port(connTimeout,readTimeout), for example host:9000(30000,30000).
	 */
	public String toString(){ 
		return new StringBuilder(String.valueOf(this.serverIP))
				.append(":").append(this.serverPort)
				.append("(").append(this.socketConnTimeOut).append(",").append(this.socketReadTimeOut)				
				.append(")").toString();
	}
}
