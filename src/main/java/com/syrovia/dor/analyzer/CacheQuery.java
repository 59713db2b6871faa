/*
 * Keeps named caches, one per language here, that map source text to analyzed text. insert_query
 * is synchronized while search_query and clear_query are not. Once a cache holds more than MaxSize
 * entries it is emptied whole on the next insert.
 */
package com.syrovia.dor.analyzer;

import java.util.Hashtable;

public class CacheQuery {
	private static Hashtable<String, Hashtable<String, String>> QueryCache = new Hashtable<String, Hashtable<String, String>>();
	private final static int MaxSize = 10000;
	
	public synchronized static void insert_query(String cachename, String szSource, String szTarget) {
		Hashtable<String, String> cache = QueryCache.get(cachename);
		if (cache == null)
		{
			cache = new Hashtable<String, String>();
			QueryCache.put(cachename, cache);
		}
		// With MaxSize 10000, a cache reaching 10001 entries is cleared on the next insert, so it
		// never shrinks gradually.
		if ( cache.size() > MaxSize)
			cache.clear();
		
		// Null or empty text is not stored, but the named cache is still created and may still be
		// cleared.
		if (szTarget != null && szTarget.length() > 0 && szSource != null && szSource.length() > 0)
			cache.put(szSource, szTarget);
	}
	
	public static void clear_query() {
		QueryCache.clear();
		System.out.println("Analyzer Cache Clear " + QueryCache.size());
	}
	
	public static String search_query(String cachename, String szSource) {
		if (cachename == null || szSource == null)
			return null;
		Hashtable<String, String> cache = QueryCache.get(cachename);
		if (cache == null) return null;
		return cache.get(szSource);
	}
}
