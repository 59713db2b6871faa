/*
 * Abstract contract shared by local, multi and remote searchers, plus a static factory that picks
 * an implementation. setRemoteServerList sets static configuration that every later createSearcher
 * call reads. When no remote servers are configured, the factory returns a LocalSearcher for a
 * single index name or a LocalMultiSearcher for several. Otherwise it returns a MixedMultiSearcher
 * that gets the server list, bridge flag, pool size and a fresh UID.
 */
package org.apache.lucene.search;

import com.syrovia.dor.api.common.IN2FacetResult;
import com.syrovia.dor.api.util.statistics.IN2Statistics;
import com.syrovia.indexmanager.util.ServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.lucene.index.Term;
import org.apache.lucene.util.Counter;

public abstract class Searchable {
  protected Counter counter;
  /**
   * Stored for subclasses; the base class itself never reads the counter or the tick limit.
   */
  protected long ticksAllowed = 0;
  
  public void setCounter(Counter counter, long ticksAllowed) {
    this.counter = counter;
    this.ticksAllowed = ticksAllowed;
  }
  
  public abstract IN2Statistics search(String StatisticClassName, String field, SortField.Type Type, SimpleNormalSearchObject qObj) throws Exception;
  public abstract long[] getDocFreq(Term[] term) throws Exception;
  public abstract long getSearchCount(SimpleNormalSearchObject qObj) throws Exception;
  public abstract long[] getSearchCount(Query[] query, Filter filter) throws Exception;
  public abstract TopDocs search(SimpleNormalSearchObject qObj, int n) throws Exception;
  public abstract TopFieldDocs searchWithSort(SimpleNormalSearchObject qObj, int n) throws Exception;
  public abstract Map<String, String> getDocValue(int docid, Set<String> field) throws Exception;
  public abstract void close();
  public abstract TopDocs simsearch(SimpleSimSearchObject qObj, int n) throws Exception;
  public abstract IN2FacetResult FacetSearch(SimpleNormalFacetObject qObj, int n) throws Exception;
  public abstract IN2FacetResult FacetSimSearch(SimpleSimFacetObject qObj, int n) throws Exception;
  public abstract String toString();
  public abstract long maxDoc(); 
  
  private static Boolean isBridgeMode = false;
  /**
   * Starts empty, so createSearcher builds only local searchers until setRemoteServerList is
   * called.
   */
  private static List<ServerInfo> RemoteServerList = new ArrayList<ServerInfo>();
  private static int PoolSize;
  /**
   * Incremented for each MixedMultiSearcher, so the first one gets 1.
   */
  private static AtomicLong UID = new AtomicLong(0L);
  
  public static void setRemoteServerList(List<ServerInfo> serverInfo, boolean useBridgeMode) {
    isBridgeMode = useBridgeMode;
    RemoteServerList = serverInfo;
    // The pool is one larger outside bridge mode: 3 servers give 3 in bridge mode and 4 otherwise.
    PoolSize = isBridgeMode ? RemoteServerList.size() : RemoteServerList.size() + 1; 
  }
  
  public static Searchable createSearcher(List<String> IndexName) throws Exception {
    return  createSearcher(null, IndexName.toArray(new String[IndexName.size()]));
  }
  
  public static Searchable createSearcher(ServerInfo CallServer, List<String> IndexName) throws Exception {
    return  createSearcher(CallServer, IndexName.toArray(new String[IndexName.size()]));
  }
  
  public static Searchable createSearcher(String ... IndexName) throws Exception{
    return  createSearcher(null, IndexName);
  }
  
  /**
   * Exactly one name selects the single-index path, and any other count, including zero, takes the
   * multi-index path. CallServer reaches only MixedMultiSearcher.
   */
  public static Searchable createSearcher(ServerInfo CallServer, String ... IndexName) throws Exception {
    if (IndexName.length == 1) {
      if (RemoteServerList.size() == 0)
        return new LocalSearcher(IndexName[0]);
      else
        return new MixedMultiSearcher(CallServer, RemoteServerList, UID.incrementAndGet(), isBridgeMode, PoolSize, IndexName[0]);
        
    } else {
      if (RemoteServerList.size() == 0)
        return new LocalMultiSearcher(IndexName);
      else
        return new MixedMultiSearcher(CallServer, RemoteServerList, UID.incrementAndGet(), isBridgeMode, PoolSize, IndexName);
    }    
  }
}
