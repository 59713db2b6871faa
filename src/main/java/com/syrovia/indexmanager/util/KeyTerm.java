package com.syrovia.indexmanager.util;

public class KeyTerm {
	public String name;
	public String value;

	public KeyTerm() {
	}
	
	public KeyTerm(String name, String value){
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Null fields serialize as the text "null".
	 */
	public String serialize(){
		return name + IBConst.BSP + value;
	}
	
	/**
	 * Null or empty input gives a term with empty name and value. Non-empty input must contain
	 * BSP; otherwise sp[1] throws ArrayIndexOutOfBoundsException.
	 */
	public static KeyTerm deserialize(String serializedStr){
		if(serializedStr != null && serializedStr.length() != 0 ){
			// keep a trailing empty value so serialized terms with an empty value round-trip
			String[] sp = serializedStr.split(IBConst.BSP, -1);
			return new KeyTerm(sp[0], sp[1]);
		}
		return new KeyTerm("", "");
	}
	
	public String toString(){
		return name + "=" +value;
	}
}
