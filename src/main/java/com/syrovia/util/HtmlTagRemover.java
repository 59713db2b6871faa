/*
 * Turns HTML into plain text in stages. removeInsignificanceTag turns break and paragraph tags
 * into contentGarbageReplaceStr. removeHtmlTags then cuts style, script and comment blocks and
 * strips the remaining tags from the end of the text backwards, and extract or extract(int) turns
 * the result into output. Each tag stripped in that last pass is handed to StrUtil.deleteRangeStr
 * with the marker sepStr, which the extract methods later drop or split on. The working strings,
 * tag positions and start time are instance fields, so an instance handles one document at a time,
 * and extract reads the processedString that removeHtmlTags leaves.
 */
package com.syrovia.util;

public class HtmlTagRemover  {
	public boolean debug = false;
	private String firstTag = "<";
	private String secondTag = ">";
	/**
	 * Character 24 marks where a tag was removed; extract() deletes these marks and extract(int)
	 * uses them as segment boundaries.
	 */
	private String sepStr = (char) 24 + "";
	public String contentGarbageReplaceStr = "\n";
	public String scripGarbageReplaceStr = "";
	public int longestStatmentLength = 0;
	
	private String processedString;
	private String processingString;
	private int indexOfTagStart;
	private int indexOfTagEnd;
	private long stime ;
	public HtmlTagRemover(){}
	public HtmlTagRemover(boolean szDebug){
		this.debug = szDebug;
	}
	
	/**
	 * @param s
	 * remove tag
	 */
	public String removeInsignificanceTag(String s) throws Exception {
		s = StrUtil.replaceStr(s,"><","> <");
		s = StrUtil.replaceStr(s,"<br>",contentGarbageReplaceStr);
		s = StrUtil.replaceStr(s,"<br />",contentGarbageReplaceStr);
		s = StrUtil.replaceStr(s,"<p>",contentGarbageReplaceStr);
		s = StrUtil.replaceStr(s,"<BR>",contentGarbageReplaceStr);
		s = StrUtil.replaceStr(s,"<P>",contentGarbageReplaceStr);
		return removeHtmlTags(s);
	}

	public String removeHtmlTags(String s) throws Exception {
		stime = System.currentTimeMillis();
		s = removeSpecificTag(s,"<style","/style>",this.scripGarbageReplaceStr);
		// The end marker drops its '>' for every script block whenever "/script'" appears anywhere
		// in the text.
		if(s.indexOf("/script'")>-1)s = removeSpecificTag(s,"<script","/script",this.scripGarbageReplaceStr);
		else s = removeSpecificTag(s,"<script","/script>",this.scripGarbageReplaceStr);
		s = removeSpecificTag(s,"<!--","-->",this.scripGarbageReplaceStr);		
		
		processingString = s;
		removeNextTag();
		
		if(this.debug) System.out.println("@removeHtmlTags(String s)Time:"+(System.currentTimeMillis()-stime));
		return processedString;
	}

