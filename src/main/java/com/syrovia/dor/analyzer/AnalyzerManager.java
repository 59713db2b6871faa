/*
 * Turns text into indexed or query forms keyed by analysis-type bits. getAnalyzedStream splits a
 * mode into type, language and option parts. It builds the copy and n-gram forms locally and
 * clears each handled bit. Any bits still left go, with language and option, to a remote analyzer
 * over IN2TMSAnalyzer, retried on codes in Runable.ErrorCodeSet. queryString adds a per-language
 * result cache. All settings are static and shared, and init must get a port other than -1 before
 * any server analysis happens.
 */
package com.syrovia.dor.analyzer;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.dor.util.CharNormalizer;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.tms.analysis.Ngrammer;
import com.syrovia.tms.api.IN2TMSAnalyzer;
import com.syrovia.tms3.util.TYPE;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyzerManager
{
	private static String				AnalyzeServerIp		= null;
	/**
	 * A value of -1 means no server is configured; analyzeString and getAnalyzedStream both check
	 * it.
	 */
	private static int					AnalyzeServerPort	= -1;
	private static int					SocketReadTimeout	= 60 * 1000;
	private static boolean				m_bBigramIgnoreWhitespace		= false;
	private static boolean				m_bCharacterNormalize		= false;
	private static boolean				m_bStrictWhitespace	= false;
	/**
	 * Total number of attempts, not extra retries, so with 1 the server is called once.
	 */
	private static int 					RetryCount = 1;
	
	public static void setBigramIgnoreWhitespace(boolean UseBigramIgnoreSpace)
	{
		m_bBigramIgnoreWhitespace = UseBigramIgnoreSpace;
	}
	
	public static void setStrictWhitespace(boolean UseBigramStrictSpace)
	{
		m_bStrictWhitespace = UseBigramStrictSpace;
	}
	
	public static void setCharacterNormalize(boolean UseCharacterNormalize)
	{
		m_bCharacterNormalize = UseCharacterNormalize;
	}
	
	static public void init(String Ip, int Port, int ConnTimeOut, int ReadTimeOut) throws Exception
	{
		// Port -1 leaves every setting unchanged, so the server stays unconfigured.
		if (Port != -1)
		{
			AnalyzeServerIp = Ip;
			AnalyzeServerPort = Port;
			SocketReadTimeout = ReadTimeOut;
			Runable.setDefaultConnTime(ConnTimeOut);
		}
	}

	// LogCase 0 writes to the searcher log, 1 to the indexer log
	private static void logWriteforAnalyzeError(int LogCase, String MainMessage, Object...obj)
	{
	    if (LogCase == 0) {
	    	LogUtil.Searcher.error(MainMessage, obj);
	    } else if (LogCase == 1) {
	    	LogUtil.Indexer.error(MainMessage, obj);
	    }
	}
	
	private static Map<Long, String> analyzeString(String szSource, long AnalyzeMode, int LogCase)
	{
		if (AnalyzeServerPort == -1)
		{
			LogUtil.Server.warn("check init TMSAnalyzer in in2dor.ini (MORPHSERVER.IP, MORPHSERVER.PORT)");
			return null;
		}
		Map<Long, String> result = null;
		// Retries only while the error code is in Runable.ErrorCodeSet; success or any other error
		// ends the loop, and the last attempt's result, possibly null, is returned.
		for (int CurrCount = 0; CurrCount < RetryCount; CurrCount++)
		{
			// A fresh holder per attempt keeps an earlier code from forcing another retry.
			uInteger ErrorCode = new uInteger(0);
			result = runTMSAnalyzer(szSource, AnalyzeMode, LogCase, ErrorCode);
			if ( Runable.ErrorCodeSet.contains(ErrorCode.value) )
			{
				logWriteforAnalyzeError(LogCase, "Retry AnalyzeString...{}", CurrCount);
			} else
				break;
		}
		return result;
	}
	
	/**
	 * Mutable int box that lets runTMSAnalyzer hand back the error code as an out-parameter.
	 */
	public static class uInteger {
	    public int value;
	    public uInteger(int val) { value = val; }
	    public void set(int val) { value = val;	}
	}

	private static Map<Long, String> runTMSAnalyzer(String szSource, long AnalyzeMode, int LogCase, uInteger ErrorCode)
	{
		IN2TMSAnalyzer command = new IN2TMSAnalyzer();
		command.setServer(AnalyzeServerIp, AnalyzeServerPort);
		command.setSocketTimeOut(SocketReadTimeout);
		Map<Long, String> result = command.getRawStream(szSource, AnalyzeMode);
		if (result == null)
		{
			ErrorCode.set( command.getLastErrorCode() );
			// Retryable codes are not logged here, since analyzeString logs a retry message for
			// them instead.
			if ( !Runable.ErrorCodeSet.contains(ErrorCode.value))
				logWriteforAnalyzeError(LogCase, "analyzeString : {} {}", TYPE.toString(AnalyzeMode), command.getLastErrorMessage());
			
		}
		return result;
	}
	
	private static String analyzeStringForSingleRequest(String szSource, long AnalyzeMode, int LogCase) {
		Map<Long, String> rs = getAnalyzedStream(szSource, AnalyzeMode, LogCase);
		// Tries the full mode as key first, then the type bits alone, and yields "" if neither is
		// present.
		String result = rs.get(AnalyzeMode);
		if (result == null)
			result = rs.get(TYPE.getType(AnalyzeMode));
		if (result == null)
			result = "";
		return result;
	}
	
	public static String analyzeStringForSingleRequest(String szSource, long AnalyzeMode) {
		// LogCase -1 matches neither branch of logWriteforAnalyzeError, so errors go unlogged.
		return analyzeStringForSingleRequest(szSource, AnalyzeMode, -1);
	}
	
	public static String queryString(String szSource, long AnalyzeMode)
	{
		if (szSource == null)
			return "";
		
		// Mode -1 returns the text unchanged, with no analysis and no caching.
		if ( AnalyzeMode == -1L )
			return  szSource;
		
		String Lang = TYPE.getLangStr(AnalyzeMode);
		
		// The cache is used only when the mode yields a language string, and it is keyed by source
		// text alone within that language.
		if ( Lang.length() > 0)
		{
			String returnString = CacheQuery.search_query("analyzer_cache_"+Lang, szSource);
			if ( returnString != null )
				return returnString;
		}
		
		String returnString = analyzeStringForSingleRequest(szSource, AnalyzeMode, 0 );
		
		// An empty result falls back to the source text, so the cache never stores an empty value.
		if (returnString == null || returnString.length() == 0)
			returnString = szSource;
		
		if ( Lang.length() > 0)
			CacheQuery.insert_query("analyzer_cache_"+Lang, szSource, returnString);
		
		return returnString;
	}
	
	
	public static Map<Long, String> getAnalyzedStream(String value, long AnalyzeMode)
	{
		return getAnalyzedStream(value, AnalyzeMode, -1);
	}

	public static Map<Long, String> getAnalyzedStream(String value, long AnalyzeMode, int LogCase)
	{
		Map<Long, String> rs = new HashMap<Long, String>();
		long type = TYPE.getType(AnalyzeMode);
		long lang = TYPE.getLang(AnalyzeMode);
		long option = TYPE.getOption(AnalyzeMode);

		// A type equal to this constant returns an empty map before normalization or any server
		// call.
		if ( type == 268435456L )
			return rs;
		
		//CornerCharacter 정제하기
		if (m_bCharacterNormalize) {
			CharNormalizer charNormalizer = CharNormalizer.getInstance();
			value = charNormalizer.getNormalizeString(value);
		}
		
		// Bits handled locally are removed from type; the rest goes to the analyzer server
		if ( (type & 1L) > 0 )
		{
			rs.put(1L, value);
			type = TYPE.omitCurrStatus(type, 1L);
		}
		if ( (type & 2L) > 0 )
		{
			rs.put(2L, value);
			type = TYPE.omitCurrStatus(type, 2L);
		}
		if ( (type & 4L) > 0 )
		{
			rs.put(4L, value);
			type = TYPE.omitCurrStatus(type, 4L);
		}
		// 0x10 wins over 8, and both replace value with its unigram form, so the bigrams, trigrams
		// and server input below work on that unigram text.
		if ( (type & 0x10L) > 0 )
		{
			if (m_bStrictWhitespace)
				value = Ngrammer.StrictUnigram(value).toLowerCase();
			else
				value = Ngrammer.unigram(value).toLowerCase();
			
			rs.put(0x10L, value);
			type = TYPE.omitCurrStatus(type, 0x10L);
		} else if ( (type & 8L) > 0 )
		{
			value = Ngrammer.unigram(value).toLowerCase();
			rs.put(8L, value);
			type = TYPE.omitCurrStatus(type, 8L);
		}
		
		// 0x20 wins over 0x40; the bigram is stored on its own and value is left unchanged.
		if ( (type & 0x20L) > 0 )
		{	
			String rvalue = Ngrammer.bigram(value).toLowerCase();
			rs.put(0x20L, rvalue);
			type = TYPE.omitCurrStatus(type, 0x20L);
		} else if ( (type & 0x40L) > 0 )
		{
			String rvalue = "";
			if (m_bBigramIgnoreWhitespace)
				rvalue = Ngrammer.bigramIg(value).toLowerCase(); // 공백제거 Bi Gram
			else if (m_bStrictWhitespace)
				rvalue = Ngrammer.StrictBigram(value).toLowerCase();
			else
				rvalue = Ngrammer.bigramEx(value).toLowerCase(); 
			
			rs.put(0x40L, rvalue);
			type = TYPE.omitCurrStatus(type, 0x40L);
		}

		// 0x80000 wins over 0x40000, and the trigram replaces value, which is then sent to the
		// server.
		if ( (type & 0x80000L) > 0 )
		{
			value = Ngrammer.trigramEx(value).toLowerCase(); 
			rs.put(0x80000L, value);
			type = TYPE.omitCurrStatus(type, 0x80000L);
		} else if ( (type & 0x40000L) > 0 )
		{
			value = Ngrammer.trigram(value).toLowerCase();
			rs.put(0x40000L, value);
			type = TYPE.omitCurrStatus(type, 0x40000L);
		}

		// The leftover type bits are joined back with language and option for the server request.
		if (type != 0 && AnalyzeServerPort != -1)
		{
			Map<Long, String> Obj = analyzeString(value, type|lang|option, LogCase);
			if (Obj != null)
			{
				Iterator<Long> it = Obj.keySet().iterator();
				while ( it.hasNext() )
				{
					Long key = it.next();
					String str = Obj.get(key);
					// Only keys with the MORPH bit are lowercased, and server entries overwrite
					// local ones with the same key.
					if (str != null && (key & TYPE.MORPH) > 0)
						str = str.toLowerCase();
					rs.put(key,  str);					
				}
				Obj = null;
				return rs;
			}
		}
		
		// If the server is not configured or fails, the map still holds the locally built forms.
		return rs;
	}
}
