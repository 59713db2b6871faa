/*
 * Batches index statistics and sends them to a Cameo event server. Callers pass operation status
 * codes to addStatistics. That method turns each code into an event type and queues it in the
 * IN2EventAPI. Once 1000 events are queued, they are sent to the configured server and the queue
 * is cleared. flushStatisticsToCameo sends any smaller remainder. Nothing is queued unless
 * BrokerProperties.CAMEO_INDEXER_STATISTICS is true.
 */
package com.syrovia.indexmanager.util;

import com.syrovia.in2.cameo.api.IN2EventAPI;

public class CameoLogSender {
	
	private int MAX_CAMEO_EVENT_PACK = 1000;
	
	private int m_cameoEventCount = 0;

	private IN2EventAPI m_oCameo = null;

	public CameoLogSender(){
		m_oCameo = new IN2EventAPI();
	}
	
	/**
	 * An exception from addIndexLog is logged, and that event is not counted toward the batch.
	 */
	private void addStatisticsToCameo(int nActionType, String indexName) {
	
		if(!BrokerProperties.CAMEO_INDEXER_STATISTICS) {
			return;
		}
		
		try {
			
			m_oCameo.addIndexLog(nActionType, indexName);
		} catch (Exception e) {
			LogUtil.IndexBroker.warn(LogUtil.getTrace(e));
			return;
		}

		 
		
		// The counter is incremented before the < check, so a send happens on every 1000th event.
		if( ++m_cameoEventCount < MAX_CAMEO_EVENT_PACK){
			return;
		}
		
		// Parameters are cleared and the count is reset even when the send fails, so a failed
		// batch is not retried.
		m_oCameo.setServer(BrokerProperties.CAMEO_SERVER_IP, BrokerProperties.CAMEO_SERVER_PORT);
		if (m_oCameo.writeEvent() == false){
			LogUtil.IndexBroker.warn("Fail to send data to Cameo!");
		}

		m_oCameo.clearParameter();
		m_cameoEventCount = 0;

		
	}
	
	/**
	 * Does nothing when no events are pending; otherwise it sends the partial batch.
	 */
	public void flushStatisticsToCameo(){
		
		if(m_cameoEventCount <= 0) {
			return;
		}
		
		m_oCameo.setServer(BrokerProperties.CAMEO_SERVER_IP, BrokerProperties.CAMEO_SERVER_PORT);
		if (m_oCameo.writeEvent() == false){
			LogUtil.IndexBroker.warn("Fail to send statistics to Cameo! : {},{}", 
					BrokerProperties.CAMEO_SERVER_IP, Integer.toString(BrokerProperties.CAMEO_SERVER_PORT));
		}
		
		m_oCameo.clearParameter();
		m_cameoEventCount = 0;
		
	}
	
	/**
	 * Maps insert to 1, update to 2, delete to 3 and fail to 4; STATUS_SKIP and any other code
	 * send nothing.
	 */
	public void addStatistics(int CURD, String indexName) {

		Integer CameoType = null;

		if (CURD == IBConst.STATUS_INSERT) {
			CameoType = 1; // I
		} else if (CURD == IBConst.STATUS_DELETE) {
			CameoType = 3; // D
		} else if (CURD == IBConst.STATUS_UPDATE) {
			CameoType = 2; // U
		} else if (CURD == IBConst.STATUS_FAIL) {
			CameoType = 4; // C
		}

		if (CameoType != null)
			addStatisticsToCameo(CameoType, indexName);

	}
	

}
