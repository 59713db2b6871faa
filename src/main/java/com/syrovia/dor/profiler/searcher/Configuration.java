/*
 * Reads the profiler's XML settings with JDOM and prepares the request template that the request
 * threads fill in. loadConfiguration parses sections in a fixed order. Most sections are guarded,
 * so a missing element or an unparsable number surfaces as an exception naming that section; the
 * optional RESPONSE markers are simply skipped when absent. Finally the REQUEST text is cut at
 * every query-set name into m_listRequest, which the threads afterwards only read.
 */
package com.syrovia.dor.profiler.searcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

class Configuration {
	int threadFrom = 1;
	int threadTo = 1;
	int threadInc = 1;

	String m_serverIP = "127.0.0.1";
	int m_serverPort = 10000;
	int m_msConnTimeOut = 30000;
	int m_msRecvTimeOut = 300000;

	/**
	 * Run duration in seconds; the threads multiply it by 1000.
	 */
	int runTime;

	String m_requestXML = null;
	String m_responseHead = null;
	String m_responseTail = null;

	boolean m_queryLogOut = false;

	Hashtable<String, QuerySet> m_htQuerySet = null;
	/**
	 * The template split into pieces: literal Strings with a QuerySet between each pair, starting
	 * and ending with a String that may be empty. It stays null when no query set is defined, and
	 * the threads then send m_requestXML as is.
	 */
	List<Object> m_listRequest = null;


	void loadConfiguration(String configPath) throws Exception
	{
		File confFile = new File(configPath);
		if(!confFile.exists())
			throw new FileNotFoundException(configPath);

		SAXBuilder builder = new SAXBuilder();

		Element root, oElement = null;
		List<Element> oChildList = null;

		Document doc = builder.build(confFile);

		root = doc.getRootElement();


		try { // RUN
			oElement = root.getChild("RUN").getChild("THREAD");

			threadFrom = Integer.parseInt(oElement.getChild("FROM").getTextTrim());
			threadTo = Integer.parseInt(oElement.getChild("TO").getTextTrim());
			threadInc = Integer.parseInt(oElement.getAttributeValue("inc"));

			runTime = Integer.parseInt(root.getChild("RUN").getChild("TIME").getTextTrim().trim());
		} catch (Exception e) {
			throw new Exception("Check <RUN></RUN>");
		}


		try { // QUERY_SET
			oChildList = root.getChildren("QUERY_SET");
			String key, bRandom, szFileName,  trimLeft, trimRight;
			QuerySet querySet;

			int i;
			for(i = 0; i < oChildList.size(); i++)
			{
				oElement = oChildList.get(i);

				key = oElement.getAttributeValue("name");
				bRandom = oElement.getChild("RANDOM").getTextTrim();
				szFileName = oElement.getChild("FILE").getTextTrim();
				trimLeft = oElement.getChild("TRIM_LEFT").getTextTrim();
				trimRight = oElement.getChild("TRIM_RIGHT").getTextTrim();

				// Empty markers become null, which QuerySet.load treats as no trimming on that
				// side.
				if(trimLeft.length() <= 0) trimLeft = null;
				if(trimRight.length() <= 0) trimRight = null;

				querySet = new QuerySet();

				try
				{
					// A failed load is only printed, and the set is still registered, so
					// getKeyword then yields empty strings or whatever lines were read before the
					// failure.
					querySet.load(szFileName, Boolean.parseBoolean(bRandom), trimLeft, trimRight);
				}
				catch (Exception e) {
					System.out.println("Can't load query file!: "+e.toString());
				}

				if(m_htQuerySet == null) m_htQuerySet = new Hashtable<String, QuerySet>();
				m_htQuerySet.put(key, querySet);
			}
		} catch (Exception e) {
			throw new Exception("Check <QUERY_SET></QUERY_SET>");
		}


		try { // SERVER
			oElement = root.getChild("SERVER");

			m_serverIP = oElement.getChild("IP").getTextTrim();
			m_serverPort = Integer.parseInt(oElement.getChild("PORT").getTextTrim());
		} catch (Exception e) {
			throw new Exception("Check <SERVER></SERVER>");
		}

		try { // SOCKET_TIME_OUT
			oElement = root.getChild("SOCKET_TIME_OUT");

			// Values are given in seconds; for example, 30 becomes 30000 ms.
			m_msConnTimeOut = 1000*Integer.parseInt(oElement.getChild("CONNECTION").getTextTrim());
			m_msRecvTimeOut = 1000*Integer.parseInt(oElement.getChild("RESPONSE").getTextTrim());
		} catch (Exception e) {
			throw new Exception("Check <TIME_OUT></TIME_OUT>");
		}

		m_queryLogOut = Boolean.parseBoolean(root.getChild("QUERY_LOG_OUT").getTextTrim());

		try { // REQUEST
			m_requestXML = root.getChild("REQUEST").getText();
			if(m_requestXML == null)
				throw new Exception("Check <REQUEST></REQUEST>");
			m_requestXML = m_requestXML.trim();
		} catch (Exception e) {
			throw new Exception("Check <REQUEST></REQUEST>");
		}

		try { // RESPONSE
			oElement = root.getChild("RESPONSE");

			m_responseHead = oElement.getChild("TRIM_LEFT").getTextTrim();
			m_responseTail = oElement.getChild("TRIM_RIGHT").getTextTrim();


		} catch (Exception e) {}


		if(m_htQuerySet != null && m_htQuerySet.size() > 0){
			m_listRequest = new ArrayList<Object>();

			String[] keys= new String[m_htQuerySet.size()];
			m_htQuerySet.keySet().toArray(keys);

			String key;
			int i,n, head=0;

			// Checks every position for any query-set name. On a match it appends the text before
			// the name and then the set, and n jumps past the name, with n-- offsetting the loop's
			// n++. For example, with a set named KW, "<q>KW</q>" becomes "<q>", the set, "</q>".
			// When one name is a prefix of another, Hashtable key order decides which one matches.
			for(n = 0; n < m_requestXML.length(); n++)
			{
				for(i = 0; i < keys.length; i++)
				{
					key = keys[i];
					if(m_requestXML.startsWith(key, n) == false) continue;

					m_listRequest.add(m_requestXML.substring(head, n));
					m_listRequest.add(m_htQuerySet.get(key));
					head = n+=key.length();
					n--;
					break;
				}
			}
			m_listRequest.add(m_requestXML.substring(head));
		}
	}

}
