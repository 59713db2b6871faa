package com.syrovia.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Date and elapsed-time strings for logs and listings. */
public class DateUtil {
	public static final SimpleDateFormat sdf_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/** Elapsed milliseconds as HH:mm:ss (hours may pass 24). */
	public static String getHHmmss(long millis) {
		long sec = millis / 1000L;
		return String.format("%02d:%02d:%02d", sec / 3600L, sec / 60L % 60L, sec % 60L);
	}

	public static String getDateTimeString(long time) {
		return getDateTimeString(new Date(time), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getDateTimeString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** The current time in the given pattern. */
	public static String getFormatDateString(String pattern) {
		return getDateTimeString(new Date(), pattern);
	}
}
