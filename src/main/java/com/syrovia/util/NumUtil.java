/*
 * Formats a progress line with an estimated remaining time, and parses numbers from objects,
 * treating null as zero.
 */
package com.syrovia.util;

public class NumUtil {

	public static String calcLeftTime(long l_starttime, int i, long rec_count) {
		return calcLeftTime("",l_starttime,i,rec_count);
	}
	public static String calcLeftTime(String preFix,long l_starttime, int i, long rec_count) {
		//계산용
		long l_nowtime = System.currentTimeMillis();
		// Remaining milliseconds are elapsed * rec_count / i - elapsed, then divided by 10, so the
		// fields below divide by 100 more to reach seconds. Example: 10 s in at 25 of 100 gives
		// 30000 ms, shown as "25.0% (25/100) 0:0:30".
		long l_elapsedtime = (long) (((double)l_nowtime-(double)l_starttime)*(double)rec_count/(double)i-((double)l_nowtime-(double)l_starttime));
		l_elapsedtime = l_elapsedtime/10;
		
		//출력용
		String s_hour = String.valueOf(1L*l_elapsedtime/100/60/60);
		String s_min = String.valueOf(1L*l_elapsedtime/100/60%60);
		String s_sec = String.valueOf(1L*l_elapsedtime/100%60);
		String s_elapsedtime = s_hour + ":" +s_min + ":" + s_sec;
		if(!"".equals(preFix))preFix = preFix+" - ";
		return preFix + 1000L*i/rec_count/10.0 + "% (" + i + "/" + rec_count + ") " + s_elapsedtime;
	}
	public static long getLong(Object obj) {
		long retValue = 0;
		if (obj == null)
			return retValue;
		return Long.parseLong(obj.toString());
	}
	public static double getDouble(Object obj) {
		double retValue = 0;
		if (obj == null)
			return retValue;
		return Double.parseDouble(obj.toString());
	}
	
	public static int getInt(Object obj) {
		int retValue = 0;
		if (obj == null)
			return retValue;
		// Only getInt maps an empty string to 0 and trims before parsing; unparsable text throws
		// NumberFormatException in all three methods.
		if("".equals(obj)) return retValue;
		return Integer.parseInt(obj.toString().trim());
	}

}
