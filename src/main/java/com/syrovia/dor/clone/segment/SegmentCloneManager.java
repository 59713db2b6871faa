/*
 * Starts clone threads and keeps at most one per target and index, keyed as target@index in a
 * shared table. A target with port -1 is a local directory; any other port means a remote server.
 * clone runs for every configured target with the given snapshot policy. UserDefineClone runs for
 * one given target without a snapshot.
 */
package com.syrovia.dor.clone.segment;

import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.IN2DORProperties;

import java.util.Hashtable;

import org.apache.lucene.index.SnapshotDeletionPolicy;

public class SegmentCloneManager {
	private static Hashtable<String, SegmentCloneIndexable> RunProcess =new Hashtable<String, SegmentCloneIndexable>();
	
	static public void UserDefineClone( String IndexName,String ServerIp,int Port, String IndexFullPath,boolean bSynch ){
		String ServerInfo =IndexFullPath;
		if(Port !=-1){
			// The key uses host:port for remote targets and the directory path for local ones.
			ServerInfo = ServerIp +":"+Port;
		}
				
		try {
			String key =ServerInfo +"@" + IndexName;
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName);			
			run(key,null,IndexPathObject,ServerIp,Port,IndexFullPath,bSynch);

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	static public void clone( SnapshotDeletionPolicy snapshotter, IndexPathInfo IndexPathObject ){				
		if(IndexPathObject==null){ return ;}		
		
		CloneProperties cloneInfo = CloneProperties.getInstance();
			
		// A hot backup setting of "false" disables cloning entirely.
		if(IN2DORProperties.m_sHotBackUpMethod.equals("false")) return;
	
		for(int i=0; i < cloneInfo.size();i++){
			try {
				String key =cloneInfo.getServerInfoString(i) +"@" + IndexPathObject.getIndexName();				
				run(key,snapshotter,IndexPathObject,cloneInfo.getServerIp(i),cloneInfo.getServerPort(i),cloneInfo.getIndexPath(i),cloneInfo.getSynchronize());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	static private void run(String ProcessKey,SnapshotDeletionPolicy snapshotter, IndexPathInfo IndexPathObject,String ServerIp,int ServerPort,String IndexFullPath,boolean bSynch)throws Exception{
		SegmentCloneIndexable cloner = null;
				
		synchronized(RunProcess){
			// A pass still running for the same key is interrupted and awaited before the new one
			// starts, so passes never overlap on one target.
			if((cloner= RunProcess.get(ProcessKey) ) != null){
				
				cloner.interrupt();
				RunProcess.remove(ProcessKey);
				cloner.join();
			}
			
		if(ServerPort !=-1){
			cloner = new RemoteCloneProcess(snapshotter,IndexPathObject,ServerIp,ServerPort);				
		}else{
			cloner = new LocalCloneProcess(snapshotter,IndexPathObject,IndexFullPath);				
		}
					
		cloner.setTimeOut(CloneProperties.mConnectionTimeOut,CloneProperties.mReadTimeOut );					 		
		cloner.start();
				
		RunProcess.put(ProcessKey, cloner);
		
		// In synchronous mode the caller waits for the pass to end and the entry is removed;
		// otherwise the entry stays until it is replaced.
		if( bSynch ){					
					cloner.join();
					RunProcess.remove(ProcessKey);
		}				
				
		}
	}	
}
