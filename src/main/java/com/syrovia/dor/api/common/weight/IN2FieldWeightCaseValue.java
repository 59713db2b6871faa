/*
 * Builds a type-S spec from the operator and each Value[i]:Weight[i] pair in order, then registers
 * it under the field name. Weight must be at least as long as Value.
 */
package com.syrovia.dor.api.common.weight;

public class IN2FieldWeightCaseValue extends IN2FieldWeight{
	
	public IN2FieldWeightCaseValue(String FieldName, String[] Value, float[] Weight, char Op) {
		StringBuilder buf = new StringBuilder();
		buf.append("S");
		buf.append(SP);
		buf.append(Character.toString(Op));
		for(int i = 0; i < Value.length; i++) {
			buf.append(IN2FieldWeight.SP);
			buf.append(Value[i]);
			buf.append(":");
			buf.append(Float.toString(Weight[i]));
		}
		
		init(FieldName, buf.toString());
	}

	@Override
	protected String getFunctionName() {
		return "FIELD_WEIGHT_CASEVALUE";
	}
}
