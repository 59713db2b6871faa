/*
 * Reuses the subject search but overrides only the function name, "TopNSearch". The inherited
 * constructor's newQuery dispatches to this override.
 */
package com.syrovia.dor.api;

public class IN2TopNSearch extends IN2TMSSubjectSearch {
    @Override
    protected void setSearchMethod() {
    	super.setSearchFunctionName("TopNSearch");
    }
}
