/*
 * Measures a server's request throughput and latency in rounds of increasing thread count, writing
 * a profile log and, when the configuration asks, a query log. main loads the configuration,
 * startTask opens the logs and registers a shutdown hook, doTask runs the rounds, and endTask
 * closes the logs. Each round constructs request threads with this object, resets the shared
 * counters that addRequestResult updates under the object lock, and sleeps for the configured run
 * time. It then snapshots the counters into m_listResult. After the last round, or in the shutdown
 * hook, the snapshots are printed as one table.
 */
package com.syrovia.dor.profiler.searcher;

import com.syrovia.dor.profiler.ProfileLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;

class profileSearcher {

	// Log files
	ProfileLogger m_historyLogger = new ProfileLogger();
	private ProfileLogger m_profileLogger = new ProfileLogger();

	// Configuration
	Configuration m_conf = null;

	// Current thread count
	private int m_threadCnt = 0;

	// Task start time
	private long m_timeTaskStart = 0;

	// Requests count
	private long m_totalRequest = 0;

	// Successful requests
	private long m_totalSuccess = 0;

	// Search latencies
	private long m_searchTimeTotal = 0;
	private long m_searchTimeMax = 0;

	/**
	 * Snapshot of one round, copied from the shared counters by printStatusLog and printed as one
	 * row by printStatusLogSummary.
	 */
	class RunResult {
		int m_threadCnt = 0;
		long m_runTime = 0;

		long m_totalRequest = 0;
		long m_totalSuccess = 0;
		long m_searchTimeTotal = 0;
		long m_searchTimeMax = 0;
	}

	/**
	 * Grows by one entry for each printStatusLog call that gets past its elapsed-time check,
	 * including the call made from the shutdown hook.
	 */
	private List<RunResult> m_listResult = new ArrayList<RunResult>();

	// print LOG at the start.
	private void printStartLog() {

		// print basic info
		m_profileLogger.writeSystemInfo();
		m_profileLogger.writeLog("Server IP:" + m_conf.m_serverIP);
		m_profileLogger.writeLog("Server Port:" + Integer.toString(m_conf.m_serverPort));

		// print prepared request
		m_profileLogger
				.writeLog("==============================================================================");
		m_profileLogger.writeLog(m_conf.m_requestXML);
		m_profileLogger
				.writeLog("==============================================================================");
		// The header matches the tab-separated layout of the query log and is written only when
		// startTask opened that log.
		if (m_conf.m_queryLogOut) {
			StringBuilder sb = new StringBuilder();
			Formatter formatter = new Formatter(sb);

			formatter.format("%10s\t%10s\t%s", "Time[msec]", "Response",
					"Query");
			m_historyLogger.writeLog(sb.toString(), false);
			formatter.close();
		}
	}

	// print LOG while.
	private void printStatusLog() {

		// stop watch 를 멈춘다.
		long timeTaskNow = System.currentTimeMillis();

		// 작업을 수행한 경과 시간을 구한다.
		long msec = timeTaskNow - m_timeTaskStart;
		// Skips recording a round whose elapsed time is not positive, which also keeps the
		// time-based divisions below meaningful.
		if (msec <= 0)
			return;

		RunResult runResult = new RunResult();
		runResult.m_threadCnt = this.m_threadCnt;
		runResult.m_runTime = msec;

		// The four counters are copied together under the same lock that addRequestResult holds,
		// so the snapshot reflects one consistent moment.
		synchronized (this) {
			runResult.m_totalRequest = this.m_totalRequest;
			runResult.m_totalSuccess = this.m_totalSuccess;
			runResult.m_searchTimeMax = this.m_searchTimeMax;
			runResult.m_searchTimeTotal = this.m_searchTimeTotal;
		}

		m_listResult.add(runResult);

		// 기본 정보를 display 해 준다.
		m_profileLogger
				.writeLog("==============================================================================");
		m_profileLogger.writeLog("Run Time[sec]    : " + msec / 1000);
		m_profileLogger.writeLog("Threads          : " + m_threadCnt);
		m_profileLogger.writeLog("Requests Total   : " + m_totalRequest);
		m_profileLogger.writeLog("Request Succeeded: " + m_totalSuccess);
		m_profileLogger.writeLog("Request Failed   : " + (m_totalRequest - m_totalSuccess));
		m_profileLogger.writeLog("Sum Response Time    : " + m_searchTimeTotal + "[ms]");
		m_profileLogger.writeLog("Max Response Time    : " + m_searchTimeMax + "[ms]");
		// Divides by successes, not requests, because failed requests add no time to the total;
		// for example 5000 ms summed over 50 successes gives 100 ms/req.
		m_profileLogger.writeLog("Average Response Time: "
				+ (this.m_totalSuccess > 0 ? m_searchTimeTotal / this.m_totalSuccess : 0) + "[ms/req]");

		// Elapsed time is truncated to whole seconds first. For example, 12000 successes in 12500
		// ms gives 12000 / 12 = 1000 req/sec. Under one whole second prints 0.
		m_profileLogger.writeLog("Requests per Second  : "
				+ (msec / 1000 > 0 ? (double) this.m_totalSuccess / (double) (msec / 1000) : 0) + "[req/sec]");

		// flush
		m_profileLogger.flush();

		if (m_conf.m_queryLogOut) {
			m_historyLogger
					.writeLog(
							"===============================================================================================================================",
							false);
		}
	}

