/*
 * Loads resources from the given path into the shared ResourceManager singleton, sets up the
 * clustering engine's resources, and loads facet stop words when a stop-word file is configured.
 * ReloadPool runs the same steps and logs only when they succeed.
 */
package com.syrovia.dor.util.tms;

import com.syrovia.dor.search.FacetSearcher;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.tms3.clustering.ClusteringEngine;
import com.syrovia.tms3.util.ResourceManager;

public class ClusterInstance {

	public static boolean ReloadPool(String resourcePath) {
		boolean flag = createPool(resourcePath);
		if(flag)
			LogUtil.Searcher.info("CLUSTER RELOAD");
		return flag;
	}
	
	public static boolean createPool(String resourcePath) {
		try {
			ResourceManager manager = ResourceManager.getInstance();
			manager.load(resourcePath);
			ClusteringEngine.initResource();
			
			if(IN2DORProperties.FacetStopWordfile != null){
				FacetSearcher.LoadFacetStopWord(IN2DORProperties.FacetStopWordfile);
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
}
