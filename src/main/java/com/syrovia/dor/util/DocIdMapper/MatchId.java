package com.syrovia.dor.util.DocIdMapper;

import java.util.Arrays;

/**
 * Maps the ids of a large value file to their slots: slot i holds uidArray[i]. The ids are kept
 * sorted with their slots beside them and found by binary search.
 */
public class MatchId {
	private long[] ids = new long[0];
	private int[] slots = new int[0];

	public void put(long[] uidArray) {
		Long[] order = new Long[uidArray.length];
		for (int i = 0; i < order.length; i++)
			order[i] = ((long) i);
		Arrays.sort(order, (a, b) -> Long.compare(uidArray[a.intValue()], uidArray[b.intValue()]));
		ids = new long[order.length];
		slots = new int[order.length];
		for (int i = 0; i < order.length; i++) {
			slots[i] = order[i].intValue();
			ids[i] = uidArray[slots[i]];
		}
	}

	/** Returns the slot of the id, or null when the id is not mapped. */
	public Integer getDocID(long _id) {
		int pos = Arrays.binarySearch(ids, _id);
		return pos < 0 ? null : slots[pos];
	}
}
