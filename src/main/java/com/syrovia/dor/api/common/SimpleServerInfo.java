/*
 * Holds an IP string and port as a value key whose equality and hash depend on both fields, and
 * which prints as ip:port.
 */
package com.syrovia.dor.api.common;

import com.syrovia.indexmanager.util.ServerInfo;

public class SimpleServerInfo {
	
	public String ServerIp;					
	public int ServerPort;					

	public SimpleServerInfo(String ServerIp, int ServerPort) {
		this.ServerIp = ServerIp;
		this.ServerPort = ServerPort;
	}
	
	@Override
	public int hashCode() {
		// Equal objects share IP and port, so they get the same hash; for example, one IP with
		// ports 80 and 81 hashes one apart.
		return ServerIp.hashCode() + ServerPort;
	}	
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof SimpleServerInfo) {
			SimpleServerInfo pinfo = (SimpleServerInfo)obj;
			if(ServerIp.equals(pinfo.ServerIp)){
				if(ServerPort == pinfo.ServerPort) return true;							
				else	return false;
			}else{
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		// String.valueOf prints a null ServerIp as "null" instead of throwing.
		return new StringBuilder(String.valueOf(ServerIp)).append(":").append(ServerPort).toString();
	}	
}
