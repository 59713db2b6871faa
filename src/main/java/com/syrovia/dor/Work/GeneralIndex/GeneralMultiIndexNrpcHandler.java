/*
 * Indexes a batch of documents carried in one protobuf RPC request, running each document on a
 * fixed thread pool as a WriteDocument task that runs a fresh GeneralIndexNrpcHandler on it.
 * doExecute submits every task, then polls a shared completion counter until it equals the list
 * size, shuts the pool, sends an empty response and also reports a failure when any task recorded
 * an error. The counter and both error fields are instance state shared by all tasks, and
 * doExecute is synchronized so only one request at a time resets and reads them.
 */
package com.syrovia.dor.Work.GeneralIndex;

import com.google.protobuf.InvalidProtocolBufferException;
import com.syrovia.dor.api.common.pb.message.protoIndex;
import com.syrovia.dor.api.common.pb.message.protoMultiIndex;
import com.syrovia.dor.api.common.pb.message.protoNull;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class GeneralMultiIndexNrpcHandler extends AbstractHandler<protoMultiIndex.mgMIndex, protoNull.mgNull> {

    /**
     * Counts finished tasks, whether they succeeded or failed, because WriteDocument increments it
     * in a finally block; the wait loop in doExecute depends on this reaching the list size.
     */
    private final AtomicInteger CompleteCounter = new AtomicInteger(0);
    /**
     * Holds the trace of the last task that failed; a later failure overwrites an earlier one.
     */
    private String ErrorMessage = "";
    private int ErrorCode = 0;

    public GeneralMultiIndexNrpcHandler() {
    }

    @Override
    protected synchronized void doExecute(protoMultiIndex.mgMIndex request, AbstractResponser<protoNull.mgNull> responser) {
        // The pool size is the requested thread count capped by the number of documents and never
        // below 1. For example, thread 8 with 3 documents gives 3 threads, and thread 0 or an
        // empty list gives 1, since newFixedThreadPool rejects 0.
        int threadCount = Math.max(1, Math.min(request.getThread(), request.getListCount()));
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);
        long RequestID = responser.getRequestID();
        LogUtil.Indexer.info("[{}] GeneralMultiIndexForNrpc  Start {}", RequestID, request.getListCount());
        long RunTime = System.currentTimeMillis();

        try {
            // These fields live on the handler instance and outlive each call, so they are reset
            // before any task is submitted.
            CompleteCounter.set(0);
            ErrorCode = 0;
            ErrorMessage = "";
            for (int i = 0; i < request.getListCount(); i++) {
                WriteDocument runner = new WriteDocument(request.getList(i));
                threadPool.execute(runner);
            }
            // wait until every document has been processed
            while (CompleteCounter.get() < request.getListCount()) {
                // The counter is polled every 7 ms. With an empty list the loop is skipped and the
                // response is sent at once.
                Thread.sleep(7);
            }
            threadPool.shutdown();

            protoNull.mgNull.Builder response = protoNull.mgNull.newBuilder();
            responser.onResponse(response.build());
            // The empty response is always sent first; a failure is reported on top of it only
            // when a task set ErrorCode to -1.
            if (ErrorCode < 0) {
                responser.onFailure(ErrorCode, ErrorMessage);
            }

            LogUtil.Indexer.info("[{}] Task Finished [{}]ms", RequestID, (System.currentTimeMillis() - RunTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submitted to the pool as a plain Runnable, so the pool's threads run it and no thread of its
     * own is started.
     */
    public class WriteDocument extends Thread {

        private final protoIndex.mgIndex doc;

        public WriteDocument(protoIndex.mgIndex doc) {
            this.doc = doc;
        }

        @Override
        public void run() {
            try {
                GeneralIndexNrpcHandler runner = new GeneralIndexNrpcHandler();
                // The single-document handler is called with a null responser, so only an
                // exception thrown from it is recorded here.
                runner.doExecute(doc, null);
            } catch (Exception e) {
                ErrorMessage = LogUtil.getTrace(e);
                e.printStackTrace();
                ErrorCode = -1;
            } finally {
                CompleteCounter.incrementAndGet();
            }

        }
    }

    protected void registerHandler(AbstractHandlers handlers) {
        // Registered under the name "MINDEX".
        handlers.registerRPCHandler("MINDEX", this);
    }

    @Override
    protected protoMultiIndex.mgMIndex unmarshalProtoBuf(byte[] message, int offset, int length) throws InvalidProtocolBufferException {
        System.out.println("Size = " + (length - offset));
        // The parser reads length bytes starting at offset.
        return protoMultiIndex.mgMIndex.getDefaultInstance().getParserForType().parseFrom(message, offset, length);
    }

}
