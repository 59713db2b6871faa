/*
 * Keeps a process-wide list of search servers, local and remote over RMI, and hands out index
 * searchers from them, switching to standby servers when one fails. InitLocalSearcherInfo must run
 * first: it builds the socket factory with timeouts, exports this process's searcher on its RMI
 * port, fills searcherList in the order of the given addresses, and links standby indexes to their
 * masters. getUsableSearcher walks the masters and picks each one's active server. It connects
 * lazily through the registry, switches to a standby when the call fails, and records the switch
 * in the activate flags. ReleaseSearcher sends the given ids back to each active entry that holds
 * a searcher.
 */
package com.syrovia.dor.indexObject;

import com.syrovia.dor.util.initDorServer;
import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchableListManager {
	/**
	 * Name under which the searcher is bound in an RMI registry, both when exporting locally and
	 * when looking up remote servers.
	 */
	public static String SEARCHCONNECTSTRING = "dorm_rmi_searcher";
	/**
	 * Connection string marking the entry served in this process; this class never looks such
	 * entries up in a registry and never clears their searcher.
	 */
	public static String LOCAL = "LOCAL";
	/**
	 * When true, remote entries are used even by the non-socket overloads of getUsableSearcher and
	 * ReleaseSearcher; it is set at the end of InitLocalSearcherInfo.
	 */
	public static boolean RMI_BRIGDE_MODE = false;

	/**
	 * Static and shared by every instance; an entry's position is the server number used in
	 * replace strings and in each entry's usable list.
	 */
	private static ArrayList<DORSearcherInfo> searcherList = new ArrayList<DORSearcherInfo>();
	private static SearchableListManager m_obj = null;
	/**
	 * Client socket factory carrying the connect and read timeouts; it stays null until
	 * InitLocalSearcherInfo runs, so registry lookups before that use the RMI default sockets.
	 */
	private static RMIClientSocketFactory csf = null;

	/**
	 * DORSearcherInfo 클래스
	 * 
	 * Replaceable serverList를 관리 getConnString : connection String("ip:port")을 반환
	 * getDORSearchable : Searchable 객체(ip:port) 반환
	 * setDORSearchable(Searchable s) : Searchable 객체(ip:port) 설정
	 * addUsableSearcherIndex(int num): 사용가능 서버 리스트 (replace관리용)
	 */
	@SuppressWarnings("unused")
	public class DORSearcherInfo {
		/**
		 * Either "ip:port" or LOCAL; equals and hashCode depend only on this value.
		 */
		private String ConnectString = null; 	
		/**
		 * For remote entries this starts null, is filled by getServerConnection and is cleared
		 * after a failed call.
		 */
		private DORSearchable searcher = null; 		
		private String ServerIP = null; 
		private int ServerPort = -1; 
		/**
		 * Cleared for standby servers named after a master in a replace string; only masters are
		 * queried directly.
		 */
		private boolean isMaster = true; 
		/**
		 * Marks which server in a master's usable list currently serves it; standbys start false.
		 */
		private boolean Activate = true; 
		/**
		 * Indexes into searcherList, with the entry's own index first, followed by standbys in the
		 * order given.
		 */
		private ArrayList<Integer> UsableServerNum = new ArrayList<Integer>();
		
		public DORSearcherInfo(String conn, DORSearchable searcher, int reSearchIndex) {
			this.ConnectString = conn;
			this.searcher = searcher;
			UsableServerNum.add(reSearchIndex);
			
			// LOCAL has no address, so ServerIP stays null and ServerPort stays -1; "host:9000"
			// gives ip "host" and port 9000, while a string without a colon throws
			// ArrayIndexOutOfBoundsException.
			if (!ConnectString.equals(LOCAL)) {
				String[] sinfoSplit = ConnectString.split(":");
				ServerIP = sinfoSplit[0];
				ServerPort = Integer.parseInt(sinfoSplit[1]);
			} 
		}
		
		/**
		 * 서버의 Connection String을 얻는다.(IP:PORT)
		 * 
		 * @return   	{@link String}
		 */
		public String getConnString() {
			return this.ConnectString;
		}
		
		/**
		 * 서버의 Ip 를 얻는다.
		 * 
		 * @return Ip   	{@link String}
		 */
		public String getServerIp() {
			return this.ServerIP;
		}
		
		/**
		 * 서버의 포트정보를 얻는다.
		 * 
		 * @return  포트번호  int
		 */
		public int getServerPort() {
			return this.ServerPort;
		}
		
		/**
		 * {@link DORSearchable} 을 얻는다.
		 * 
		 * @return  {@link DORSearchable} 
		 */
		public DORSearchable getDORSearchable() {
			return this.searcher;
		}
		
		public void setDORSearchable(DORSearchable searcher) {
			this.searcher = searcher;
		}
		
		public void addUsableSearcherIndex(int idx) {
			this.UsableServerNum.add(idx);
		}
		
		public boolean getisMaster() {
			return this.isMaster;
		}
		
		public void setisMaster(boolean isMaster) {
			this.isMaster = isMaster;
		}
		
		/**
		 * Returns the live list, not a copy; setActivate and getActivate index searcherList
		 * through it.
		 */
		public ArrayList<Integer> getUsableServers() {
			return this.UsableServerNum;
		}
		
		public void setActivate(boolean active) {
			this.Activate = active;
		}
		
		public boolean getisActivate() {
			return this.Activate;
		}
		
		/**
		 * null 처리
		 */
		public boolean equals(Object obj) {
			if (obj instanceof DORSearcherInfo) {
				return ConnectString.equals(((DORSearcherInfo) obj).ConnectString);

			} else {
				return false;
			}
		}
		
		/**
		 * hashCode를 반환
		 */
		public int hashCode() {
			return ConnectString.hashCode();
		}
	}

	/**
	 * 유일한 객체(Singleton) 반환
	 */
	public synchronized static SearchableListManager getInstance() {
		// The class lock keeps two first callers from creating two instances; the list is static,
		// so every instance shares it anyway.
		if (m_obj == null) {
			m_obj = new SearchableListManager();
		}

		return m_obj;
	}

	/**
	 * searcherList에 서버를 추가 REPLACE 서버도 동시에 추가
	 */
	private boolean add(String connectionString, DORSearchable searcher) {
		// The new entry's own index is the list size before adding, which makes it first in its
		// own usable list.
		int currIndex = searcherList.size();
		return searcherList.add(new DORSearcherInfo(connectionString, searcher, currIndex));
	}

	/**
	 * Replaceable서버를 searcherList에 추가
	 */
	private void setReplaceServerList(ArrayList<String> Replaceable) {
		// Each string is "master,slave,..." of searcherList indexes; "0,2,3" adds 2 and 3 to entry
		// 0's usable list and makes both non-master and inactive.
		if(Replaceable == null) return;

		String[] spnum = (String[]) null;
		
		int MasterNum = -1;
		int SlaveNum = -1;

		for (int i = 0; i < Replaceable.size(); i++) {
			try {
				spnum = Replaceable.get(i).split(",");
				MasterNum = Integer.parseInt(spnum[0]);

				for (int j = 1; j < spnum.length; j++) {
					SlaveNum = Integer.parseInt(spnum[j]);

					searcherList.get(MasterNum).addUsableSearcherIndex(SlaveNum);
					searcherList.get(SlaveNum).setisMaster(false);
					searcherList.get(SlaveNum).setActivate(false);
				}

			} catch (Exception e) {
				// A malformed number or out-of-range index ends processing of that string only;
				// slaves already handled in it stay linked.
				LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
			}
		}
	}

	/** 사용 가능한 searcher 목록을 반환 */
	public SearchableObject[] getUsableSearcher(String... indexList) {		
		return getUsableSearcher(Arrays.asList(indexList));
	}

	public SearchableObject[] getUsableSearcher(List<String> indexList) {
		return getUsableSearcher(indexList, true);
	}

	/** 사용 가능한 searcher 목록을 반환 */
	public SearchableObject[] getUsableSearcher(List<String> indexList, boolean isSocket) {
		ArrayList<SearchableObject> searcher = new ArrayList<SearchableObject>();
		SearchableObject tSearcher = null;

		for (int i = 0; i < searcherList.size(); i++) {
			DORSearcherInfo Info = searcherList.get(i);
			
			// With isSocket false and bridge mode off, only the LOCAL entry is queried.
			if (isSocket || RMI_BRIGDE_MODE || Info.getConnString().equals(LOCAL)) {
				tSearcher = null;
	
				/** Master Server **/
				if (Info.getisMaster()) {
					// Standbys are skipped here; they are reached only through their master's
					// usable list.
					tSearcher = getReplaceableSearcher(Info, indexList); // 서버 Redundancy를 위한
	
					// A master whose servers all fail adds nothing, so the array can be shorter
					// than the number of masters, or empty.
					if (tSearcher != null)
						searcher.add(tSearcher);
				}
			}
		}

		return searcher.toArray(new SearchableObject[searcher.size()]);
	}

	/** 사용 중인 searcher를 해제 */
	public void ReleaseSearcher(Long... id) {
		ReleaseSearcher(new ArrayList<Long>(Arrays.asList(id)));
	}

	/** 사용 중인 searcher를 해제 */
	public void ReleaseSearcher(List<Long> id) {
		ReleaseSearcher(id, true);
	}

	/** 사용 중인 searcher를 해제 */
	public void ReleaseSearcher(List<Long> id, boolean isSocket) {
		for (int i = 0; i < searcherList.size(); i++) {
			try {
				DORSearcherInfo Info = searcherList.get(i);
				
				// Uses the same entry filter as getUsableSearcher.
				if (isSocket || RMI_BRIGDE_MODE || Info.getConnString().equals(LOCAL)) {
					DORSearchable searcher = Info.getDORSearchable();
					if (searcher != null) {
						// Inactive standbys are skipped even when they still hold a searcher from
						// an earlier failover.
						if (searcherList.get(i).getisActivate()) {
							searcher.releaseIndexSearcher(id);
						}
					}
				}

			} catch (Exception e) {
				// A failing server is logged and the loop goes on to the rest.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes idx the only active entry among the given indexes; with list [0,2] and idx 2, entry 2
	 * becomes active and entry 0 inactive, so later calls go straight to 2.
	 */
	private void setActivate(ArrayList<Integer> list, int idx) {
		for (int i = 0; i < list.size(); i++) {
			int tNum = list.get(i).intValue();
			if (tNum == idx)
				searcherList.get(tNum).setActivate(true);							
			else 
				searcherList.get(tNum).setActivate(false);
		}
	}

	/**
	 * Returns the first active index in Info's usable list and falls back to index 0 when none is
	 * active.
	 */
	private int getActivate(DORSearcherInfo Info) {
		int ServerNum = -1;

		for (int i = 0; i < Info.getUsableServers().size(); i++) {
			ServerNum = Info.getUsableServers().get(i);

			if (searcherList.get(ServerNum).getisActivate()) 
				return ServerNum;
		}
		return 0;
	}

	/** replace server searcher 생성 **/
	private SearchableObject getReplaceableSearcher(DORSearcherInfo Info, List<String> indexList) {
		SearchableObject remoteSearcher = null;
		int UsableServerNum = -1;
		boolean ConnectionError = false;

		// The first server tried is whichever one the last failover left active, by default the
		// master itself.
		UsableServerNum = getActivate(Info);
		DORSearcherInfo tInfo = searcherList.get(UsableServerNum);

		/** 1. 사용하고 있는 Server Connection 확인 **/
		if (getServerConnection(tInfo)) {
			try {
				remoteSearcher = tInfo.getDORSearchable().getIndexSearcher(indexList);

			} catch (Exception e) {
				if (connectExceptionCheck(e)) {
					LogUtil.log(LogUtil.ERROR, "Connection false[1] - " + Info.getConnString());
					
				} else {
					LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
				}
				
				// The failed server keeps its active flag, so the loop below tries only inactive
				// ones.
				ConnectionError = true;
				// Clearing a remote searcher makes getServerConnection look it up again on the
				// next call.
				if (!tInfo.getConnString().equals(LOCAL))
					tInfo.setDORSearchable(null);
			}

		} else {
			ConnectionError = true;
		}

		/** 2. error인 Server의 replace server접속 시도 **/
		if (ConnectionError) {
			ArrayList<Integer> UsableList = Info.getUsableServers();

			// Tries inactive standbys in list order and stops at the first that returns a
			// searcher; if all fail, remoteSearcher stays null.
			for (int i = 0; i < UsableList.size(); i++) {
				UsableServerNum = UsableList.get(i).intValue();
				tInfo = searcherList.get(UsableServerNum);

				if (tInfo.getisActivate() == false) {
					ConnectionError = false;
					/** 1. 사용하고 있는 Server Connection 확인 **/
					if (getServerConnection(tInfo)) {

						try {
							remoteSearcher = tInfo.getDORSearchable().getIndexSearcher(indexList);
							// Only reached when getIndexSearcher succeeded, so the switch is
							// recorded for a working server alone.
							setActivate(UsableList, UsableServerNum);
						} catch (Exception e) {
							LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
							ConnectionError = true;
							if (!tInfo.getConnString().equals(LOCAL))
								tInfo.setDORSearchable(null);
						}
					} else {
						ConnectionError = true;
					}
				} else {
					continue;
				}
				if (ConnectionError == false)
					break;
			}
		}
		return remoteSearcher;
	}

	/** 서버접속 시도 **/
	private boolean getServerConnection(DORSearcherInfo Info) {

		// Locking the entry keeps concurrent requests from looking up the same server twice.
		synchronized (Info) {
			// LOCAL entries are never cleared by this class, so in practice only remote entries
			// reach the registry here.
			if (Info.getDORSearchable() == null) {
				DORSearchable remoteSearcher = null;

				try {
					LogUtil.log(LogUtil.INFO,
							"Start Connection Server " + Info.getServerIp() + ":" + Info.getServerPort());
					long time1 = System.currentTimeMillis();
					// csf applies the configured connect and read timeouts to this connection.
					Registry registry = LocateRegistry.getRegistry(Info.getServerIp(), Info.getServerPort(), csf);
					remoteSearcher = (DORSearchable) registry.lookup(SEARCHCONNECTSTRING);
					LogUtil.log(LogUtil.INFO, "End Connection Server " + Info.getServerIp() + ":" + Info.getServerPort()
							+ " " + (System.currentTimeMillis() - time1));

				} catch (Exception e) {
					if (connectExceptionCheck(e)) {
						LogUtil.log(LogUtil.ERROR, "Connection ConnectException[2] - " + Info.getConnString());
					} else {
						LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
					}
					// The finally block still runs and stores null, so the entry stays unconnected
					// until the next attempt.
					return false;
				} finally {
					Info.setDORSearchable(remoteSearcher);
				}
				return true;

			}
		}
		return true;
	}

	/**
	 * Separates connection failures, which are logged as one line, from other errors, which are
	 * logged with a full trace.
	 */
	private boolean connectExceptionCheck(Exception e) {
		if (e instanceof SocketTimeoutException 
				|| e instanceof ConnectIOException 
				|| e instanceof ConnectException 
				|| e instanceof java.net.ConnectException 
				|| e instanceof NotBoundException) {
			
			return true;
		}
		return false;
	}

	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * SEARCH SERVER를 START 시킨다.
	 * 
	 * @param ServerInfo  서버정보("ip:port")
	 */
	public void InitSimpleSearcherInit(ArrayList<String> ServerInfo) throws Exception {
		// Defaults: index -1 matches no address so nothing is exported, no replace list or service
		// names, a 50 ms connect timeout, a 30000 ms read timeout, and bridge mode off.
		InitLocalSearcherInfo(ServerInfo, null, -1, null, 50, 30000, false);
	}

	/**
	 * SEARCH SERVER를 START 시킨다.
	 * 
	 * @param ServerInfos  서버정보("ip:port")
	 */
	public void InitSimpleSearcherInit(String... ServerInfos) throws Exception {
		InitLocalSearcherInfo(
				new ArrayList<String>(Arrays.asList(ServerInfos)), null, -1, null, 50, 30000, false);
	}

	/** local 서버 와 remote 서버 초기화
	 * @throws Exception **/
	public synchronized void InitLocalSearcherInfo(ArrayList<String> ServerInfos, 
												   ArrayList<String> ReplaceableIndexList, 
												   int CurrSearcherIndex,
												   ArrayList<String> ServiceIndexNames, 
												   int connectTimeOut, 
												   final int SoTimeOut,
												   boolean isRmiBrigdeMode) throws Exception {
		
		// Reassigning the static factory means the timeouts from the latest init apply to all
		// later lookups.
		csf = new RMIClientSocketFactory()  {
		    public Socket createSocket(String host, int port) throws IOException {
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
		
		LocalDORSearcher dorSearcher = new LocalDORSearcher(initDorServer.getUID());
		IndexObjectManager.getInstance().addServiceIndexList(ServiceIndexNames);

		/** searcher 등록 **/
		if (ServerInfos != null && ServerInfos.size() != 0 && ServerInfos.get(0) != null) {			
			for (int i = 0; i < ServerInfos.size(); i++) {
				// The entry at CurrSearcherIndex is this process: it is exported over RMI and
				// stored as LOCAL at its own position, so replace indexes still line up with
				// ServerInfos.
				if (CurrSearcherIndex == i) {
					String RmiInfo = ServerInfos.get(i);

					String[] conInfo = RmiInfo.split(":");
					String ip = conInfo[0];
					// Set before the RMI objects are created so that the address they advertise is
					// this ip.
					System.setProperty("java.rmi.server.hostname", ip);
					int port = Integer.parseInt(conInfo[1]);
					RMIDORSearcher impl = new RMIDORSearcher();

					Registry registry;
					registry = LocateRegistry.createRegistry(port, csf, ssf);

					registry.rebind(SEARCHCONNECTSTRING, impl);
					LogUtil.log(LogUtil.INFO, "RMI SEARCH SERVER START [" + ip + ":" + port + "]");

					add(LOCAL, dorSearcher);
				} else {
					add(ServerInfos.get(i), null);
				}
			}
		} else {
			add(LOCAL, dorSearcher);
		}

		/** replace Server를 등록 **/
		setReplaceServerList(ReplaceableIndexList);
		// Set last, after the list and its replace links are complete.
		RMI_BRIGDE_MODE = isRmiBrigdeMode;
	}
}
