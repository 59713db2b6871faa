/*
 * Generates search load through the IN2StdSearcher client. Each loop iteration fills the shared
 * request template, sends it, times the round trip and reports the result to the owning
 * profileSearcher until the configured run time has passed. The Configuration and its QuerySets
 * are shared with other request threads, while the searcher object belongs to this thread alone.
 */
package com.syrovia.dor.profiler.searcher;

import com.syrovia.dor.api.IN2StdSearcher;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class NrpcRequestThread extends Thread{

	private profileSearcher m_oProfiler = null;
	private Configuration m_conf = null;

	public  NrpcRequestThread(profileSearcher oProfiler) {
		m_oProfiler = oProfiler;
		m_conf = m_oProfiler.m_conf;
	}

	/**
	 * Writes the template pieces in order, replacing each QuerySet with its next keyword escaped
	 * for XML. Returns the last keyword used, or null when there is no template list.
	 */
	private String writeRequest(BufferedWriter oWriter) throws IOException {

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
	public void run() {
		// Deadline in wall-clock milliseconds; for example, runTime 60 puts it 60000 ms after the
		// start.
		long taskTimeEnd = System.currentTimeMillis() + m_conf.runTime*1000;

		long startTime;
		long endTime, searchTime;

		boolean bResponse;
		String errorMessage = null;
		Long returnValue = null;
		String query = null;

		IN2StdSearcher searcher = new IN2StdSearcher();

		while(((startTime = System.currentTimeMillis())) < taskTimeEnd)
		{
			searchTime = 0;
			bResponse = false;
			errorMessage = "search failed";
			returnValue = null;

			try
			{
				StringWriter writer = new StringWriter();
				BufferedWriter bufferedWriter =  new BufferedWriter(writer);
				query = writeRequest(bufferedWriter);
				bufferedWriter.flush();

				// newQuery resets the reused searcher before each request, and the prebuilt XML
				// string is handed over as the whole request body.
				searcher.newQuery();
				searcher.setServer(m_conf.m_serverIP,  m_conf.m_serverPort);
				searcher.setRequestData(writer.toString());
				
				bResponse = searcher.searchDocument();
				if(bResponse)
				{
					returnValue = searcher.getTotalDocumentCount();
				}
			}
			catch (ConnectException e) {
				errorMessage = e.toString();
			} catch (SocketTimeoutException e) {
				errorMessage = e.toString();
			} catch (Exception e) {
				// Only unexpected exceptions print a stack trace; connection and timeout failures
				// keep just their message.
				e.printStackTrace();
				errorMessage = e.toString();
			}

			endTime = System.currentTimeMillis();
			searchTime = endTime - startTime;

			if(query == null) query = "";
			if(returnValue == null) returnValue = 0L;
			
			if(bResponse == false)
				System.out.println(searchTime + "[ms]:" + errorMessage);
			else
				System.out.println(searchTime + "[ms]:" +returnValue + "==>" + query);

			// A request that finishes after the deadline is printed but neither counted nor
			// logged, so requests cut short at the end do not enter the statistics.
			if(endTime > taskTimeEnd) break;

			m_oProfiler.addRequestResult(bResponse, searchTime);

			// Fields are right-aligned to width 10 and tab-separated, with the error message or
			// the keyword last.
			String logString = null;
			if(bResponse == false)
				logString = String.format("%10s\t%s", searchTime, errorMessage);
			else
				logString = String.format("%10s\t%10s\t%s", searchTime, returnValue, query);
			m_oProfiler.m_historyLogger.writeLog(logString, false);
		}
	}

	/**
	 * Escapes & < > " and keeps only characters allowed in XML 1.0. Others, such as control
	 * characters below 0x20 except tab/LF/CR, are dropped. Example: "a<b" → "a&lt;b".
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
				// A high surrogate followed by a low one is copied as a pair and i skips the
				// second; a lone surrogate fits no branch and is dropped.
				rString.append(ch).append(str.charAt(++i));
			}
		}

		return rString.toString();
	}
}
