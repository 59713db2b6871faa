/*
 * Loads a map from hanja code points to hangul readings once into a static field, and expands a
 * word into every spelling that replaces each listed hanja with one of its readings. Each
 * character of a map value is one alternative reading. The one-argument getSynonyms reads the
 * static field, so LoadHanjaToHangul must run first.
 */
package com.syrovia.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.lucene.search.BooleanQuery;

/**
 * 한자 -> 한글 사전을 관리하는 클래스
 */

public class HanJaUtil {
	private static HashMap<Integer, String> HanjaToHangul = null;
	public static synchronized HashMap<Integer, String> LoadHanjaToHangul(String Path)
	{
		// Loads at most once; a later path is ignored once any map exists, even an empty one.
		if(HanjaToHangul!=null)return HanjaToHangul;
		LoadDic(Path);
		return HanjaToHangul;
	}

	private static void LoadDic(String Path)
	{
		HanjaToHangul = new HashMap<Integer, String>();
		// A null or empty path leaves an empty map, so getSynonyms then returns null.
		if ( Path == null || Path.length() == 0 ) return ;
		BufferedReader reader = null;
		try 
		{
			String line = null ;
			String sp[] = null;
			reader = new BufferedReader( new InputStreamReader( new FileInputStream(Path ), "UTF-8" ) ) ;

			while ( (line = reader.readLine()) != null )
			{
				// A line needs exactly a hex key and its readings. A bad hex key throws, is logged
				// and ends the load, keeping the earlier entries.
				sp = line.split("\t");
				if(sp.length != 2) continue;
				Integer key = Integer.parseInt(sp[0], 16);
				if ( sp[1] == null ) continue ;
				String value = sp[1].trim() ;
				if ( value.length() > 0 ) 
					HanjaToHangul.put(key, value) ;
			}
			reader.close();
		}
		catch ( Exception e )
		{
			LogUtil.log( LogUtil.ERROR, LogUtil.getTrace(e) );
		}
		finally
		{
			if ( reader != null ) try { reader.close(); } catch ( Exception e ) { }
		}
	}

	/*
	 * 사전에 있는 한자를 한글 독음으로 바꾼 모든 조합을 돌려준다.
	 * 사전에 있는 글자가 하나도 없으면 null.
	 */
	public static char[][] getSynonyms(char[] key )
	{
		return getSynonyms(HanjaToHangul, key);
	}
	
	public static char[][] getSynonyms(HashMap<Integer,String> hhmap ,char[] key )
	{
		boolean bSomeFind = false;
		ArrayList<char[]> candi = new ArrayList<char[]>();
		char[] tc = null;
		int mx = 1;
		for(int j=0;j<key.length;j++)
		{
			char ch = key[j];
			String v = hhmap.get((int)ch);
			// Past the query clause limit a character keeps only its first reading, as in
			// HanjaToHangul, so a long run of hanja cannot multiply past memory or overflow mx.
			if(v!=null && (long)mx * v.length() > BooleanQuery.getMaxClauseCount())
				v = v.substring(0, 1);
			tc = new char[v==null?1:v.length()+1];
			tc[0] =ch;
			if(v!=null)
			{
				bSomeFind = true;
				for(int k=0;k<v.length();k++)
				{
					tc[k+1] = v.charAt(k);
				}
			}
			candi.add(tc);
			mx *= tc.length==1?1:tc.length-1;
		}
		if(bSomeFind == false) return null;
		char[][] result = new char[mx][key.length];
		for(int j=0;j<result.length;j++)
		{
			for(int i=0;i<key.length;i++)
			{
				result[j][i] = key[i];
			}			
		}
		int div = 1;
		int prvlength = 1;
		for(int j=0;j<candi.size();j++)
		{
			char[] cch = candi.get(j);
			if(cch.length==1) continue;
			// prvlength is the combination count up to position j, and div is how many consecutive
			// rows share one reading there. For key AB with readings xy and pqr, mx is 6: at A,
			// div 3 gives x,x,x,y,y,y; at B, div 1 gives p,q,r,p,q,r.
			prvlength = 1;
			for(int k=0;k<=j;k++)
			{
				prvlength *= candi.get(k).length==1?1:candi.get(k).length-1;
			}
			div = mx / prvlength;
			int currpos = 0;
			for(int k=0;k<result.length;k++)
			{
				if(k%div == 0) currpos++;
				// Wrapping to 1 skips index 0, the original character, so listed characters always
				// take a reading.
				if(currpos>=cch.length) currpos = 1;
				result[k][j] = cch[currpos];
			}
		}
		return result;
	}
}
