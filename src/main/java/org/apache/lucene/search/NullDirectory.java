/*
 * An empty RAMDirectory subclass with no behavior of its own.
 */
package org.apache.lucene.search;

import org.apache.lucene.store.RAMDirectory;

public class NullDirectory extends RAMDirectory {
}
