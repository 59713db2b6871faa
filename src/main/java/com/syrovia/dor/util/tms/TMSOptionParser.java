/*
 * Parses a TMS option string into a TMSInfo in one of three formats. parseOptions enters through
 * parseOption30, which reads a <PARAM> XML document. Non-XML text, or XML that fails to parse or
 * convert, falls to parseOption20 for the form "counts:instance". A string with no colon falls
 * further to parseOption for a bare count list. Each step starts from a fresh TMSInfo, so fields a
 * format does not set keep TMSInfo's defaults. A non-numeric count in the two plain formats throws
 * NumberFormatException to the caller.
 */
package com.syrovia.dor.util.tms;

import com.syrovia.dor.api.common.TMSInfo;
import com.syrovia.util.StrUtil;
import com.syrovia.util.XMLUtil;

import java.io.StringReader;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TMSOptionParser
{
	/**
	 * Reads up to four counts in the order max_keyword, max_extract, max_similarity, max_feature,
	 * after turning ';' into ','. StringTokenizer skips empty tokens, so "10,,3" sets only the
	 * first two fields. max_abstract is never read: it becomes 1 whenever max_extract is positive,
	 * else 0. Example: "10;3;20" gives keyword 10, extract 3, similarity 20 and abstract 1, and
	 * leaves max_feature at its default.
	 */
	private static TMSInfo parseOption(String szOption)
	{
		TMSInfo tmsInfo = new TMSInfo();
		szOption = StrUtil.replaceStr(szOption, ";", ",");
		StringTokenizer st = new StringTokenizer(szOption, ",");
		if (st.hasMoreTokens())
		{
			tmsInfo.summary.max_keyword = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens())
		{
			tmsInfo.summary.max_extract = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens())
		{
			tmsInfo.max_similarity = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens())
		{
			tmsInfo.max_feature = Integer.parseInt(st.nextToken());
		}
		
		if(tmsInfo.summary.max_extract <= 0) {
			tmsInfo.summary.max_abstract = 0;
		}
		else {
			tmsInfo.summary.max_abstract = 1;
		}
		st = null;
		return tmsInfo;
	}
	
	@SuppressWarnings("unused")
	private static TMSInfo parseOption30(String szOption)
	{
		szOption = szOption.trim();
		if(!szOption.startsWith("<PARAM>"))
			return parseOption20(szOption);
		
		TMSInfo tmsInfo = new TMSInfo();
				
		// Any exception from here on, such as a malformed document or a non-numeric count, drops
		// the partly filled TMSInfo. The same trimmed text is then reparsed with parseOption20.
		try
		{
			SAXBuilder builder = new SAXBuilder();
			// External general and parameter entities are turned off, so the parser does not load
			// outside content named in the option text.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			String t_szOption = XMLUtil.controlCharEncode(szOption);
			
			Element root = builder.build(new StringReader(t_szOption)).getRootElement();
			
			// Each tag below is optional; a missing or empty tag leaves the TMSInfo default. FECNT
			// feeds max_similarity and CLUSTERCNT feeds max_feature. Unlike parseOption,
			// max_abstract comes only from ABSCNT.
			if(root != null){
				//language-------------------------------------------------------
				String language = XMLUtil.getSingleText(root, "FE_ANALYZER");				
				if (language != null && !language.equals("")) {
					tmsInfo.instance = language;
				}
				//---------------------------------------------------------------
				
				//KeyCnt---------------------------------------------------------
				String keyCount = XMLUtil.getSingleText(root, "KEYCNT");				
				if (keyCount != null && !keyCount.equals("")) {
					tmsInfo.summary.max_keyword = Integer.parseInt(keyCount);
				}
				//---------------------------------------------------------------
				
				//AbsCnt---------------------------------------------------------
				String absCount = XMLUtil.getSingleText(root, "ABSCNT");
				if (absCount != null && !absCount.equals("")) {
					tmsInfo.summary.max_abstract = Integer.parseInt(absCount);
				}
				//---------------------------------------------------------------
				
				//ExtCnt---------------------------------------------------------
				String extCount = XMLUtil.getSingleText(root, "EXTCNT");
				if (extCount != null && !extCount.equals("")) {
					tmsInfo.summary.max_extract = Integer.parseInt(extCount);
				}
				//---------------------------------------------------------------
				
				//FeCnt----------------------------------------------------------
				String feCount = XMLUtil.getSingleText(root, "FECNT");
				if (feCount != null && !feCount.equals("")) {
					tmsInfo.max_similarity = Integer.parseInt(feCount);
				}				
				//---------------------------------------------------------------
					
				//SaveRawStream--------------------------------------------------
				String saverawstream = XMLUtil.getSingleText(root, "SAVERAWSTREAM");
				if (saverawstream != null && !saverawstream.equals("")) {
					// Boolean.parseBoolean yields true only for "true" in any letter case; any
					// other text sets raw_stream to false.
					tmsInfo.raw_stream = Boolean.parseBoolean(saverawstream);
				}				
				//---------------------------------------------------------------
				
				//ClsCnt---------------------------------------------------------
				String cluCount = XMLUtil.getSingleText(root, "CLUSTERCNT");
				if (cluCount != null && !cluCount.equals("")) {
					tmsInfo.max_feature = Integer.parseInt(cluCount);
				//--------------------------------------------------------------				
				}
					
				//ClsIns---------------------------------------------------------
				String classInstance = XMLUtil.getSingleText(root, "CLSINS");
				// CLSINS is a comma list rejoined with '/', so "A,B" becomes "A/B". An empty or
				// separator-only value yields no tokens and leaves classify unchanged.
				if(classInstance != null) {
					StringTokenizer st = new StringTokenizer(classInstance, ",");
					int count = st.countTokens();
					int j = 0;
					
					if (st.hasMoreTokens() && count > 0)
		    		{
		    			StringBuffer tClass = new StringBuffer();
		    			while (st.hasMoreTokens())
		    			{
		    				if (tClass.length() != 0) tClass.append('/');
		    				tClass.append(st.nextToken());
		    			}
		    			tmsInfo.classify = tClass.toString();	
		    		}	    		
				}
				//---------------------------------------------------------------				
			} else {
				tmsInfo = null;
				return parseOption20(szOption);	
			}			
		}
		catch (Exception e)
		{
			tmsInfo = null;
			return parseOption20(szOption);
		}

		return tmsInfo;
	}
	
	/**
	 * Expects "counts:instance". With fewer than two ':' tokens, the whole string goes to
	 * parseOption, and any tokens after the second are ignored. Counts are read as max_keyword,
	 * max_abstract, max_extract, max_similarity, max_feature, and all further tokens become
	 * classify joined by '/'. Example: "10,1,3,20,5,A,B:KOR" gives instance KOR and classify
	 * "A/B".
	 */
	private static TMSInfo parseOption20(String szOption)
	{
		int count = 0, i=0;
		StringTokenizer st = new StringTokenizer(szOption, ":");
		if (st.countTokens() <= 1) return parseOption(szOption);
		
		TMSInfo tmsInfo = new TMSInfo();

		if (st.hasMoreTokens())
		{
			szOption = st.nextToken();
		}
		if (st.hasMoreTokens())
		{
			tmsInfo.instance = st.nextToken();
		}
		st = null;
		
		st = new StringTokenizer(szOption, ",");
		count = st.countTokens();
		if (st.hasMoreTokens())
		{
			tmsInfo.summary.max_keyword = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens())
		{
			tmsInfo.summary.max_abstract = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens())
		{
			tmsInfo.summary.max_extract = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens())
		{
			tmsInfo.max_similarity = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens())
		{
			tmsInfo.max_feature = Integer.parseInt(st.nextToken());
		}
		if (st.hasMoreTokens())
		{
			StringBuffer tClass = new StringBuffer();
			while(st.hasMoreTokens()) {
				if(tClass.length()!=0) tClass.append('/');
				tClass.append(st.nextToken());
			}
			tmsInfo.classify = tClass.toString();
		}
		st = null;
		return tmsInfo;
	}
	
	public static TMSInfo parseOptions(String szOption) {
		return parseOption30(szOption);
	}
}
