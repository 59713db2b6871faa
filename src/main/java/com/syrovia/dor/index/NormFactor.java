/*
 * Holds one norm setting parsed by IndexWriterManager.addNormFactor.
 */
package com.syrovia.dor.index;

class NormFactor{
	String IndexName;
	String FieldName;
	int min;
	int max;
	float steepness;

}
