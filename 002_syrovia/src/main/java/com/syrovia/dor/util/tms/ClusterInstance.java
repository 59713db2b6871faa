/*
 * Loads resources from a path into the shared ResourceManager instance and passes its synonym
 * words to SearchHandler, returning false if anything throws; ReloadPool does the same load and
 * also logs an INFO line when it succeeds.
 */
package com.syrovia.dor.util.tms;

import com.syrovia.dor.search.SearchHandler;
import com.syrovia.tms3.util.ResourceManager;
import com.syrovia.util.LogUtil;

public class ClusterInstance {
	public static boolean ReloadPool(String Path){
		boolean ret_value = createPool(Path);
		if(ret_value){
			LogUtil.log(LogUtil.INFO,"CLUSTER RELOAD");
		}
		return ret_value;
	}
	public static boolean createPool(String Path){
		try{
			ResourceManager m_resourceManager = ResourceManager.getInstance();
			m_resourceManager.load(Path);
			SearchHandler.setSearchSynonymsDic(m_resourceManager.getSearchSynonymsWords());
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
