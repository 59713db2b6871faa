/*
 * Builds the XML reply for an error raised before work starts: PreWorkError fills a default
 * WorkDataSet with a false flag, the message and code, passes it as both input and output to the
 * default XML generator to render the API_RESULT document, and getWorkAdapterDataType reports XML.
 */
package com.syrovia.WorkDefine;

public abstract class XmlWorkAdapterWrapper extends WorkAdapterWrapper {

    @Override
    public String PreWorkError(String ErrorMessage, int ErrorCode) {
        WorkDataSet PreWorkErrorSet = WorkDataSet.getDefalutWorkDataSet();
        PreWorkErrorSet.setReturnFlag(false);
        PreWorkErrorSet.setErrorMessage(ErrorMessage);
        PreWorkErrorSet.setErrorCode(ErrorCode);
        return XmlDataGenerator.getDefalutGenerator(PreWorkErrorSet, PreWorkErrorSet).buildDefaultReturn();
    }
    
    @Override
    public int getWorkAdapterDataType() {
        return WorkAdapter.XML;
    }
    
}
