/*
 * Keeps the list of search servers, local or remote over RMI, and collects one Lucene Searchable
 * from each master group for a query. InitLocalSearcherInfo fills the shared static list: the
 * entry at CurrSearcherIndex is this process, exported through its own RMI registry, and every
 * other entry is a remote server reached lazily. setReplaceServerList then groups fallback servers
 * under masters. getUsableSearcher asks each master's currently active member, fails over to
 * inactive members, and marks the one that answers as active. ReleaseSearcher notifies only active
 * entries.
 */
package com.syrovia.dor.search;

import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.lucene.search.Searchable;

public class DORSearchableList {
	
	public static String SEARCHCONNECTSTRING = "dorm_rmi_searcher"; 
	public static String LOCAL = "LOCAL";
	/**
	 * When true, the socket filter in getUsableSearcher and ReleaseSearcher is bypassed. It is set
	 * at the end of InitLocalSearcherInfo.
	 */
	public static boolean RMI_BRIGDE_MODE = false;

	private static ArrayList<DORSearcherInfo> searcherList = new ArrayList<DORSearcherInfo>();
	private static DORSearchableList m_obj = null;

	public class DORSearcherInfo {
		private String 			ConnectString = null;
		private DORSearchable 	searcher 	= null;
		private String 			ServerIP 	= null;
		private int 			ServerPort 	= -1;
		private boolean 		isMaster 	= true;
		private boolean			Activate	= true;
		/**
		 * Positions in searcherList that can serve this entry, in failover order. The list starts
		 * with the entry's own position and gains slaves from setReplaceServerList.
		 */
		private ArrayList<Integer> UsableServerNum = new ArrayList<Integer>();

		public DORSearcherInfo(String conn, DORSearchable searcher, int reSearchIndex) {
			this.ConnectString = conn;
			this.searcher = searcher;
			UsableServerNum.add(reSearchIndex);
			// Non-local strings must be "host:port", e.g. "host:1099" gives port 1099. A string
			// without a port throws here.
			if (!ConnectString.equals(LOCAL)) {
				String sinfoSplit[] = ConnectString.split(":");
				ServerIP = sinfoSplit[0];
				ServerPort = Integer.parseInt(sinfoSplit[1]);
			}
		}

		public String getConnString() {
			return this.ConnectString;
		}

		public String getServerIp() {
			return this.ServerIP;
		}

		public int getServerPort() {
			return this.ServerPort;
		}

		public DORSearchable getDORSearchable() {
			return this.searcher;
		}

		public void setDORSearchable(DORSearchable searcher) {
			this.searcher = searcher;
		}

		public void addUsableSearcherIndex (int idx) {
			UsableServerNum.add(idx);
		}

		public boolean getisMaster() {
			return isMaster;
		}

		public void setisMaster(boolean isMaster) {
			this.isMaster = isMaster;
		}

		public ArrayList<Integer> getUsableServers() {
			return UsableServerNum;
		}

		public void setActivate(boolean active) {
			this.Activate = active;
		}

		public boolean getisActivate() {
			return this.Activate;
		}

		/**
		 * Entries are equal when their connection strings match, regardless of their searcher or
		 * state.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof DORSearcherInfo) {
				return this.ConnectString.equals(((DORSearcherInfo)obj).ConnectString);
			}
			return false;
		}

		public int hashCode() {
			return this.ConnectString.hashCode();
		}
	}

	public static synchronized DORSearchableList getInstance() {
		if(m_obj == null) {
			m_obj = new DORSearchableList();
		}
		return m_obj;
	}

	/**
	 * The index passed is the position the new entry will occupy, so each entry first lists itself
	 * as usable.
	 */
	private boolean add(String connectionString, DORSearchable searcher) {
		int currIndex = searcherList.size();
		return searcherList.add(new DORSearcherInfo(connectionString, searcher, currIndex));
	}

	/**
	 * Each string is "master,slave,...", given as list positions. For example, "0,2,3" adds 2 and
	 * 3 to entry 0's fallbacks and marks them non-master and inactive. Bad strings are logged and
	 * skipped, but slaves processed before the failure stay applied.
	 */
	private void setReplaceServerList(ArrayList<String> Replaceable) {
		String [] spnum = (String [])null;
		int MasterNum = -1;
		int SlaveNum = -1; 

		if(Replaceable == null) return;		
		for(int i = 0; i < Replaceable.size(); i++) {
			try {
				spnum = Replaceable.get(i).split(",");
				MasterNum = Integer.parseInt(spnum[0]);
				for(int j = 1; j < spnum.length; j++) {
					SlaveNum = Integer.parseInt(spnum[j]);
					searcherList.get(MasterNum).addUsableSearcherIndex(SlaveNum);
					searcherList.get(SlaveNum).setisMaster(false);
					searcherList.get(SlaveNum).setActivate(false);
				}
			} catch(Exception e) {
				LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
			}			
		}
	}

