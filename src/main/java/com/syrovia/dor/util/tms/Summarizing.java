/*
 * Extracts a summary from source texts using weighted keywords. SummaryDocument loads the keywords
 * into a lowercase character trie with insq. search then scans every source one start position at
 * a time, adding the weights of keyword matches, marking matched characters in a bitmap, and
 * cutting the text into sentences at the points isSentence accepts. Each sentence is scored from
 * its keyword weight, its source weight and a length norm over its matched-character count, and
 * the list is sorted best first. WriteData then emits a keyword abstract row followed by the top
 * sentences. The language phrases used there are kept in static fields that setLangMessage
 * overwrites on each WriteData call.
 */
package com.syrovia.dor.util.tms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class Summarizing {
	private static final String KOR_START = "이 문서는 ";
	private static final String JAP_START = "このドキュメントは、";
	private static final String ENG_START = "This document contains ";
	
	private static final String KOR_COMM = ",";
	private static final String JAP_COMM = "、";
	private static final String ENG_COMM = ",";
	
	private static final String KOR_END = "에 대한 문서입니다.";
	private static final String JAP_END = "についてのドキュメントです。";
	private static final String ENG_END = "";
	
	/**
	 * sentnum is the source index, and spos/epos is an inclusive character range in that source.
	 * sum_eumjul counts matched characters in the range, sum_feweight sums the keyword weights,
	 * and totalWeight is the final score.
	 */
	private static abstract class Sentence implements Comparable<Sentence> {
		int sentnum=-1;
		double sentenceWeight=0.0f;
		int spos=-1;
		int epos=-1;
		int sum_eumjul=0;
		double sum_feweight=0.0f;	
		double totalWeight=0.0f;		

		@Override
		public abstract int compareTo(Sentence o);
	}
	
	private static String SUMM_START = null;
	private static String SUMM_COMM = null;
	private static String SUMM_END = null;
	
	/**
	 * JAP or JPN selects the Japanese phrases and ENG the English ones; any other code falls back
	 * to the Korean phrases.
	 */
	private static void setLangMessage(String Lang){
		if(Lang.equals("JAP") || Lang.equals("JPN")){
			SUMM_START =JAP_START;
			SUMM_COMM = JAP_COMM;
			SUMM_END  =JAP_END;
		}else if(Lang.equals("ENG")){
			SUMM_START= ENG_START;
			SUMM_COMM = ENG_COMM;
			SUMM_END  =ENG_END;
		}else{
			SUMM_START =KOR_START;
			SUMM_COMM = KOR_COMM;
			SUMM_END  =KOR_END;
		}
	}
	
	// Character trie node; a non-zero weight marks the end of a keyword
	private static class Node {
		double weight=0;
		/**
		 * Children are keyed by the character value cast to short.
		 */
		Hashtable<Short,Node> keys=null;
		public Node get(Short key){
			return keys.get(key);		
		}
		public boolean contain(Short key){
			return keys.containsKey(key);		
		}
		public Node put(Short key,double wgt){
			Node tnode = new Node(wgt);
			keys.put(key,tnode);
			return tnode;	
		}
		public Node(double wgt){
			weight=wgt;
			keys=new Hashtable<Short,Node>();
		}
		public Node(){
			this(0.0f);
		}		
	}
	private static final double steeps=0.5;
	/**
	 * The result is 1 when termlength equals the average and shrinks as the two differ. For
	 * example, a difference of 4 gives 1/sqrt(1+0.5*8) = 1/sqrt(5), about 0.447.
	 */
	private static final double lengthNorm(int termlength,double avagSize){
		return 1.0f/Math.sqrt((1+ steeps*(2*Math.abs(termlength-avagSize))));		
	}

	
	private static class RSentence extends Sentence {
		@Override
		public int compareTo(Sentence o) {
			// Orders by descending totalWeight, so Collections.sort puts the best sentence first.
			if(totalWeight>o.totalWeight){
				return -1;
			}
			else if(totalWeight<o.totalWeight){
				return 1;
			}
			return 0;
		}			
		public void calWeight(double avsize){
			totalWeight = lengthNorm(sum_eumjul, avsize)*sum_feweight*sentenceWeight;	
		}
	}
	
	/**
	 * Returns true at a CR or LF, at the last character, or at '。', '.' or '｡' when the next
	 * character is not an ASCII letter. So in "3.5" the '.' ends a sentence, but in "e.g" it does
	 * not.
	 */
	private static boolean isSentence(String instr,int currpos){	

		int i;
		char ch;
		boolean hasnext= false;
		i = currpos;
		ch = instr.charAt(i);
		if( (i+1)<instr.length()){
			hasnext= true;
		}
		if( ch =='\r' || ch =='\n' || !hasnext) {
			return true;
		}
		if( ch=='。' || ch=='.' || ch=='｡'){
			if(hasnext){
				if(!(instr.charAt(i+1)>='A' && instr.charAt(i+1)<='Z') && !(instr.charAt(i+1)>='a' && instr.charAt(i+1)<='z')){
					return true;
				}
				return false;
			}		
			return true;
		}	
		return false;
	}
	
	/**
	 * Returns -2 for null input or when no sentence was found, -1 if scanning throws, and 1 on
	 * success, leaving sentlist sorted by score.
	 */
	private static int search(String[] instr,double[] sentWeight,ArrayList<RSentence> sentlist,Node root){
		int j,i,sp,ep;
		int k;
		Node cnode;
		char ch;
		double fe_wgt;
		int totalsize = 0;
		if(instr==null){
			return -2;
		}
        RSentence st; 
        // per-source bitmap marking characters covered by matched keywords
        byte[][] bf = new byte[instr.length][];
		for(k=0;k<instr.length;k++){
			if(instr[k]==null){
				continue;
			}
			totalsize += instr[k].length();
			try{						
		        // One bit per character, most significant bit first; the +1 byte covers the
		        // leftover bits when the length is not a multiple of 8.
		        bf[k] = new byte[(instr[k].length()>>3)+1];
				sp = 0;
				fe_wgt = 0.0f;
				// From each start i the trie is walked as far as the text matches. Every keyword
				// end reached adds its weight and marks i..j, so keywords that overlap at
				// different starts are each counted.
				for(i=0;i<instr[k].length();i++){
					cnode = root;
					for( ep =i,j=i;j<instr[k].length();j++){
						ch = instr[k].charAt(j);
						// ASCII upper case is folded to lower case by adding 32, matching the
						// folding done in insq.
						if(ch<='Z' && ch>='A'){
							ch+=32;
						}					
						if(!cnode.contain((short)ch)){
							break;
						}
						cnode = cnode.get((short)ch);											
						if(cnode.weight != 0.0f){
							fe_wgt+=cnode.weight;
							checkbit(i, j, bf[k]);
						}
					}				
					// A sentence runs from sp to the current position i, which is inclusive
					// because ep equals i. A boundary on the segment's first character (sp==ep)
					// does not close it: that character, and any weight gathered so far, carry
					// into the next sentence.
					if( isSentence(instr[k],i) && sp!=ep){
						st = new RSentence();
						st.sentenceWeight = sentWeight[k];
						st.sentnum = k;
						st.spos = sp;
						st.epos = ep;
						st.sum_feweight = fe_wgt;
						fe_wgt=0.0f;
						getwriteorder(st, bf[k]);
						sentlist.add(st);
						sp = ep+1;					
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				return -1;
			}				
		}
		
		if(sentlist.size() ==0){
			return -2;
		}
		
		// The average is total source characters divided by sentence count, so 300 characters in 6
		// sentences gives 50.
		double avsentSize= (double)totalsize/(double)sentlist.size();
		for(i=0;i<sentlist.size();i++){
			sentlist.get(i).calWeight(avsentSize);
		}		
		for(i=0;i<bf.length;i++){
			bf[i] = null;
		}
		bf = null;
		Collections.sort(sentlist);
		
		return 1;
	}
	
	/**
	 * Counts the set bitmap bits in spos..epos, which is the number of keyword-covered characters
	 * in the sentence.
	 */
	private static void getwriteorder(Sentence st,byte[] bf){
		int i;
		int sum,f,t;
		sum = 0;
		f=st.spos;
		t=st.epos;
		for(i=f;i<=t;i++){
		   if( (bf[i>>3] & (1<<(7-(i%8)))) >0){
		   	   sum++;
		   }	
		}
		st.sum_eumjul = sum;
	}
	
	private static void checkbit(int f,int t,byte[] bf){
		for(int i=f;i<=t;i++){	   	 
			bf[i>>3] |= 1<<(7-(i%8));	
		}
	}
	
	/**
	 * Lowercases ASCII letters and turns '_' into a space, so "new_york" matches "new york" in the
	 * text. Only the last character's node gets the weight. Inserting the same keyword again
	 * overwrites its weight, and a weight of 0 does not mark an end.
	 */
	private static void insq(String instr,double weight,Node root){
		
		Node cnode = root;
		char ch;
		for(int i=0;i<instr.length();i++){
			ch = instr.charAt(i);
			if(ch<='Z' && ch>='A'){
				ch+=32;
			}
			if(ch=='_'){
				ch = ' ';
			}			
			if(!cnode.contain((short)ch)){
				if(i+1 == instr.length()){
					cnode = cnode.put((short)ch, weight);
				}else{
					cnode = cnode.put((short)ch, 0.0f);
				}
			}else{
				cnode = cnode.get((short)ch);	
				if((i+1 == instr.length())){
					cnode.weight = weight;
				}
			}
		}				
	}
	
	private static String[][] WriteData(String szLang,String[] sources,String[][] arrayKeyword,int nAbsCount,int maxSentence,ArrayList<RSentence> sentlist){
		RSentence sList = null;
		setLangMessage(szLang);		
		// Row 0 holds the abstract and rows 1..mx hold sentences, where mx is the smaller of the
		// sentence count and maxSentence.
		int mx = (sentlist.size()<=maxSentence)?sentlist.size():maxSentence;
		String[][] returnSummary = new String[mx+1][2];	

		StringBuffer sz_abs;
		int i,j,mcx;
		char ch;
		if(nAbsCount>0){
			// The first mcx keywords are joined with the separator, with '_' turned into a space
			// and '#' removed. For example, ENG with "big_data" and "ai" gives "This document
			// contains big data,ai".
			mcx= (arrayKeyword.length<=nAbsCount)?arrayKeyword.length:nAbsCount;
			if(mcx>0){
				sz_abs=new StringBuffer(SUMM_START);
				for(i=0;i<mcx-1;i++){
					sz_abs.append(arrayKeyword[i][0].replaceAll("_", " ").replaceAll("#", ""));
					sz_abs.append(SUMM_COMM);
				}
				sz_abs.append(arrayKeyword[i][0].replaceAll("_", " ").replaceAll("#", ""));
				sz_abs.append(SUMM_END);
				returnSummary[0][0] = sz_abs.toString();
				returnSummary[0][1] = "0.0f";
				sz_abs.setLength(0);
				sz_abs=null;
			}else{
				returnSummary[0][0] = "";
				returnSummary[0][1] = "0.0f";
			}
		}else{
			returnSummary[0][0] = "";
			returnSummary[0][1] = "0.0f";
		}
		
		for( i=0;i<mx;i++){
			sList = sentlist.get(i);
			StringBuffer trs = new StringBuffer();		
	        for(j=sList.spos;j<=sList.epos;j++){
	            ch = sources[sList.sentnum].charAt(j);		            
	            // Control characters below 32, such as line breaks, become spaces so each sentence
	            // fits on one line.
	            if(ch<32){
	                ch=' ';
	            }
	            trs.append(ch);
	        }
			returnSummary[i+1][0]=trs.toString();
			returnSummary[i+1][1]=String.valueOf(sList.totalWeight);
		}			
		return returnSummary;
	}	
    /**
     * arrayKeyword rows are {term, weight as text}; only the first min(length, arrayKeywordCount)
     * rows go into the trie. Returns null when search finds nothing or fails.
     */
    public static String[][] SummaryDocument(String szLang,String[][] arrayKeyword,int arrayKeywordCount,String[] sz_Sources,double[] sourceWeights, int nAbsCount, int nExtCount) {
		ArrayList<RSentence> sentlist = new ArrayList<RSentence>();
		Node root = new Node();
		String[][] summary=null;
		int j;
		int femx =Math.min(arrayKeyword.length,arrayKeywordCount) ;
		for(j=0;j<femx;j++){
			insq(arrayKeyword[j][0], Double.parseDouble(arrayKeyword[j][1]), root);
		}	
        int flag = search(sz_Sources,sourceWeights,sentlist,root);		
		if (flag < 0){
			return summary;
		}
		if ( nAbsCount == 1){
            nAbsCount = 5 ; // 사용자 단어 5개 제한
        }		
        summary = WriteData(szLang,sz_Sources,arrayKeyword, nAbsCount, nExtCount,sentlist);		
		// The sentence text has already been copied into summary, so the list can be emptied.
		sentlist.clear();
		sentlist=null;	
		root=null;
		return summary;
    }
}
