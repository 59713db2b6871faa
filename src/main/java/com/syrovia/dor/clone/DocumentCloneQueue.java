/*
 * Keeps one disk-backed, ordered send queue per clone server. Each command is first written as a
 * numbered gson file in that server's directory, and its path then goes into a bounded in-memory
 * queue drained by a dedicated thread. The thread reads the head file and sends it. It deletes the
 * file and dequeues the entry unless the send is rejected with a code in Runable.ErrorCodeSet; in
 * that case it retries after a second. The static init builds one queue per server entry, all
 * sharing one client map; clone fans a command out to every queue, and closeClone stops them.
 */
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
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DocumentCloneQueue {
	/**
	 * Pairs a saved command file's canonical path with the function name that selects its Runable
	 * when it is sent.
	 */
	public final class CommandInfo {
		public String functionName;
		public String filePath;

		public CommandInfo(String functionName, String filePath) {
			this.functionName = functionName;
			this.filePath = filePath;
		}
	}

	/**
	 * Bounded to queueSize entries and kept in file order; the head entry stays in place until its
	 * send is accepted.
	 */
	private final BlockingQueue<CommandInfo> dqueue;
	private final AtomicBoolean shutDown = new AtomicBoolean(false);
	/**
	 * Holds the last file number used. saveCommand increments it, and init sets it from existing
	 * file names so numbering continues after them.
	 */
	private final AtomicInteger counter = new AtomicInteger();
	private final NRPCClientMap transClientMap;
	private final int socketReadTimeOut;
	private final String serverIp;
	private final int serverPort;
	private final cloneIndexer runner;
	/**
	 * Per-server directory, set by init before any command is saved.
	 */
	private File baseSavePath;

	public DocumentCloneQueue(NRPCClientMap transClientMap, int queueSize, String serverIp, int serverPort,
			int connectTimeOut, int readTimeOut) throws Exception {
		this.transClientMap = transClientMap;
		this.socketReadTimeOut = readTimeOut;
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.dqueue = new ArrayBlockingQueue<CommandInfo>(queueSize);

		// The runner field must be set before init, because add compares the calling thread with
		// it. The thread starts first, so it may already drain entries while init is still adding
		// them.
		this.runner = new cloneIndexer();
		this.runner.start();
		this.init();
	}

	/**
	 * The command is written to disk before it is queued, so a command arriving after shutdown
	 * still leaves its file for the next init to load.
	 */
	public void add(String functionName, WorkDataSet command) {
		CommandInfo cinfo = saveCommand(functionName, command);
		add(cinfo);
	}

	private void add(CommandInfo cinfo) {
		if (shutDown.get())
			return;
		// put blocks callers while the queue is full, so producers wait for the sender. If put is
		// interrupted, the entry is not queued, but its file stays on disk.
		try {
			if (cinfo != null) {
				// The sender cannot wait on its own queue; files that do not fit stay on disk.
				if (Thread.currentThread() == runner)
					dqueue.offer(cinfo);
				else
					dqueue.put(cinfo);
			}
		} catch (InterruptedException e) {
			LogUtil.Indexer.info("Interrupted Process Stopping! Clone Queue add");
		}
	}

	private File getFilePath() {
		// Turns the server into a directory name by replacing dots with underscores, so host a.b
		// on port 7000 gives a_b@7000. The directory sits under the configured clone queue
		// directory.
		String ServerFilePath = serverIp.replaceAll("\\.", "\\_") + "@" + Integer.toString(serverPort);
		File pfile = new File(IN2DORProperties.m_szCloneQueueDir, ServerFilePath);
		if (!pfile.exists()) {
			pfile.mkdirs();
		}

		return pfile;
	}

	private CommandInfo saveCommand(String functionName, WorkDataSet command) {
		try {

			int id = counter.incrementAndGet();
			// When the id reaches Integer.MAX_VALUE, the counter resets to 0 and the next id is 1;
			// the current call still uses MAX_VALUE.
			if (id == Integer.MAX_VALUE) {
				counter.set(0);
			}
			File wFile = null;
			// Ids are zero-padded to eight digits, so id 42 for GeneralIndex gives
			// 00000042_GeneralIndex.gson.
			String fileName = new DecimalFormat("00000000").format(id);
			fileName = fileName + "_" + functionName + ".gson";
			wFile = new File(this.baseSavePath, fileName);
			String gSonData = GsonTools.toJson(command);
			FileUtil.String2File(gSonData, wFile, "UTF-8");
			return new CommandInfo(functionName, wFile.getCanonicalPath());
		} catch (Exception e) {
			// On any failure null is returned, and add skips it, so that command is not queued for
			// this server.
			e.printStackTrace();
			return null;
		}

	}

	private void init() throws Exception {

		this.baseSavePath = getFilePath();
		// Only regular files ending in .gson are reloaded.
		File[] listf = this.baseSavePath.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isFile() && pathname.getName().endsWith(".gson")) {
					return true;
				}
				return false;
			}
		});

		if (listf == null) {
			return;
		}
		List<File> filelist = new ArrayList<File>();
		for (File f : listf) {
			filelist.add(f);
		}

		// 파일명 순으로 정렬
		Collections.sort(filelist, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		for (File f : filelist) {
			String FileName = f.getName();
			// Drops the five-character .gson suffix and splits on underscores. Names that do not
			// give exactly two parts are skipped, such as a function name that contains an
			// underscore.
			String[] sp = FileName.substring(0, FileName.length() - 5).split("\\_");
			if (sp.length != 2) {
				continue;
			}
			// Files are visited in ascending name order, so the counter ends at the last number.
			// For example, files 3 and 7 leave it at 7, and the next save uses 8. A non-numeric
			// prefix makes parseInt throw out of init.
			counter.set(Integer.parseInt(sp[0]));
			String functionName = sp[1];
			String filePath = f.getCanonicalPath();
			CommandInfo cinfo = new CommandInfo(functionName, filePath);
			add(cinfo);
		}
	}

	/**
	 * Only sets the flag and waits for the thread, which exits once its current send or sleep
	 * finishes. Entries still queued keep their files on disk.
	 */
	public void close() {
		this.shutDown.set(true);
		try {
			this.runner.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private final class cloneIndexer extends Thread {
		public void run() {
			while (!shutDown.get()) {
				try {
					// peek rather than take leaves the head queued while it is retried, so later
					// commands never overtake a failed one.
					CommandInfo cinfo = dqueue.peek();

					if (cinfo != null) {
						String gSonData = FileUtil.File2String(cinfo.filePath, "UTF-8");
						boolean send = SendCommand(serverIp, serverPort, cinfo.functionName, gSonData);
						if (send) {
							new File(cinfo.filePath).delete();
							dqueue.remove();
						} else {
							LogUtil.Indexer.debug("Connnection fail sleep 1sec {}:{}", serverIp, serverPort);
							Thread.sleep(1000);
						}
					} else {
						Thread.sleep(5);
					}
				} catch (FileNotFoundException fe) {
					// A missing file means the queue no longer matches the directory, so the queue
					// is emptied and rebuilt from the files still on disk.
					dqueue.clear();
					try {
						init();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (InterruptedException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * With an empty body, interrupt() calls on this thread do nothing, so the loop stops only
		 * through shutDown.
		 */
		@Override
		public void interrupt() {

		}

		/**
		 * Returns false only when the error code is in Runable.ErrorCodeSet, which makes run
		 * retry. Any other failure, or a function name with no Runable, returns true, so the file
		 * is deleted.
		 */
		private boolean SendCommand(String Ip, int Port, String FunctionName, String gSonData) {
			Runable runner = CreateDataSetFromGSon(FunctionName, gSonData);
			if (runner != null) {
				runner.setServer(Ip, Port);
				runner.setSocketTimeOut(socketReadTimeOut);
				boolean result = runner.Excute(transClientMap);
				if (result == false) {
					int ErrorCode = runner.getLastErrorCode();
					if (Runable.ErrorCodeSet.contains(ErrorCode)) {
						return false;
					} else {
						return true;
					}
				}

			}
			return true;
		}

	}

	/**
	 * Maps both releaseIndexWriter and DropIndex to IN2StdCommander. Unknown names yield null,
	 * which the sender treats as sent.
	 */
	private Runable CreateDataSetFromGSon(String FunctionName, String GSON) {
		Runable runner = null;
		if (FunctionName.equals("GeneralIndex")) {
			runner = new IN2StdIndexer();
		} else if (FunctionName.equals("GeneralDelete")) {
			runner = new IN2StdDeleter();
		} else if (FunctionName.equals("FieldUpdate")) {
			runner = new IN2StdFieldUpdater();
		} else if (FunctionName.equals("releaseIndexWriter") || FunctionName.equals("DropIndex")) {
			runner = new IN2StdCommander();
		} else if (FunctionName.equals("processReplace")) {
			runner = new IN2IndexManager();
		}

		if (runner != null) {
			runner.setRequestData(GSON);
		}
		return runner;
	}

	/**
	 * Holds one queue per clone server; init fills it, and clone and closeClone walk it.
	 */
	private static final List<DocumentCloneQueue> runnerlist = new ArrayList<DocumentCloneQueue>();

	public static synchronized void init(String basePath, int queueSize, int connectTimeOut, int readTimeOut)
			throws Exception {
		File pfile = new File(basePath);
		if (!pfile.exists()) {
			pfile.mkdirs();
		}
		CloneProperties cloneInfo = CloneProperties.getInstance();
		// Every queue created below shares this single client map.
		NRPCClientMap transClientMap = new NRPCClientMap();
		for (int i = 0; i < cloneInfo.size(); i++) {
			// Port -1 entries are index paths, not servers, so they get no queue.
			if (cloneInfo.getServerPort(i) == -1)
				continue;
			DocumentCloneQueue runner = new DocumentCloneQueue(transClientMap, queueSize, cloneInfo.getServerIp(i),
					cloneInfo.getServerPort(i), connectTimeOut, readTimeOut);
			runnerlist.add(runner);
		}
		LogUtil.Indexer.info("Check Clone Queue complete");

	}

	public static void clone(String FunctionName, WorkDataSet RequestData) {
		// 1. isClone => hot backup (replication)
		// 2. 복제된 문서는 relay 설정이 없으면 타 서버로 보내지 않음
		if (IN2DORProperties.m_sHotBackUpMethod.equals("false")) {
			return;
		}
		if (IN2DORProperties.m_sHotBackUpRelay || RequestData.isVirgin()) {
			// replication 문서 재전송 방지 변수
			RequestData.setVirgin(false);

			// Each queue writes its own file, so a command is saved once per server, and add may
			// block on a full queue.
			for (int i = 0; i < runnerlist.size(); i++) {
				DocumentCloneQueue runner = runnerlist.get(i);
				runner.add(FunctionName, RequestData);
			}

		}
		return;
	}

	/**
	 * Closes the queues in turn, each call waiting for that queue's thread to end.
	 */
	public static synchronized void closeClone() throws Exception {

		for (int i = 0; i < runnerlist.size(); i++) {
			DocumentCloneQueue runner = runnerlist.get(i);
			runner.close();
		}

	}

}
