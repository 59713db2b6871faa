package com.syrovia.dor.api.common.weight;

/**
 * <B> Field의 Value에 따라 Field Weight를 주변하는 형태 </B>
 * 
 */
public class IN2FieldWeightByFieldValue extends IN2FieldWeight{

	public IN2FieldWeightByFieldValue(String FieldName, String type) {
		String tp = "I";
		if(type != null &&  type.equals("float")) tp = "F";
			
		// Type becomes "F" only for exactly "float". The op is a blank, with a single "0:0" pair.
		init(FieldName, tp + SP + " " + SP + "0:0");
	}

	@Override
	protected String getFunctionName() {
		return "FIELD_WEIGTH_FIELD_VALUE";
	}
}
