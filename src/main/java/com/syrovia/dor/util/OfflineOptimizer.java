/*
 * Opens or creates the index at the path in args[0], runs IndexHandler's optimize and then a
 * commit, printing the index path before and the elapsed milliseconds after.
 */
package com.syrovia.dor.util;

import com.syrovia.dor.indexObject.IndexHandler;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;

import java.io.File;

public class OfflineOptimizer {
    public void optimize(String TargetIndex) throws Exception{
    	IndexPathInfo TagetIndexObject = null;
		File tFile = new File(TargetIndex);
		boolean create = true;
		if(tFile.exists() == true){
			create = false;
		}
		TagetIndexObject = IndexPathManager.getPathObject(tFile, create);
    	IndexHandler runner = new IndexHandler(TagetIndexObject,true);
    	// The timed span covers both the optimize and the commit.
    	long time = System.currentTimeMillis();
    			
    	System.out.println("Start Optimize " + TagetIndexObject.getIndexFullPath());
    	runner.Optimize(false,1);
    	runner.commit(true);

    	System.out.println("End Optimize " + (System.currentTimeMillis()-time));

    }
                
    public static void main(String[] args) throws Exception{
    	OfflineOptimizer runner = new OfflineOptimizer();
        runner.optimize(args[0]);
    }
}
