/*
 * Builds a TERMS_FILTER payload of op, type and values joined by SP. ParseSource splits it back
 * into a termfilter.
 */
package com.syrovia.dor.api.common.filter;

public class IN2TermsFilter extends IN2Filter {

	public IN2TermsFilter(String field, String[] value, String Type) {
		this(field, value, Type, '+');
	}
	
	public IN2TermsFilter(String field, String[] value, String Type, char Op) {
		
		StringBuilder buf = new StringBuilder();
		buf.append(Character.toString(Op));
		buf.append(SP);
		// When the type is null, its slot is left empty but the following SP is still written, so
		// values stay from the third part onward.
		if(Type != null) buf.append(Type);
		for(String v: value) {
			buf.append(SP);
			buf.append(v);
		}
		init(field, buf.toString());
	}

	@Override
	protected String getFunctionName() {
		return "TERMS_FILTER";
	}
	
	public static class termfilter {
		public String[] value;
		public String type;
		public char op;
	}	
	
	public static termfilter ParseSource(String Source){
		termfilter info = new termfilter();
		String[] sp = Source.split(SP);
		// An empty op part is read as a space.
		info.op = sp[0].length() == 0? ' ' : sp[0].charAt(0);
		info.type = sp[1];
		info.value = new String[sp.length - 2];
		int j = 0;
		for(int i = 2; i < sp.length; ++i) 
			info.value[j++] = sp[i];
		return info;
	} 

}
