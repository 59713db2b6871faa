package org.apache.lucene.codecs;

import org.apache.lucene.codecs.lucene410.Lucene410Codec;

/**
 * The index codec set on every writer. Registered in META-INF/services so readers find it by
 * name; it writes the Lucene 4.10 formats.
 */
public final class IN2Codec extends FilterCodec {

  public IN2Codec() {
    super("IN2Codec", new Lucene410Codec());
  }
}
