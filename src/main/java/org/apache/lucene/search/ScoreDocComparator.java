/*
 * Sets the contract for ordering ScoreDoc hits and exposes each hit's sort key and sort type. Two
 * shared instances are provided: RELEVANCE puts higher scores first and INDEXORDER puts lower
 * document numbers first. Both report their kind as an ordinal of SortField.Type and ignore
 * setValue.
 */
package org.apache.lucene.search;

public interface ScoreDocComparator {

	int compare(ScoreDoc i, ScoreDoc j);

	Comparable sortValue(ScoreDoc i);

	int sortType();

	void setValue(int i, Comparable vInt);

	/** Special comparator for sorting hits according to computed relevance (document score). */
	ScoreDocComparator RELEVANCE =
	  new ScoreDocComparator()
	  {
		public final int compare (final ScoreDoc i, final ScoreDoc j) {
		  // Higher score sorts first; if either score is NaN both tests are false, so the pair
		  // compares as equal.
		  if (i.score > j.score) return -1;
		  if (i.score < j.score) return 1;
		  return 0;
		}
		public Comparable sortValue (final ScoreDoc i) {
		  return new Float (i.score);
		}
		public int sortType() {
		  return SortField.Type.SCORE.ordinal();
		}
		// No stored values are needed for score order, so this call does nothing.
		public void setValue(int i,Comparable value) {
		}
	  };

	/** Special comparator for sorting hits according to index order (document number). */
	ScoreDocComparator INDEXORDER =
	  new ScoreDocComparator()
	  {
		public final int compare (final ScoreDoc i, final ScoreDoc j) {
		  if (i.doc < j.doc) return -1;
		  if (i.doc > j.doc) return 1;
		  return 0;
		}
		public Comparable sortValue (final ScoreDoc i) {
		  return new Integer(i.doc);
		}
		public int sortType() {
		  return SortField.Type.DOC.ordinal();
		}
		public void setValue(int i,Comparable value) {
		}
	  };


}
