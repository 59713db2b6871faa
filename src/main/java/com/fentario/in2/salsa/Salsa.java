/*
 * Interactive console for working with indexes. main loads the shared properties, creates or
 * normalises ./Salsa.ini, registers that file with PropertiesUtil and applies the lock-directory
 * setting. It then starts a thread that runs the command loop. The loop reads lines from standard
 * input and splits each into a lowercased command word and its parameters. It hands them to the
 * matching SalsaOperation method and prints a prompt built from SalsaOperation.idxName. Any
 * exception escaping a command ends the loop after its trace is printed.
 */
package com.fentario.in2.salsa;

import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.util.FileUtil;
import com.syrovia.util.LogUtil;
import com.syrovia.dor.salsa.PropertiesUtil;
import com.syrovia.dor.salsa.SalsaOperation;
import com.syrovia.dor.salsa.SalsaUtil;
import com.syrovia.util.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.lucene.store.FSDirectory;

public class Salsa implements Runnable {

    public void run()
    {
        SalsaUtil.outln();
        SalsaUtil.outln( SalsaMultiLanguage.INITSVR );
        try {
            // Runs before the first prompt is printed, since the prompt reads
            // SalsaOperation.idxName.
            SalsaOperation.init();

            BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
            String line = null;

            SalsaUtil.out( SalsaOperation.idxName + ">" );

            while( (line=in.readLine()) != null ) {
                String command = "";
                String [] param = null;
                if( !"".equals(line.trim()) ) {
                    // Needs at least two quote marks, because with one or none the first and last
                    // positions are equal. Text between the first and last quote becomes a single
                    // argument and the quote marks are dropped. For example, search "big cat" 5
                    // becomes search big$_$cat 5, which tokenizes to search, "big cat" and 5.
                    if ( line.indexOf("\"") < line.lastIndexOf("\"") ) {
                        int spos = line.indexOf("\"");
                        int epos = line.lastIndexOf("\"");

                        StringBuffer rewritten   = new StringBuffer();

                        rewritten.append(line.substring(0,spos));
                        String quoted = line.substring(spos+1,epos);

                        // Spaces become a placeholder so the space-only tokenizer below keeps the
                        // quoted text as one token.
                        quoted = StrUtil.replaceStr(quoted, " ", "$_$");

                        rewritten.append(quoted);
                        rewritten.append(line.substring(epos+1,line.length()));

                        line = rewritten.toString();
                    }
                    StringTokenizer st = new StringTokenizer( line, " ");
                    // Lowercasing makes every command match regardless of how it was typed.
                    command = st.nextToken().toLowerCase();

                    // When only a command is typed, param stays null and that null is what
                    // SalsaOperation receives.
                    if( st.countTokens() > 0 ) {
                        param = new String [ st.countTokens() ];
                        for( int i=0; i < param.length; i++ ) {
                        	// Turns placeholders back into spaces. A literal $_$ typed outside
                        	// quotes also becomes a space.
                        	param[i] = StrUtil.replaceStr( st.nextToken(), "$_$", " ");
                        }
                    }

                    SalsaUtil.outln();

                    // Any of six aliases leaves the loop, and the console thread then finishes.
                    if( "bye".equals( command ) || "exit".equals( command ) || "x".equals( command ) || "end".equals( command ) || "quit".equals( command ) || "q".equals( command ) )
                    {
                        SalsaUtil.outln( SalsaMultiLanguage.GOODBYE );
                        break;
                    }
                    else if( "search".equals( command ) )
                    {
                        SalsaOperation.search( param );
                    }
                    else if( "help".equals( command ) || "?".equals( command ) )
                    {
                    	SalsaUtil.outln( SalsaMultiLanguage.HELPCMD );
                    }
                    else if( "desc".equals( command ) )
                    {
                        SalsaOperation.desc( param );
                    }
                    else if( "selectindex".equals( command ) || "si".equals( command ) )
                    {
                    	SalsaOperation.selectindex( param );
                    }
                    else if( "optimize".equals( command ) || "opt".equals ( command ) )
                    {
                        SalsaOperation.optimize( param );
                    }
                    else if( "showdocument".equals( command ) || "sd".equals( command ) )
                    {
                        SalsaOperation.showdocument( param );
                    }
                    else if( "listindex".equals( command ) || "li".equals( command ) )
                    {
                        SalsaOperation.listindex( param );
                    }
                    else if( "deletedocument".equals( command ) || "dd".equals( command ) )
                    {
                        SalsaOperation.deletedocument( param );
                    }
                    else if( "createindex".equals( command ) || "ci".equals( command ) )
                    {
                        SalsaOperation.createindex( param );
                    }
                    else if( "dropindex".equals( command ) || "deleteindex".equals( command ) || "di".equals( command ) )
                    {
                        SalsaOperation.dropindex( param );
                    }
                    else if( "listfield".equals( command ) || "lf".equals( command ) )
                    {
                        SalsaOperation.listfield( param );
                    }
                    else if( command.equalsIgnoreCase( "upgradeindex" ) )
                    {
                        SalsaOperation.upgradeIndex( param );
                    }
                    else if( "tip".equals( command ) )
                    {
                        SalsaOperation.tip( param );
                    }
                    else if( "merge".equals( command ) )
                    {
                        SalsaOperation.merge( param );
                    }
                    else if( "xmllog".equals( command ) )
                    {
                        SalsaOperation.xmllog( param );
                    }
                    else if( "unlock".equals( command ) )
                    {
                        SalsaOperation.unlock( param );
                    }
                    else if( "info".equals( command ) )
                    {
                        SalsaOperation.info( param );
                    }
                    else if( "count".equals( command ) )
                    {
                        SalsaOperation.count( param );
                    }
                    else if( "find".equalsIgnoreCase( command ) ){
                        // find, tokens and explain share searchEx, which receives the command word
                        // to tell them apart.
                        SalsaOperation.searchEx( param, command );
                    }
                    else if( "tokens".equalsIgnoreCase( command ) ){
                        SalsaOperation.searchEx( param, command );
                    }
                    else if( "explain".equalsIgnoreCase( command ) ){
                        SalsaOperation.searchEx( param, command );
                    }
                    else
                    {
                        SalsaUtil.outln( command + " is not command " );
                    }

                    SalsaUtil.outln();
                    // Runs after every command, including unknown ones, before the next prompt.
                    SalsaUtil.init();
                }

                // Also reprints the prompt after a blank line, which skips all command handling.
                SalsaUtil.out( SalsaOperation.idxName + ">" );
            }
        } catch( Exception e ) {
                // Lucene package names in the trace are shown as com.fentario.in2.neo. instead.
                // replaceAll takes a regex, so each dot matches any character.
                SalsaUtil.outln( "Error : " + LogUtil.getTrace(e).replaceAll("org.apache.lucene.", "com.fentario.in2.neo.") );
        }
    }

