/*
 * Runs a fix-field update on the server, sending each update query from the input data set to the
 * index server that owns its documents. For each query, the key pairs are copied into an array,
 * and the first pair is used to look up the server through the broker's DOCID mapper. A fresh
 * updater is then set up with that server, the index, the field settings, every key pair and the
 * new value. Any failure ends the loop. It is recorded as an error trace with a false return flag,
 * while queries already sent stay applied.
 */
package com.syrovia.indexmanager.indexbroker.Work.FixFieldUpdate;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.api.IN2StdFixFieldUpdater;
import com.syrovia.indexmanager.docidmanager.DOCIDMapper;
import com.syrovia.indexmanager.indexbroker.server.IndexBroker;
import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.util.LogUtil;

import java.util.ArrayList;

public class FixFieldUpdateWorker extends WorkAdapter {

	public void Excute() {
        FixFieldUpdateDataSetInput params      = (FixFieldUpdateDataSetInput) DataHandler.getInputData();
		WorkDataSet ResultInfo = DataHandler.getOutputData();		
		try {
            ArrayList<FixFieldUpdateDataSetInput.iCls_UpdateQuery> updateInfoObj = params.getFixField();
            String indexName    = params.getIndex();
            String fldType  = params.getFieldType();
            String fldName  = params.getFieldName();		    
            DOCIDMapper mapper = IndexBroker.getInstance().getDocidMapper();
            
            for(int i=0;i<updateInfoObj.size();i++){
                FixFieldUpdateDataSetInput.iCls_UpdateQuery Uquery = updateInfoObj.get(i);
                ArrayList<FixFieldUpdateDataSetInput.iCls_UpdateQuery.QueryList> querys = Uquery.getQueryString();
                String FieldValue = Uquery.getFieldValue();
                // Rows hold name/value pairs; for example keys (A,1),(B,2) give {{A,1},{B,2}}.
                String keyValue[][] = new String[querys.size()][2];
                for(int j=0;j<querys.size();j++){
                    keyValue[j][0] = querys.get(j).getQueryfldName();
                    keyValue[j][1] = querys.get(j).getQueryfldValue();
                }

                // Only the first key pair routes the query: in the example, KeyTerm(A,1) picks the
                // server, but both pairs are still sent. A query with no keys throws
                // ArrayIndexOutOfBoundsException here, which the catch reports as a failure.
                ServerInfo sinfo = mapper.getServerInfomation(indexName, new KeyTerm(keyValue[0][0], keyValue[0][1]));
                if (sinfo == null) {
                    throw new Exception("Get ServerInfo Error "+indexName+" " + java.util.Arrays.deepToString(keyValue));
                }
                IN2StdFixFieldUpdater updater = new IN2StdFixFieldUpdater();
                updater.setServer(sinfo.ServerIp, sinfo.ServerPort);
                // A linger of -1 leaves the updater's own default in place.
                if (sinfo.ServerLinger != -1) {
                    updater.setLinger(sinfo.ServerLinger);
                }                
                updater.setIndex(indexName);
                updater.setFieldType(fldType);
                updater.setFieldName(fldName);
                for(int j=0;j<keyValue.length;j++){
                    updater.addQueryForKeyValue(keyValue[j][0], keyValue[j][1]);
                }
                updater.addFixField(FieldValue);                
                // A rejected document stops the remaining queries, and the updater's last error
                // message becomes the reported trace.
                if(!updater.addDocument()){
                    throw new Exception(updater.getLastErrorMessage());
                }                
            }
			ResultInfo.setReturnFlag(true);
        } catch (Exception e) {

			ResultInfo.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
			ResultInfo.setReturnFlag(false);
		} 
	}
	

	/**
	 * Only the XML case has a generator; any other ParserCase gets null.
	 */
	public DataGenerator newDataGenerator(int ParserCase) {
		if(ParserCase == WorkAdapter.XML){
			return new FixFieldUpdateDataGeneratorXml(new FixFieldUpdateDataSetInput(),WorkDataSet.getDefalutWorkDataSet());
		}
		return null;
	}

}
