package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.filter.IN2Filter;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.api.common.weight.IN2FieldWeight;

import java.util.ArrayList;

public class SearchDataSetInputObject  extends WorkDataSet{
    
    private ArrayList<String> indexName = new ArrayList<>();
    private String in2QueryString = null;
    private String in2FilterString = null;
    private String in2FieldWeightString = null;
    
    private float MinScore = 0.f;
    
    private boolean useExceptDuplicateDoc = false;

    
    public void setMinScore(float MinScore){
        this.MinScore = MinScore;
    }
    
    public float getMinScore(){
        return MinScore;
    }
    
    public boolean addIndex(String indexName){
        if(indexName==null) return false;
        this.indexName.add(indexName);
        return true;
    }
    
    public  ArrayList<String> getIndexList(){
        return indexName;
    }
    
    public boolean setIN2Query(IN2Query query){
        boolean isOk = query.validate(); 
        in2QueryString = query.toString();
        return isOk;
    }
    
    public IN2Query getIN2Query(){
        return (IN2Query.rawStreamQuery(in2QueryString));
    }
    
    public String getRawQueryString(){
        return in2QueryString;
    }
    
    
    public boolean setIN2Filter(IN2Filter filter){
        boolean isOk = filter.validate();
        in2FilterString = filter.toString();
        return isOk;
    }
    
    public IN2Filter getIN2Filter(){
        return IN2Filter.rawStreamFilter(in2FilterString);
    }
    public void clearIN2Filter(){
        in2FilterString = null;
    }
        
    
    public String getRawFilterString(){
        return in2FilterString;
    }
    
    
    public boolean setIN2FieldWeight(IN2FieldWeight weight){
         boolean isOk  = weight.validate();
         in2FieldWeightString = weight.toString();
         return isOk;
    }
    
    public IN2FieldWeight getIN2FieldWeight(){
        return IN2FieldWeight.rawStreamFieldWeight(in2FieldWeightString);
    }
    
    public void clearIN2FieldWeight(){
        in2FieldWeightString = null;
    }
    
    public String getRawFieldWeightString(){
        return in2FieldWeightString;
    }
    
    public void setDuplicateDocExcept(boolean useExceptDuplicateDoc){
        this.useExceptDuplicateDoc = useExceptDuplicateDoc;
    }
    
    public boolean getDuplicateDocExcept(){
        return this.useExceptDuplicateDoc;
    }
    
    @Override
    public void close() {
        indexName.clear();
        indexName = null;
        in2QueryString = null;
        in2FilterString = null;
        in2FieldWeightString = null;
    }
    
    
    
}
