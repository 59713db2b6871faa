/*
 * Client-side proxy for the remote DORSearchable. Its static initializer looks up both interface
 * Method objects once and caches the Class objects it loads. Each method forwards its single
 * ArrayList argument through RemoteRef.invoke together with a fixed long constant. Runtime
 * exceptions and IOExceptions are rethrown unchanged, and any other checked exception is wrapped
 * in UnexpectedException.
 */
package com.syrovia.dor.search;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;

import org.apache.lucene.search.Searchable;

public final class RMIDORSearcher_Stub extends RemoteStub implements DORSearchable, Remote {
    private static final long serialVersionUID = 2L;
    private static Method $method_getIndexSearcher_0;
    private static Method $method_releaseIndexSearcher_1;

    /**
     * If either method is missing from DORSearchable, loading this class fails with
     * NoSuchMethodError.
     */
    static
    {
	try
	{
	    // Class objects already loaded are taken from the static fields; otherwise they are loaded
	    // through classForName and stored there.
	    $method_getIndexSearcher_0 = (RMIDORSearcher_Stub.dorSearchableClass != null
		    ? RMIDORSearcher_Stub.dorSearchableClass
		    : (dorSearchableClass = classForName("com.syrovia.dor.search.DORSearchable"))).
		    getMethod("getIndexSearcher", new Class[] {
			    RMIDORSearcher_Stub.arrayListClass != null ? RMIDORSearcher_Stub.arrayListClass
				    : (arrayListClass = classForName("java.util.ArrayList"))
		    });
	    $method_releaseIndexSearcher_1 = (RMIDORSearcher_Stub.dorSearchableClass != null
		    ? RMIDORSearcher_Stub.dorSearchableClass
		    : (dorSearchableClass = classForName("com.syrovia.dor.search.DORSearchable"))).
		    getMethod("releaseIndexSearcher", new Class[] {
			    RMIDORSearcher_Stub.arrayListClass != null ? RMIDORSearcher_Stub.arrayListClass
				    : (arrayListClass = classForName("java.util.ArrayList"))
		    });
	}
	catch (NoSuchMethodException e)
	{
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }

    // constructors
    public RMIDORSearcher_Stub(RemoteRef ref) {
	super(ref);
    }

    // methods from remote interfaces

    // implementation of getIndexSearcher(ArrayList)
    public Searchable getIndexSearcher(ArrayList $param_ArrayList_1)
	    throws IOException {
	try
	{
	    // The remote result comes back as an Object and is cast to Searchable, which here is the
	    // RemoteSearchable built on the server side.
	    Object $result = ref.invoke(this, $method_getIndexSearcher_0, new Object[] { $param_ArrayList_1 },
		    3027802425583918372L);
	    return ((Searchable) $result);
	}
	catch (RuntimeException e)
	{
	    throw e;
	}
	catch (IOException e)
	{
	    throw e;
	}
	catch (Exception e)
	{
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of releaseIndexSearcher(ArrayList)
    public void releaseIndexSearcher(ArrayList $param_ArrayList_1)
	    throws IOException {
	try
	{
	    // No return value is expected; only exceptions from the remote call are passed on to the
	    // caller.
	    ref.invoke(this, $method_releaseIndexSearcher_1, new Object[] { $param_ArrayList_1 }, -5158414189748126282L);
	}
	catch (RuntimeException e)
	{
	    throw e;
	}
	catch (IOException e)
	{
	    throw e;
	}
	catch (Exception e)
	{
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // class variable
    static Class dorSearchableClass;

    // class variable
    static Class arrayListClass;

    /**
     * Converts a checked ClassNotFoundException into NoClassDefFoundError so it can be raised from
     * the static initializer.
     */
    static java.lang.Class classForName(java.lang.String className)
    {
	try
	{
	    return Class.forName(className);
	}
	catch (ClassNotFoundException ex)
	{
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
