package com.syrovia.WorkDefine;

/**
 * 결과값이 없어 return 할수 없을때 사용
 *
 */
public class NullDataSet extends WorkDataSet {
    /**
     * Holds no resources, so closing does nothing.
     */
    @Override
    public void close() {

    }

}