	/**
	 * Prints one row per recorded round with the same figures as printStatusLog, except that the
	 * summed response time is given in whole seconds and requests per second is truncated to a
	 * whole number.
	 */
	private void printStatusLogSummary() {
		if (m_listResult == null)
			return;
		if (m_listResult.size() <= 0)
			return;

		// test count
		int testCount = m_listResult.size();

		m_profileLogger
				.writeLog("===============================================================================================================================");

		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);

		sb.setLength(0);
		formatter.format("%13s\t%8s\t%13s\t%16s\t%14s\t%12s\t%20s\t%31s\t%28s",
				"Run Time[sec]", "Threads", "Request Total",
				"Request Succeede", "Request Failed",
				"Sum Response Time[s]", "Max Resonse Time[ms]",
				"Average Response Time[ms/req]",
				"Requests per Second[req/sec]");

		m_profileLogger.writeLog(sb.toString());
		for (int i = 0; i < testCount; i++) {
			RunResult r = m_listResult.get(i);

			sb.setLength(0);
			// The builder is cleared before each row and reused. For example, 45600 ms of summed
			// time prints as 45, and 2500 successes over 7800 ms use 7 whole seconds and print
			// 357.
			formatter.format(
					"%13d\t%8d\t%13d\t%16d\t%14d\t%12d\t%20d\t%31d\t%28d",
					r.m_runTime / 1000,
					r.m_threadCnt,
					r.m_totalRequest,
					r.m_totalSuccess,
					(r.m_totalRequest - r.m_totalSuccess),
					(r.m_searchTimeTotal / 1000),
					r.m_searchTimeMax,
					(r.m_totalSuccess > 0 ? r.m_searchTimeTotal / r.m_totalSuccess : 0),
					(r.m_runTime / 1000 > 0 ? (long) (((double) r.m_totalSuccess / (r.m_runTime / 1000))) : 0));
			
			m_profileLogger.writeLog(sb.toString());
		}
		// flush
		m_profileLogger.flush();

