/*
 * Client-side RMI stub that forwards each call on the remote searchable interface to a server
 * object through a RemoteRef. A static initializer resolves every forwarded operation once as a
 * reflective Method, on Searchable (or Closeable for close), and caches the parameter classes it
 * needs in static fields loaded by name. Each public method then boxes its primitive arguments
 * into an Object array, calls ref.invoke with its cached Method and a fixed long hash, casts or
 * unboxes the reply, and maps failures so callers see only runtime exceptions or IOException. The
 * only instance state is the RemoteRef given to the constructor; the static Method fields are
 * written once during class initialization and only read afterwards.
 */
package org.apache.lucene.search;

import com.syrovia.dor.api.statistics.IN2Statistics;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.FieldSelector;
import org.apache.lucene.document.SimpleDocument;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.Term;

/**
 * Final and built only from a RemoteRef, so every behavior comes from that ref; implementing both
 * interfaces lets callers hold it as an RMIRemoteSearchable while each call crosses RMI.
 */
public final class RemoteSearchable_Stub extends RemoteStub implements RMIRemoteSearchable, Remote {
    /**
     * RemoteStub is serializable and stubs travel to clients by serialization, so both sides must
     * load a class with this same value or deserialization fails.
     */
    private static final long serialVersionUID = 2;
    /**
     * One Method per remote operation, numbered because overloads share names (doc_2/doc_3,
     * group_by_8/9, search_12 to 16, simpledoc_17/18, statistics_19/20); each is set only in the
     * static initializer and read by exactly one forwarding method below.
     */
    private static Method $method_SearchTotalCount_0;
    private static Method $method_close_1;
    private static Method $method_doc_2;
    private static Method $method_doc_3;
    private static Method $method_docForSearch_4;
    private static Method $method_docFreq_5;
    private static Method $method_docFreqs_6;
    private static Method $method_explain_7;
    private static Method $method_group_by_8;
    private static Method $method_group_by_9;
    private static Method $method_maxDoc_10;
    private static Method $method_rewrite_11;
    private static Method $method_search_12;
    private static Method $method_search_13;
    private static Method $method_search_14;
    private static Method $method_search_15;
    private static Method $method_search_16;
    private static Method $method_simpledoc_17;
    private static Method $method_simpledoc_18;
    private static Method $method_statistics_19;
    private static Method $method_statistics_20;
    /**
     * Lazily filled Class caches used only while building parameter lists in the static
     * initializer: each expression tests the field and, when it is null, loads the class by name
     * through loadClass and stores it, so Searchable is loaded once though twenty lookups name it.
     */
    static Class class$org$apache$lucene$search$Searchable;
    static Class class$org$apache$lucene$search$Filter;
    /**
     * Fields named array$ hold array types, loaded with descriptor names such as "[I" for int[]
     * and "[Lorg.apache.lucene.search.Query;" for Query[], which is the form Class.forName expects
     * for arrays.
     */
    static Class array$Lorg$apache$lucene$search$Query;
    static Class class$java$io$Closeable;
    static Class class$org$apache$lucene$document$FieldSelector;
    static Class array$I;
    static Class class$org$apache$lucene$index$Term;
    static Class array$Lorg$apache$lucene$index$Term;
    static Class class$org$apache$lucene$search$Weight;
    static Class class$org$apache$lucene$search$Query;
    static Class array$Lorg$apache$lucene$search$IN2GroupByQuery;
    static Class class$org$apache$lucene$search$Sort;
    static Class class$org$apache$lucene$search$Collector;
    static Class class$java$lang$String;

