/*
 * Interactive console for index maintenance. main loads the shared product properties and makes
 * sure ./Salsa.ini exists, writing default settings when it is missing and otherwise normalizing
 * path separators in it. It then registers that file as the current PropertiesUtil file and starts
 * a thread running the console. run reads standard input until end of input or a quit word and
 * splits each line into a lowercased command and arguments. It passes the arguments to the
 * matching SalsaOperation method and prints the current index name as the prompt between commands.
 */
package com.syrovia.dor.salsa;

import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.util.FileUtil;
import com.syrovia.util.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.StringTokenizer;

public class Salsa implements Runnable {

  @Override
  public void run() {
    SalsaUtil.outln();
    SalsaUtil.outln(SalsaMultiLanguage.INITSVR);
    try{
      SalsaOperation.init();
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      String line  = null;
      String command = "";
      String[] param = null;
      SalsaUtil.out(SalsaOperation.idxName+">");
      while( (line = in.readLine() )!= null ) {
        command = "";
        param = null;
        if(!"".equals(line.trim())) {
        	// True only when the line holds at least two double quotes, since with none or one the
        	// first and last positions are equal.
        	if(line.indexOf("\"") < line.lastIndexOf("\"")){	
        		//Replace White Space to $_$
				int spos = line.indexOf("\"");
				int epos = line.lastIndexOf("\"");
				StringBuilder rewritten = new StringBuilder();
				rewritten.append(line.substring(0,spos));
				String quoted = line.substring(spos+1,epos);
				quoted = StrUtil.replaceStr(quoted," ","$_$");
				rewritten.append(quoted);
				rewritten.append(line.substring(epos+1,line.length()));
				line = rewritten.toString();
        	}
        	StringTokenizer st = new StringTokenizer(line," ");
        	command = st.nextToken().toLowerCase();
        	// With no arguments param stays null, and the SalsaOperation method receives that
        	// null.
        	if( st.countTokens() > 0 ) {
        		param = new String[st.countTokens()];
	        	for(int i = 0; i < param.length; i++) {
	        		param[i] = StrUtil.replaceStr(st.nextToken(),"$_$", " ");
	        	}
        	}
            SalsaUtil.outln();
            // Any of these six words ends the loop; run then returns and the console thread
            // finishes.
            if( "bye".equals(command) || "exit".equals(command) || "x".equals(command) || "end".equals(command) || "quit".equals(command) || "q".equals(command) ) {
            	// 종료
                SalsaUtil.outln(SalsaMultiLanguage.GOODBYE);
                break;
            } else if( "search".equals(command)) {
            	// 인덱스 검색
            	SalsaOperation.search(param);
            } else if( "help".equals(command) || "?".equals(command)) {
            	// 도움말출력
            	SalsaUtil.outln(SalsaMultiLanguage.HELPCMD);
            } else if( "desc".equals(command)) {
            	// 색인필드의 설명을 출력함
            	SalsaOperation.desc(param);
            } else if( "selectindex".equals(command) || "si".equals(command)) {
            	// 색인저장소를 선택함
            	SalsaOperation.selectindex(param);
            } else if( "optimize".equals(command) || "opt".equals(command)) {
            	// 색인저장소를 Optimize함
            	SalsaOperation.optimize(param);
            } else if( "showdocument".equals(command) || "sd".equals(command)) {
            	// 색인 Document 보기
            	SalsaOperation.showdocument(param);
            } else if( "listindex".equals(command) || "li".equals(command)) {
            	// 색인 Document 목록
            	SalsaOperation.listindex(param);
            } else if( "deletedocument".equals(command) || "dd".equals(command)) {
            	// 색인 Document 삭제
            	SalsaOperation.deletedocument(param);
            } else if( "createindex".equals(command) || "ci".equals(command)) {
            	// 색인저장소 생성
            	SalsaOperation.createindex(param);
            } else if( "dropindex".equals(command) || "deleteindex".equals(command) || "di".equals(command)) {
            	// 색인저장소 삭제
            	SalsaOperation.dropindex(param);
            } else if( "listfield".equals(command) || "lf".equals(command)) {
            	// 색인필드 목록
            	SalsaOperation.listfield(param);
            }else if( command.equalsIgnoreCase("upgradeindex")) {
            	// Upgrade Index
            	SalsaOperation.upgradeIndex(param);
            }else if( "tip".equals(command)) {
            	SalsaOperation.tip(param);
            }else if( "merge".equals(command)) {
            	SalsaOperation.merge(param);
            }else if( "xmllog".equals(command)) {
            	SalsaOperation.xmllog(param);
            }else if( "unlock".equals(command)) {
            	SalsaOperation.unlock(param);
            }else if( "info".equals(command)) {
            	SalsaOperation.info(param);
            }else if( "count".equals(command)) {
            	SalsaOperation.count(param);
            }else if( "find".equalsIgnoreCase(command)) {
            	// 인덱스 검색
            	SalsaOperation.searchEx(param, command);
            }else if( "tokens".equalsIgnoreCase(command)) {
            	// 인덱스 분석
            	SalsaOperation.searchEx(param, command);
            }else if( "explain".equalsIgnoreCase(command)) {
            	// 인덱스 분석
            	SalsaOperation.searchEx(param, command);
            }else {
            	SalsaUtil.outln(command + " is not command ");
            }            
            SalsaUtil.outln();
            SalsaUtil.init();
        }
        SalsaUtil.out(SalsaOperation.idxName+">");
      }
    } catch(Exception e) {
      // Any exception leaves the read loop, so one failing command ends the console; the trace is
      // printed with its package prefix rewritten.
      SalsaUtil.outln("Error : "+LogUtil.getTrace(e).replaceAll("org.apache.lucene.", "com.fentario.in2.neo."));
    }	
	}

