/*
 * Presents several IndexSearcher instances as one index with a single global doc ID space. The
 * constructor fills starts with each sub-searcher's cumulative offset. subIndex binary-searches
 * that table to find which sub-searcher holds a global ID, and the doc methods subtract that
 * offset before delegating. Both search methods query every sub-searcher, shift the returned doc
 * IDs in place by that searcher's offset, and merge the hits into one top-n result.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.StoredFieldVisitor;
import org.apache.lucene.index.Term;

public class MultiIndexSearcher {
  private final IndexSearcher[] searcher;
  /**
   * Has one more slot than there are searchers, and the last slot holds the total; maxDocs 5, 0, 3
   * give {0, 5, 5, 8}.
   */
  private final int [] starts; //Searcher#별 시작 docID 저장소
  private int Maxdoc = 0;
  
  public MultiIndexSearcher(IndexSearcher ... searcher) {
    this.searcher = searcher;
    starts = new int[searcher.length + 1]; 
    int i = 0;
    for (i = 0; i < searcher.length; i++) {
      int mx = searcher[i].getIndexReader().maxDoc();
      starts[i] = Maxdoc;
      Maxdoc += mx;
    }
    // After the loop i equals searcher.length, so the total lands in the extra final slot.
    starts[i] = Maxdoc;
  }
  
  public int MaxDoc() {
    return Maxdoc;
  }
  
  protected int subSearcher(int n) {
    return subIndex(n, starts);
  }
  
  public Document doc(int docID) throws IOException {
    int i = subSearcher(docID); 
    return searcher[i].doc(docID - starts[i]);
  }  
  
  public void doc(int docID, StoredFieldVisitor fieldVisitor) throws IOException {
    int i = subSearcher(docID);
    searcher[i].doc(docID - starts[i], fieldVisitor);
  }

  public Document doc(int docID, Set<String> fieldsToLoad) throws IOException {
    int i = subSearcher(docID);
    return searcher[i].doc(docID - starts[i], fieldsToLoad);
  }

  public int getDocFreq(Term term) throws Exception {
    int TotalResult = 0;
    for(int j = 0; j < searcher.length; j++) {
      long freqs = searcher[j].reader.docFreq(term);
      // Each reader's count is added to an int running total, so the result is the document
      // frequency over all sub-indexes.
      TotalResult = (int) (TotalResult + freqs);
    }
    return TotalResult;
  }
  
  public TopDocs search(Query query, Filter filter, int n) throws IOException {
    // false means the queue starts empty, so it grows only up to n real hits.
    final HitQueue hq = new HitQueue(n, false);
    Lock lock = new ReentrantLock();
    int totalHits = 0;
    float maxScore= Float.NEGATIVE_INFINITY;
    int idx = 0;
    for (int i = 0; i < searcher.length; i++) { // search each searcher
      TopDocs topDocs = searcher[i].search(query, filter, n);
      // The offset is read before the empty-result check, so idx stays aligned with i even when a
      // searcher is skipped.
      int baseNum = starts[idx++];
      if (topDocs.totalHits == 0)                 // skip empty resul hit
        continue;
      ScoreDoc[] scoreDocs = topDocs.scoreDocs;
      totalHits += topDocs.totalHits;           // update totalHits
      // Stays negative infinity when every sub-searcher returns no hits.
      maxScore = Math.max(maxScore, topDocs.getMaxScore()); 
      lock.lock();
      try {
        for(int j = 0; j < scoreDocs.length; j++) { // merge scoreDocs into hq
          ScoreDoc scoreDoc = scoreDocs[j];
          // Shifts the sub-searcher's own ScoreDoc object into the global ID space.
          scoreDoc.doc += baseNum; //convert doc
          // insertWithOverflow hands back the same object when it cannot beat the queue's weakest
          // entry; the sub-results are in descending score order, so no later hit in this batch
          // can qualify either.
          if(scoreDoc == hq.insertWithOverflow(scoreDoc))
            break;
        }
      } finally {
          lock.unlock();
      }
    }

    ScoreDoc[] scoreDocs = new ScoreDoc[hq.size()];
    // pop yields the weakest hit first, so filling from the end leaves the array in descending
    // score order.
    for (int i = hq.size()-1; i >= 0; i--)
      scoreDocs[i] = hq.pop();

    return new TopDocs(totalHits, scoreDocs, maxScore);    
  }
  
  public TopFieldDocs search(Query query, Filter filter, int n, Sort sort) throws IOException {
    int slot = 0;
    int idx = 0;
    TopFieldDocs topFieldDocs;
    TopFieldDocs[] totalDocs = new TopFieldDocs[searcher.length];
    
    for (int i = 0; i < searcher.length; i++) {
      topFieldDocs = searcher[i].search(query, filter, n, sort);
      int baseNum = starts[idx++];
    
      // IDs are made global before merging, so the merged hits point into the combined space.
      for(ScoreDoc scoredoc : topFieldDocs.scoreDocs)
        scoredoc.doc += baseNum;  
      totalDocs[slot++] = topFieldDocs;
    }
    return (TopFieldDocs)TopDocs.merge(sort, n, totalDocs);
  }
  
  
  /**
   * Returns the largest index whose start is at most n. Example: with {0, 5, 5, 8} and n = 6, the
   * search narrows to hi = 2 and returns 2, giving local doc 1.
   */
  protected static int subIndex(int n, int[] docStarts) {
    int size = docStarts.length;
    int lo = 0;
    int hi = size - 1;
    while (true) {
      // With no exact match, hi has dropped to the last slot whose start is below n.
      if(hi < lo) return hi;
      int mid = (lo + hi) >>> 1;
      int midValue = docStarts[mid];
      if (n < midValue)
        hi = mid - 1;
      else if (n > midValue)
        lo = mid + 1;
      else { 
        // Equal starts come from empty sub-indexes, so the search moves to the last of them, the
        // one that actually holds n. With {0, 5, 5, 8} and n = 5 it returns 2, not 1.
        while(mid + 1 < size && docStarts[mid + 1] == midValue) 
          mid++; 
        return mid;
      }
    }
  }
}
