/*
 * Merges one or more existing indexes into a target index from the command line, using
 * IndexHandler. The target is created when its path does not exist. Source paths that
 * IndexPathManager resolves to null are skipped, and a source equal to the target aborts before
 * any merging. main takes the target first, then the sources, and prints any failure's stack
 * trace.
 */
package com.syrovia.dor.util;

import com.syrovia.dor.indexObject.IndexHandler;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineMerge {
	
	public void merge(String TargetIndex, String... Sources) throws Exception{
		
    	IndexPathInfo TagetIndexObject = null;
    	
		File tFile = new File(TargetIndex);
		boolean create = true;
		if(tFile.exists() == true){
			create = false;
		}
		TagetIndexObject = IndexPathManager.getPathObject(tFile, create);
    	IndexHandler runner = new IndexHandler(TagetIndexObject,true);

		List<IndexPathInfo> sourceIndexObject = new ArrayList<IndexPathInfo>();
    	
    	for(int i = 0 ; i < Sources.length ; i++){
			IndexPathInfo iObj = IndexPathManager.getPathObject(Sources[i], false);
    		if(iObj != null){
    			sourceIndexObject.add(iObj);
    		}
        }

    	for(int i = 0 ; i < sourceIndexObject.size() ; i++){
    		if(sourceIndexObject.get(i).equals(TagetIndexObject)){
    			throw new Exception("Taget equels source " + TagetIndexObject);
    		}
    	}

    	runner.Merge(sourceIndexObject);
    	
	}
	
    public static void main(String[] args){
    	
    	OfflineMerge runner = new OfflineMerge();
    	
    	// At least one source is required; fewer than two arguments exit with status -1.
    	if(args.length < 2){
    		System.out.println("USE TargetIndex SourceIndex SourceIndex SourceIndex...");
    		System.exit(-1);
    	}
    	
    	String TargetIndex = args[0];
    	String[] Sources = new String[args.length-1];
    	for(int i = 1 ; i < args.length ; i++){
    		Sources[i-1] = args[i];
    	}

    	try {
			runner.merge(TargetIndex, Sources);
		} catch (Exception e) {
			e.printStackTrace();
		}

    	
    }
}
