package com.syrovia.WorkDefine;

import com.syrovia.nrpc.client.NRPCClient;
import com.syrovia.nrpc.client.NRPCClientMap;
import com.syrovia.nrpc.client.Response;
import com.syrovia.nrpc.gson.GsonTools;
import com.syrovia.WorkDefine.Socket.SimpleSocketClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 요청을 쉽게 처리하게 하기위한 상위클래스
 * 요청이 성공하면 true, 실패하면 false가 return 된다.
 * 실패할 경우 getLastErrorCode와 getLastErrorMessage로 에러 사유 확인 가능
 */
public abstract class Runable {
    /** NetWork의 문제일 경우 ErrorCode값만 있는 집합 **/
    public final static Set<Integer> ErrorCodeSet = new HashSet<Integer>(Arrays.asList(-99, -2, -1, 10, 100, 101, 102));
    /** 접속할 서버의 아이피 **/
    protected String serverIp = null;
    /** 접속할 서버의 포트 **/
    protected int serverPort = -1;
    /** 서버에 연결될 timeOut 시간 **/
    private final static int SocketConnTimeOut = 1000;
    /** 서버에서 읽는 timeOut 시간 **/
    protected int SocketReadTimeOut = 60000;
    /** Transceiver Pool 집합을 갖고 있는 변수 **/
    private static NRPCClientMap TransClientMap = new NRPCClientMap(1000L);
    /** 한번만 생성되도록 만들어 주는 변수 **/
    private static AtomicBoolean useOneTimeCreate = new AtomicBoolean(false);

    /**
     * Only the first call replaces the shared client map; later calls return unchanged. Excute()
     * reads the static field on every call, so all instances use the new map from then on.
     */
    public static synchronized void setDefaultConnTime(int SocketConnTimeOut) {
        if (useOneTimeCreate.get())
            return;
        TransClientMap = new NRPCClientMap(SocketConnTimeOut);
        useOneTimeCreate.set(true);
    }

    /** 해당 Runnable가 생성될때 같이 초기화되는 정의 **/
    protected abstract void init();

    /** 해당 웍이 같은 어플리케이션 내부에 있어서 바로 실행될수 있게 한다. **/
    public abstract void setDirectCommand();

    /** 데이터 셋이 바껴서 로딩된 이후 수행되는 루틴 **/
    protected void reloadWorkDataSet() {}

    /** 최근 에러 메세지 **/
    protected String ErrorMessage = "";
    /** 최근 에러 코드 **/
    protected int ErrorCode = 0;

    protected WorkHandle worker = null;

    protected WorkDataSet Input;
    protected WorkDataSet Output;

    /** XML 방식: DataHandler가 있으면 XML 소켓(또는 WorkAdapter 직접) 실행 **/
    protected WorkDataHandler DataHandler;
    protected WorkAdapter directWorker = null;
    protected int socketConnTimeOut = 30000;
    protected int socketLingerTime = -1;
    protected StringBuilder responseXML = new StringBuilder();

    /**
     * DOR,SEARCH Server로 실행을 요청하고 결과값을 받아오는 작업
     *
     * @return 요청처리가 성공하면 true, 실패하면 false
     */
    public boolean Excute() {
        return Excute(TransClientMap);
    }

    /**
     * Input must be set first; if it is null, the resulting exception is caught below and reported
     * as code -1.
     */
    public boolean Excute(NRPCClientMap LocalTransMap) {
        try {
            if (DataHandler != null)
                return XmlExcute();
            if (!Input.isOK()) {
                ErrorMessage = Input.getErorrMessage();
                ErrorCode = Input.getErrorCode();
                return false;
            }

            // A set worker means in-process execution. setServer clears it to switch back to
            // remote calls.
            if (worker != null) {
                ErrorCode = 0;
                Output = DirectExcute();
            } else {
                Output = RemoteExcute(LocalTransMap);
            }

            // Checked before Output because a network failure may come back with no data set. On
            // the direct path ErrorCode is reset before the call.
            if (ErrorCodeSet.contains(ErrorCode))
                return false;
            if (Output == null) {
                return false;
            }

            // Only a successful Output triggers reloadWorkDataSet, so subclasses never reload from
            // a failed result.
            if (Output.isOK()) {
                reloadWorkDataSet();
                return true;
            } else {
                ErrorMessage = Output.getErorrMessage();
                ErrorCode = Output.getErrorCode();
                return false;
            }
        } catch (Exception e) {

            // Both -99 and -1 are in ErrorCodeSet, so any exception here makes isNetWorkError()
            // return true.
            if (e.getCause() != null && e.getCause() instanceof ConnectException) {
                ErrorCode = -99;
            } else {
                ErrorCode = -1;
            }

            ErrorMessage = Runable.getTrace(e);
            return false;
        }
    }

    /**
     * 적용할 Client를 직접 설정하여 해당 객체를 사용한다. (단, 필요한 정보도 같이 설정해 주어야 한다.)
     *
     * @param Worker
     *            Handle Object
     * @param Output
     *            반환되어야 하는 ResultDataSet
     */
    protected void setDirectCommand(WorkHandle Worker, WorkDataSet Output) {
        // The given Output is filled in place by the worker and returned as the result.
        this.worker = Worker;
        this.Output = Output;
    }

    protected void setDirectCommand(WorkAdapter Worker) {
        directWorker = Worker;
    }

