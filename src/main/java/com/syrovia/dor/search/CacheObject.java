/*
 * Caches string replies from a SocketCallAdaptor, keyed by the request string. A fixed table of
 * buckets is indexed by the key's CRC, and each bucket holds three timestamped slots. cacheInit
 * must run before getCacheorServerDatas, because it allocates the table. setCacheTime expires
 * every entry written before the call, since a lookup only accepts slots stamped at or after that
 * time. A miss calls the adaptor and overwrites the bucket's oldest slot.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.SocketServer.SocketCallAdaptor;
import com.syrovia.util.CrcUtil;


public class CacheObject {
	/**
	 * Smaller requested sizes are raised to this, e.g. cacheInit(500) builds 10000 buckets.
	 */
	private static final int _CACHE_MIN = 10000;
	private static final int _SUB_MAX = 3;
	private static cacheKeyCls _cacheKey[] = null;
	private static int cacheSize = _CACHE_MIN;
	private static long  _CURRCACHE_TIME;
	
	
	private static class cacheKeyCls {
		private class innerCrc {
			private long 	tloc[];
			private String 	key[];
			private String	values[];
		};
		private innerCrc icrc = new innerCrc();
		
		
		public cacheKeyCls() {
			icrc.tloc 	= new long [_SUB_MAX];
			icrc.key	= new String[_SUB_MAX];
			icrc.values = new String[_SUB_MAX];
			
		}
		
		// Replaces the oldest entry of this bucket
		private void setcacheKey(String inKey, String inValues) {
			// Unused slots still hold timestamp 0, so they are filled before any real entry is
			// evicted. On a tie, the lowest slot index is replaced.
			long min_tloc = icrc.tloc[0];
			int min_i=0;
			for (int i=1 ; i<_SUB_MAX ; i++) {
				if (icrc.tloc[i]<min_tloc) {
					min_tloc = icrc.tloc[i];
					min_i=i;
				}
			}
			icrc.key[min_i] = inKey;
			icrc.values[min_i] = inValues;
			icrc.tloc[min_i] = System.currentTimeMillis();
		}
		
		public String getcacheKey(String inKey, SocketCallAdaptor adaptor) throws Exception {
			// The lock covers the lookup, the remote call and the store, so callers on the same
			// bucket wait for one another while other buckets proceed independently.
			synchronized(icrc) {
				int i;
				for (i=0 ; i<_SUB_MAX ; i++) {
					if (icrc.key[i]!=null) {
						if (icrc.key[i].equals(inKey)==true) {
							if (icrc.tloc[i]>=_CURRCACHE_TIME) {
								break;
							}
						}
					}
				}
				// Reaching the end of the loop means no slot matched with a fresh timestamp.
				if (i>=_SUB_MAX) {
					adaptor.ParseData(inKey);
					String result = adaptor.call(); 
					setcacheKey(inKey, result);
					return result;
				} else {
					return icrc.values[i];
				}
			}
		}
	};

	public static void setCacheTime(){
		_CURRCACHE_TIME = System.currentTimeMillis();
	}

	public static void cacheInit(int cacheCnt) {
		if (cacheCnt<_CACHE_MIN) cacheSize=_CACHE_MIN;
		else cacheSize=cacheCnt;
		
		_cacheKey = new cacheKeyCls[cacheSize];
		for (int i=0 ; i<cacheSize ; i++) {
			_cacheKey[i] = new cacheKeyCls();
		}
		
		setCacheTime();
	}
	
	public static String getCacheorServerDatas(String inKey, SocketCallAdaptor adaptor) throws Exception{
		// For example, a CRC of 12345 with 10000 buckets selects bucket 2345.
		return _cacheKey[CrcUtil.cmpt_crc(inKey)%cacheSize].getcacheKey(inKey, adaptor);		
	}
}