	public static void main(String[] args) throws Exception {
		IN2DORProperties in2prop = IN2DORProperties.getInstance();
		in2prop.load();
		
	    // Resolved against the working directory.
	    String propFile = "./Salsa.ini";
	    String fileContents = "";
	    File salsaini = new File(propFile);

	    // A new file gets four defaults written through PropertiesUtil, and fileContents stays
	    // empty, so both cleanup steps below do nothing.
	    if(!salsaini.exists()) {
	      Properties prop = new Properties();
	      prop.setProperty("salsa.tip", "<filesearchfield>TEXT,CELL,CHART,OBJECT,IMAGE,EMBED");
	      prop.setProperty("salsa.index", "");
	      prop.setProperty("salsa.returncnt","10000");
	      prop.setProperty("salsa.language","korea");
	      PropertiesUtil pu = PropertiesUtil.getInstance();
	      pu.saveProp(prop,propFile);
	    } else {
	      // Read as ISO-8859-1, the encoding Properties.store writes, so text and escapes come
	      // back unchanged when the file is written again.
	      fileContents = FileUtil.File2String(propFile,"ISO-8859-1");
	    }
	    // Turns the backslashes of typed Windows paths into forward slashes and saves the file.
	    // The escapes that the properties store writes (unicode escapes, \:, \=, \#, \!) are kept.
	    if(fileContents.indexOf("\\") > -1) {
	    	// For example, a hand-typed D\idx\main becomes D/idx/main, while an escape such as \:
	    	// is left alone.
	    	fileContents = fileContents.replaceAll("\\\\(?!u[0-9a-fA-F]{4}|[:=#!])","/");
	    	FileUtil.String2File(fileContents, propFile,"ISO-8859-1");
	    }
	    // Collapses a slash before a drive colon. For example, C/:/idx becomes C:/idx here.
	    if(fileContents.indexOf("/:/") > -1) {
	    	fileContents = StrUtil.replaceStr(fileContents,"/:/",":/");
	    	FileUtil.String2File(fileContents, propFile,"ISO-8859-1");
	    }
	    
	    // Salsa properties file
	    PropertiesUtil.getInstance().setFilePath(propFile);
	    Thread consoleThread = new Thread(new Salsa());
	    // main returns here, and the console thread keeps the program running until it ends.
	    consoleThread.start();
	  }
}
