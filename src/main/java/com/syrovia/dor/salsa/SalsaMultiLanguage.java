/*
 * Builds the fixed console texts for the Salsa tool once, when the class loads: a farewell line, a
 * two-line greeting and a help screen listing each command beside its description.
 */
package com.syrovia.dor.salsa;

import com.syrovia.util.StrUtil;

public class SalsaMultiLanguage
{
	public static String version = "0.5.0";
	
	public static String GOODBYE = "";
	public static String INITSVR = "";
	public static String HELPCMD = "";
	
	static {
		// Runs at class load, so the three texts are filled before any other code reads them.
		setLanguage();
	}
	
	public static void setLanguage()
	{
			GOODBYE = "Have a good time, sir~*";
			
			INITSVR = "##### Webcome to Real World, Salsa #####\n";
			INITSVR +=  "show Salsa command when typed 'help'\n";
			
			// Starts with plain assignment, not +=, so a later call to setLanguage rebuilds the
			// help text instead of appending a second copy.
			HELPCMD = "===========================================\n";
			HELPCMD += "Syrovia. [IN2]Salsa Version " + version + "\n"; 
			HELPCMD += "===========================================\n";
			
			HELPCMD += StrUtil.setLength("listindex ", 33) + " : list indexes" + "\n";
			HELPCMD += StrUtil.setLength("selectindex [indexname]", 33) + " : select index to work" + "\n";
			HELPCMD += StrUtil.setLength("desc", 33) + " : show index schema of selected-index" + "\n";		
			HELPCMD += StrUtil.setLength("showdocument [docid] <-file>", 33) + " : print document(s) in selected-index" + "\n";
			HELPCMD += StrUtil.setLength("optimize", 33) + " : optimze selected index." + "\n";
			HELPCMD += StrUtil.setLength("merge", 33) + " : merge indexes to new index." + "\n";
			HELPCMD += StrUtil.setLength("createindex indexname", 33) + " : create index with empty document." + "\n"; 
			HELPCMD += "\n"; 
			HELPCMD += StrUtil.setLength("bye, exit, end, quit", 33) + " : exit" + "\n";
	}
}
