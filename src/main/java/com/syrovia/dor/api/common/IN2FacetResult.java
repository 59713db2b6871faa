/*
 * Stores a facet tree as a map from node id to the list of child label/count entries, where each
 * entry's id is the key of its own children list and ROOT names the top list. add registers lists
 * and tracks the largest id in use. merge first shifts the second tree's ids above the first's
 * with reOrdering. It then walks both trees from their roots in join, summing counts of siblings
 * that share a label and writing a freshly numbered tree into a new result. equals compares trees
 * only by their flattened label/count entries.
 */
package com.syrovia.dor.api.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IN2FacetResult {

	/**
	 * Orders entries by count alone or by label with count as tie-breaker, ascending unless
	 * SortDesc flips the sign; by name ascending, b:1, a:5, a:2 becomes a:2, a:5, b:1.
	 */
	private static class FacetComparator implements Comparator<LabelAndCount> {
		private final boolean SortValue;
		private final boolean SortDesc;

		public FacetComparator(boolean SortValue, boolean SortDesc) {
			this.SortValue = SortValue;
			this.SortDesc = SortDesc;
		}

		@Override
		public int compare(final LabelAndCount o1, final LabelAndCount o2) {
			int compNum = 0;
			if (SortValue) {
				compNum = o1.count - o2.count;
			} else {
				compNum = o1.label.compareTo(o2.label);
				if (compNum == 0) {
					compNum = o1.count - o2.count;
				}
			}

			return (SortDesc) ? -compNum : compNum;
		}
	}

	private final Map<Integer, List<LabelAndCount>> facetMap = new HashMap<Integer, List<LabelAndCount>>();
	private int ROOT = 0;
	/**
	 * Largest id seen as a key or child id; merge uses it to move the other tree's ids clear of
	 * this one's.
	 */
	private int MaxID = 0;

	public static final class LabelAndCount {
		public int id;
		public String label;
		public int count;

		public LabelAndCount() {
		}

		public LabelAndCount(int id, String label, int count) {
			this.id = id;
			this.label = label;
			this.count = count;
		}

		/**
		 * equals and hashCode use only label and count, so entries with different ids compare
		 * equal, which lets equals(IN2FacetResult) ignore numbering.
		 */
		public int hashCode() {
			return label.hashCode() + count;
		}

		public boolean equals(Object obj) {
			if (obj instanceof LabelAndCount) {
				LabelAndCount tObj = (LabelAndCount) obj;
				if (label.equals(tObj.label) && count == tObj.count) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		public String toString() {
			return new StringBuilder().append("(").append(id).append(")").append(label).append(":").append(count).toString();
		}
	}

	public int size() {
		return facetMap.size();
	}

	public int getRootIdx() {
		return ROOT;
	}

	public IN2FacetResult() {
		ROOT = 0;
	}

	private IN2FacetResult(int RootId) {
		ROOT = RootId;
	}

	public List<LabelAndCount> getRoot() {
		return facetMap.get(ROOT);
	}

	public List<LabelAndCount> getChildren(final int Parent) {
		return facetMap.get(Parent);
	}

	/**
	 * The list is stored by reference, so later changes to it, such as the in-place sorting join
	 * does, show through; any list already under the same id is replaced.
	 */
	public void add(int id, final List<LabelAndCount> children) {

		facetMap.put(id, children);
		if (id > MaxID) {
			MaxID = id;
		}
		if (children != null) {
			for (LabelAndCount child : children) {
				if (child.id > MaxID) {
					MaxID = child.id;
				}
			}
		}
	}

	/**
	 * Copies every entry into new lists and objects, so shifting ids on the copy leaves the source
	 * untouched; entries here under ids the source lacks are kept.
	 */
	public void deepCopy(final IN2FacetResult source) {
		for (Map.Entry<Integer, List<LabelAndCount>> entry : source.facetMap.entrySet()) {
			List<LabelAndCount> srcList = entry.getValue();
			List<LabelAndCount> copyList = null;
			if (srcList != null) {
				copyList = new ArrayList<LabelAndCount>();
				for (LabelAndCount lc : srcList) {
					copyList.add(new LabelAndCount(lc.id, lc.label, lc.count));
				}
			}
			facetMap.put(entry.getKey(), copyList);
		}

		ROOT = source.ROOT;
		MaxID = source.MaxID;
	}

	/**
	 * Adds delta to every key, every child id, ROOT and MaxID, changing the entry objects in
	 * place; keys are copied first because the map is modified while they are walked.
	 */
	private void reOrdering(final int delta) {
		List<Integer> keyList = new ArrayList<Integer>();
		for (Integer id : facetMap.keySet()) {
			keyList.add(id);
		}

		Map<Integer, List<LabelAndCount>> shifted = new HashMap<Integer, List<LabelAndCount>>();
		for (Integer id : keyList) {
			List<LabelAndCount> datalist = facetMap.remove(id);
			if (datalist != null) {
				for (final LabelAndCount data : datalist) {
					data.id += delta;
				}
			}
			shifted.put(id + delta, datalist);
		}
		// shifted keys may overlap the old ones, so they are put back only after all are removed
		facetMap.putAll(shifted);

		ROOT += delta;
		MaxID += delta;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (Integer id : facetMap.keySet()) {
			List<LabelAndCount> data = facetMap.get(id);
			buf.append(id + "{");
			buf.append(data);
			buf.append("}\n");
		}
		return buf.toString();
	}

	/**
	 * Flattens all lists of both results, sorts each by label then count, and compares pairwise on
	 * label and count, so ids and tree shape are ignored; {0:[a:1], 1:[b:2]} equals {5:[b:2,
	 * a:1]}.
	 */
	public boolean equals(IN2FacetResult res) {
		if (res == null) {
			return false;
		}
		List<LabelAndCount> thisList = new ArrayList<LabelAndCount>();
		for (Integer id : facetMap.keySet()) {
			List<LabelAndCount> data = facetMap.get(id);
			if (data != null) {
				thisList.addAll(data);
			}
		}
		SortByName(thisList, true);
		List<LabelAndCount> resList = new ArrayList<LabelAndCount>();
		for (Integer id : res.facetMap.keySet()) {
			List<LabelAndCount> data = res.facetMap.get(id);
			if (data != null) {
				resList.addAll(data);
			}
		}
		SortByName(resList, true);
		if (thisList.size() != resList.size()) {
			return false;
		}
		for (int i = 0; i < thisList.size(); i++) {
			if (!thisList.get(i).equals(resList.get(i))) {
				return false;
			}
		}

		return true;
	}

	public static void SortByName(List<LabelAndCount> input, boolean desc) {
		Collections.sort(input, new FacetComparator(false, desc));
	}

	public static void SortByValue(List<LabelAndCount> input, boolean desc) {
		Collections.sort(input, new FacetComparator(true, desc));
	}

	/**
	 * Folds left, merging each further result into the running total; a single element is returned
	 * as is.
	 */
	public static IN2FacetResult merge(final IN2FacetResult[] frlist) {
		if (frlist == null || frlist.length == 0) {
			return null;
		}

		IN2FacetResult left = frlist[0];
		for (int i = 1; i < frlist.length; i++) {
			left = IN2FacetResult.merge(left, frlist[i]);
		}

		return left;
	}

	/**
	 * A null or empty side returns the other object itself, not a copy; otherwise fr2's ids are
	 * shifted in place. Example: fr1 MaxID 3 and fr2 MaxID 2 shift fr2 by 4 to MaxID 6, so the new
	 * root is 7 and its children are numbered from 8.
	 */
	public static IN2FacetResult merge(IN2FacetResult fr1, IN2FacetResult fr2) {
		if (fr1 == null && fr2 == null) {
			return null;
		}
		if (fr1 == null) {
			return fr2;
		}
		if (fr2 == null) {
			return fr1;
		}

		if (fr1.size() == 0) {
			return fr2;
		}
		if (fr2.size() == 0) {
			return fr1;
		}

		fr2.reOrdering(fr1.MaxID + 1);
		int Base = fr2.MaxID + 1;
		IN2FacetResult result = new IN2FacetResult(Base);

		int idx1 = fr1.getRootIdx();
		int idx2 = fr2.getRootIdx();

		join(result, Base, Base + 1, fr1, idx1, fr2, idx2);

		return result;
	}

	/**
	 * Writes the merged children of id1 in fr1 and id2 in fr2 under masterid, numbering them from
	 * startid, and returns the next unused id; a null side or a missing or empty list counts as
	 * absent, and a node with no children on either side gets no entry.
	 */
	private static int join(IN2FacetResult result, final int masterid, int startid, final IN2FacetResult fr1, final int id1,
			final IN2FacetResult fr2, final int id2) {
		List<LabelAndCount> lv1 = null;
		List<LabelAndCount> lv2 = null;
		List<LabelAndCount> joinList = null;
		if (fr1 != null) {
			lv1 = fr1.getChildren(id1);
		}
		if (fr2 != null) {
			lv2 = fr2.getChildren(id2);
		}

		if (lv1 != null && lv1.size() == 0) {
			lv1 = null;
		}
		if (lv2 != null && lv2.size() == 0) {
			lv2 = null;
		}
		if (lv1 == null && lv2 == null) {
			return startid;
		}

		int subid = startid;
		if (lv1 == null || lv2 == null) {
			final List<LabelAndCount> currlv = (lv1 == null) ? lv2 : lv1;
			final IN2FacetResult currfr = (lv1 == null) ? fr2 : fr1;

			joinList = new ArrayList<LabelAndCount>();
			// Sibling ids are reserved before recursing, so grandchildren are numbered after all
			// siblings.
			startid += currlv.size();

			for (final LabelAndCount lc : currlv) {
				joinList.add(new LabelAndCount(subid, lc.label, lc.count));
				startid = join(result, subid, startid, null, -1, currfr, lc.id);
				subid++;
			}

			result.add(masterid, joinList);

			return startid;
		}

		joinList = new ArrayList<LabelAndCount>();
		// Ascending label order lets one merge-style pass pair equal labels; this sorts the source
		// lists in place.
		SortByName(lv1, false);
		SortByName(lv2, false);
		int i1 = 0;
		int i2 = 0;

		// Reserves one id per child on both sides although a matched label uses only one: lv1
		// [a:2, c:1] and lv2 [a:3, b:4] reserve 4 ids but yield a:5, b:4, c:1.
		startid = startid + lv1.size() + lv2.size();

		LabelAndCount lc1 = lv1.get(i1);
		LabelAndCount lc2 = lv2.get(i2);

		while (lc1 != null && lc2 != null) {
			int l = lc1.label.compareTo(lc2.label);
			if (l == 0) {
				joinList.add(new LabelAndCount(subid, lc1.label, lc1.count + lc2.count));
				startid = join(result, subid, startid, fr1, lc1.id, fr2, lc2.id);

				i1++;
				i2++;
			} else if (l < 0) {
				joinList.add(new LabelAndCount(subid, lc1.label, lc1.count));
				startid = join(result, subid, startid, fr1, lc1.id, null, -1);

				i1++;
			} else {
				joinList.add(new LabelAndCount(subid, lc2.label, lc2.count));
				startid = join(result, subid, startid, null, -1, fr2, lc2.id);

				i2++;
			}

			if (i1 == lv1.size()) {
				lc1 = null;
			} else {
				lc1 = lv1.get(i1);
			}

			if (i2 == lv2.size()) {
				lc2 = null;
			} else {
				lc2 = lv2.get(i2);
			}
			subid++;
		}

		if (lc1 != null) {
			for (int i = i1; i < lv1.size(); i++) {
				lc1 = lv1.get(i);
				joinList.add(new LabelAndCount(subid, lc1.label, lc1.count));
				startid = join(result, subid, startid, fr1, lc1.id, null, -1);
				subid++;
			}
		}

		if (lc2 != null) {
			for (int i = i2; i < lv2.size(); i++) {
				lc2 = lv2.get(i);
				joinList.add(new LabelAndCount(subid, lc2.label, lc2.count));
				startid = join(result, subid, startid, null, -1, fr2, lc2.id);
				subid++;
			}
		}

		result.add(masterid, joinList);

		return startid;
	}
}
