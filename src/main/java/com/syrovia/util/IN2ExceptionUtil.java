/*
 * Packs an integer code and a message or stack trace into one string joined by "/@#@/". It also
 * recovers the code from the printed stack trace of an exception whose text carries such a string.
 */
package com.syrovia.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class IN2ExceptionUtil {
	public static final String seperator = "/@#@/"; 
	public static String[] getIN2Exception(Exception e){
		String[]ErrorInfo=new String[2];
		StringWriter sw = new StringWriter(); 
		e.printStackTrace(new PrintWriter(sw));
		String swInfo=sw.toString();
		
		int l;
		ErrorInfo[0]="-99";
		// The code is the text between the space before the first separator and the separator; for
		// example "Exception: 42/@#@/msg" yields "42". Without a separator the code stays "-99".
		if(sw !=null&&(l=swInfo.indexOf(seperator))>-1){
			int i=l;
			for(;i>0&&swInfo.charAt(i)!=' ';i--){
			}
			i++;
			ErrorInfo[0]=swInfo.substring(i,l);
		}
		ErrorInfo[1]=swInfo;
		return ErrorInfo;
	}
	public static String makeIN2Exception(String ErrorMessage,int Code){
		StringBuffer resultString=new StringBuffer();
		resultString.append(Code);
		resultString.append(seperator);
		resultString.append(ErrorMessage);
		
		return resultString.toString(); 
	}
	public static String makeIN2Exception(Exception e,int Code){
		StringBuffer resultString=new StringBuffer();
		resultString.append(Code);
		resultString.append(seperator);
		
		StringWriter sw = new StringWriter(); 
		e.printStackTrace(new PrintWriter(sw));
		
		resultString.append(sw);
		
		return resultString.toString(); 
	}
	
}
