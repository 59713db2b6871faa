/*
 * Holds what a statistics request asks for: a class name plus one field's name and type.
 * StatisticsDataGeneratorXml.server_parse sets all three together through SetStatisticsFunction,
 * and client_build reads them back.
 */
package com.syrovia.dor.Work.GeneralSearch.Statistics;

import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;

/**
 * 
 * 통계 서비스를 위한 입력 정보를 저장하기 위한 클래스
 * 
 * 
 * */
public class StatisticsDataSetInput extends SearchDataSetInputObject{
	public StatisticsDataSetInput()
	{		super();
		// Defaults to GeneralStatistics, which server_parse then replaces with the FUNCTION
		// element's text.
		this.FunctionName	= "GeneralStatistics";
	}
	
	//Object 정보 
	private String 					ClassName	= null;
	private String					FieldName = null;
	private String					FieldType = null;
	
	public void SetStatisticsFunction(String ClassName, String FieldName, String FieldType)
	{
		this.ClassName	= ClassName;
		this.FieldName	= FieldName;
		this.FieldType	= FieldType;
	}
	
	public String getClassName()
	{
		return this.ClassName;
	}
	
	public String getFieldName()
	{
		return this.FieldName;
	}
	
	public String getFieldType()
	{
		return this.FieldType;
	}
	
	public void close()
	{
		super.close();
		
		this.ClassName	= null;
		this.FieldName	= null;
		this.FieldType	= null;
	}
}
