/*
 * Caches handler results in a fixed array of buckets, each holding up to _SUB_MAX (3) key/value
 * slots. A lookup hashes Input.toString() with a CRC, picks a bucket by modulo cacheSize and
 * returns a matching slot. On a miss the handler runs and its Output is stored over that bucket's
 * oldest slot. cacheInit must run before any lookup. setCacheTime invalidates everything stored
 * before the call.
 */
package com.syrovia.dor.indexObject;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.util.CrcUtil;

public class CacheObject {
	private static final int _CACHE_MIN = 10000;
	private static final int _SUB_MAX = 3;

	private static cacheKeyCls[] _cacheKey = null;
	private static int cacheSize = _CACHE_MIN; 
	/**
	 * Slots stamped earlier than this time count as misses, so setCacheTime clears the cache
	 * without freeing anything.
	 */
	private static long _CURRCACHE_TIME;

	private static class cacheKeyCls {
		private class innerCrc {
			private long[] tloc;
			private String[] key;
			private WorkDataSet[] values;
		}

		private innerCrc icrc = new innerCrc();

		public cacheKeyCls() {
			icrc.tloc = new long[_SUB_MAX];
			icrc.key = new String[_SUB_MAX];
			icrc.values = new WorkDataSet[_SUB_MAX];
		}

		/**
		 * Callers hold the icrc lock. Unused slots have timestamp 0, so they are filled before any
		 * stored entry is replaced.
		 */
		private void setcacheKey(String inKey, WorkDataSet inValues) {
			// find old time..
			long min_tloc = icrc.tloc[0];
			int min_i = 0;
			for (int i = 1; i < _SUB_MAX; i++) {
				if (icrc.tloc[i] < min_tloc) {
					min_tloc = icrc.tloc[i];
					min_i = i;
				}
			}

			icrc.key[min_i] = inKey;
			icrc.values[min_i] = inValues;
			icrc.tloc[min_i] = System.currentTimeMillis();
		}

		public WorkDataSet getcacheKey(long RequestID, String inKey, WorkDataSet Input, WorkDataSet Output,
				WorkHandle adaptor) {
			synchronized (icrc) {
				// look for an entry with the same key stored after the last cache reset
				int i;
				// Stops at the first slot whose key equals inKey and whose stamp is not older than
				// _CURRCACHE_TIME.
				for (i = 0; (i < _SUB_MAX)
						&& ((icrc.key[i] == null) || (icrc.key[i].equals(inKey) == false) || (icrc.tloc[i] < _CURRCACHE_TIME)); i++) {
				}

				if (i >= _SUB_MAX) {
					// The handler runs while the bucket lock is held, so other requests hashing to
					// this bucket wait for it.
					adaptor.doExecute(RequestID, Input, Output);
					setcacheKey(inKey, Output);
					return Output;
				} else {
					return icrc.values[i];
				}
			}
		}
	}

	public static void setCacheTime() {
		 _CURRCACHE_TIME = System.currentTimeMillis();
	}

	public static void cacheInit(int cacheCnt) {
		// Counts below the minimum are raised; cacheInit(500) creates 10000 buckets.
		if(cacheCnt < _CACHE_MIN) cacheSize =  _CACHE_MIN;
		else cacheSize = cacheCnt;
		_cacheKey = new cacheKeyCls[cacheSize];
		for (int i = 0; i < cacheSize; i++) {
			_cacheKey[i] = new cacheKeyCls();
		}

		setCacheTime();
	}

	public static WorkDataSet getCacheorServerDatas(long RequestID, WorkDataSet Input, WorkDataSet Output,
			WorkHandle handler) {
		String inKey = Input.toString();
		return _cacheKey[CrcUtil.cmpt_crc(inKey) % cacheSize].getcacheKey(RequestID, inKey, Input,
				Output, handler);
	}

}
