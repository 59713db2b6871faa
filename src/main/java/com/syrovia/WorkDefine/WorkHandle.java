package com.syrovia.WorkDefine;

import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.util.Const;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>Title: MainServer</p>
 * <p>Description: 모든 작업은 WorkDefine을 상속한다.</p>
 */

public interface WorkHandle {
    /** Search Process 요청 횟수 **/
    public static final AtomicLong SearchCounter = new AtomicLong();

    public void doExecute(final long requestId, final WorkDataSet mainRequest, final WorkDataSet mainResult);
    /** 한 Request에 대한 Process Start된 로그 **/
    public void StartLog(final long requestId, final String FunctionName);
    /** 한 Request에 대한 Process 실행되는 도중에 에러가 발생했을때 로그 **/
    public void ExcuteErrorLog(final long requestId, final String errorReason);
    /** 한 Request에 대한 Process 종료된 로그 **/
    public void EndLog(final long requestId, final long RunTime);

    /** 서버에서 한 Work를 Handler로 실행시키는 도구 **/
    public static class Excute {

        /**
         * 서버에서 각 Thread 및 Work별 상태를 감시하고 분석할수 있는 로그를 표시할지 여부
         **/
        private static boolean useLog = true;

        public static void setOmitLog() {
            useLog = false;
        }

        /**
         * <p>Title: MainServer</p>
         * <p>Description: Server에서 요청을 받은 데이터를 각 Worker들이 수행한다.</p>
         *
         * @param RequestID  : 해당 요청에 대한 Unique한 ID
         * @param handle     : Worker Object
         * @param request    : 수행할 Request WorkDataSet
         * @param ResultInfo : 수행 결과를 담고 있는 WorkDataSet
         */
        public static void Run(final long RequestID, final WorkHandle handle, final WorkDataSet request,
                final WorkDataSet ResultInfo) {
            if (useLog) {
                handle.StartLog(RequestID, request.getFunctionName());
            }
            // Start time. For background functions the elapsed time excludes the background work.
            long RunTime = System.currentTimeMillis();

            SocketLogger.WriterLog(request, RequestID, 'I');

            if (isSearchFunction(request.getFunctionName())) {
                // Resets at Long.MAX_VALUE so the next count is 1 instead of overflowing to a
                // negative value.
                if (SearchCounter.get() == Long.MAX_VALUE)
                    SearchCounter.set(0L);
                SearchCounter.addAndGet(1L);
            }
            boolean isBackProcess = isBackGroundFunction(request.getFunctionName());
            Thread runner = null;

            // Background functions return at once with code 99. doExecute fills ResultInfo later
            // on its own thread, and its exceptions are not caught here.
            if (isBackProcess) {// Background Process
                runner = new Thread() {
                    public void run() {
                        handle.doExecute(RequestID, request, ResultInfo);
                    }
                };

                // 99 is non-negative, so isOK() stays true, but it is non-zero, so it is also
                // logged as an error below.
                ResultInfo.setError(99,request.getFunctionName() + " Start BackGroundProcess");
            } else {
                try { // 실제 작업 Process
                    handle.doExecute(RequestID, request, ResultInfo);
                } catch (Throwable e) { // 서버에서 처리불가능한 Exception이 발생되었을떄
                    ResultInfo.setError(-1, LogUtil.getTrace(e));
                    handle.ExcuteErrorLog(RequestID, (LogUtil.getTrace(e)));
                }

            }
            // Any non-zero code is logged, including positive ones such as 99.
            if (ResultInfo.getErrorCode() != 0)
                handle.ExcuteErrorLog(RequestID, ResultInfo.getErorrMessage());

            SocketLogger.WriterLog(ResultInfo, RequestID, 'O');
            if (useLog)
                handle.EndLog(RequestID, System.currentTimeMillis() - RunTime);
            if (runner != null)
                runner.start();
        }

        /**
         * Background Process 작업인지 검사
         **/
        private static boolean isBackGroundFunction(String FunctionName) {
            return BF.contains(FunctionName);

        }

        /**
         *  Process 중 Search Process 인지 확인
         **/
        private static boolean isSearchFunction(String FunctionName) {
            return SF.contains(FunctionName);
        }

    }

    /**
     * Index Process임을 알려 주는 Functions static Var
     **/
    public final static Set<String> IF = Collections.unmodifiableSet(new HashSet<String>() {
        {
            // Built once from Const.IndexFunction and then made read-only.
            for (int i = 0; i < Const.IndexFunction.length; i++) {
                this.add(Const.IndexFunction[i]);
            }
        }
    });

    /**
     * Backgound Process임을 알려 주는 Functions static Var
     */
    public final static Set<String> BF = Collections.unmodifiableSet(new HashSet<String>() {
        {
            // Names must match the request's function name exactly, including case.
            this.add("processBackup");
            this.add("processMerge");
            this.add("processOptimize");
            this.add("processRecover");
            this.add("CloneIndex");
            this.add("ExternExcutable");
        }
    });

    /**
     * Search Process임을 알려 주는 Functions static Var
     */
    public final static Set<String> SF = Collections.unmodifiableSet(new HashSet<String>() {
        {
            this.add("GeneralSearch");
            this.add("GeneralIndexQuery");
            this.add("NEWCluster");
            this.add("OwlimOldSearch");
            this.add("OwlimNewSearch");
            this.add("NETopicRank");
            this.add("SubjectSearch");
        }
    });

}
