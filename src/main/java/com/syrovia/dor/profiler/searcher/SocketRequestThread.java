/*
 * Generates search load over raw TCP. Each iteration opens a new socket, sends the filled request
 * template followed by one zero character, and reads the response until the server closes the
 * connection. It then extracts a result string between the configured response markers. Timing and
 * outcome go to the shared profileSearcher until the configured run time passes, as in the
 * client-based request thread.
 */
package com.syrovia.dor.profiler.searcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Formatter;

class SocketRequestThread extends Thread
{
	profileSearcher m_oProfiler = null;
	Configuration m_conf = null;

	SocketRequestThread(profileSearcher oProfiler)
	{
		m_oProfiler = oProfiler;
		m_conf = m_oProfiler.m_conf;
	}

	/**
	 * Same template filling as the client-based thread: literal pieces are written verbatim, each
	 * QuerySet is replaced by its next escaped keyword, and the last keyword is returned.
	 */
	private String writeRequest(BufferedWriter oWriter) throws IOException
	{
		if(m_conf.m_listRequest == null)
		{
			oWriter.write(m_conf.m_requestXML);
			return null;
		}

		String query = null;
		Object o;
		int n, size = m_conf.m_listRequest.size();
		for(n = 0; n < size; n++)
		{
			o = m_conf.m_listRequest.get(n);

			if(o instanceof String)
			{
				oWriter.write((String)o);
			}
			else if(o instanceof QuerySet)
			{
				query = ((QuerySet)o).getKeyword();
				oWriter.write(spCharEncode(query));
			}
		}

		return query;
	}

	@Override
	public void run()
	{
		long taskTimeEnd = System.currentTimeMillis() + m_conf.runTime*1000;

		long startTime;
		long endTime, searchTime;

		boolean bResponse;
		String errorMessage = null;
		String returnValue = null;
		StringBuffer responseXML = new StringBuffer();
		String query = null;
		
		StringBuilder sb = new StringBuilder();
		// The formatter appends to sb, which is cleared before each log line so one builder serves
		// every iteration.
		Formatter formatter = new Formatter(sb);
		
		BufferedReader socketReader;
		BufferedWriter socketWriter;

		Socket socket = null;
		SocketAddress socketAddress = null;
		
		while(((startTime = System.currentTimeMillis())) < taskTimeEnd)
		{
			searchTime = 0;
			bResponse = false;

			returnValue = null;
			try
			{
				socket = new Socket();
				socketAddress = new InetSocketAddress(m_conf.m_serverIP, m_conf.m_serverPort);
				socket.connect(socketAddress, m_conf.m_msConnTimeOut);
				// The connection timeout bounds connect, while the read timeout applies to each
				// blocking read of the response.
				socket.setSoTimeout(m_conf.m_msRecvTimeOut);

				socketReader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));
				socketWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF-8"));

				query = writeRequest(socketWriter);
				socketWriter.write(new char[1]);
				socketWriter.flush();

				responseXML.setLength(0);
				String line;
				// Reads until the server closes its side; readLine drops line breaks, so the
				// markers are matched against the joined text.
				while((line = socketReader.readLine()) != null)
				{
					responseXML.append(line);
				}

				// Success means a complete response was read, whatever it contains.
				bResponse = true;

				if(m_conf.m_responseHead != null)
				{
					int head, tail=-1;

					// For example, head "<TOTAL>" and tail "</TOTAL>" turn "..<TOTAL>42</TOTAL>.."
					// into "42". Without a tail match the value runs to the end of the response,
					// and without a head match it stays empty.
					head = responseXML.indexOf(m_conf.m_responseHead);
					if(head >= 0)
					{
						if(m_conf.m_responseTail != null)
							tail = responseXML.indexOf(m_conf.m_responseTail, head);
						if(tail <= 0)
							tail = responseXML.length();

						returnValue = responseXML.substring(head+m_conf.m_responseHead.length(), tail);
					}
				}
			}
			catch (ConnectException e) {
				errorMessage = e.toString();
			} catch (SocketTimeoutException e) {
				errorMessage = e.toString();
			} catch (Exception e) {
				errorMessage = e.toString();
			} finally {
				try {
					// Closing runs on every outcome, and a close failure replaces the error
					// message.
					socket.close();
				} catch (Exception e) {
					errorMessage = e.toString();
				}
			}

			endTime = System.currentTimeMillis();
			searchTime = endTime - startTime;

			if(query == null) query = "";
			if(returnValue == null) returnValue = "";

			if(bResponse == false)
				System.out.println(searchTime + "[ms]:" + errorMessage);
			else
				System.out.println(searchTime + "[ms]:" +returnValue + "==>" + query);

			// As in the other thread, a request ending after the deadline is printed but not
			// recorded.
			if(endTime > taskTimeEnd) break;

			m_oProfiler.addRequestResult(bResponse, searchTime);

			sb.setLength(0);
			if(bResponse == false)
				formatter.format("%10s\t%s", searchTime, errorMessage);
			else
				formatter.format("%10s\t%10s\t%s", searchTime, returnValue, query);
			m_oProfiler.m_historyLogger.writeLog(sb.toString(), false);
		}
	}
	
	/**
	 * Escapes XML special characters and drops characters outside XML 1.0, as the other request
	 * thread does.
	 */
	protected String spCharEncode(String str)
	{
		if (str == null)
			return str;

		char ch;

		StringBuffer rString = new StringBuffer();

		for (int i = 0; i < str.length(); i++)
		{
			ch = str.charAt(i);

			if (ch == '&')
			{
				rString.append("&amp;");
			} else if (ch == '<')
			{
				rString.append("&lt;");
			} else if (ch == '>')
			{
				rString.append("&gt;");
			} else if (ch == '"')
			{
				rString.append("&quot;");
			} else if (ch == 0x9)
			{
				rString.append(ch);
			} else if (ch == 0xA)
			{
				rString.append(ch);
			} else if (ch == 0xD)
			{
				rString.append(ch);
			} else if (0x20 <= ch && ch <= 0xD7FF)
			{
				rString.append(ch);
			} else if (0xE000 <= ch && ch <= 0xFFFD)
			{
				rString.append(ch);
			} else if (Character.isHighSurrogate(ch) && i + 1 < str.length() && Character.isLowSurrogate(str.charAt(i + 1)))
			{
				rString.append(ch).append(str.charAt(++i));
			} else if (0x10000 <= ch && ch <= 0x10FFFF)
			{
				rString.append(ch);
			}
		}

		return rString.toString();
	}
}
