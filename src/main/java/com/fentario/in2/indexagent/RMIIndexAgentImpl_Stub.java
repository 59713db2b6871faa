/*
 * Client-side proxy for RMIIndexAgent that forwards each interface call to the remote object
 * through RemoteRef.invoke. A static initializer resolves the five interface Method objects once,
 * and the constructor wraps the RemoteRef it is given. Each method packs its arguments into an
 * array, or passes null when there are none. It also passes the fixed long method hash that
 * RemoteRef.invoke takes, then casts the returned Object. Boolean results arrive boxed and are
 * unboxed. Exceptions raised by invoke reach the caller unchanged.
 */
package com.fentario.in2.indexagent;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIIndexAgentImpl_Stub
    extends RemoteStub
    implements RMIIndexAgent, Remote
{
    /**
     * Keeps the serialized form of this proxy compatible between client and server.
     */
    private static final long serialVersionUID = 2;

    private static Method $method_getTaskInfo_0;
    private static Method $method_registerTask_1;
    private static Method $method_startTask_2;
    private static Method $method_stopTask_3;
    private static Method $method_unregisterTask_4;

    static {
	// If the interface lacks any of these methods, NoSuchMethodError is thrown and this class
	// cannot be loaded.
	try {
	    $method_getTaskInfo_0 =
		RMIIndexAgent.class.getMethod("getTaskInfo", new Class[] {});
	    $method_registerTask_1 =
		RMIIndexAgent.class.getMethod("registerTask", new Class[] {java.lang.String.class});
	    $method_startTask_2 =
		RMIIndexAgent.class.getMethod("startTask", new Class[] {java.lang.String.class});
	    $method_stopTask_3 =
		RMIIndexAgent.class.getMethod("stopTask", new Class[] {java.lang.String.class});
	    $method_unregisterTask_4 =
		RMIIndexAgent.class.getMethod("unregisterTask", new Class[] {java.lang.String.class});
	} catch (NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }

    public RMIIndexAgentImpl_Stub(RemoteRef ref) {
	super(ref);
    }


    public java.lang.String getTaskInfo()
	throws java.lang.Exception
    {
	// null stands for the empty argument list of getTaskInfo.
	Object $result = ref.invoke(this, $method_getTaskInfo_0, null, -6911866854898121292L);
	return ((java.lang.String) $result);
    }

    public boolean registerTask(java.lang.String $param_String_1)
	throws java.lang.Exception
    {
	Object $result = ref.invoke(this, $method_registerTask_1, new java.lang.Object[] {$param_String_1}, 4685252816536048093L);
	// The server's boolean result comes back as a Boolean and is unboxed here.
	return ((java.lang.Boolean) $result).booleanValue();
    }

    public boolean startTask(java.lang.String $param_String_1)
	throws java.lang.Exception
    {
	Object $result = ref.invoke(this, $method_startTask_2, new java.lang.Object[] {$param_String_1}, 1233154886119258432L);
	return ((java.lang.Boolean) $result).booleanValue();
    }

    public boolean stopTask(java.lang.String $param_String_1)
	throws java.lang.Exception
    {
	Object $result = ref.invoke(this, $method_stopTask_3, new java.lang.Object[] {$param_String_1}, -3921165494607842926L);
	return ((java.lang.Boolean) $result).booleanValue();
    }

    public boolean unregisterTask(java.lang.String $param_String_1)
	throws java.lang.Exception
    {
	Object $result = ref.invoke(this, $method_unregisterTask_4, new java.lang.Object[] {$param_String_1}, -3517483736591762683L);
	return ((java.lang.Boolean) $result).booleanValue();
    }

}
