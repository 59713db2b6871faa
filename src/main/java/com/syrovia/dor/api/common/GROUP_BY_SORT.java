/*
 * Fixed set of three group-by sort choices, each an instance whose toString gives its name. The
 * constructor is public, so callers can create more.
 */
package com.syrovia.dor.api.common;

public class GROUP_BY_SORT {

	private final String m_gs;

	public GROUP_BY_SORT(String gs) {
		m_gs = gs;
	}
	
	public String toString(){
		return m_gs;
	}
	
	public static final GROUP_BY_SORT NONE = new GROUP_BY_SORT("NONE");
	public static final GROUP_BY_SORT NAME = new GROUP_BY_SORT("NAME");
	public static final GROUP_BY_SORT VALUE = new GROUP_BY_SORT("VALUE");
	

}
