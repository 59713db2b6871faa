/*
 * Starts an RMI registry on a port and binds one file-serving remote object under SERVER_NAME. The
 * first argument is the base directory and the optional second is the port. Any startup failure is
 * printed, not rethrown, including a missing first argument or a non-numeric port.
 */
package com.fentario.in2.filetransfer;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class FileTransfer {
	public static final String SERVER_NAME = "IN2_RMI_FileTransfer";
	private static int SERVER_PORT = 18101;

	private static void registerRMI(String basedir) throws Exception {
		Registry registry = LocateRegistry.createRegistry(SERVER_PORT);
		RMIFileTransferImpl fileInterface = new RMIFileTransferImpl(basedir);
		registry.rebind(SERVER_NAME, fileInterface);
		System.out.println("[IN2] DOR File Transfer server ready on Port "
				+ SERVER_PORT + " AWR");
	}

	public static void main(String[] args) {
		try {
			// The port has to be set before registerRMI runs, because createRegistry reads it
			// there.
			if (args.length >= 2) SERVER_PORT = Integer.parseInt(args[1]);
			registerRMI(args[0]);
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
			System.out.println();
		}
	}
}
