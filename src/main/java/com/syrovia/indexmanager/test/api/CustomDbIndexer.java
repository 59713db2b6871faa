/*
 * Indexes database rows incrementally by resuming after the last key value. onCreate reads the key
 * file path, the key column and whether the key is numeric from CUSTOMIZER_CLASS/PARAMETERS. run
 * reads the first line of that file and adds a "key greater than last value" condition and
 * ascending order to the inherited batch SQL; only the condition goes on the count SQL. It then
 * runs the base indexer and restores both SQL strings. Nothing in this class writes the key file.
 */
package com.syrovia.indexmanager.test.api;

import com.syrovia.taskscheduler.indexer.db.BaseIndexer;
import com.syrovia.taskscheduler.indexer.db.STDIndexer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;

import org.jdom.Element;

public class CustomDbIndexer extends STDIndexer {
	protected File KeyFile = null;
	protected String KeyFieldName =null; 
	protected boolean keyisInt = true;
	@Override
	protected boolean onCreate(Element root) {
		try {
			Element params = root.getChild("CUSTOMIZER_CLASS").getChild("PARAMETERS");
			String kfile = params.getChildTextTrim("KEY_SAVE_FILE");
			if (kfile ==null) return false;
			KeyFieldName = params.getChildTextTrim("KEY_FIELD_QUERY");
			if (KeyFieldName ==null) return false;
			KeyFile = new File(kfile);
			
			String tStr = params.getChildTextTrim("KEY_FIELD_IS_INT");
			// A missing KEY_FIELD_IS_INT element makes tStr null; the resulting exception is
			// caught and onCreate returns false. Any value other than "false" means numeric.
			if (tStr.equals("false")) keyisInt = false;
			else keyisInt = true;
			
		} catch (Exception e) {
    		e.printStackTrace();
			return false;
		}
		return super.onCreate(root);
	}
	
	@Override
	protected boolean run(BaseIndexer.RUN_ARGUMENT runType) {
		boolean flag;
		
		//이전 Batch 성공시 Key 값을 파일에서 얻어와서, 그 값을 이용하여. 순서대로 가져와야 한다. 
		//키 값이 있을 때만 조건을 추가함. 그리고 실행 후 다시 돌리기 위하여 원래 SQL을 백업한다. 
		String LastKeyValue = null;
		String KeyLiteral = null;
		// Kept so the appended clauses do not pile up when run is called again on the same object.
		String OribatchSQL = m_batchSQL;
		String OribatchCountSQL = m_batchSQLCount;
		try {
			LastKeyValue = readKeyValue(KeyFile);
			if (LastKeyValue != null) {
				KeyLiteral = toKeyLiteral(LastKeyValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		StringBuffer SQL = new StringBuffer();
		StringBuffer CSQL = new StringBuffer();
		
		//이전 Key 값이 있다면. 
		if (LastKeyValue != null) {	
			//Real Corelation Query
			SQL.append(m_batchSQL);
			//Count  Query
			CSQL.append(m_batchSQLCount);
			
			//Real Corelation Query
			if (this.m_batchSQL.indexOf("WHERE") > 0) {
				SQL.append("  AND " + KeyFieldName + " > ");
			} else {
				SQL.append(" WHERE "+KeyFieldName+" > " );
			}
			SQL.append(KeyLiteral);
			
			
			//Order By
			SQL.append(" ORDER BY " + KeyFieldName +" ASC");
			
			//Count  Query
			if (m_batchSQLCount.indexOf("WHERE") > 0) {
				CSQL.append(" AND " + KeyFieldName + " > ");
			} else {
				CSQL.append(" WHERE "+KeyFieldName+" > ");
			}

			CSQL.append(KeyLiteral);
			
			this.m_batchSQL = SQL.toString();
			m_batchSQLCount = CSQL.toString();
			
			
		} else { //Key 파일이 없으면 정렬만 추가함
			 // Without a stored key, only the ordering is added and the count SQL is left
			 // unchanged.
			 this.m_batchSQL += " ORDER BY " + KeyFieldName +" ASC";
		}
		
		// The restore below runs only when super.run returns normally.
		flag = super.run(runType);
		
		//원래 SQL 복원
		m_batchSQL = OribatchSQL;
		m_batchSQLCount = OribatchCountSQL;

		return flag;
	}

	private String toKeyLiteral(String value) {
		if (keyisInt) {
			// A non-numeric stored value throws NumberFormatException, which run catches and turns
			// into false. " 0042 " becomes "42".
			return new BigDecimal(value.trim()).toPlainString();
		}
		// Embedded quotes are doubled, so O'Brien becomes 'O''Brien' followed by a space.
		return "'" + value.replace("'", "''") + "' ";
	}

	private String readKeyValue(File f) throws Exception {
		String value = null;
		
		if (f.exists()) {
			BufferedReader fis = new BufferedReader(
									new InputStreamReader(
										new FileInputStream(f)));
			// Only the first line is used. An empty file gives null, which is treated the same as
			// a missing file.
			value = fis.readLine();
			fis.close();
		}
		

		return value;
	}

}
