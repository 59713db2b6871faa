/*
 * Interactive client check: reads a host and a file path from standard input and looks up the
 * server under SERVER_NAME on the fixed port 18101. It then requests the file and prints either
 * its size or a not-found message.
 */
package com.fentario.in2.filetransfer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.ConnectException;
import java.rmi.Naming;

public class TestFileTransfer {
	public static void main(String[] args) throws Exception {

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("Remote IP");
		String remoteIP = br.readLine();
		System.out.println("File Path?");
		String filePath = br.readLine();

		String fileRemoteAddr = "rmi://" + remoteIP + ":18101/"
				+ FileTransfer.SERVER_NAME;
		RMIFileTransfer rmi_interface = null;
		try {
			rmi_interface = (RMIFileTransfer) Naming.lookup(fileRemoteAddr);
		}
		catch (ConnectException e) {
			throw new Exception("Cannot connect to RMIFileInterface  : "
					+ e.getMessage());
		}

		byte[] fileData = rmi_interface.getFileData(filePath);

		// The server returns null for every refusal, so access denied and read errors also print
		// as not found.
		if (fileData == null) {
			System.out.println("File Not Found : " + filePath);
		}
		else {
			System.out.println("File Exists!");
			System.out.println("File Path : " + filePath);
			System.out.println("File Size : " + fileData.length);
		}
		br.close();
	}
}
