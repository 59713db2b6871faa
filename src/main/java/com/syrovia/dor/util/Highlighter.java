/*
 * Marks occurrences of previously inserted query strings in a text and returns the text with each
 * matched run wrapped in caller-supplied front and back markers, trimmed to a size budget.
 * insertQuery builds a character trie. getHilight then calls search, which walks the trie from
 * every position, sets one bit in bf per matched character, and splits the text into sentences
 * scored by their count of marked characters. WriteData fills the budget from sentlist and emits
 * the chosen sentences in text order. The trie, bf, sentlist and rs are instance state, so calls
 * on one instance must not overlap.
 */
package com.syrovia.dor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class Highlighter {


	/**
	 * snum is the sentence's order in the text, spos..epos its inclusive range, wspos its first
	 * marked character, ratio its score, and reals/reale the range WriteData actually wrote.
	 */
	private abstract class Sentence implements Comparable<Sentence>{
		int snum=-1;
		int spos=-1;
		int epos=-1;
		int wspos=-1;
		double ratio=0;
		int reals=-1;
		int reale=-1;

		public void setWriteSpos(int spos){
			this.reals=spos;
		}

		public void setWriteEpos(int epos){
			this.reale=epos;
		}

		public void calWeight(double avsize){
			if(ratio<=0) return;
			double nv = lengthNorm(epos-spos, avsize);
			ratio *= nv;
		}

		public abstract int compareTo(Sentence s);
	}

	private class Node{

		boolean has=false;
		HashMap<Short, Node> keys=null;

		public Node get(Short key){
			return this.keys.get(key);
		}

		public boolean contain(Short key){
			return keys.containsKey(key);
		}

		public Node put(Short key, boolean exist){
			Node tnode = new Node(exist);
			keys.put(key, tnode);
			return tnode;
		}

		public Node(boolean exist){
			has=exist;
			keys = new HashMap<Short, Node>();
		}

		public Node(){
			this(false);
		}

	}

	private static final double steeps=0.5;
	/**
	 * Reduces to 1/sqrt(|termlength-avagSize|+1): a sentence 30 long against an average of 21 gets
	 * 1/sqrt(10), about 0.32, and one of exactly average length keeps 1.
	 */
	private static final double lengthNorm(double termlength, double avagSize)
	{
		return (1.0 / Math.sqrt(steeps*(2*Math.abs(termlength-avagSize))+1.0));
	}

	private class RSentence extends Sentence{

		/**
		 * Orders by descending ratio; Collections.sort is stable, so ties keep text order.
		 */
		@Override
		public int compareTo(Sentence o) {
			if(this.ratio>o.ratio) return -1;
			else if(this.ratio<o.ratio) return 1;
			else return 0;
		}
	}

	private ArrayList<RSentence> sentlist = new ArrayList<RSentence>();

	private Node root = new Node();

	/**
	 * Character i maps to bit 7-i%8 of byte i>>3.
	 */
	private byte bf[];
	private StringBuilder rs = new StringBuilder();

	private static final int MaxLength=2097152;


	private static final float MinScore=2.0f;
	/**
	 * Also the minimum sentence size counted in the average length.
	 */
	private static final int MinSentCount=10;
	/**
	 * Afterwards rs and root are null, so this instance cannot highlight again.
	 */
	public void close(){
		rs.setLength(0);
		rs=null;
		this.sentlist.clear();
		this.root=null;
	}


	/**
	 * A full stop (ASCII, ideographic or halfwidth) ends a sentence only when a space follows; a
	 * space ends one when the next character is classed 'S'.
	 */
	private boolean isSentence(String instr, int currpos){
		char ch = instr.charAt(currpos);
		boolean hasnext=false;
		if(currpos+1 < instr.length()) hasnext=true;
		// line breaks and the last character always end a sentence
		if(ch=='\r' || ch=='\n' || !hasnext){
			return true;
		}

		if(ch=='\u3002' || ch=='.' || ch=='\uff61'){
			return instr.charAt(currpos+1)==' ';
		}
		if(ch==' ' && hasnext && get_str_type(instr.charAt(currpos+1))=='S'){
			return true;
		}
		return false;
	}


	/**
	 * Everything up to 0x036F that is not an ASCII letter or digit, accented Latin letters
	 * included, counts as 'S'; 0xA960 and above is tested before the middle ranges.
	 */
	public static char get_str_type(char ch)
	{
		if(ch<=0x036F){
			if(ch>='0' && ch<='9') return '1';
			if(ch>='A' && ch<='Z') return 'A';
			if(ch>='a' && ch<='z') return 'a';
			return 'S';
		}else if(ch>=0xA960){
			if(ch>=0xA960 && ch<=0xD7FF) return 'K';	// korean-jamo extended, hangul syllables
			if(ch>=0xF900 && ch<=0xFAFF) return 'C';	// cjk compatibility ideographs

			return 'S';	// other symbols
		}
		else if(ch>=0x1100 && ch<=0x11ff) return 'k';	// korean-jamo sub
		else if(ch>=0x1e00 && ch<=0x2e7f) return 'S';
		else if(ch>=0x2e80 && ch<=0x2fff) return 'C';	// cjk-radical sub
		else if(ch>=0x3000 && ch<=0x303f) return 'S'; // CJK Symbols and Punctuation

		else if(ch>=0x0be0 && ch<=0xa87f){
			if(ch>=0x3040 && ch<=0x312f) return 'J';	// Kana
			else if(ch>=0x3130  && ch<=0x318f) return 'k';	// korean-compatibility jamo
			else if(ch>=0x3190  && ch<=0x31bf) return 'j';  // kanbun
			else if(ch>=0x31c0  && ch<=0x31ef) return 'c';  // CJK Strokes
			else if(ch>=0x31f0  && ch<=0x31ff) return 'j';  // Katakana phonetic extensions
			else if(ch>=0x3200  && ch<=0x33ff) return 'S';    // Enclosed CJK letters and months, compatibility
			else if(ch>=0x3400  && ch<=0x9fbf) return 'C';   //  CJK idiographs
			return 'O';
		}
		return 'O';
	}

	/**
	 * Returns 1, or -1 if anything throws. Sentences are length-weighted and sorted only when
	 * MaxSize is set and smaller than the text; otherwise they stay in text order.
	 */
	private int search(String instr, int MaxSize){
		try{


			bf = new byte[(instr.length() >> 3)+1];
			sentlist.clear();
			int scount=0;
			int hcount=0;
			int i,j,sp,ep,strlength;
			i=ep=j=sp=0;
			int totallength=0;
			int sentSize=0;
			Node cnode;
			RSentence st;
			strlength=instr.length();
			short ch;

			// For a text over MaxLength, the scan may stop once past MaxSize with more than
			// MinSentCount hits; the unscanned tail forms no sentence.
			boolean skipBigData=(strlength > MaxLength);
			for(i=0;i<strlength;i++){
				cnode = root;
				ep=i;
				// mark every query match starting at position i
				for(j=i;j<strlength;j++){
					ch = (short)instr.charAt(j);
					if(ch<='Z' && ch>='A') ch+=32;
					cnode=cnode.get(ch);
					if(cnode==null) break;
					if(cnode.has) this.checkbit(i, j);

				}
				// When i closes a sentence, every match that could cover its characters has
				// already been marked, because any later match starts after i.
				if(isSentence(instr, i)){
					st = new RSentence();
					st.spos=sp;
					st.epos=ep;
					st.snum=scount;
					this.getwriteorder(st);
					this.sentlist.add(st);
					if(st.ratio>MinScore) hcount++;
					scount++;
					sp=ep+1;
					int size=st.epos-st.spos;
					if(size>=MinSentCount){
						totallength+=size;
						sentSize++;
					}
					//skip data
					if(skipBigData && i > MaxSize && hcount>MinSentCount){
						break;
					}

				}
			}
			if(MaxSize!=-1 && MaxSize < instr.length()){
				if(sentSize>0){
					// Integer division happens before widening: a total of 25 over 2 sentences
					// gives 12.0.
					double avsentSize=totallength/sentSize;
					for(i=0;i<sentlist.size();i++){
						sentlist.get(i).calWeight(avsentSize);
					}
				}
				Collections.sort(this.sentlist);
			}
			return 1;
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}
	}


	/**
	 * Sets ratio to the number of marked characters in spos..epos, and wspos to the first of them,
	 * or to spos if none is marked.
	 */
	private void getwriteorder(Sentence st){
		int sum=0;
		int i;
		int f=st.spos;
		st.wspos=st.spos;
		int t=st.epos;
		boolean first=false;
		for(i=f;i<=t;i++){
			if((bf[(i >> 3)] & (1 << (7-i%8)))!=0){
				sum++;
				if(!first){
					first=true;
					st.wspos=i;
				}
			}
		}
		st.ratio=(double)sum;
	}

	private void checkbit(int f, int t){
		for(int i=f;i<=t;i++){
			bf[(i >> 3)] |= (1 << (7-i%8));
		}
	}

	public void insertQuery(String instr){
		 insq(instr.trim());
	}

	/**
	 * Folds only ASCII A-Z to lower case, as search does. A has flag, once set, is never cleared,
	 * so a query that is a prefix of another keeps matching.
	 */
	private void insq(String instr){
		short ch;
		Node cnode=this.root;
		for(int i=0;i<instr.length();i++){
			ch = (short)instr.charAt(i);
			if(ch<='Z' && ch>='A') ch+=32;
			if(!cnode.contain(ch)){
				cnode = cnode.put(ch, (i+1)==instr.length() ? true:false);
			}else{
				cnode = cnode.get(ch);
				if(!cnode.has)
					cnode.has=(i+1)==instr.length() ? true:false;
			}
		}
	}


	private class OrgSentence{

		private final StringBuilder buf;
		private final boolean sCut;
		private final boolean eCut;

		public OrgSentence(StringBuilder data, boolean sCut, boolean eCut){
			this.buf=data;
			this.sCut=sCut;
			this.eCut=eCut;
		}

		public StringBuilder getData() {
			return buf;
		}

		public boolean isSCut(){
			return sCut;
		}

		public boolean isECut(){
			return eCut;
		}
	}

	/**
	 * csize counts written characters plus two per cut marker and stops the loop at mx. Each
	 * sentence is built in its own buffer and stored by snum in a TreeMap, so the output follows
	 * text order even when sentlist is sorted by score.
	 */
	private String WriteData(String str, String front, String back, int MaxSize) throws Exception{

		RSentence sList=null;
		rs.setLength(0);
		int j,pf,ch,csize,lastpos;
		int e;
		int s;
		pf=0;
		String[] hi = new String[2];
		hi[0]=front;
		hi[1]=back;
		csize=0;
		int mx=MaxSize;
		// Without a limit, output is still capped at 1024*1024 characters.
		if(mx < 0) mx=1024 * 1024;
		TreeMap<Integer, OrgSentence> SsortList = new TreeMap<Integer, OrgSentence>();
		for(int i=0;i<sentlist.size() && csize < mx;i++){
			sList=sentlist.get(i);
			// If the sentence no longer fits, writing starts at its first marked character so the
			// match is kept.
			if(MaxSize!=-1 && (mx-csize)<(sList.epos-sList.spos))
				s=sList.wspos;
			else
				s=sList.spos;
			e=sList.epos;
			// Leftover budget in the top sentence buys context before the match: with mx 100,
			// wspos 250 and epos 299, e-s is 49, so s moves back by 50 to 200.
			if(i==0 && s!=sList.spos && (mx-csize)>(e-s)){
				s-=(mx-csize)-(e-s)-1;
			}
			sList.setWriteSpos(s);
			boolean eCut=false;
			boolean sCut=false;

			if(sList.spos!=sList.reals){
				sCut=true;
				csize+=2;
			}
			if((mx-csize)<(e-s+1)){
				eCut=true;
				csize+=2;
			}

			StringBuilder trs=new StringBuilder();
			lastpos=0;
			for(j=s;j<=e && csize < mx;j++){
				ch = str.charAt(j);
				if(ch=='\0') continue; //NULL->Skip
				if(ch<' ') ch=' ';        // all control characters will be space

				// pf is 1 inside a marked run; each switch emits hi[pf], front on entering and
				// back on leaving, and lastpos records the length after the last back.
				if( ((bf[(j >> 3)] & (1 << (7-j%8)) ) >>> (7-j%8) ) != pf){
					trs.append(hi[pf]);
					if(pf==1) lastpos=trs.length();
					pf=pf==0 ? 1:0;
				}
				trs.append((char)ch);
				csize++;
				sList.setWriteEpos(j);
			}
			// A run still open at the end is closed with back unless the budget ran out after an
			// earlier closed run; then the buffer is cut back to that run.
			if(pf==1){
				if(csize<mx || lastpos==0){
					trs.append(back);
				}else{
					trs.setLength(lastpos);
				}
				pf=0;
			}
			if(trs.length()>0) SsortList.put(new Integer(sList.snum),new OrgSentence(trs, sCut, eCut));
		}
		Integer snum;
		Iterator<Integer> it=SsortList.keySet().iterator();
		while(it.hasNext()){
			snum=it.next();
			OrgSentence org=SsortList.get(snum);
			if(MaxSize!=-1){
				if(org.isSCut()) rs.append("..");
				rs.append(org.getData());
				if(org.isECut()) rs.append("..");
			}else rs.append(org.getData());
		}

		SsortList.clear();
		SsortList=null;

		return rs.toString();
	}

	/**
	 * Returns an empty string for null input. If either marker is null, the text is only
	 * truncated: with MaxSize 5, an 8-character text becomes its first three characters plus "..".
	 */
	public String getHilight(String str, String front, String back, int MaxSize){

		if(str==null) return "";
		if(front != null && back!=null){
			if(search(str,MaxSize)>=0){
				try {
					// A text that fits is written whole, in order, with no cut markers.
					if(str.length()<=MaxSize) MaxSize=-1;
					return this.WriteData(str, front, back,MaxSize);
				} catch (Exception e) {
					e.printStackTrace();
					return (MaxSize < 0 || MaxSize > str.length()) ? str : str.substring(0,MaxSize);
				}
			}else{
				return (MaxSize < 0 || MaxSize > str.length()) ? str : str.substring(0,MaxSize);
			}
		}else{
			if(MaxSize!=-1){
				if(str.length()<MaxSize) return str;
				else if(MaxSize>3) return new StringBuilder(str.substring(0,MaxSize-2)).append("..").toString();
				else return str;
			}else return str;
		}
	}

}
