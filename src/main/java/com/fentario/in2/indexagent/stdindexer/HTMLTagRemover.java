package com.fentario.in2.indexagent.stdindexer;

import com.syrovia.util.HtmlTagRemover;
import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;

public class HTMLTagRemover {
	public static String tagRemove(String str){
		String returnStr = "";
		try {
			str = StrUtil.getString(str);
			
			// Empty input, like any exception, which is logged, yields an empty string.
			if ( str.equals("") ) return returnStr;
			
			returnStr = HtmlTagRemover.removeHTML(str);
			returnStr = StrUtil.doReplace(returnStr,"\u0018","");
			returnStr = StrUtil.doReplace(returnStr,"[IMAGE]","");
			returnStr = StrUtil.doReplace(returnStr,"&nbsp;"," ");
			// Variants with a stray space inside the entity are also replaced by a single space.
			returnStr = StrUtil.doReplace(returnStr,"& nbsp;"," ");
			returnStr = StrUtil.doReplace(returnStr,"&n bsp;"," ");
			returnStr = StrUtil.doReplace(returnStr,"&nb sp;"," ");
			returnStr = StrUtil.doReplace(returnStr,"&nbs p;"," ");
			returnStr = StrUtil.doReplace(returnStr,"&nbsp ;"," ");

		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
		
		return returnStr;
	}
}
