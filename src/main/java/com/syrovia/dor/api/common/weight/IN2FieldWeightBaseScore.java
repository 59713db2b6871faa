package com.syrovia.dor.api.common.weight;

/**
 * <B> 숫자형 Field Value의 Max/Min 값의 weight로 기본 Weight 점수 부여 </B>
 */

public class IN2FieldWeightBaseScore extends IN2FieldWeight{
	/**
	 * <B> constructor 
	 * @param	Field Name , Feature Max Value, Feature Min Value , Feature weight 
	 */
	public IN2FieldWeightBaseScore(String FieldName , int MaxValue , int MinValue , float Weight ) {
		// Emits type "I", op '-', then two pairs with the same weight, e.g. max 100, min 0, weight
		// 2.0 give "100:2.0" and "0:2.0".
		StringBuilder buf = new StringBuilder();
		buf.append("I");
		buf.append(SP);
		buf.append('-');
		buf.append(SP);
		buf.append(Integer.toString(MaxValue));
		buf.append(':');
		buf.append(Float.toString(Weight));
		buf.append(SP);
		buf.append(Integer.toString(MinValue));
		buf.append(':');
		buf.append(Float.toString(Weight));
		
		init(FieldName, buf.toString());
	}

	@Override
	protected String getFunctionName() {
		return "FIELD_WEIGHT_BASESCORE";
	}
}
