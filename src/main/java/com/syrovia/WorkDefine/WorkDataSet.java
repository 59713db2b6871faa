/*
 * Base class for the request and result data passed between client and server. Each one carries a
 * function name, a read timeout, an error message with a code, a return flag and message, and a
 * flag for whether it is still unused. Runable checks isOK on the input before sending and on the
 * output afterwards, then copies the message and code into its own last-error fields.
 * WorkHandle.Excute.Run records failures through setError.
 */
package com.syrovia.WorkDefine;

import com.syrovia.util.LogUtil;

import java.io.Serializable;

/**
 * IN2 프로젝트의 서버와 클라이언트에서 실행되는 작업들의 결과를 나타내는 데이타 클래스의 상위 클래스
 *
 */
public abstract class WorkDataSet implements Serializable {
    public static final String NIL = "";

    protected String FunctionName;
    /**
     * The default matches Runable's 60000 read timeout, and Runable.setSocketTimeOut writes this
     * field directly once an input exists.
     */
    protected long ReadTimeOut = 60000;
    private boolean virgin = true; // 실행된적이 없는 새 객체인지 여부

    public WorkDataSet() {

    }

    public String getFunctionName() {
        return this.FunctionName;
    }

    public void setFunctionName(final String functionName) {
        FunctionName = functionName;
    }

    public long getReadTimeOut() {
        return ReadTimeOut;
    }

    public abstract void close();

    private StringBuilder ErrorStr = new StringBuilder();
    private Integer ErrorCode = 0;

    /**
     * Any non-negative code counts as success, so 0 and the 99 set when a background job starts
     * both pass, while the -1 set for a thrown error fails.
     */
    public boolean isOK() {
        if (ErrorCode >= 0)
            return true;
        else
            return false;
    }

    public String getErorrMessage() {
        return ErrorStr.toString();
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    /**
     * Messages pile up with newlines between them, but only the last code is kept:
     * setError(-1,"a") and then setError(-2,"b") leave "a\nb" and code -2.
     */
    public void setError(final int ErrorCode, final String ErrorMessage) {
        if (ErrorStr.length() > 0)
            ErrorStr.append("\n");
        ErrorStr.append(ErrorMessage);
        this.ErrorCode = ErrorCode;
    }

    protected boolean returnflag = false;
    protected String ReturnMessage = "";

    public void setReturnFlag(boolean returnflag) {this.returnflag = returnflag;}
    public boolean getReturnFlag() {return this.returnflag;}
    public void setReturnMessage(String ReturnMessage) {this.ReturnMessage = ReturnMessage;}
    public String getReturnMessage() {return this.ReturnMessage;}
    public String getErrorMessage() {return ErrorStr.toString();}
    /**
     * Unlike setError and the two-argument form, this replaces the whole text; the two-argument
     * form appends without a newline.
     */
    public void setErrorMessage(String ErrorMessage) {ErrorStr.setLength(0); ErrorStr.append(ErrorMessage);}
    public void setErrorMessage(int ErrorLevel, String ErrorMessage) {
        ErrorStr.append(ErrorMessage);
        LogUtil.log(ErrorLevel, ErrorMessage);
    }
    /**
     * Integer.parseInt throws NumberFormatException on text that is not a number.
     */
    public void setErrorCode(String ErrorCode) {this.ErrorCode = Integer.parseInt(ErrorCode);}
    public void setErrorCode(int ErrorCode) {this.ErrorCode = ErrorCode;}
    public void ParseLawData(byte[] rawdata) {return;}

    public static WorkDataSet getDefalutWorkDataSet() {
        return new WorkDataSet() {
            @Override
            public void close() {}
        };
    }

    public boolean isVirgin() {
        return this.virgin;
    }

    public void setVirgin(final boolean virgin) {
        this.virgin = virgin;
    }

}