    // Resolves the remote interface methods once, for use in ref.invoke
    static {
        // Lookups run in order, so a failure at one leaves every later Method field unset; that
        // does no harm only because the catch below aborts class initialization entirely.
        try {
            // getMethod matches parameter types exactly and in order, so this array must mirror
            // the interface declaration: Filter then Query[], not Query[] then Filter.
            $method_SearchTotalCount_0 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("SearchTotalCount", new Class[]{class$org$apache$lucene$search$Filter != null ? class$org$apache$lucene$search$Filter : (class$org$apache$lucene$search$Filter = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Filter")), array$Lorg$apache$lucene$search$Query != null ? array$Lorg$apache$lucene$search$Query : (array$Lorg$apache$lucene$search$Query = RemoteSearchable_Stub.loadClass("[Lorg.apache.lucene.search.Query;"))});
            // close is looked up on java.io.Closeable, where it is declared, with an empty
            // parameter array because it takes no arguments.
            $method_close_1 = (class$java$io$Closeable != null ? class$java$io$Closeable : (class$java$io$Closeable = RemoteSearchable_Stub.loadClass("java.io.Closeable"))).getMethod("close", new Class[0]);
            $method_doc_2 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("doc", new Class[]{Integer.TYPE});
            $method_doc_3 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("doc", new Class[]{Integer.TYPE, class$org$apache$lucene$document$FieldSelector != null ? class$org$apache$lucene$document$FieldSelector : (class$org$apache$lucene$document$FieldSelector = RemoteSearchable_Stub.loadClass("org.apache.lucene.document.FieldSelector"))});
            $method_docForSearch_4 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("docForSearch", new Class[]{array$I != null ? array$I : (array$I = RemoteSearchable_Stub.loadClass("[I")), class$org$apache$lucene$document$FieldSelector != null ? class$org$apache$lucene$document$FieldSelector : (class$org$apache$lucene$document$FieldSelector = RemoteSearchable_Stub.loadClass("org.apache.lucene.document.FieldSelector"))});
            $method_docFreq_5 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("docFreq", new Class[]{class$org$apache$lucene$index$Term != null ? class$org$apache$lucene$index$Term : (class$org$apache$lucene$index$Term = RemoteSearchable_Stub.loadClass("org.apache.lucene.index.Term"))});
            $method_docFreqs_6 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("docFreqs", new Class[]{array$Lorg$apache$lucene$index$Term != null ? array$Lorg$apache$lucene$index$Term : (array$Lorg$apache$lucene$index$Term = RemoteSearchable_Stub.loadClass("[Lorg.apache.lucene.index.Term;"))});
            $method_explain_7 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("explain", new Class[]{class$org$apache$lucene$search$Weight != null ? class$org$apache$lucene$search$Weight : (class$org$apache$lucene$search$Weight = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Weight")), Integer.TYPE});
            // The two group_by overloads differ only by their parameter arrays: this one takes
            // Query, Filter and IN2GroupByQuery[]; the next takes Weight, Filter, float, two
            // booleans and IN2GroupByQuery[].
            $method_group_by_8 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("group_by", new Class[]{class$org$apache$lucene$search$Query != null ? class$org$apache$lucene$search$Query : (class$org$apache$lucene$search$Query = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Query")), class$org$apache$lucene$search$Filter != null ? class$org$apache$lucene$search$Filter : (class$org$apache$lucene$search$Filter = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Filter")), array$Lorg$apache$lucene$search$IN2GroupByQuery != null ? array$Lorg$apache$lucene$search$IN2GroupByQuery : (array$Lorg$apache$lucene$search$IN2GroupByQuery = RemoteSearchable_Stub.loadClass("[Lorg.apache.lucene.search.IN2GroupByQuery;"))});
            $method_group_by_9 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("group_by", new Class[]{class$org$apache$lucene$search$Weight != null ? class$org$apache$lucene$search$Weight : (class$org$apache$lucene$search$Weight = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Weight")), class$org$apache$lucene$search$Filter != null ? class$org$apache$lucene$search$Filter : (class$org$apache$lucene$search$Filter = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Filter")), Float.TYPE, Boolean.TYPE, Boolean.TYPE, array$Lorg$apache$lucene$search$IN2GroupByQuery != null ? array$Lorg$apache$lucene$search$IN2GroupByQuery : (array$Lorg$apache$lucene$search$IN2GroupByQuery = RemoteSearchable_Stub.loadClass("[Lorg.apache.lucene.search.IN2GroupByQuery;"))});
            $method_maxDoc_10 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("maxDoc", new Class[0]);
            $method_rewrite_11 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("rewrite", new Class[]{class$org$apache$lucene$search$Query != null ? class$org$apache$lucene$search$Query : (class$org$apache$lucene$search$Query = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Query"))});
            // The five search overloads are told apart solely by these arrays: (Weight, Filter,
            // int), then adding float and two booleans, then Sort, then Sort plus float and two
            // booleans, and finally (Weight, Filter, Collector).
            $method_search_12 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("search", new Class[]{class$org$apache$lucene$search$Weight != null ? class$org$apache$lucene$search$Weight : (class$org$apache$lucene$search$Weight = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Weight")), class$org$apache$lucene$search$Filter != null ? class$org$apache$lucene$search$Filter : (class$org$apache$lucene$search$Filter = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Filter")), Integer.TYPE});
            $method_search_13 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("search", new Class[]{class$org$apache$lucene$search$Weight != null ? class$org$apache$lucene$search$Weight : (class$org$apache$lucene$search$Weight = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Weight")), class$org$apache$lucene$search$Filter != null ? class$org$apache$lucene$search$Filter : (class$org$apache$lucene$search$Filter = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Filter")), Integer.TYPE, Float.TYPE, Boolean.TYPE, Boolean.TYPE});
            $method_search_14 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("search", new Class[]{class$org$apache$lucene$search$Weight != null ? class$org$apache$lucene$search$Weight : (class$org$apache$lucene$search$Weight = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Weight")), class$org$apache$lucene$search$Filter != null ? class$org$apache$lucene$search$Filter : (class$org$apache$lucene$search$Filter = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Filter")), Integer.TYPE, class$org$apache$lucene$search$Sort != null ? class$org$apache$lucene$search$Sort : (class$org$apache$lucene$search$Sort = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Sort"))});
            $method_search_15 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("search", new Class[]{class$org$apache$lucene$search$Weight != null ? class$org$apache$lucene$search$Weight : (class$org$apache$lucene$search$Weight = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Weight")), class$org$apache$lucene$search$Filter != null ? class$org$apache$lucene$search$Filter : (class$org$apache$lucene$search$Filter = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Filter")), Integer.TYPE, class$org$apache$lucene$search$Sort != null ? class$org$apache$lucene$search$Sort : (class$org$apache$lucene$search$Sort = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Sort")), Float.TYPE, Boolean.TYPE, Boolean.TYPE});
            $method_search_16 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("search", new Class[]{class$org$apache$lucene$search$Weight != null ? class$org$apache$lucene$search$Weight : (class$org$apache$lucene$search$Weight = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Weight")), class$org$apache$lucene$search$Filter != null ? class$org$apache$lucene$search$Filter : (class$org$apache$lucene$search$Filter = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Filter")), class$org$apache$lucene$search$Collector != null ? class$org$apache$lucene$search$Collector : (class$org$apache$lucene$search$Collector = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Collector"))});
            $method_simpledoc_17 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("simpledoc", new Class[]{Integer.TYPE, class$org$apache$lucene$document$FieldSelector != null ? class$org$apache$lucene$document$FieldSelector : (class$org$apache$lucene$document$FieldSelector = RemoteSearchable_Stub.loadClass("org.apache.lucene.document.FieldSelector")), Boolean.TYPE});
            $method_simpledoc_18 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("simpledoc", new Class[]{array$I != null ? array$I : (array$I = RemoteSearchable_Stub.loadClass("[I")), class$org$apache$lucene$document$FieldSelector != null ? class$org$apache$lucene$document$FieldSelector : (class$org$apache$lucene$document$FieldSelector = RemoteSearchable_Stub.loadClass("org.apache.lucene.document.FieldSelector")), Boolean.TYPE});
            // String appears twice because statistics takes two String parameters; the second
            // reference finds the cache already filled and skips loading.
            $method_statistics_19 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("statistics", new Class[]{class$org$apache$lucene$search$Query != null ? class$org$apache$lucene$search$Query : (class$org$apache$lucene$search$Query = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Query")), class$org$apache$lucene$search$Filter != null ? class$org$apache$lucene$search$Filter : (class$org$apache$lucene$search$Filter = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Filter")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = RemoteSearchable_Stub.loadClass("java.lang.String")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = RemoteSearchable_Stub.loadClass("java.lang.String")), Integer.TYPE});
            $method_statistics_20 = (class$org$apache$lucene$search$Searchable != null ? class$org$apache$lucene$search$Searchable : (class$org$apache$lucene$search$Searchable = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Searchable"))).getMethod("statistics", new Class[]{class$org$apache$lucene$search$Weight != null ? class$org$apache$lucene$search$Weight : (class$org$apache$lucene$search$Weight = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Weight")), class$org$apache$lucene$search$Filter != null ? class$org$apache$lucene$search$Filter : (class$org$apache$lucene$search$Filter = RemoteSearchable_Stub.loadClass("org.apache.lucene.search.Filter")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = RemoteSearchable_Stub.loadClass("java.lang.String")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = RemoteSearchable_Stub.loadClass("java.lang.String")), Integer.TYPE, Float.TYPE, Boolean.TYPE, Boolean.TYPE});
        } catch (NoSuchMethodException e) {
            // An Error thrown from a static initializer fails the first use of the class and
            // leaves it unusable afterwards (later uses raise NoClassDefFoundError), so no
            // forwarding method can ever run with a null Method.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The given ref becomes RemoteStub's protected ref field, which every forwarding method below
     * invokes through.
     */
    public RemoteSearchable_Stub(RemoteRef remoteRef) {
        super(remoteRef);
    }

    /**
     * The queries array travels as a single element of the argument array, not spread out: with
     * three queries the Object array still has length 2, {filter, queries}, and the reply is cast
     * to long[].
     */
    public long[] SearchTotalCount(Filter filter, Query[] queries) throws IOException {
        try {
            // The long literal is the method-hash argument of RemoteRef.invoke that identifies
            // this operation to the server; it is tied to the method signature, so a signature
            // change must come with a matching hash.
            return (long[]) this.ref.invoke(this, $method_SearchTotalCount_0, new Object[]{filter, queries}, -9019330585903700488L);
        } catch (RuntimeException e) {
            // Runtime exceptions, including a ClassCastException from the reply cast, pass through
            // unwrapped; this clause must precede the Exception clause or they would be wrapped
            // too.
            throw e;
        } catch (IOException e) {
            // This covers RemoteException from the transport as well as any IOException the server
            // method threw, both rethrown as is.
            throw e;
        } catch (Exception e) {
            // Any other checked exception is not declared by this method, so it is wrapped;
            // UnexpectedException is a RemoteException, so callers still see only IOException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Used only by the static initializer; a missing class is turned into the unchecked
     * NoClassDefFoundError so it can be thrown from inside the field expressions, where it aborts
     * class initialization.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Closes the server object; the stub keeps its ref afterwards, so later calls still reach the
     * server, whose behavior after close decides what they return.
     */
    public void close() throws IOException {
        try {
            // With no parameters a null argument array is passed instead of an empty one, as
            // maxDoc also does.
            this.ref.invoke(this, $method_close_1, (Object[]) null, -4742752445160157748L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the Document the server sends back, deserialized on this side, so it is a copy
     * detached from the server's index.
     */
    public Document doc(int docId) throws IOException, CorruptIndexException {
        try {
            // RemoteRef.invoke takes only objects, so docId is boxed as an Integer; the same
            // boxing is used for every int below.
            return (Document) this.ref.invoke(this, $method_doc_2, new Object[]{new Integer(docId)}, -3205250690722925732L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Non-remote arguments are marshalled by serialization, so fieldSelector must be serializable
     * or the call fails with a MarshalException, which reaches the caller through the IOException
     * clause.
     */
    public Document doc(int docId, FieldSelector fieldSelector) throws IOException, CorruptIndexException {
        try {
            return (Document) this.ref.invoke(this, $method_doc_3, new Object[]{new Integer(docId), fieldSelector}, 7307006286330810481L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Fetches several documents in one round trip: the whole docIds array and the selector form
     * two arguments and the reply is cast to Document[].
     */
    public Document[] docForSearch(int[] docIds, FieldSelector fieldSelector) throws IOException, CorruptIndexException {
        try {
            return (Document[]) this.ref.invoke(this, $method_docForSearch_4, new Object[]{docIds, fieldSelector}, -8051317793329542668L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the server's count for one term; a batch of terms should use docFreqs to save round
     * trips.
     */
    public int docFreq(Term term) throws IOException {
        try {
            // The reply arrives as an Integer and is unboxed; a null reply would throw
            // NullPointerException, which the RuntimeException clause rethrows unchanged.
            return ((Integer) this.ref.invoke(this, $method_docFreq_5, new Object[]{term}, -7822449680410044026L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends all terms in one call and returns the server's int[] as is, with no check of its
     * length against terms.
     */
    public int[] docFreqs(Term[] terms) throws IOException {
        try {
            return (int[]) this.ref.invoke(this, $method_docFreqs_6, new Object[]{terms}, -6962924314824234139L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The weight is serialized, so the server explains docId against its own copy rather than the
     * caller's instance.
     */
    public Explanation explain(Weight weight, int docId) throws IOException {
        try {
            return (Explanation) this.ref.invoke(this, $method_explain_7, new Object[]{weight, new Integer(docId)}, -5828411204312880318L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Query-based grouping: query, filter and the array of group-by queries are sent as three
     * arguments and the reply is cast to IN2GroupByTopDocs[].
     */
    public IN2GroupByTopDocs[] group_by(Query query, Filter filter, IN2GroupByQuery[] groupByQueries) throws IOException {
        try {
            return (IN2GroupByTopDocs[]) this.ref.invoke(this, $method_group_by_8, new Object[]{query, filter, groupByQueries}, 812696316161779861L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public IN2GroupByTopDocs[] group_by(Weight weight, Filter filter, float threshold, boolean firstFlag, boolean secondFlag, IN2GroupByQuery[] groupByQueries) throws IOException {
        try {
            // Booleans are boxed through the shared Boolean.TRUE and FALSE constants and the float
            // as a Float; for threshold 0.5f, firstFlag true and secondFlag false the arguments
            // are {weight, filter, 0.5f, TRUE, FALSE, groupByQueries}, in the order of the
            // resolved parameter types.
            return (IN2GroupByTopDocs[]) this.ref.invoke(this, $method_group_by_9, new Object[]{weight, filter, new Float(threshold), firstFlag ? Boolean.TRUE : Boolean.FALSE, secondFlag ? Boolean.TRUE : Boolean.FALSE, groupByQueries}, -7491109472725937577L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the server's maxDoc; the value is fetched on every call, never cached here.
     */
    public int maxDoc() throws IOException {
        try {
            return ((Integer) this.ref.invoke(this, $method_maxDoc_10, (Object[]) null, -2054052621300804366L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The returned Query is deserialized from the reply, so it is never the same instance as the
     * one passed in, even when the server returns its argument unchanged.
     */
    public Query rewrite(Query query) throws IOException {
        try {
            return (Query) this.ref.invoke(this, $method_rewrite_11, new Object[]{query}, 6327992687997160630L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Passes nDocs boxed; the server decides how many hits the returned TopDocs holds.
     */
    public TopDocs search(Weight weight, Filter filter, int nDocs) throws IOException {
        try {
            return (TopDocs) this.ref.invoke(this, $method_search_12, new Object[]{weight, filter, new Integer(nDocs)}, -851074451725023257L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public TopDocs search(Weight weight, Filter filter, int nDocs, float threshold, boolean firstFlag, boolean secondFlag) throws IOException {
        try {
            // The argument order must follow the resolved types exactly: weight, filter, nDocs,
            // threshold, firstFlag, secondFlag; swapping the two flags would compile yet send them
            // to the wrong parameters.
            return (TopDocs) this.ref.invoke(this, $method_search_13, new Object[]{weight, filter, new Integer(nDocs), new Float(threshold), firstFlag ? Boolean.TRUE : Boolean.FALSE, secondFlag ? Boolean.TRUE : Boolean.FALSE}, -1054328104653624238L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast to TopFieldDocs, the sorted form of TopDocs, and sort is serialized to the
     * server with the other arguments.
     */
    public TopFieldDocs search(Weight weight, Filter filter, int nDocs, Sort sort) throws IOException {
        try {
            return (TopFieldDocs) this.ref.invoke(this, $method_search_14, new Object[]{weight, filter, new Integer(nDocs), sort}, 587843085215608570L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public TopFieldDocs search(Weight weight, Filter filter, int nDocs, Sort sort, float threshold, boolean firstFlag, boolean secondFlag) throws IOException {
        try {
            // Seven arguments: the sorted search of search_14 plus the float and two flags, boxed
            // the same way as in the six-argument search.
            return (TopFieldDocs) this.ref.invoke(this, $method_search_15, new Object[]{weight, filter, new Integer(nDocs), sort, new Float(threshold), firstFlag ? Boolean.TRUE : Boolean.FALSE, secondFlag ? Boolean.TRUE : Boolean.FALSE}, -3633490366841515772L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Nothing is returned; unless Collector is itself a remote object it is serialized and the
     * server fills a copy, so the caller's instance is not updated by this call.
     */
    public void search(Weight weight, Filter filter, Collector collector) throws IOException {
        try {
            // The reply of ref.invoke is ignored because the remote method is void.
            this.ref.invoke(this, $method_search_16, new Object[]{weight, filter, collector}, -2609460704712845954L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The flag is boxed through the Boolean constants and sent third; the reply is cast to
     * SimpleDocument.
     */
    public SimpleDocument simpledoc(int docId, FieldSelector fieldSelector, boolean flag) throws IOException {
        try {
            return (SimpleDocument) this.ref.invoke(this, $method_simpledoc_17, new Object[]{new Integer(docId), fieldSelector, flag ? Boolean.TRUE : Boolean.FALSE}, -4013221641707013443L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Batch form of simpledoc: one round trip for all ids, with the same selector and flag applied
     * to each, returning SimpleDocument[].
     */
    public SimpleDocument[] simpledoc(int[] docIds, FieldSelector fieldSelector, boolean flag) throws IOException {
        try {
            return (SimpleDocument[]) this.ref.invoke(this, $method_simpledoc_18, new Object[]{docIds, fieldSelector, flag ? Boolean.TRUE : Boolean.FALSE}, -5514560524645185194L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * firstField and secondField are sent as two String arguments in that order and limit as an
     * Integer; the reply is cast to IN2Statistics.
     */
    public IN2Statistics statistics(Query query, Filter filter, String firstField, String secondField, int limit) throws IOException {
        try {
            return (IN2Statistics) this.ref.invoke(this, $method_statistics_19, new Object[]{query, filter, firstField, secondField, new Integer(limit)}, 5586562362878953990L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public IN2Statistics statistics(Weight weight, Filter filter, String firstField, String secondField, int limit, float threshold, boolean firstFlag, boolean secondFlag) throws IOException {
        try {
            // Eight arguments, matched in order to the types resolved for statistics_20: weight,
            // filter, two Strings, limit, threshold and the two flags; for limit 10 and threshold
            // 1.0f they travel as Integer 10 and Float 1.0.
            return (IN2Statistics) this.ref.invoke(this, $method_statistics_20, new Object[]{weight, filter, firstField, secondField, new Integer(limit), new Float(threshold), firstFlag ? Boolean.TRUE : Boolean.FALSE, secondFlag ? Boolean.TRUE : Boolean.FALSE}, -5767728770739247607L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
