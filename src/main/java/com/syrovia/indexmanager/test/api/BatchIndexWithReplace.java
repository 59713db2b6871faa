/*
 * Runs a batch build into temporary indexes when the run argument is BATCH, then swaps them in.
 * onBeginTask records the current index names and switches the task to prefix-plus-name copies. It
 * then drops any leftover copies on every configured server. onEndTask replaces each original with
 * its copy on every server and restores the original names. onCreate sets the prefix and admin
 * credentials first, and onBeginTask must run before onEndTask, because it fills both name arrays.
 */
package com.syrovia.indexmanager.test.api;

import com.syrovia.dor.api.IN2IndexManager;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.indexmanager.indexbroker.task.impl.UserCustomizer;
import com.syrovia.indexmanager.util.BrokerProperties;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class BatchIndexWithReplace extends UserCustomizer {
	/**
	 * Paired by position with OrgIndexName, so onEndTask relies on both arrays having the same
	 * length and order.
	 */
	private String[] TempIndexName = null;
	private String[] OrgIndexName = null;
	private String prefixTmpIndex = "__";
	private String id = "admin";
	private String passwd = "";

	@Override
	public boolean onCreate(HashMap<String, String> hmXMLParam) {
		String tStr = null;
		//-----------------------------------------------------
		// Parameter 설정, 없으면 Default 값을 넣음
		//-----------------------------------------------------
		prefixTmpIndex = "__";
		if ((tStr = hmXMLParam.get("TEMPINDEX.PREFIX")) != null) {
			prefixTmpIndex = tStr;
		} 
		
		if ((tStr = hmXMLParam.get("ADMIN.ID")) != null) {
			id = tStr;
		} 
		
		if ((tStr = hmXMLParam.get("ADMIN.PW")) != null) {
			passwd = tStr;
		} 
		
		return true;
	}
	
	/**
	 * 
	 * @return 다음 Task를 실행하려면 true를 아니면 false
	 */
	@Override
	public boolean onBeginTask(String Argument) {
		if (Argument.equals("BATCH") == true) {
			//1. 현재 인덱스 . 
			OrgIndexName = getIndexName(true);
			String[] tName = new String[OrgIndexName.length];
			for (int i = 0; i < OrgIndexName.length; i++) {
				tName[i] = prefixTmpIndex + OrgIndexName[i];
			}
			//2. 임시인덱스 설정. 이름은 접두어 + 원래 인덱스 이름
			setIndexName(tName, true);
			
			//3. 임시 인덱스 리스트를 다시 읽어옴
			TempIndexName = getIndexName(true);

			//4. 기존에 같은 이름으로 남아 있는 임시 인덱스를 삭제
			for (int i =0; i< TempIndexName.length; i++) {
				// A failed drop on any server returns false, so the next task is not run.
				if (dropIndex(TempIndexName[i], id, passwd) == false) {
					return false;
				}
			}
		}
		return true;
	}
	
	private boolean dropIndex(String indexName,  String userID, String userPW) {
		IN2StdCommander oCommander = new IN2StdCommander();
		List<ServerInfo> sList = BrokerProperties.serverlist;
		
		// Stops at the first server that fails, and servers earlier in the list have already
		// dropped the index.
		for (int i=0 ; i<sList.size() ; i++) {
			ServerInfo sinfo = sList.get(i);
			oCommander.newQuery();
			oCommander.setServer(sinfo.ServerIp, sinfo.ServerPort);
			if (oCommander.dropIndex(indexName, userID, userPW)) {
				continue;
			} else {
				LogUtil.log(LogUtil.FATAL, oCommander.getLastErrorMessage());
				return false;
			}

		}
		
		return true;
	}
	
	/**
	 * 
	 * @return 다음 Task를 실행하려면 true를 아니면 false
	 */
	@Override
	public boolean onEndTask() {
		//각각의 index배열별로 임시 인덱스를 원래 인덱스로 replace
		if (getRunArgument().equals("BATCH")) {
			for (int i = 0; i < OrgIndexName.length; i++) {
				if (replaceIndex(TempIndexName[i], OrgIndexName[i]) == false) {
					return false;
				}
			}
			// Reached only after every replace succeeded. On failure the temporary names stay set
			// on the task.
			setIndexName(OrgIndexName, true);
		}
		return true;
	}
	
	private boolean replaceIndex(String sIndex, String tIndex) {
		IN2IndexManager manager = new IN2IndexManager();
		List<ServerInfo> sList = BrokerProperties.serverlist;
		
		for (int i=0 ; i<sList.size() ; i++) {
			ServerInfo sinfo = sList.get(i);
			manager.newManager();
			manager.setServer(sinfo.ServerIp, sinfo.ServerPort);
			// The temporary index is the source and the original name is the target.
			if (manager.replaceIndex(sIndex, tIndex) == true) {
				continue;
			} else {
				LogUtil.log(LogUtil.FATAL, manager.getLastErrorMessage());
				return false;
			}

		}
		
		return true;
	}
	

}
