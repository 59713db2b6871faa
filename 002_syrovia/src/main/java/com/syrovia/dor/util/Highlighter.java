/*
 * Marks query terms inside a text and returns the text with each matched run wrapped in
 * caller-given front and back strings, cut to a character budget when the text is longer.
 * insertQuery loads space-separated terms into a character trie. getHilight then has search walk
 * the trie from every position, set one bit per matched character in bf, and split the text into
 * scored sentences. When trimming is needed, the sentences are length-weighted and sorted best
 * first, and WriteData fills the budget in that order before restoring text order.
 */
package com.syrovia.dor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class Highlighter {

	/**
	 * With 0.5 the doubled length gap in lengthNorm cancels, giving 1/sqrt(1 + |length −
	 * average|).
	 */
	private static final double steeps = 0.5;

	/**
	 * A span of the text: spos and epos are inclusive indexes, snum is its rank in text order,
	 * wspos is its first marked index (spos if none), ratio is its score, and reals and reale are
	 * the first and last indexes WriteData wrote.
	 */
	private abstract class Sentence implements Comparable<Sentence> {
		int snum = -1;
		int spos = -1;
		int epos = -1;

		int wspos = -1;

		double ratio = 0.0;

		int reals = -1;
		int reale = -1;

		public void setWriteSpos(int spos) {
			reals = spos;
		}

		public void setWriteEpos(int epos) {
			reale = epos;
		}

		/**
		 * Only non-zero scores shrink, by how far the length is from the average; e.g. ratio 4,
		 * length 30 and average 21 give 4/sqrt(10) ≈ 1.26.
		 */
		public void calWeight(double avsize) {
			if (ratio > 0.0) {
				ratio = ratio * lengthNorm(epos - spos, avsize);
			}
		}

		abstract public int compareTo(Sentence s2);

	}

	// Trie node of lower-cased query terms
	private class Node {
		boolean has = false;

		HashMap<Short, Node> keys = null;

		public Node get(Short key) {
			return keys.get(key);
		}

		public boolean contain(Short key) {
			return keys.containsKey(key);
		}

		public Node put(Short key, boolean exist) {
			Node tnode = new Node(exist);
			keys.put(key, tnode);
			return tnode;
		}

		public Node(boolean exist) {
			has = exist;
			keys = new HashMap<Short, Node>();
		}

		public Node() {
			this(false);
		}
	}

	private static final double lengthNorm(double termlength, double avagSize) {
		return 1.0 / Math.sqrt(1.0 + steeps
				* (double) ((double) Math
						.abs(2.0 * (double) (termlength - avagSize))));
	}

	private class RSentence extends Sentence {

		@Override
		public int compareTo(Sentence o) {
			if (this.ratio > o.ratio) {
				return -1;
			} else if (this.ratio < o.ratio) {
				return +1;
			} else {
				return 0;
			}

		}

	}

	private ArrayList<RSentence> sentlist = new ArrayList<RSentence>();

	private Node root = new Node();

	// One bit per character, set when the character belongs to a matched term
	private byte[] bf;

	private StringBuilder rs = new StringBuilder();

	private static final int MaxLength = 2097152;
	private static final float MinScore = 2.0F;
	/**
	 * Serves both as the shortest sentence length that enters the average and as the hit count
	 * that must be passed before an early stop.
	 */
	private static final int MinSentCount = 10;

	/**
	 * Leaves root and rs null, so this instance can't run insertQuery or getHilight again.
	 */
	public void close() {
		rs.setLength(0);
		rs = null;
		sentlist.clear();
		root = null;
	}

	/**
	 * The character at currpos ends a sentence if it is a line break, the last character, an
	 * ASCII, ideographic or halfwidth ideographic full stop followed by a space, or a space before
	 * a character that get_str_type classes as 'S'.
	 */
	private boolean isSentence(final String instr, final int currpos) {
		int i = currpos;
		char ch = instr.charAt(i);
		boolean hasnext = false;
		if (i + 1 < instr.length()) {
			hasnext = true;
		}

		if (ch == '\r' || ch == '\n') {
			return true;
		} else if (!hasnext) {
			return true;
		}

		if (ch == 0x002E || ch == 0x3002 || ch == 0xFF61) {
			if (hasnext && instr.charAt(i + 1) == 0x20) {
				return true;
			} else if (hasnext) {
				return false;
			} else {
				return true;
			}
		} else if (ch == 0x20) {
			if (get_str_type(instr.charAt(i + 1)) == 'S') {
				return true;
			}
		}
		return false;
	}

	public static char get_str_type(char ch) {
		if (ch <= 0x036F) {
			if (ch >= 0x0030 && ch <= 0x0039) {
				return (char) '1';
			} else if (ch >= 0x0041 && ch <= 0x005A) {// A(65) ~ Z(90) -> 65 ~
														// 90
				return 'A';
			} else if (ch >= 0x0061 && ch <= 0x007A) {// a(97) ~ z(122) -> 97 ~
														// 122
				return 'a';
			} else {
				return 'S';
			}
		} else if (ch >= 0xA960) {
			if (ch >= 0xA960 && ch <= 0xD7FF) {
				return 'K';
			} else if (ch >= 0xF900 && ch <= 0xFAFF) {
				return 'C';
			} else {
				return 'S';
			}
		} else if (ch >= 0x1100 && ch <= 0x11FF) {
			return 'k';
		} else if (ch >= 0x1E00 && ch <= 0x2E7F) {
			return 'S';
		} else if (ch >= 0x2E80 && ch <= 0x2FFF) {
			return 'C';
		} else if (ch >= 0x3000 && ch <= 0x303F) {
			return 'S';
		} else if (ch >= 0x0BE0 && ch <= 0xA87F) {
			if (ch >= 0x3040 && ch <= 0x312F) {
				return 'J';
			} else if (ch >= 0x3130 && ch <= 0x318F) {
				return 'k';
			} else if (ch >= 0x3190 && ch <= 0x31BF) {
				return 'j';
			} else if (ch >= 0x31C0 && ch <= 0x31EF) {
				return 'c';
			} else if (ch >= 0x31F0 && ch <= 0x31FF) {
				return 'j';
			} else if (ch >= 0x3200 && ch <= 0x33FF) {
				return 'S';
			} else if (ch >= 0x3400 && ch <= 0x9FBF) {
				return 'C';
			} else {
				return 'O';
			}
		} else {
			return 'O';
		}

	}

	/**
	 * Returns 1, or -1 if anything throws. MaxSize here only gates the early stop and the
	 * weighting and sorting.
	 */
	private int search(final String instr, final int MaxSize) {
		try {
			bf = new byte[(instr.length() >> 3) + 1];
			sentlist.clear();

			int scount = 0;
			int hcount = 0;
			int strlength = instr.length();
			int i, j, sp;
			boolean skipBigData = (strlength > MaxLength) ? true
					: false;

			int totallength = 0;

			int ep;
			sp = 0;
			int sentSize = 0;

			for (i = 0; i < strlength; i++) {
				short ch;
				// Each start position walks the trie afresh, and every node with has set marks
				// i..j, so overlapping and nested terms are all marked.
				Node cnode = root;
				ep = i;
				for (j = i; j < strlength; j++) {
					ch = (short) instr.charAt(j);
					if (ch <= 0x005A && ch >= 0x0041) {
						ch += 0x0020;
					}
					if ((cnode = cnode.get(ch)) == null) {
						break;
					}
					if (cnode.has) {
						checkbit(i, j);
					}
				} // for j
				// Matches starting after i can't mark indexes up to i, so the sentence's count is
				// already final when it is closed here.
				if (isSentence(instr, i)) {
					RSentence st;
					st = new RSentence();

					st.spos = sp;
					st.epos = ep;
					st.snum = scount;

					getwriteorder(st);

					sentlist.add(st);
					if (st.ratio > MinScore) {
						hcount++;
					}
					scount++;
					sp = ep + 1;

					int size = st.epos - st.spos;

					if (size >= MinSentCount) {
						totallength += size;
						sentSize++;
					}

					// For texts over MaxLength, scanning stops past MaxSize characters once more
					// than MinSentCount hit sentences are found; the rest of the text belongs to
					// no sentence and is not written.
					if (skipBigData && i > MaxSize) {
						if (hcount > MinSentCount) {
							break;
						}
					}
				}

			} // for i
			if (MaxSize != -1 && MaxSize < instr.length()) {
				if (sentSize > 0) {
					// Integer division comes before the widening, so 45 over 2 sentences gives
					// 22.0.
					double avsentSize = totallength / sentSize;
					for (i = 0; i < sentlist.size(); i++) {
						sentlist.get(i).calWeight(avsentSize);
					}
				}
				Collections.sort(sentlist);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return 1;
	}

	/**
	 * Sets ratio to the number of marked bits in spos..epos inclusive and wspos to the first of
	 * them. Index i lives in byte i>>3 under mask 1<<(7 − i%8); e.g. i = 10 tests byte 1 with
	 * 0x20.
	 */
	private void getwriteorder(Sentence st) {
		int sum = 0;
		int i;
		int f = st.spos;
		st.wspos = st.spos;
		int t = st.epos;
		boolean first = false;
		for (i = f; i <= t; i++) {
			if ((bf[i >> 3] & 1 << (7 - i % 8)) != 0) {
				sum++;
				if (!first) {
					first = true;
					st.wspos = i;
				}
			}
		}

		st.ratio = sum;
	}

	private void checkbit(int f, int t) {
		int i;
		for (i = f; i <= t; i++) {
			bf[i >> 3] |= 1 << (7 - i % 8);
		}
	}

	public void insertQuery(String instr) {
		String[] splist = instr.split(" ");
		for (int i = 0; i < splist.length; i++) {
			insq(splist[i]);
		}
	}

	/**
	 * Creates missing nodes and sets has on the last character's node; a node already marked as a
	 * term end keeps has when a longer term passes through it.
	 */
	private void insq(String instr) {
		Node cnode = root;
		for (int i = 0; i < instr.length(); i++) {
			char ch = instr.charAt(i);
			if (ch <= 0x005A && ch >= 0x0041) {
				ch += 0x0020;
			}
			if (!cnode.contain((short) ch)) {
				cnode = cnode.put((short) ch, ((i + 1) == instr.length()));
			} else {
				cnode = cnode.get((short) ch);
				if (!cnode.has) {
					cnode.has = ((i + 1) == instr.length());
				}
			}
		}
	}

	private class OrgSentence {
		private final StringBuffer buf;
		private final boolean sCut;
		private final boolean eCut;

		public OrgSentence(StringBuffer data, boolean sCut, boolean eCut) {
			this.buf = data;
			this.sCut = sCut;
			this.eCut = eCut;
		}

		public StringBuffer getData() {
			return buf;
		}

		public boolean isSCut() {
			return sCut;
		}

		public boolean isECut() {
			return eCut;
		}
	}

	/**
	 * When MaxSize is -1 the text fits, so every listed sentence is written, up to 1024 × 1024
	 * characters, with no ".." markers. Otherwise sentences are taken best first until csize
	 * reaches MaxSize.
	 */
	private String WriteData(final String str, final String front,
			final String back, final int MaxSize) throws Exception {
		RSentence sList = null;
		rs.setLength(0);
		int pf = 0;
		int i, j;
		String[] hi = { front, back };
		int csize = 0;
		int mx = MaxSize;

		if (mx < 0)
			mx = 1024 * 1024;
		TreeMap<Integer, OrgSentence> SsortList = new TreeMap<Integer, OrgSentence>();
		for (i = 0; i < sentlist.size() && csize < mx; i++) {
			sList = sentlist.get(i);
			int s, e;
			// If the remaining budget can't hold the whole sentence, writing starts at its first
			// marked character so the hit is kept.
			if (MaxSize != -1 && mx - csize < (sList.epos - sList.spos)) {
				s = sList.wspos;
			} else {
				s = sList.spos;
			}
			e = sList.epos;
			// The top sentence takes any spare budget by moving its start back: budget 100, spos
			// 60, wspos 180 and epos 200 give s = 180 − (100 − 20 − 1) = 101, so 101..200 fills
			// exactly 100 characters.
			if (i == 0) {
				if (s != sList.spos && mx - csize > e - s) {
					s = s - ((mx - csize) - (e - s) - 1);
				}
			}

			sList.setWriteSpos(s);
			StringBuffer trs = new StringBuffer();
			for (j = s; j <= e && csize < mx; j++) {
				char ch = str.charAt(j);
				// NUL is dropped without using budget; other control characters become spaces.
				if (ch == 0x00) {
					continue;
				}
				if (ch < 0x20)
					ch = 0x20;
				// pf is 1 while a highlight is open. When a character's bit differs from pf,
				// hi[pf] appends front on entering a marked run and back on leaving it.
				if (((bf[j / 8] & (1 << (7 - j % 8))) >>> (7 - j % 8)) != pf) {
					trs.append(hi[pf]);
					pf = (pf == 0 ? 1 : 0);
				}
				trs.append(ch);
				csize++;
				sList.setWriteEpos(j);
			}
			// Closing an open run here keeps each sentence's markup balanced on its own.
			if (pf == 1) {
				trs.append(back);
				pf = 0;
			}
			boolean eCut = false;
			boolean sCut = false;
			if (sList.spos != sList.reals) {
				sCut = true;
			}
			if (sList.epos != sList.reale) {
				eCut = true;
			}
			// Keyed by snum, so iteration restores text order whatever order the sentences were
			// chosen in.
			if (trs.length() > 0) {
				SsortList.put(new Integer(sList.snum), new OrgSentence(trs,
						sCut, eCut));
			}
		} // end for

		Iterator<Integer> it = SsortList.keySet().iterator();

		while (it.hasNext()) {
			int snum = it.next().intValue();

			OrgSentence org = SsortList.get(snum);
			if (MaxSize != -1) {
				if (org.isSCut()) {
					rs.append("..");
				}
				rs.append(org.getData());
				if (org.isECut()) {
					rs.append("..");
				}
			} else {
				rs.append(org.getData());
			}
		}
		SsortList.clear();
		SsortList = null;

		return rs.toString();
	}

	/**
	 * Null text gives "". Null front or back skips highlighting and only truncates, so MaxSize 10
	 * on 20 characters gives 8 characters plus "..". A failed search or write returns the raw text
	 * cut to MaxSize. A MaxSize of -1 means no limit.
	 */
	public String getHilight(final String str, final String front,
			final String back, final int MaxSize) {
		int searchStatus = -1;

		if (str == null) {
			return "";
		}

		if (front == null || back == null) {
			if (MaxSize != -1) {
				if (str.length() < MaxSize) {
					return str;
				} else {
					if (MaxSize > 3)
						return new StringBuilder(str.substring(0, MaxSize - 2))
								.append("..").toString();
					else
						return str;
				}
			} else {
				return str;
			}
		}
		searchStatus = search(str, MaxSize);
		if (searchStatus < 0) {
			return (MaxSize < 0 || MaxSize > str.length()) ? str : str.substring(0, MaxSize);
		} else {
			int writeSize = (str.length() > MaxSize) ? MaxSize : -1;
			try {
				return WriteData(str, front, back, writeSize);
			} catch (Exception e) {
				e.printStackTrace();
				return (writeSize < 0 || writeSize > str.length()) ? str : str.substring(0, writeSize);
			}
		}

	}

}