	public Searchable[] getUsableSearcher(String... indexList) {
		return getUsableSearcher(new ArrayList<String>(Arrays.asList(indexList)));
	}

	public Searchable[] getUsableSearcher(ArrayList<String> indexList) {
		return getUsableSearcher(indexList, true);
	}

	public Searchable[] getUsableSearcher(ArrayList<String> indexList, boolean isSocket) {
		ArrayList<Searchable> searcher = new ArrayList<Searchable>();
		Searchable tSearcher = null;
		for (int i=0;i<searcherList.size();i++) {
			DORSearcherInfo Info = searcherList.get(i);
			// With isSocket false and bridge mode off, only LOCAL entries are used.
			if (!(isSocket || RMI_BRIGDE_MODE || Info.getConnString().equals(LOCAL))) continue;
			tSearcher = null;
			// Slaves are never queried directly; they are reached only through their master's
			// failover.
			if (Info.getisMaster()) {
				tSearcher = getReplaceableSearcher(Info, indexList);
				if (tSearcher != null)	searcher.add(tSearcher);
			}
		}
		return searcher.toArray(new Searchable[searcher.size()]);
	}

	public void ReleaseSearcher(String... indexList) {
		ReleaseSearcher(new ArrayList<String>(Arrays.asList(indexList)));
	}

	public void ReleaseSearcher(ArrayList<String> indexList) {
		ReleaseSearcher(indexList, true);
	}
	
