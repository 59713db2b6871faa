/*
 * Abstract base for field-weight specs kept as one separator-joined string: a type char, an
 * operator char, then value:weight pairs. Subclasses build that string and give a function name.
 * ParseSource reads such a string back into a fieldweight holder.
 */
package com.syrovia.dor.api.common.weight;

import com.syrovia.dor.api.common.IN2SerialObject;

abstract public class IN2FieldWeight extends IN2SerialObject{
	
	public IN2FieldWeight() { }
	public IN2FieldWeight(String RawWeightString) {
		setRawString(RawWeightString);
	}
	
	/**
	 * Null or empty input gives null. Otherwise the string is wrapped in an anonymous subclass
	 * with no function name.
	 */
	public static IN2FieldWeight rawStreamFieldWeight(String RawStreamFieldWeight) {
		if(RawStreamFieldWeight == null || RawStreamFieldWeight.length() == 0) return null;
		
		return new IN2FieldWeight(RawStreamFieldWeight) {
			protected String getFunctionName() { return null; }
		};
	}
	
	public static class fieldweight {
		public char type;
		public char op;
		public String[] Value;
		public float[] Weight;
		
		public int[] getIntValue() {
			int[] iVal = new int[Value.length];
			for(int i = 0; i < Value.length; i++) iVal[i] = Integer.parseInt(Value[i]);
			return iVal;
		}
	}
	
	/**
	 * The first two tokens supply type and op, and each later token splits on ':' into a value and
	 * a float weight. For example, tokens I, -, 10:0.5, 0:0.5 give Value {"10","0"} and Weight
	 * {0.5,0.5}.
	 */
	public static fieldweight ParseSource(String Source) {
		fieldweight fw = new fieldweight();
		String[] sp = Source.split(SP);
		fw.type = sp[0].charAt(0);
		fw.op = sp[1].charAt(0);
		fw.Value = new String[sp.length - 2];
		fw.Weight = new float[sp.length - 2];
		
		int j = 0;
		for(int i = 2; i < sp.length; i++) {
			String[] ssp = sp[i].split("\\:");
			fw.Value[j] = ssp[0];
			fw.Weight[j] = Float.parseFloat(ssp[1]);
			j++;
		}
		
		return fw;
	}
}
