/*
 * Combines Searchable with RMI's Remote marker interface, adding no methods.
 */
package org.apache.lucene.search;

import java.rmi.Remote;

@Deprecated
public interface RMIRemoteSearchable extends Searchable, Remote {
}
