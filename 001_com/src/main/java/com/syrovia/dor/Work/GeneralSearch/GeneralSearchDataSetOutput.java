package com.syrovia.dor.Work.GeneralSearch;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.common.IN2Result;

public class GeneralSearchDataSetOutput extends WorkDataSet{
    
    public GeneralSearchDataSetOutput() {
       FunctionName = "GeneralSearch";
    }
    
    private IN2Result in2result = new IN2Result();
    
    public void setIN2Result(IN2Result in2result){
        this.in2result = in2result;
    }
    
     public IN2Result getIN2Result(){
        return in2result;
    }

    @Override
    public void close() {
    }
}