	private void removeNextTag() {
		try {
			checkForNextTag();
			int loopcnt=0;
			while (indexOfTagStart != -1 && indexOfTagEnd != -1) {
				// Caps the loop at 10000 tag removals; past that the exception is printed, and the
				// text stripped so far becomes the result.
				if(++loopcnt>10000){
					throw new Exception("Html Format is weird!");
				}
				removeTag();
				checkForNextTag();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.processedString = processingString;
	}

	private void checkForNextTag() {
		// Works from the end: it takes the last '<' and the last '>' and lets chkInner adjust
		// them. Example: in "a<b>c" they are 1 and 3, chkInner keeps them, and removeTag hands the
		// range of "<b>" to deleteRangeStr with the marker.
		indexOfTagStart = processingString.lastIndexOf(firstTag);
		indexOfTagEnd = processingString.lastIndexOf(secondTag);
		int pos[] = chkInner(processingString,firstTag, secondTag,indexOfTagStart,indexOfTagEnd);
		indexOfTagStart = pos[0];
		indexOfTagEnd = pos[1];
	}

	private void removeTag() {
		String tag = "";
		try {
			tag = processingString.substring(indexOfTagStart, indexOfTagEnd);
			if(debug) System.out.println("@Tag:"+tag+this.secondTag);
			processingString = StrUtil.deleteRangeStr(processingString,indexOfTagStart, indexOfTagEnd+secondTag.length(),this.sepStr);
		} catch (StringIndexOutOfBoundsException e) {
			// 별음이 있을 경우 처리
			int lf1 = processingString.lastIndexOf(firstTag);
			// Reached when the start lies after the end, so substring throws. lf1 and ls1 are the
			// last '<' and '>', and lf2 and ls2 are the ones before them. Example: "a>b<c" gives
			// start 3 and end 1; lf2=-1 < ls1=1 < lf1=3, so the '<' at 3 goes to deleteRangeStr
			// with a space. In the fallback branch the last '<' is cut if '<' outnumbers '>',
			// otherwise the last '>'.
			int lf2 = processingString.lastIndexOf(firstTag,lf1-1);
			int ls1 = processingString.lastIndexOf(secondTag);
			int ls2 = processingString.lastIndexOf(secondTag,ls1-1);
			
			if(lf2 < ls1 && ls1 < lf1){ // firstTag가 잘 못되었다.
				processingString = StrUtil.deleteRangeStr(processingString, lf1, lf1+firstTag.length(), " ");
			}else if(lf1 < ls1 && lf1 < ls2){ // secondTag가 잘 못되었다.
				processingString = StrUtil.deleteRangeStr(processingString, ls1, ls1+secondTag.length(), " ");
			}else{
				int cntLeft = StrUtil.countStr(processingString, this.firstTag);
				int cntRigt = StrUtil.countStr(processingString, this.secondTag);
				if(cntLeft > cntRigt){
					int pos = processingString.lastIndexOf(firstTag);
					processingString = StrUtil.deleteRangeStr(processingString, pos, pos+firstTag.length(), " ");
				}else{
					int pos = processingString.lastIndexOf(secondTag);
					processingString = StrUtil.deleteRangeStr(processingString, pos, pos+secondTag.length(), " ");
				}
			}
			checkForNextTag();
		}
	}

	public String getProcessedString() {
		return processedString;
	}
	
	/**
	 * Searches a lowercased copy, so stag and etag must be lowercase. While an etag lies strictly
	 * between spos and epos, epos is pulled back to it and spos moves to the next stag after spos;
	 * this stops when no later stag exists. Otherwise epos becomes the first etag at or after the
	 * search point, which is the first etag in the text when the search found nothing. Gives up
	 * after 1000 rounds.
	 */
	public int[] chkInner(String src,String stag,String etag,int last_spos,int last_epos){
		int spos = last_spos;
		int epos = last_epos;
		boolean exist = true;
		for(int loopcnt=0;exist;){
			if(++loopcnt>1000){
				System.out.println("something wrong! "+stag+":"+etag);
				break;
			}
			int chkInner = src.toLowerCase().indexOf(etag,spos);
			if(chkInner > 0 && chkInner > spos && chkInner < epos){
				epos = src.toLowerCase().indexOf(etag,chkInner);
				if(src.toLowerCase().indexOf(stag,spos+1)<0){ exist = false;continue;}
				spos = src.toLowerCase().indexOf(stag,spos+1);				
			}else{
				epos = src.toLowerCase().indexOf(etag,chkInner);
				exist = false;
			}			
		}
		return new int[]{spos,epos};
	}
	
	/**
	 * Cuts blocks from the last start tag backwards; a start tag with no end after it truncates
	 * the text there and appends sep. Example: "a<!--x-->b" gives spos 1 and epos 9; chkInner
	 * narrows epos to 6, and the range 1 to 9 is handed to deleteRangeStr with sep. Stops after
	 * 101 removals or 1000 rounds; on an exception it prints and returns the text cut so far.
	 */
	public String removeSpecificTag(String str,String szStartTag,String szEndTag,String sep) throws Exception{
		String retValue = str;
		String startTag = szStartTag;
		String endTag = szEndTag;
		int loop = 0;
		int spos = 0;
		int epos = 0;
		try{
			for(int loopcnt=0;retValue.toLowerCase().lastIndexOf(startTag)>-1;){
				if(++loopcnt>1000){
					System.out.println("something wrong! "+szStartTag+":"+szEndTag);
					break;
				}
				spos = retValue.toLowerCase().lastIndexOf(startTag);
				if(retValue.toLowerCase().indexOf(endTag,spos)<0){
					retValue = retValue.substring(0,spos)+sep;
					continue;
				}
				epos = retValue.toLowerCase().lastIndexOf(endTag)+endTag.length();
				int pos[] = chkInner(retValue,startTag, endTag,spos,epos);
				spos = pos[0];
				epos = pos[1];
				String debugStr = "@"+startTag+","+endTag+":"+retValue.substring(spos,epos)+endTag;
				if(debug) System.out.println(debugStr);
				// Script를 제거한다.
				retValue = StrUtil.deleteRangeStr(retValue, spos, epos+endTag.length(), sep);
				
				if(++loop > 100) break;
			}
		}catch(Exception e){
			System.out.println(startTag+","+endTag+" tag is not well form : "+e.toString()+" - "+spos+":"+epos);
		}		
		return retValue;
	}
	public String extract(){
		String retValue = this.processedString;
		retValue = StrUtil.replaceStr(retValue,sepStr,"");
		retValue = StrUtil.replaceStr(retValue,"&nbsp;"," ");
		if(this.debug) System.out.println("@extract()Time:"+(System.currentTimeMillis()-stime));
		return retValue;
	}
	
	public String extract(String gap) throws Exception{
		return extract(NumUtil.getInt(gap));
	}
	
	public String extract(int gap) throws Exception{
		// Walks the segments between consecutive markers. Each is trimmed and kept on its own line
		// only if, with spaces and "--" removed, it is longer than gap. Example with gap 2: " a -
		// b " becomes "a-b", length 3, and is kept, while "----" shrinks to "" and is dropped.
		// When no later marker follows, the rest after the current one is appended untouched and
		// the loop ends.
		StringBuffer sb = new StringBuffer("");
		String temp = this.processedString;
		int sepStrIndex =0;
		for(;temp.indexOf(sepStr)>-1;){
			int pos = temp.indexOf(sepStr,sepStrIndex);
			int npos = temp.indexOf(sepStr,pos + sepStr.length());			
			sepStrIndex = npos;
			String etemp;
			if(npos < 0){
				if(pos > -1){
					sb.append(temp.substring(pos + sepStr.length()));
				}	
				break;
			}
			else etemp = "@extractTxt:"+npos+":"+pos+":"+(npos-pos)+":"+temp.substring(pos,npos);
			if(debug) System.out.println(etemp);
			
			String worked = temp.substring(pos,npos);	
			worked = StrUtil.replaceStr(worked,sepStr,"");	
			worked = StrUtil.replaceStr(worked,"&nbsp;"," ");
			worked = worked.trim();
			
			String tmpWorked = StrUtil.replaceStr(worked," ","");
			tmpWorked = StrUtil.replaceStr(tmpWorked,"--","");
			if(debug) System.out.println(tmpWorked.length()+":"+tmpWorked);
			if(tmpWorked.length() > gap) sb.append(worked + System.getProperty("line.separator"));
			if(this.longestStatmentLength < worked.length())this.longestStatmentLength = worked.length();		
		}
		
		if(this.debug) System.out.println("@extract(int gap)Time:"+(System.currentTimeMillis()-stime));
		return sb.toString();
	}

	public static String removeHTML(String html) throws Exception{
		return removeHTML(html,-1);
	}
	/**
	 * @param html
	 * @return
	 * @throws Exception
	 */
	public static String removeHTML(String html,int aboveLength) throws Exception{
		HtmlTagRemover htr = new HtmlTagRemover();
		htr.removeInsignificanceTag(html);
		String retValue = "";
		// A negative length returns all the text; zero or more filters segments through
		// extract(int).
		if(aboveLength < 0) retValue = htr.extract();
		else  retValue = htr.extract(aboveLength);
		return retValue;
	}
	public void main(String[] args) throws Exception{
	}

}
