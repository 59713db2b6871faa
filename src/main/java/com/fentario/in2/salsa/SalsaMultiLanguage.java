/*
 * Holds the console's greeting, farewell and help text as static strings. The static block builds
 * them the first time the class is used, and calling setLanguage again rebuilds them.
 */
package com.fentario.in2.salsa;

import com.syrovia.dor.salsa.PropertiesUtil;
import com.syrovia.util.StrUtil;

public class SalsaMultiLanguage {
	/**
	 * Printed in the header of the help text.
	 */
	public static String version	= "0.5.0";
    public static String GOODBYE	= "";
    public static String INITSVR	= "";
    public static String HELPCMD	= "";

    static
    {
        setLanguage();
    }

    public static void setLanguage()
    {
        // The language value is looked up but not used, so every setting produces the same English
        // text.
        PropertiesUtil.getInstance().gV("salsa.language");

        GOODBYE         = "Have a good time, sir~*";
        // The second assignment appends to the first, so the greeting shows both lines.
        INITSVR         = "##### Webcome to Real World, Salsa #####\n";
        INITSVR         = INITSVR + "show Salsa command when typed 'help'\n";
        HELPCMD         = "===========================================\n";
        HELPCMD         = HELPCMD + "Syrovia. [IN2]Salsa Version " + version + "\n";
        HELPCMD         = HELPCMD + "===========================================\n";
        // Each command column goes through StrUtil.setLength with width 33 so the descriptions
        // after the colon line up.
        HELPCMD         = HELPCMD + StrUtil.setLength("listindex ", 33)                     + " : list indexes" + "\n";
        HELPCMD         = HELPCMD + StrUtil.setLength("selectindex [indexname]", 33)        + " : select index to work" + "\n";
        HELPCMD         = HELPCMD + StrUtil.setLength("desc", 33)                           + " : show index schema of selected-index" + "\n";
        HELPCMD         = HELPCMD + StrUtil.setLength("showdocument [docid] <-file>", 33)   + " : print document(s) in selected-index" + "\n";
        HELPCMD         = HELPCMD + StrUtil.setLength("optimize", 33)                       + " : optimze selected index." + "\n";
        HELPCMD         = HELPCMD + StrUtil.setLength("merge", 33)                          + " : merge indexes to new index." + "\n";
        HELPCMD         = HELPCMD + StrUtil.setLength("createindex indexname", 33)          + " : create index with empty document." + "\n";
        HELPCMD         = HELPCMD + "\n";
        // Lists four exit words; the loop in Salsa also accepts x and q.
        HELPCMD         = HELPCMD + StrUtil.setLength("bye, exit, end, quit", 33)           + " : exit" + "\n";
    }
    
}
