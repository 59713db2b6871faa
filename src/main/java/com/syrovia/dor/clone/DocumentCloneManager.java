package com.syrovia.dor.clone;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.IN2IndexManager;
import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.IN2StdFieldUpdater;
import com.syrovia.dor.api.IN2StdIndexer;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.client.NRPCClientMap;
import com.syrovia.nrpc.gson.GsonTools;
import com.syrovia.util.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * clone manager
 */
public class DocumentCloneManager {

	/**
	 * Guards the queue directories and counterMap. Writes and drains for the same server never
	 * interleave.
	 */
	private static final ReentrantLock lock = new ReentrantLock();
	// client map for clone servers
	private static NRPCClientMap TransClientMap;
	private static int socketReadTimeOut = 60000;

	public static void initSender(int SocketConnectTimeOut, int SocketReadTimeOut) {
		TransClientMap = new NRPCClientMap(SocketConnectTimeOut);
		socketReadTimeOut = SocketReadTimeOut;

	}

	/**
	 * clont function main
	 * 
	 * @param FunctionName
	 *            run function name
	 * @param RequestData
	 *            gson map transfer data
	 * @return clone all server true , or false
	 */
	public static boolean clone(String FunctionName, WorkDataSet RequestData) {

		boolean isOK = true;
		// 1. isClone => hot backup (replication)
		// 2. 복제된 문서는 relay 설정이 없으면 타 서버로 보내지 않음
		// 3. 하나의 문서에 대한 replication 다른 서버에 동기식 처리
		if (IN2DORProperties.m_sHotBackUpMethod.equals("false")) {
			return isOK;
		}
		// Continues only when relay is on or the document has not been replicated yet. Clearing
		// the flag marks the copy sent onward so receivers do not forward it again.
		if ((IN2DORProperties.m_sHotBackUpRelay || RequestData.isVirgin()) == false) {
			return isOK;
		}
		// replication 문서 재전송 방지 변수
		RequestData.setVirgin(false);
		CloneProperties cloneInfo = CloneProperties.getInstance();
		for (int i = 0; i < cloneInfo.size(); i++) {
			int Port = cloneInfo.getServerPort(i);
			// Port -1 entries are index paths, not servers, so they are skipped.
			if (Port != -1) {
				String Ip = cloneInfo.getServerIp(i);
				// Older queued files for this server go first to keep order. If any are left
				// unsent, the new request is appended to the queue instead of being sent directly.
				boolean SendOK = OfflineDataFromFile(Ip, Port, false);
				if (SendOK) {
					try {
						boolean returnflag = SendCommand(Ip, Port, FunctionName, RequestData);
						// send fail => switching to gson queue
						if (returnflag == false) {
							putObjectToQueue(Ip, Port, FunctionName, RequestData);
							SendOK = returnflag;

						}
					} catch (Exception e) {
						LogUtil.Indexer.error(LogUtil.getTrace(e));
						putObjectToQueue(Ip, Port, FunctionName, RequestData);
						SendOK = false;
					}
				} else {
					// queued data not yet sent => append to queue
					putObjectToQueue(Ip, Port, FunctionName, RequestData);
				}

				// any one fail => false
				if (SendOK == false) {
					// One failed server makes the result false, but the remaining servers are
					// still tried.
					isOK = SendOK;
				}
			}
		}
		return isOK;
	}

	/**
	 * Document to Clone Server Send 이 메소드가 호출되는 때, AUTO REPLICATION 기능이 ON
	 * 상태일때 이므로 IN2DORProperties.m_sHotBackUpMethod.equal(”false”)== false 는 따로
	 * check 안해도 됨.
	 *
	 */
	private static boolean SendCommand(String Ip, int Port, String FunctionName, WorkDataSet RequestData) {
		String gSonData = GsonTools.toJson(RequestData);

		return SendCommand(Ip, Port, FunctionName, gSonData);
	}

	/**
	 * gson data send
	 * 
	 * @param Ip
	 *            clone server address
	 * @param Port
	 *            clone port number
	 * @param FunctionName
	 *            run function name
	 * @param gSonData
	 *            gson map data
	 * @return false if the error code is in Runable.ErrorCodeSet, otherwise true
	 */
	private static boolean SendCommand(String Ip, int Port, String FunctionName, String gSonData) {

		Runable runner = CreateDataSetFromGSon(FunctionName, gSonData);
		if (runner != null) {
			runner.setServer(Ip, Port);
			runner.setSocketTimeOut(socketReadTimeOut);
			boolean result = runner.Excute(TransClientMap);
			if (result == false) {
				int ErrorCode = runner.getLastErrorCode();
				System.out.println("Error Code = " + ErrorCode);
				// impossible fail code
				if (Runable.ErrorCodeSet.contains(ErrorCode)) {
					return false;
				} else {
					// other errors are treated as sent
					return true;
				}
			}

		}
		return true;
	}