		// close formatter
		formatter.close();
	}

	/**
	 * Creates the configuration on first use; any exception while reading it is printed and
	 * reported as false, which makes main return before any log is opened.
	 */
	private boolean loadConfiguration(String configPath) {
		try {
			if (m_conf == null)
				m_conf = new Configuration();
			m_conf.loadConfiguration(configPath);

			return true;
		} catch (Exception e) {
			System.out.println("Can't load " + configPath);
			e.printStackTrace();
			return false;
		}
	}

	private Thread m_shutdownThread = null;

	private void startTask() {
		// The hook lets an interrupted run still record the rounds seen so far and close the logs;
		// endTask removes it after a normal finish.
		m_shutdownThread = new ShutdownThread();
		Runtime.getRuntime().addShutdownHook(m_shutdownThread);

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		// Both log names share this second-resolution timestamp, so the profile and query logs of
		// one run pair up by name.
		String timestamp = sdf.format(calendar.getTime());

		try {
			m_profileLogger.open("profileSearcher_" + timestamp + ".log");

			if (m_conf.m_queryLogOut) {
				m_historyLogger.open("profileSearcher_" + timestamp + ".query.log");
			}
		} catch (Exception e) {
			// A failure to open a log is only printed, and printStartLog still runs afterwards.
			e.printStackTrace();
		}

		printStartLog();
	}

	private void endTask() {
		try {
			m_profileLogger.close();
			if (this.m_conf.m_queryLogOut) {
				m_historyLogger.close();
			}
			// Remove shutdown thread
			Runtime.getRuntime().removeShutdownHook(m_shutdownThread);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class ShutdownThread extends Thread {
		@Override
		public void run() {
			// 비정상 종료 시 현재까지의 결과를 기록하고 로그를 닫는다.
			printStatusLog();
			printStatusLogSummary();
			endTask();
			System.out.println("[Shutdown thread] Shutdown complete");
		}
	}

	/**
	 * Every call counts a request, but only a successful one adds its time to the total and may
	 * raise the maximum, so totals and averages cover successes only.
	 */
	synchronized void addRequestResult(boolean bResult, long searchTime) {

		// 요청
		this.m_totalRequest++;
		if (bResult == false)
			return;

		// 검색 시간 업데이트
		m_searchTimeTotal += searchTime;
		if (m_searchTimeMax < searchTime)
			m_searchTimeMax = searchTime;

		// 결과 업데이트
		m_totalSuccess++;
	}
	
	/**
	 * Runs one round per thread count from threadFrom up to threadTo in steps of threadInc; for
	 * example 10, 30 and 10 give rounds of 10, 20 and 30 threads. Each round's figures are taken
	 * after the first runTime seconds.
	 */
	void doTask() {

		// 첫번째 쓰레드 시작
		m_threadCnt = m_conf.threadFrom;

		// Check count and loop
		while (true) {

			// Check thread count
			if (m_threadCnt > m_conf.threadTo)
				break;

			// Release Memory
			System.gc();

			// Create threads
			Thread[] threadList = new Thread[m_threadCnt];

			// Initialize threads
			for (int cntThread = 0; cntThread < m_threadCnt; cntThread++) {
				threadList[cntThread] = new NrpcRequestThread(this);
			}

			// Reset start time and counters
			m_timeTaskStart = System.currentTimeMillis();
			// Reset before any thread starts, so the round's snapshot covers only its own requests
			// and none of them is lost.
			this.m_totalRequest = 0;
			this.m_totalSuccess = 0;
			this.m_searchTimeTotal = 0;
			this.m_searchTimeMax = 0;

			// Start threads
			for (int cntThread = 0; cntThread < m_threadCnt; cntThread++) {
				threadList[cntThread].start();
			}

			// sleep main thread.
			try {
				// An interrupt cuts the sleep short, and the round's status is logged at once.
				Thread.sleep(m_conf.runTime * 1000);
			} catch (InterruptedException e) {

			}

			// Print LOG to file or tty
			printStatusLog();

			// Wait threads
			boolean bThreadAlive = false;
			// Polls until every thread of the round has ended. Requests finishing after the
			// snapshot still update the counters, but the next round's reset clears them.
			while (true) {
				bThreadAlive = false;
				for (int cntThread = 0; cntThread < m_threadCnt; cntThread++) {
					if (threadList[cntThread].isAlive()) {
						bThreadAlive = true;
					}
				}

				// Is finished?
				if (bThreadAlive == false)
					break;
			}

			threadList = null;

			// Increase index
			m_threadCnt += m_conf.threadInc;
		}

		// print LOG for summary
		printStatusLogSummary();
	}

	/**
	 * Expects exactly one argument, the configuration file path; otherwise it prints the usage
	 * line and returns.
	 */
	public static void main(String[] args) {

		// Get command line arguments
		if (args.length != 1) {
			System.out
					.println("Useage : java com.syrovia.dor.profiler.profileSearcher profileSearcher.xml");
			return;
		}

		String configPath = args[0];

		// Create profiler object
		profileSearcher oProfiler = new profileSearcher();

		if (oProfiler.loadConfiguration(configPath) == false)
			return;

		// start
		oProfiler.startTask();

		oProfiler.doTask();

		// end
		oProfiler.endTask();
	}
}
