/*
 * Turns an incremental-mode SQL into a runnable query by replacing its [!KEYn!] placeholders with
 * comma-separated key values. The key values are kept as one line in the file named after the XML
 * file with ".key" appended. loadParam reads that line, falling back to zeros when the file is
 * absent or empty. storeParam overwrites it with the next key values. Both methods are static
 * synchronized, so within one JVM a load and a store never interleave.
 */
package com.syrovia.taskscheduler.indexer.db;

import com.syrovia.util.StrUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public class IncrementalManager {

	public static synchronized String loadParam(String xmlFileName, String sql) throws Exception {
		if (sql.indexOf("[!KEY!]") != -1)
			throw new Exception("[!KEY!] is not appropriate String. use [!KEYn!] style. ");
		if (sql.indexOf("[!KEY") == -1 || sql.indexOf("!]") == -1)
			throw new Exception("[!KEYn!] error! <SQLMODE>INCREMENTAL</SQLMODE> needs [!KEYn!] in <SQL>");

		// [!KEYn!]의 최대 idx 구하기
		int maxKeyIdx = 0;
		int keypos = 0;
		for (;;) {
			keypos = sql.indexOf("[!KEY", keypos);
			if (keypos == -1)
				break;
			keypos += "[!KEY".length();
			// Only the single character after "[!KEY" is taken as the index, so "[!KEY2!]" yields
			// 2 and indices above 9 are not supported.
			String keyIdx = sql.substring(keypos, keypos + 1);
			System.out.println("keyIdx : " + keyIdx);
			maxKeyIdx = Math.max(maxKeyIdx, Integer.parseInt(keyIdx));
		}

		// key를 xml file과 같은 directory에서 읽어오기
		String paramValue = "";
		File keyFile = new File(xmlFileName + ".key");
		// Example: if the highest placeholder is [!KEY3!], the initial value is "0,0,0".
		if (keyFile.exists() == false || keyFile.length() == 0) {
			// create first time
			for (int i = 0; i < maxKeyIdx; i++) {
				if (i != 0)
					paramValue += ",";
				paramValue += "0";
			}
		} else {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(keyFile), "8859_1"));
			try {
				paramValue = in.readLine();
				paramValue = paramValue.trim();
			} finally {
				in.close();
			}
		}

		// [!KEYn!]을 key 값으로 replace하기
		StringTokenizer st = new StringTokenizer(paramValue, ",");
		// The i-th token replaces [!KEYi!]; placeholders beyond the number of tokens stay in the
		// SQL unchanged.
		for (int i = 1; st.hasMoreTokens(); i++) {
			String key = st.nextToken().trim();
			sql = StrUtil.replaceStr(sql, "[!KEY" + i + "!]", key);
		}

		return sql;
	}

	public static synchronized void storeParam(String xmlFileName, String paramValue) throws Exception {
		File keyFile = new File(xmlFileName + ".key");
		// Overwrites the whole file in ISO-8859-1. The value must be comma-separated in
		// placeholder order for loadParam to read it back.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(keyFile), "8859_1"));
		try {
			writer.write(paramValue);
			writer.newLine();
		} finally {
			writer.close();
		}
	}

}