    private boolean XmlExcute() throws Exception {
        if (directWorker != null) {
            directWorker.init(DataHandler);
            directWorker.Excute();
        } else {
            responseXML.setLength(0);
            String xmlString = getRequestXML();
            if (xmlString == null)
                throw new Exception("Can't generate request XML!");
            if (serverIp == null || serverPort < 0)
                throw new Exception("Call first the function!: setServer(serverip, serverport)");
            SimpleSocketClient in2Socket = new SimpleSocketClient(serverIp, serverPort);
            in2Socket.setTimeOut(socketConnTimeOut, SocketReadTimeOut);
            if (socketLingerTime != -1)
                in2Socket.setLinger(socketLingerTime);
            in2Socket.sendCommand(xmlString);
            responseXML.append(in2Socket.getResponse());
            in2Socket.NewSender();
            DataHandler.parseData(responseXML.toString());
        }
        ErrorMessage = DataHandler.getOutputData().getErrorMessage();
        ErrorCode = DataHandler.getOutputData().getErrorCode();
        return DataHandler.getOutputData().isOK();
    }

    public WorkDataHandler getWorkDataHandler() {return DataHandler;}

    public void setWorkDataHandler(WorkDataHandler Handler) {DataHandler = Handler;}

    public void initDataHandler(WorkDataHandler handler) {
        if (DataHandler != null) DataHandler.close();
        DataHandler = handler;
    }

    public String getRequestXML() {
        if (DataHandler == null) return getRequestData();
        return DataHandler.buildData();
    }

    public void setRequestXML(String XML) {
        DataHandler.parseData(XML, DataGenerator.CASE_SERVER);
    }

    public String getResponseXML() {
        if (DataHandler == null) return getResponseData();
        if (directWorker != null) return DataHandler.buildData(DataGenerator.CASE_SERVER);
        return responseXML.toString();
    }

    public void setSocketTimeOut(int socketConnTimeOut, int socketReadTimeOut) {
        this.socketConnTimeOut = socketConnTimeOut;
        setSocketTimeOut(socketReadTimeOut);
    }

    public void setLinger(int SoLingerTime) {socketLingerTime = SoLingerTime;}

    protected void setRequestDataSet(WorkDataSet Input) {
        this.Input = Input;
    }

    protected WorkDataSet getResponseDataSet() {
        return this.Output;
    }

    private WorkDataSet DirectExcute() throws Exception {
        // Direct calls always use request id 0.
        this.worker.doExecute(0L, this.Input, this.Output);
        return this.Output;
    }

    private WorkDataSet RemoteExcute(final NRPCClientMap TransMap) throws Exception {
        // Uses the shared pool for this ip and port; setServer must have succeeded before this
        // point.
        NRPCClient Transceiver = TransMap.connect(this.serverIp, this.serverPort);
        Response response = Transceiver.call(this.Input.getFunctionName(), this.Input, SocketReadTimeOut);
        ErrorCode = response.errorCode();
        ErrorMessage = response.errorReason();
        return (WorkDataSet) response.getReturn();
    }

    public WorkDataSet getRequestDataSet() {
        return Input;
    }

    public String getRequestData() {
        return GsonTools.toJson(this.Input);
    }

    public String getResponseData() {
        return GsonTools.toJson(this.Output);
    }

    public void setRequestData(final String GSON) {
        // Input must already be non-null, because its runtime class decides the type the JSON is
        // read into.
        this.Input = (WorkDataSet) GsonTools.fromJson(GSON, Input.getClass());
        reloadWorkDataSet();
    }

    public boolean setServer(final String serverIp, final int serverPort) {
        // On invalid input the previous server, worker and ErrorCode stay unchanged; only
        // ErrorMessage is set.
        if (serverIp == null) {
            ErrorMessage = "Parameter is invalied! : serverIp";
            return false;
        }
        if (serverPort <= 0) {
            ErrorMessage = "Parameter is invalied! : serverPort";
            return false;
        }
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        // Clearing worker makes later Excute() calls go remote even after setDirectCommand.
        this.worker = null;

        return true;
    }

    /**
     * 서버에서 데이타를 읽어드리기 위해 대기하고 있을수 있는 최대 시간 설정
     * 디폴트 값은 60초이고 프로그램안에서 이 값이 설정되지 않으면 서버에서 읽을때 60초 동안 읽지 못하면 Exception이
     * 발생한다.
     *
     * @param socketReadTimeOut 서버에서 읽는 timeOut 시간
     */
    public void setSocketTimeOut(int socketReadTimeOut) {
        this.SocketReadTimeOut = socketReadTimeOut;
        // 이미 값이 생성되었으면 현재 설정값 바로 적용
        if (this.Input != null)
            this.Input.ReadTimeOut = SocketReadTimeOut;
    }

    /**
     * 가장 마지막 에러 메세지를 얻는다.
     *
     * @return 에러 메세지
     */
    public String getLastErrorMessage() {
        return ErrorMessage;
    }

    /**
     * 가장 마지막 에러에 해당되는 에러 코드 값을 얻는다.
     *
     * @return 에러 코드
     */
    public int getLastErrorCode() {
        return ErrorCode;
    }

    /**
     * 네트워크 문제로 요청이 실패되었는지 확인한다.
     *
     * @return 네트워크 문제이면 true, 다른문제 이면 false
     */
    public boolean isNetWorkError() {
        return ErrorCodeSet.contains(ErrorCode);
    }

    /** 해당 작업이 끝났을 때 모든 자원을 쉽게 해제할 수 있게 만든다. **/
    public static void close() {
        shutdown();
    }

    /**
     * Shuts down the static map shared by every instance, not just this one.
     */
    public static void shutdown() {
        try {
            Runable.TransClientMap.shutdown();
        } catch (InterruptedException e) {
            // 종료 중 인터럽트는 무시한다.
        }
    }

    public static String getTrace(final Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
