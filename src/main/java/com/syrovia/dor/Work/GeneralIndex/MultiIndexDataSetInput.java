/*
 * Carries a list of GeneralIndexDataSetInput items and a thread count for the "ml" function.
 */
package com.syrovia.dor.Work.GeneralIndex;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.ArrayList;
import java.util.List;

public class MultiIndexDataSetInput extends WorkDataSet{
    public MultiIndexDataSetInput() {
       FunctionName = "ml";
    }
    
    private static final int DEFAULT_THREAD = 8;
    private Integer mx = DEFAULT_THREAD;
    
    private List<GeneralIndexDataSetInput>vl = null;
    
    /**
     * A value equal to the default leaves mx unchanged; any other value, including 0 or a negative
     * one, replaces it.
     */
    public void setThreadNum (int ThreadNum){
       if (ThreadNum!=DEFAULT_THREAD){
          mx = Integer.valueOf(ThreadNum);
       }
    }
    
    public int getThreadNum(){
       return mx==null?DEFAULT_THREAD:mx.intValue();
    }    
    
       public void add(GeneralIndexDataSetInput data){
            if(vl==null){
                 vl = new ArrayList<>();
            }
            // Each item's function name is cleared as it is added.
            data.setFunctionName(null);
            vl.add(data);
        }
        
        /**
         * Returns null until the first add.
         */
        public List<GeneralIndexDataSetInput> getIndexObjectList(){
            return vl;
        }    
    
    @Override
    public void close() {
       // Empties the list but does not close the items in it.
       if (vl != null){
          vl.clear();
       }
    }
    
}
