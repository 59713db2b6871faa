/*
 * Holds grouped result counts, keyed by group name. SortMap copies a raw map into a TreeMap,
 * sorted by key or by count. getResultCompleteList then reads that sorted map, keeping entries up
 * to the query's top count and dropping entries below its minimum count. SortMap must run before
 * either getter, or the result map is null.
 */
package org.apache.lucene.search;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 *
 * < 주요 설명 > 그룹별 결과를 키 또는 값 기준으로 정렬하고 개수 조건으로 걸러내는 클래스이다.
 */

public class IN2GroupByTopDocs implements Serializable {
	private final class ReverseComparator implements Comparator<String>, Serializable{
		int Order=1;
		public ReverseComparator(boolean basc){
			if(basc)	Order =-1;
		}
		public int compare(String o1, String o2) {
			// Order 1 reverses natural key order, so keys come out descending. bAsc flips this to
			// ascending.
			return Order * o2.compareTo(o1);
		}	
	}
	
	private final class ReverseComparatorValue implements Comparator<String>,Serializable{
		Map<String,Integer>  map;
		int Order=1;
		ReverseComparatorValue(Map<String,Integer> map,boolean basc){
			this.map = map;			
			if(basc)	Order =-1;
		}
		public int compare(String o1, String o2) {
			// Counts are looked up in the source map. Equal counts fall back to key order, so
			// distinct keys never compare as 0 and are never merged by the TreeMap.
			int p =map.get(o2).compareTo( map.get(o1));
			if(p!=0){
				return	Order *p;
			}			
			return Order*(o2.compareTo(o1));		
		}
	}
	
	/* TreeMap으로 정렬된 서치 결과를 저장한다.*/		
	private Map<String,Integer> m_hmResult = null;
	public final IN2GroupByQuery query;
	
	public void clear(){if(m_hmResult!=null) m_hmResult.clear(); m_hmResult=null;		}
	
	public IN2GroupByTopDocs(IN2GroupByQuery query){
		this.query = query;
		
	}
	
	public Map<String,Integer> getResultRawMap(){
		return m_hmResult;
	}
	
	public Map<String,Integer> getResultCompleteList(){

	 	LinkedHashMap<String,Integer> fv = new LinkedHashMap<String,Integer>(); 
		Iterator<String> it=m_hmResult.keySet().iterator();
	 	int MaxCount = query.m_topCount;
		int MinCount = query.m_lowCount;
	 	int	nCount=0;
		String name;
		Integer value;
		while(it.hasNext()){
			name = it.next();
			value = m_hmResult.get(name);
			// An entry is kept only if fewer than m_topCount entries are kept so far and its count
			// reaches m_lowCount. For example, top 2, low 3, counts a=5, b=2, c=4 keeps a and c.
			if((nCount<MaxCount)	&&	(value.intValue()	>=	MinCount)) {
				fv.put(name, value);
				nCount++;
			}
		}
		return	fv ;
	}
	
	public final void SortMap(final IN2GroupByQuery.SORT_BY m_sortBy,boolean	bAsc,Map<String,Integer> OrgMap){
		
		// Any sort mode other than VALUE sorts by key.
		if(m_sortBy != IN2GroupByQuery.SORT_BY.VALUE)
			m_hmResult= new TreeMap<String,Integer>(new ReverseComparator(bAsc));	
		else
			m_hmResult= new TreeMap<String,Integer>(new ReverseComparatorValue(OrgMap,bAsc));
		
		m_hmResult.putAll(OrgMap);
	}
}
