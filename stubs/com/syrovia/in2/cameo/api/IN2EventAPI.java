// Small stand-in for another product's event-log client, written from its callers.
package com.syrovia.in2.cameo.api;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Buffers index events (one line each: time, action type, index name) and sends them over TCP. */
public class IN2EventAPI {
	private final List<String> events = new ArrayList<String>();
	private String ip = "127.0.0.1";
	private int port;

	public void addIndexLog(int actionType, String indexName) {
		events.add(System.currentTimeMillis() + "\t" + actionType + "\t" + indexName);
	}

	public void setServer(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public boolean writeEvent() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(ip, port), 3000);
			Writer w = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			for (String e : events) w.write(e + "\n");
			w.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void clearParameter() {
		events.clear();
	}
}