	private static void putObjectToQueue(String Ip, int Port, String FunctionName, WorkDataSet RequestData) {
		lock.lock();
		try {
			String ServerFilePath = Ip.replaceAll("\\.", "\\_") + "@" + Integer.toString(Port);
			File pfile = new File(IN2DORProperties.m_szCloneQueueDir, ServerFilePath);
			if (!pfile.exists()) {
				pfile.mkdirs();
			}
			AtomicInteger counter = counterMap.get(ServerFilePath);
			if (counter == null) {
				counter = new AtomicInteger(0);
				counterMap.put(ServerFilePath, counter);
			}
			File wFile = null;
			// Names are an eight-digit counter, then the function name, for example
			// "00000003_GeneralIndex.gson". Readers split on "_", so function names must not
			// contain one.
			String fileName = new DecimalFormat("00000000").format(counter.getAndIncrement());
			fileName = fileName + "_" + FunctionName + ".gson";
			wFile = new File(pfile, fileName);
			String gSonData = GsonTools.toJson(RequestData);

			FileUtil.String2File(gSonData, wFile, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

	}

	/**
	 * 클론 서버 문제 해결 후 해당 큐에 대해 Clone Server에 전송
	 */
	public static void SendObjectFromQueue() {

		// clone queue root directory
		File pfile = new File(IN2DORProperties.m_szCloneQueueDir);
		if (!pfile.exists()) {
			pfile.mkdirs();
		}

		File[] serverList = pfile.listFiles();

		if (serverList == null) {
			LogUtil.Indexer.info("CLONE_QUEUE_DIR does's not exist. check in2dor.ini file.");
			return;
		}

		LogUtil.Indexer.info("Check Clone Queue Directory");

		for (int i = 0; i < serverList.length; i++) {
			if (serverList[i].isDirectory()) {
				String[] sp = serverList[i].getName().split("\\@");
				if (sp.length != 2) {
					continue;
				}
				String Ip = sp[0].replaceAll("\\_", "\\.");
				int Port = Integer.parseInt(sp[1]);
				OfflineDataFromFile(Ip, Port, true);
			}
		}

		LogUtil.Indexer.info("Check Clone Queue complete");

	}

	/**
	 * gson to inherit class object generator
	 * 
	 * @param FunctionName
	 *            run function name
	 * @param GSON
	 *            gson map data
	 * @return gson to intherit class object
	 */
	public static Runable CreateDataSetFromGSon(String FunctionName, String GSON) {
		Runable runner = null;
		// An unknown function name yields null, which SendCommand treats as sent.
		if (FunctionName.equals("GeneralIndex")) {
			runner = new IN2StdIndexer();
			runner.setRequestData(GSON);
		} else if (FunctionName.equals("GeneralDelete")) {
			runner = new IN2StdDeleter();
		} else if (FunctionName.equals("FieldUpdate")) {
			runner = new IN2StdFieldUpdater();
		} else if (FunctionName.equals("releaseIndexWriter")) {
			runner = new IN2StdCommander();
		} else if (FunctionName.equals("processReplace")) {
			runner = new IN2IndexManager();
		}
		if (runner != null) {
			runner.setRequestData(GSON);
		}
		return runner;
	}

	private static final Map<String, AtomicInteger> counterMap = new HashMap<String, AtomicInteger>();

	/**
	 * when clone server re communicate get file queue to Clone server data
	 * transaction call
	 */
	private static boolean OfflineDataFromFile(String Ip, int Port, boolean firstLoad) {
		// Drains one server's queue directory under the lock. It stops at the first failed send,
		// leaving that file and the rest in place. A file is deleted only after a successful send.
		boolean SendOk = true;
		String ServerFilePath = Ip.replaceAll("\\.", "\\_") + "@" + Integer.toString(Port);
		File pfile = new File(IN2DORProperties.m_szCloneQueueDir, ServerFilePath);
		lock.lock();
		AtomicInteger counter = counterMap.get(ServerFilePath);
		if (counter == null) {
			counter = new AtomicInteger(0);
			counterMap.put(ServerFilePath, counter);
		}
		try {
			File[] listf = pfile.listFiles();

			// No directory means nothing is queued, which counts as sent.
			if (listf == null) {
				return SendOk;
			}
			Arrays.sort(listf);
			if (firstLoad) {
				// At startup the counter restarts after the highest number already present.
				int next = 0;
				for (File f : listf) {
					String[] np = f.getName().split("\\_");
					if (f.isFile() && np[0].matches("\\d{1,9}")) {
						next = Math.max(next, Integer.parseInt(np[0]) + 1);
					}
				}
				counter.set(next);
			}

			for (int i = 0; i < listf.length; i++) {
				if (listf[i].isFile() == true) {
					String FileName = listf[i].getName();
					if (FileName.endsWith(".gson")) {
						// Removes the five-character ".gson" suffix before splitting out the
						// counter and function name.
						String[] sp = FileName.substring(0, FileName.length() - 5).split("\\_");
						if (sp.length != 2) {
							continue;
						}
						String FunctionName = sp[1];
						String GSON = FileUtil.File2String(listf[i], "UTF-8");
						SendOk = SendCommand(Ip, Port, FunctionName, GSON);
						if (SendOk == false) {
							return SendOk;
						}
						listf[i].delete();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

		return SendOk;
	}

}
