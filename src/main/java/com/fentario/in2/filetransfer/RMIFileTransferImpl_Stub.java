/*
 * Client-side proxy for RMIFileTransfer. A static initializer looks up the getFileData Method once
 * by reflection. Each call then forwards the file name through the remote reference and casts the
 * reply to a byte array. Class lookups go through class$, which turns a missing class into
 * NoClassDefFoundError.
 */
package com.fentario.in2.filetransfer;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIFileTransferImpl_Stub extends RemoteStub implements RMIFileTransfer, Remote {
	private static final long serialVersionUID = 2;

	private static Method $method_getFileData_0;

	static Class rmiFileTransferClass;
	static Class stringClass;

	static {
		try {
			// The two Class fields cache their lookups. If the interface has no
			// getFileData(String), class loading fails with NoSuchMethodError.
			$method_getFileData_0 = (rmiFileTransferClass != null ? rmiFileTransferClass
					: (rmiFileTransferClass = class$("com.fentario.in2.filetransfer.RMIFileTransfer")))
			.getMethod("getFileData", new Class[] {
					stringClass != null ? stringClass : (stringClass = class$("java.lang.String")) });
		}
		catch (NoSuchMethodException e) {
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	/** constructor */
	public RMIFileTransferImpl_Stub(RemoteRef ref) {
		super(ref);
	}

	static java.lang.Class class$(String s) {
		try {
			return java.lang.Class.forName(s);
		}
		catch (java.lang.ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	public byte[] getFileData(String fileName) throws Exception {
		Object $result = ref.invoke(this, $method_getFileData_0, new Object[] { fileName },
				-3946574619165502682L);
		return ((byte[]) $result);
	}
}
