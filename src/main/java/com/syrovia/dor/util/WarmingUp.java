/*
 * Sends each file in a directory whose name ends in "json", ignoring case, as a search request
 * through one reused searcher and logs each response, so the engine is warmed up.
 */
package com.syrovia.dor.util;

import com.syrovia.dor.api.IN2StdSearcher;
import com.syrovia.util.FileUtil;

import java.io.File;

public class WarmingUp {
	public static void WarmSearch(String xmlPath){

		IN2StdSearcher searcher = new IN2StdSearcher();

		searcher.setDirectCommand();

		File xFile = new File(xmlPath);

		File[] xmlFiles = xFile.listFiles();

		if(xmlFiles==null) return;

		for (int i=0;i < xmlFiles.length ;i++) {

			if(!(xmlFiles[i].exists() && xmlFiles[i].isFile() && xmlFiles[i].getName().toLowerCase().endsWith("json"))) continue;

			try {

				searcher.newQuery();
				searcher.setRequestData(FileUtil.File2String(xmlFiles[i], "UTF-8"));
				searcher.searchDocument();

				LogUtil.Searcher.info(searcher.getResponseData());

			} catch (Exception e) {
				// A failing file is only printed, and the loop goes on to the next file.
				e.printStackTrace();
			}
		}
	}
}