	public void ReleaseSearcher(ArrayList<String> indexList, boolean isSocket) {
		for (int i=0;i<searcherList.size();i++) {
			try {
				DORSearcherInfo Info = searcherList.get(i);	
				if (!(isSocket || RMI_BRIGDE_MODE || Info.getConnString().equals(LOCAL))) continue;
				DORSearchable searcher = Info.getDORSearchable();
				if (searcher!=null) {
					// Inactive fallback servers are not contacted on release.
					if(searcherList.get(i).getisActivate()) { 
						searcher.releaseIndexSearcher(indexList);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes idx the only active member of the group, so the next getActivate returns it.
	 */
	private void setActivate(ArrayList<Integer> list, int idx) {
		int tNum = 0;
		for (int i=0;i<list.size();i++) {
			tNum = list.get(i);
			if (tNum == idx) {
				searcherList.get(tNum).setActivate(true);
			}
			else {
				searcherList.get(tNum).setActivate(false);
			}
		}
	}

	private int getActivate(DORSearcherInfo Info) {
		int ServerNum = -1;
		for (int i=0 ; i<Info.getUsableServers().size() ; i++) {
			ServerNum = (int) Info.getUsableServers().get(i);
			if (searcherList.get(ServerNum).getisActivate()) {
				return ServerNum;
			}
		}
		// If no group member is active, position 0 of the whole list is used, not the group's
		// first member.
		return 0;
	}

	private Searchable getReplaceableSearcher(DORSearcherInfo Info, ArrayList<String> indexList) {
		Searchable remoteSearcher = null;
		int UsableServerNum = -1;
		boolean ConnectionError = false;

		UsableServerNum = getActivate(Info);
		DORSearcherInfo tInfo;
		tInfo = searcherList.get(UsableServerNum);
		if (getServerConnection(tInfo)) {
			try {
				remoteSearcher = tInfo.getDORSearchable().getIndexSearcher(indexList);
			} catch (Exception e) {
				LogUtil.log(LogUtil.ERROR, "Connection false[1] - "+Info.getConnString());
				ConnectionError = true;
				// Dropping the remote stub forces a fresh registry lookup on the next attempt. A
				// LOCAL entry keeps its in-process searcher.
				if (!tInfo.getConnString().equals(LOCAL)) tInfo.setDORSearchable(null);
			}
		} else {
			ConnectionError = true;
		}

		// Failover tries inactive members in order, and the first one that returns a searcher
		// becomes the group's only active member. If every member fails, null is returned and this
		// master contributes nothing.
		if (ConnectionError) {
			ArrayList<Integer> UsableList = Info.getUsableServers();
			for (int i=0;i<UsableList.size();i++) {
				UsableServerNum = UsableList.get(i);
				tInfo = searcherList.get(UsableServerNum);
				// Active members are skipped because the first attempt above already went to the
				// active member.
				if (tInfo.getisActivate()) continue;
				ConnectionError = false;
				if (getServerConnection(tInfo)) {
					try {
						remoteSearcher = tInfo.getDORSearchable().getIndexSearcher(indexList);
						setActivate(UsableList, UsableServerNum);
					} catch (Exception e) {
						ConnectionError = true;
						if (!tInfo.getConnString().equals(LOCAL)) tInfo.setDORSearchable(null);
					}
				} else {
					ConnectionError = true;
				}
				if (!ConnectionError) break;
			}
		}
		return remoteSearcher;
	}

	// Looks up the remote searcher over RMI when none is connected yet
	private boolean getServerConnection(DORSearcherInfo Info) {
		// Locking the entry stops concurrent callers from looking up the same server twice. The
		// finally stores whatever was found, which is null on failure.
		synchronized (Info) {
			if (Info.getDORSearchable() != null) return true;
			DORSearchable remoteSearcher = null;
			try {
				LogUtil.log(LogUtil.INFO, "Start Connection Server "+Info.getServerIp()+":"+Info.getServerPort());
				long time1 = System.currentTimeMillis();
				// Uses the socket factory built by InitLocalSearcherInfo, so its connect and read
				// timeouts apply here.
				Registry registry = LocateRegistry.getRegistry(Info.getServerIp(), Info.getServerPort(), csf);
				remoteSearcher = (DORSearchable) registry.lookup(SEARCHCONNECTSTRING);
				LogUtil.log(LogUtil.INFO, "End Connection Server "+Info.getServerIp()+":"+Info.getServerPort()+" "+(System.currentTimeMillis() - time1));
			} catch (Exception e) {
				LogUtil.log(LogUtil.ERROR, "Connection false[2] - "+Info.getConnString());
				LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
				return false;
			} finally {
				Info.setDORSearchable(remoteSearcher);
			}
			return true;
		}
	}

	public void InitSimpleSearcherInit (ArrayList<String> ServerInfos) throws Exception {
		// No grouping, no local RMI export (index -1 matches no position), a 50 ms connect timeout
		// and a 30 s read timeout.
		InitLocalSearcherInfo(ServerInfos, null, -1, null, 50, 30 * 1000, false);
	}

	public void InitSimpleSearcherInit (String... ServerInfos) throws Exception {
		InitLocalSearcherInfo(new ArrayList<String>(Arrays.asList(ServerInfos)), null, -1, null, 50, 30 * 1000, false);
	}

	private static RMIClientSocketFactory csf = null;

	public synchronized void InitLocalSearcherInfo(ArrayList<String> ServerInfos, ArrayList<String> ReplaceableIndexList, int CurrSearcherIndex, ArrayList<String> ServiceIndexNames, final int connectTimeOut, final int SoTimeOut, boolean isRmiBrigdeMode) throws Exception {
		// Outgoing RMI sockets get connectTimeOut for connecting and SoTimeOut for reads, both in
		// milliseconds.
		csf = new RMIClientSocketFactory() {
			public Socket createSocket(String host, int port)
					throws IOException {
				Socket socket = new Socket();
				SocketAddress socketAddress = new InetSocketAddress(host, port);
				socket.connect(socketAddress, connectTimeOut);
				socket.setSoTimeout(SoTimeOut);
				return socket;
			}
		};

        RMIServerSocketFactory ssf = new RMIServerSocketFactory() {
        	public ServerSocket createServerSocket(int port) throws IOException {
        		ServerSocket serverSocket = new ServerSocket(port);
        		return serverSocket;
        	}
        };

		LocalDORSearcher dorSearcher = new LocalDORSearcher();
		dorSearcher.addServiceIndexList(ServiceIndexNames);
		// Without a server list, the only entry is the in-process searcher.
		if (ServerInfos==null || ServerInfos.size()==0 || ServerInfos.get(0)==null) {
			add(DORSearchableList.LOCAL, dorSearcher);			
		} else {
			
			for (int i=0 ; i<ServerInfos.size() ; i++) {
				// This position is this process. Setting java.rmi.server.hostname before export
				// makes the stubs carry that host, and the list stores the entry as LOCAL rather
				// than connecting to itself.
				if(CurrSearcherIndex == i) {
					String RmiInfo = ServerInfos.get(i);
					String[] conInfo = RmiInfo.split(":");
					String ip = conInfo[0];
					System.setProperty("java.rmi.server.hostname", ip);
					int port = Integer.parseInt(conInfo[1]);
					
					RMIDORSearcher impl = new RMIDORSearcher();
					Registry registry = LocateRegistry.createRegistry(port, csf, ssf);
					registry.rebind(DORSearchableList.SEARCHCONNECTSTRING, impl);
					LogUtil.log(LogUtil.INFO, "RMI SEARCH SERVER START ["+ip+":"+port+"]");
					add(DORSearchableList.LOCAL, dorSearcher);
				} else {
					add(ServerInfos.get(i), null);
				}
			}
		}
		// Groups are applied only after all entries exist, because they refer to list positions.
		setReplaceServerList(ReplaceableIndexList);
		this.RMI_BRIGDE_MODE = isRmiBrigdeMode;
	}
}
