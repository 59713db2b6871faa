/*
 * Indexes plain-text records whose first four lines are title, date, writer and category and whose
 * remainder is the body. Each record becomes one document in a numbered index. process builds the
 * document through the inherited m_oIndexer, either over a socket to m_serverIP:m_serverPort or by
 * direct command, and counts documents; every m_indexMaxCount documents it releases the current
 * index writer and moves on to the next index name. close releases the writer of the index in use
 * and, in direct mode, shuts down the in-process server, so it belongs after the last process
 * call.
 */
package com.syrovia.dor.profiler.indexer.dev;

import com.syrovia.dor.SocketServer.SocketServerMain;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.profiler.indexer.IN2StdIndexer;

public class OwlimTextIndexer extends IN2StdIndexer {
	private String TITLE = "TITLE";
	private String DATE = "DATE";
	private String WRITER = "WRITER";
	private String CATEGORY = "CATEGORY";
	private String CONTENT = "CONTENT";


	int m_indexCount = 0;
	int m_indexMaxCount = 2500000;

	int m_indexSequence = 0;

	/**
	 * Shadows the inherited base name and is built as that base plus "_" and m_indexSequence; for
	 * example, base "NEWS" with sequence 0 gives "NEWS_0".
	 */
	String m_szIndexName = null;

	@Override
	public void close() throws Exception
	{

		IN2StdCommander oCommander = new IN2StdCommander();
		if(m_bUseSocket)
			oCommander.setServer(m_serverIP, m_serverPort);
		else
			oCommander.setDirectCommand();

		oCommander.releaseIndexWriter(this.m_szIndexName, true);

		if(!m_bUseSocket) SocketServerMain.closeMain();
	}

	@Override
	public boolean process(String text) throws Exception
	{
		int pos1,pos2,pos3,pos4;

		// A record needs at least four line breaks and a non-empty first line, since a break at
		// index 0 is rejected; otherwise the record is skipped and false is returned.
		if((pos1 = text.indexOf('\n')) <= 0) return false;
		if((pos2 = text.indexOf('\n', pos1+1)) <= 0) return false;
		if((pos3 = text.indexOf('\n', pos2+1)) <= 0) return false;
		if((pos4 = text.indexOf('\n', pos3+1)) <= 0) return false;
			
		String title = text.substring(0, pos1).trim();
		// Each slice starts at the previous line break, and trim removes that break along with
		// other surrounding whitespace.
		String date = text.substring(pos1, pos2).trim();
		String writer = text.substring(pos2, pos3).trim();
		String category = text.substring(pos3, pos4).trim();
		String content = text.substring(pos4).trim();

		if( m_szIndexName == null)
		{
			m_szIndexName = super.m_szIndexName + "_" + Integer.toString(m_indexSequence);
		}
		

		m_oIndexer.newDocument();

		if(m_bUseSocket)
			m_oIndexer.setServer(m_serverIP, m_serverPort);
		else
			m_oIndexer.setDirectCommand();
		
		m_oIndexer.setIndex(m_szIndexName);
		
		m_oIndexer.addSource(TITLE, title, "TEXT");
		m_oIndexer.addSource(DATE, date, "TEXT");
		m_oIndexer.addSource(WRITER, writer, "TEXT");
		m_oIndexer.addSource(CATEGORY, category, "TEXT");
		m_oIndexer.addSource(CONTENT, content, "TEXT");
		
		if(m_bProfileFTR)
		{
			m_oIndexer.addFieldFTR(TITLE, TITLE,"KOR_BIGRAM", true, false);
			m_oIndexer.addFieldFTR(TITLE, TITLE,"TERM", true, true);
			m_oIndexer.addFieldFTR(DATE, DATE, "TERM", true, true);
			m_oIndexer.addFieldFTR(WRITER, WRITER, "TERM", true, true);
			m_oIndexer.addFieldFTR(CATEGORY, CATEGORY, "TERM", true, true);
			m_oIndexer.addFieldFTR(m_szFTRFieldName, CONTENT, m_szFTRAnalyzer, m_bFTRIndex, m_bFTRStore);
		}
		if(m_bProfileTMS)
		{
			m_oIndexer.addFieldTMS("TMS", m_szTMSLang, CONTENT, m_bSaveRawStream, m_maxFeature);
		}

		m_oIndexer.setCloseAtOnce(m_bFlushByDoc);
		if(!m_oIndexer.addDocument())
		{
			throw new Exception(m_oIndexer.getLastErrorMessage());
		}

		m_indexCount++;
		// After 2,500,000 documents the writer for the current index is released and later
		// documents go to the next name, for example "NEWS_0" and then "NEWS_1".
		if(m_indexCount >= this.m_indexMaxCount)
		{
			m_indexCount = 0;

			IN2StdCommander oCommander = new IN2StdCommander();
			if(m_bUseSocket)
				oCommander.setServer(m_serverIP, m_serverPort);
			else
				oCommander.setDirectCommand();

			oCommander.releaseIndexWriter(this.m_szIndexName, true);

			m_indexSequence++;
			this.m_szIndexName = super.m_szIndexName + "_" + Integer.toString(m_indexSequence);
		}

		return true;
	}

}
