package com.syrovia.dor.index;

import com.syrovia.dor.util.IN2DORProperties;

import java.io.File;
import java.util.Arrays;

/**
 * The offline queue: requests that could not run (index locked) are written to the index queue
 * directory and run, in file name order, before the next request on the same index.
 */
public class OfflineListHandler {

	public static synchronized void WriteObjectToFile(OfflineDataObject obj, String FileName) throws Exception {
		File dir = new File(IN2DORProperties.m_szIndexQueueDir);
		dir.mkdirs();
		obj.setObjectToFile(new File(dir, FileName));
	}

	public static synchronized void checkQueueIndex(int RequestCount, String IndexName) throws Exception {
		File[] files = new File(IN2DORProperties.m_szIndexQueueDir).listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File f : files) {
			OfflineDataObject obj;
			if (f.getName().endsWith(ObjectForIndex.SUFFUX))
				obj = new ObjectForIndex();
			else if (f.getName().endsWith(ObjectForDelete.SUFFUX))
				obj = new ObjectForDelete();
			else if (f.getName().endsWith(ObjectForFixFieldUpdate.SUFFUX))
				obj = new ObjectForFixFieldUpdate();
			else
				continue;
			obj.JustLoadDataFromFile(f);
			if (IndexName.equals(obj.getIndexName()))
				obj.ExcuteLoadFromFileAndDelete(f);
		}
	}
}
