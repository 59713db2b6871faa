/*
 * Remote contract: one call that returns a named file's bytes.
 */
package com.fentario.in2.filetransfer;

import java.rmi.Remote;

public interface RMIFileTransfer extends Remote {

	public byte[] getFileData(String fileName) throws Exception;
}
