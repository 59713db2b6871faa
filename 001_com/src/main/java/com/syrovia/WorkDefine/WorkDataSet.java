package com.syrovia.WorkDefine;

import java.io.Serializable;

/**
 * IN2 프로젝트의 서버와 클라이언트에서 실행되는 작업들의 결과를 나타내는 데이타 클래스의 상위 클래스
 *
 */
public abstract class WorkDataSet implements Serializable {
    public static final String NIL = "";

    protected String FunctionName;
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
     * Zero and positive codes count as success; only negative codes fail. For example, 99 from a
     * background start is OK.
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
     * Messages accumulate, separated by newlines, but the code is overwritten. A later
     * non-negative code turns a failed set back to OK.
     */
    public void setError(final int ErrorCode, final String ErrorMessage) {
        if (ErrorStr.length() > 0)
            ErrorStr.append("\n");
        ErrorStr.append(ErrorMessage);
        this.ErrorCode = ErrorCode;
    }

    public boolean isVirgin() {
        return this.virgin;
    }

    public void setVirgin(final boolean virgin) {
        this.virgin = virgin;
    }

}