    private static void setIndexLockPath(){ //Lock 위치 프로퍼티 Dir
    	// A missing or empty INDEX_LOCK_DIR leaves the lock setting untouched; a path that does
    	// not exist only prints an error.
    	String indexLockDir = SalsaOperation.serverProps("INDEX_LOCK_DIR");
    	if ( ( indexLockDir == null ) || ( indexLockDir.length() <= 0 ) )
    	{
    		return;
    	}
    	else if ( !( new File( indexLockDir ) ).exists() )
    	{
    		SalsaUtil.outln( "Error: Can not find Index Lock Path:" + indexLockDir );
    		return;
    	}

    	// Lucene 4.10 has no global lock directory (FSDirectory.LOCK_DIR); only the property is set.
    	System.setProperty( "com.fentario.in2.neo.lockdir", indexLockDir );
    }

    public static void main( String [] args ) throws Exception
	{
        IN2DORProperties in2prop = IN2DORProperties.getInstance();
        // The shared properties are loaded before Salsa.ini is read or written.
        in2prop.load();

	// This path is relative to the working directory the tool is started from.
	String propFile = "./Salsa.ini";

        String fileContents = "";

	File salsaini = new File( propFile );
	if( salsaini.exists() )
	{
		// Only an existing file is read into fileContents. A newly written default file leaves it
		// empty, so the two path normalisation steps below do nothing.
		fileContents = FileUtil.File2String( propFile );
	}
	else
	{
		Properties prop = new Properties();
		// Defaults written when no Salsa.ini exists: no index selected, 10000 results returned,
		// language korea.
		prop.setProperty( "salsa.tip", "<filesearchfield>TEXT,CELL,CHART,OBJECT,IMAGE,EMBED" );
		prop.setProperty( "salsa.index", "" );
		prop.setProperty( "salsa.returncnt", "10000" );
		prop.setProperty( "salsa.language", "korea" );

		PropertiesUtil pu = PropertiesUtil.getInstance();
		pu.saveProp( prop, propFile );
	}

        // Normalises the path separators of typed Windows paths and saves the file. Example:
        // C:\idx becomes C:/idx here. The escapes that the properties store writes (unicode escapes,
        // \:, \=, \#, \!) are kept as they are.
        if (fileContents.indexOf("\\") > -1) {
            fileContents = fileContents.replaceAll("\\\\(?!u[0-9a-fA-F]{4}|[:=#!])", "/");
            FileUtil.String2File(fileContents, propFile);
        }

        // Collapses a slash before a drive colon, e.g. C/:/idx becomes C:/idx. This must run after
        // the backslash step.
        if (fileContents.indexOf("/:/") > -1) {
            fileContents = StrUtil.replaceStr(fileContents, "/:/", ":/");
            FileUtil.String2File(fileContents, propFile);
        }

	PropertiesUtil pu = PropertiesUtil.getInstance();
	// Registered after both rewrites, so later property reads see the normalised paths. This
	// includes the salsa.language lookup that SalsaMultiLanguage makes when the console thread
	// first uses it.
	pu.setFilePath( propFile );

    setIndexLockPath();

	// main returns right after start; the JVM keeps running because the console thread is not a
	// daemon.
	Thread consoleThread = new Thread( new Salsa() );
	consoleThread.start();
    }
}
