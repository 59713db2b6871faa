/*
 * Indexer server address extended with its position in the configured list and a read timeout;
 * BrokerProperties creates one per configured server.
 */
package com.syrovia.indexmanager.util;

import com.syrovia.dor.api.common.SimpleServerInfo;

public class ServerInfo extends SimpleServerInfo {

	/**
	 * The zero-based loop position from BrokerProperties, one less than the number in the property
	 * key.
	 */
	public int ServerIdx;
	public int ReadTimeOut = 0;
	public int ServerLinger = -1;

	public ServerInfo(String ServerIp, int ServerPort, int ServerIdx) {
		super(ServerIp, ServerPort);
		this.ServerIdx = ServerIdx;
	}
	
	public void SetTimeOut(int ReadTimeOut) {
		this.ReadTimeOut = ReadTimeOut;
	}

	/**
	 * E.g. index 0 and timeout 5000 append "(0){5000}" to the base address text.
	 */
	public String toString() {
		return super.toString() + "(" + ServerIdx +")" + "{" + ReadTimeOut + "}" ;
	}
}
