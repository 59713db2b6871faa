/*
 * Sends each file in a directory whose name ends in "xml", in any case, as a request through one
 * reused searcher and logs each response. newQuery resets the searcher between files, a failing
 * file is printed and skipped, and a path that lists nothing returns at once.
 */
package com.syrovia.dor.util;

import com.syrovia.dor.api.IN2StdSearcher;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;

import java.io.File;

public class WarmingUp {

	public static void WarmSearch(String xmlPath) {
		IN2StdSearcher searcher = new IN2StdSearcher();
		searcher.setDirectCommand();
		File xFile = new File(xmlPath);
		File[] xmlFiles = xFile.listFiles();
		if (xmlFiles == null)
			return;
		for (int i = 0; i < xmlFiles.length; i++) {
			if (xmlFiles[i].exists() && xmlFiles[i].isFile()
					&& xmlFiles[i].getName().toLowerCase().endsWith("xml"))
				try {
					searcher.newQuery();
					searcher.setRequestXML(FileUtil.File2String(xmlFiles[i],
							"UTF-8"));
					searcher.searchDocument();
					LogUtil.log(LogUtil.INFO, searcher.getResponseXML());
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

}
