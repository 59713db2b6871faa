/*
 * Sums hit counts per term for a group-by, optionally keying each term by a fixed substring, and
 * can then reorder the totals. collect takes parallel terms and hits arrays plus a list of
 * accepted indices, and adds counts into m_hmResult across calls. sortByHits replaces that hash
 * map with a TreeMap ordered by name or by count, ascending or descending according to m_bAsc.
 */
package org.apache.lucene.search;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class IN2GroupBy implements Serializable  {
	private static final long serialVersionUID = 5052305087495309378L;
	/**
	 * With the default Order of 1 the comparison is o2 against o1, giving descending names;
	 * passing true flips it to ascending.
	 */
	private final  class ReverseComparator implements Comparator<String>, Serializable
		{
			int Order = 1;
			public ReverseComparator(boolean basc)
			{
				if(true == basc)
				{
					Order = -1;
				}
			}
			public int compare(String o1, String o2) 
			{
				return Order*(o2.compareTo(o1));
			}
		}
		private  final static class ReverseComparatorValue implements  Comparator<String>, Serializable
		{
			Map<String, Integer> map;
			int Order = 1;
			ReverseComparatorValue(Map<String, Integer> map,boolean basc) 
			{
				this.map = map;
				if(true == basc)
				{
					Order = -1;
				}
			}
			
			public int compare(String o1, String o2) 
			{
				// Orders by count first, then breaks ties by name in the same direction; with
				// counts a=5 and b=3 and ascending set, b comes before a. Every key being sorted
				// must be in map, or get returns null and compareTo throws.
				int p = map.get(o2).compareTo(map.get(o1));
				if(p !=0)
				{
					return Order*p;
				}
				return Order*(o2.compareTo(o1));
			}
		}
	public enum SORT_BY
	{	
		NONE,NAME,VALUE;
	}
	public String m_fieldName;	
	public int m_subterm_begin;
	public int m_subterm_end;		
	public SORT_BY m_sortBy;
	public int m_topCount=0;
	public int m_lowCount=0;
	public boolean m_bAsc=true;
	public Map<String, Integer> m_hmResult=null;
	void collect(String[] terms, int[] hits,int[] acceptIdx,int acceptMax)
	{
		if(m_hmResult==null)
		{
			m_hmResult = new HashMap<String, Integer>();
		}
		// On the first call without a substring, counts are stored directly rather than added, so
		// if the same term appears twice in that call, the later count replaces the earlier one.
		if((m_hmResult.size()==0) &&(m_subterm_end<=0))
		{
			for (int i=0; i<acceptMax; i++) 
			{
				int j=acceptIdx[i];
				if(terms[j]!=null) m_hmResult.put(terms[j],hits[j]);
			}
			return;
		}
		
		if(m_subterm_end<=0)
		{
			for (int i=0; i<acceptMax; i++) 
			{
				int j=acceptIdx[i];
				if(terms[j]!=null) 
				{
					Integer oInteger;
					if((oInteger=m_hmResult.get(terms[j]))!=null)
					{
						m_hmResult.put(terms[j],oInteger.intValue()+hits[j]);
					}else
					{
						m_hmResult.put(terms[j],hits[j]);
					}
				}
			}				
		}else
		{
			for (int i=0; i<acceptMax; i++) 
			{
				int j=acceptIdx[i];
				if(terms[j]!=null) 
				{
					String subterm;
					// Only the end offset is checked against length; with begin 0 and end 4,
					// "abcdef" becomes "abcd" while "abc" is kept whole.
					if(m_subterm_end>=terms[j].length()){
						subterm=terms[j];
					}else{
						subterm=terms[j].substring(m_subterm_begin,m_subterm_end);
					}
					Integer oInteger;
					if((oInteger=m_hmResult.get(subterm))!=null)
					{
						m_hmResult.put(subterm,oInteger.intValue()+hits[j]);
					}else
					{
						m_hmResult.put(subterm,hits[j]);
					}
				}
			}
		}
	}
	
	
	public void sortByHits()
	{
		TreeMap<String, Integer> hmNew = null;
		if(m_hmResult==null) return;
			
		// NONE and NAME both sort by term text.
		if(this.m_sortBy != SORT_BY.VALUE)
		{

			hmNew = new TreeMap<String, Integer>(new ReverseComparator(m_bAsc));
		}else
		{
			hmNew = new TreeMap<String, Integer>(new ReverseComparatorValue(m_hmResult,m_bAsc));
		}
		hmNew.putAll(m_hmResult);
		m_hmResult = hmNew;
	}
}
