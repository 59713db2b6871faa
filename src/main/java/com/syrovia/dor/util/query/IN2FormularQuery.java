/*
 * Wraps a value as a field-less query, giving [@QUERYPARSER#NONE:`value`].
 */
package com.syrovia.dor.util.query;

public class IN2FormularQuery extends IN2Query { 
    public IN2FormularQuery(String Value) {
        super(Value, null, (String) null);
    }
    @Override protected String modifyAnalyer(String Analyzer) { return "QUERYPARSER#NONE"; }
}
