package com.syrovia.indexmanager.util;

public class StrUtil {
	/** null or empty gives the default. */
	public static boolean parseBoolean(String s, boolean defaultValue) {
		if (s == null || s.length() == 0) return defaultValue;
		return Boolean.parseBoolean(s);
	}

	public static int parseInt(String s, int defaultValue) {
		if (s == null || s.length() == 0) return defaultValue;
		return Integer.parseInt(s);
	}

	public static float parseFloat(String s, float defaultValue) {
		if (s == null || s.length() == 0) return defaultValue;
		return Float.parseFloat(s);
	}

	/** "12.3% (now/max) h:m:s" where h:m:s is the estimated time left. */
	public static String calcIndexTime(long lElapseTime, long nowCount, long maxCount) {
		lElapseTime = lElapseTime / 1000;
		long restTime = nowCount > 0 ? ((lElapseTime * maxCount) / nowCount) - lElapseTime : 0;
		String percent = maxCount > 0 ? String.valueOf((int) ((double) nowCount / maxCount * 1000) / 10.0) : "0.0";
		return percent + "% (" + nowCount + "/" + maxCount + ") " + (restTime / 60) / 60 + ":" + (restTime / 60) % 60 + ":" + restTime % 60;
	}
}
