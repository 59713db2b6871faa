/*
 * Derives a duplicate-detection hash for a document in one of two ways: from weighted term
 * strings, keeping only the term names and hashing their sorted set, or from the raw strings
 * joined by spaces. Both paths hash with CrcUtil.cmpt_crc and reduce the result with a signed
 * remainder by 0x10000000.
 */
package com.syrovia.dor.index;

import com.syrovia.util.CrcUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

public class MakeCrcForDuplicateDoc {
	
	public class term implements Comparable<term>
	{
		private String term;
		private double weight;
		
		public term(String term, double weight){
			this.term = term;
			this.weight = weight;
		}
		
		public String getTerm(){
			return term;
		}
		
		public double getWeight(){
			return weight;
		}

		public int compareTo(term o) {
			if(this.weight > o.getWeight())
				return -1;
			if(this.weight < o.getWeight())
				return 1;
			return this.term.compareTo(o.getTerm());
		}
	}
	
	/**
	 * Each input string holds space-separated term|weight tokens. For "cat|2 b_x|0.9 dog|abc" only
	 * cat is kept: b_x contains an underscore, and abc fails to parse, so its error is printed and
	 * it is skipped. Tokens that do not have exactly one bar are ignored.
	 */
	public int getCrcCodeFromTrIndex(String[] TrIndexStringList){
		ArrayList<term> Terms = new ArrayList<term>();
		for(int i = 0; i < TrIndexStringList.length; i++){
			String ts = TrIndexStringList[i];
			if(ts == null || ts.length() == 0)
				continue;
			String sp[] = ts.split(" ");
			
			for(int j = 0; j < sp.length; j++)
			{
				String ssp[] = sp[j].split("\\|");
				if(ssp.length == 2){
					try{
						if(ssp[0].indexOf('_') != -1){
						} else {
							Terms.add(new term(ssp[0], Double.parseDouble(ssp[1])));
						}
					}catch(Exception e)
					{
						System.out.println(e.getMessage() + " {" + ts + "}");
					}
				}
			}
		}
		Collections.sort(Terms);
		return this.getCrcNumFromString(Terms, 1.0f);
	}

	public int getCrcCode(String[] TrIndexStringList, boolean UseTrIndex){
		if(UseTrIndex){
			return getCrcCodeFromTrIndex(TrIndexStringList);
		} else {
			StringBuilder buf = new StringBuilder();
			for(int i = 0; i < TrIndexStringList.length; i++){
				if(buf.length() > 0)
					buf.append(' ');
				buf.append(TrIndexStringList[i]);
			}
			int crcnum = CrcUtil.cmpt_crc(buf.toString());
			if(crcnum < 0) {
				System.out.println(crcnum);
			}
			return crcnum % 0x10000000;
		}
	}

	/**
	 * With the ratio of 1.0 passed above, every term is kept, and the TreeSet drops duplicates and
	 * reorders the terms alphabetically. The hashed text, such as "apple cat " with its trailing
	 * space, therefore does not depend on the weights.
	 */
	private int getCrcNumFromString(ArrayList<term> Terms, float ratio)
	{
		int crcnum = 0;
		int c = Math.round(Terms.size() * ratio);
		TreeSet<String> NSort = new TreeSet<String>();
		for(int i = 0; i < Terms.size() && i < c; i++){
			NSort.add(Terms.get(i).getTerm());
		}
		StringBuilder buf = new StringBuilder();
		Iterator<String> it = NSort.iterator();
		while(it.hasNext()){
			buf.append(it.next());
			buf.append(" ");
		}
		
		crcnum = CrcUtil.cmpt_crc(buf.toString());
		if(crcnum < 0) {
			System.out.println(crcnum);
		}
		// Java's % keeps the sign, so a negative CRC gives a value in (-0x10000000, 0].
		return crcnum % 0x10000000;
	}
}
