/*
 * Bundles a statistic class name, a field name, its Lucene sort type and a normal query object
 * into a remote request tagged "statisticssearch". The constructor stores each argument as given
 * and checks none of them.
 */
package com.syrovia.dor.Work.RemoteSearch;

import org.apache.lucene.search.SimpleNormalSearchObject;
import org.apache.lucene.search.SortField;

public class StatisticsSearchInput extends AbsRemoteDataSet {

	public StatisticsSearchInput(String StatisticClassName, String field, SortField.Type Type, SimpleNormalSearchObject qObj) {
		this.StatisticClassName = StatisticClassName;
		this.field = field;
		this.Type = Type;
		this.qObj = qObj;
		this.FunctionName = "statisticssearch";
	}
	
	public String StatisticClassName;
	public String field;
	public SimpleNormalSearchObject qObj;
	public SortField.Type Type;
}
