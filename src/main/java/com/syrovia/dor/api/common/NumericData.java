/*
 * Holds one number with a tag naming its type, set either from a type name and text or from a
 * typed setter; every setter returns this so calls can be chained.
 */
package com.syrovia.dor.api.common;

public class NumericData {
	public enum DataType {
		INT,
		LONG,
		FLOAT,
		DOUBLE
	}

	private DataType type;
	private Number data = null;

	/**
	 * Matches only the lower-case names int, long, float and double.
	 */
	public static boolean isNumericType(String type) {
		if (!type.equals("int") && !type.equals("long") && !type.equals("float") && !type.equals("double")) {
			return false;
		}

		return true;
	}

	/**
	 * Returns null for an unknown type name or text the matching parse method rejects; ("long",
	 * "42") stores LONG and a boxed 42L, while ("int", "4.2") returns null.
	 */
	public NumericData setValueFromString(String type, String value) {
		if (isNumericType(type) == false) {
			return null;
		}

		try {
			if (type.equals("int")) {
				this.type = DataType.INT;
				data = Integer.parseInt(value);

				return this;
			} else if (type.equals("long")) {
				this.type = DataType.LONG;
				data = Long.parseLong(value);

				return this;
			} else if (type.equals("float")) {
				this.type = DataType.FLOAT;
				data = Float.parseFloat(value);

				return this;
			} else if (type.equals("double")) {
				this.type = DataType.DOUBLE;
				data = Double.parseDouble(value);

				return this;
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}

	public NumericData setLongValue(long value) {
		this.type = DataType.LONG;
		this.data = value;

		return this;
	}

	public NumericData setIntValue(int value) {
		this.type = DataType.INT;
		this.data = value;

		return this;
	}

	public NumericData setFloatValue(float value) {
		this.type = DataType.FLOAT;
		this.data = value;

		return this;
	}

	public NumericData setDoubleValue(double value) {
		this.type = DataType.DOUBLE;
		this.data = value;

		return this;
	}

	public DataType getType() {
		return type;
	}

	public Number getValue() {
		return data;
	}

}
