package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.dor.api.common.IN2Return;
import com.syrovia.dor.api.common.sort.IN2Sort;

public class GeneralSearchDataSetInput extends SearchDataSetInputObject{
    
    public GeneralSearchDataSetInput() {
       FunctionName = "GeneralSearch";
    }
    
    private IN2Return in2return = new IN2Return();
    
    private String in2SortString = null;
            
    public boolean setSort(IN2Sort sort){
        boolean isOk = sort.validate();
        in2SortString = sort.toString();
        return isOk;
    }
    
    public IN2Sort getIN2Sort(){
        return IN2Sort.rawStreamSort(in2SortString);
    }
    
     public void clearIN2Sort(){
        in2SortString = null;
    }
    
    
    public String getRawSortString(){
        return in2SortString;
    }
    
    public void setReturn(IN2Return in2return){
        this.in2return = in2return;
    }
    
    public IN2Return getIN2Return(){
        return in2return;
    }
    
     
    @Override
    public void close() {
        super.close();
        in2SortString = null;
    }
}
