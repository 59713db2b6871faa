/*
 * Implements Searchable by forwarding each operation to one remote index server through a shared
 * client map. The constructor sends an init request naming the indexes and stores the returned
 * document count in maxDoc. A value of -1 marks a failed init, and every query method then returns
 * an empty or null result without contacting the server. Each query builds a typed input object,
 * and SendQuery stamps the uid, sends it and hands back the payload, or null on any exception.
 * Results of type IN2TopDocs and IN2TopFieldDocs are converted into Lucene TopDocs and
 * TopFieldDocs. initRemoteServerObject must run before the first instance is built, because
 * SendQuery reads the static map and timeout.
 */
package org.apache.lucene.search;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.dor.Work.RemoteSearch.AbsRemoteDataSet;
import com.syrovia.dor.Work.RemoteSearch.DocFreqInput;
import com.syrovia.dor.Work.RemoteSearch.DocValueInput;
import com.syrovia.dor.Work.RemoteSearch.FacetInput;
import com.syrovia.dor.Work.RemoteSearch.RemoteSearchHandler;
import com.syrovia.dor.Work.RemoteSearch.SearchCountInput;
import com.syrovia.dor.Work.RemoteSearch.SearchCountMultiInput;
import com.syrovia.dor.Work.RemoteSearch.SearchInput;
import com.syrovia.dor.Work.RemoteSearch.SearchWithSortInput;
import com.syrovia.dor.Work.RemoteSearch.SimFacetInput;
import com.syrovia.dor.Work.RemoteSearch.SimSearchInput;
import com.syrovia.dor.Work.RemoteSearch.StatisticsSearchInput;
import com.syrovia.dor.Work.RemoteSearch.closeServerInput;
import com.syrovia.dor.Work.RemoteSearch.initServerInput;
import com.syrovia.dor.api.common.IN2FacetResult;
import com.syrovia.dor.api.util.statistics.IN2Statistics;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.indexmanager.util.ServerInfo;
import com.syrovia.nrpc.client.NRPCClient;
import com.syrovia.nrpc.client.NRPCClientMap;
import com.syrovia.nrpc.client.Response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.Term;

public class RemoteSearcher extends Searchable {
  /**
   * Set on every outgoing request and written into each log line.
   */
  private final long uid;
  /**
   * Shared by all instances and replaced whenever initRemoteServerObject runs again.
   */
  private static NRPCClientMap TransClientMap;
  private static int readTimeOut;
  private final ServerInfo server;
  /**
   * Holds the server's document count after init, or -1 when init got no payload back.
   */
  private long maxDoc = -1;
  
  public static synchronized void initRemoteServerObject(int ConnTimeOut, int ReadTimeOut){
    TransClientMap = new NRPCClientMap(ConnTimeOut);
    readTimeOut = ReadTimeOut;
  }

  public RemoteSearcher(ServerInfo server, long uid, List<String> IndexName) throws Exception {
    this(server, uid, IndexName.toArray(new String[IndexName.size()]));
  }
  
  public RemoteSearcher(ServerInfo server, long uid, String ... IndexName) throws Exception {
    this.uid = uid;
    this.server = server;
    maxDoc = initSearcher(Arrays.asList(IndexName));
  }
  
  /**
   * Returns null for a null request and when connecting or calling throws. Error codes in the
   * response are only logged, and the payload is returned whatever the code.
   */
  private Object SendQuery(String FunctionName, AbsRemoteDataSet Request) {
    try {
      Response response = null;
      if (Request == null) return response;
      
      Request.setUID(uid);
      NRPCClient Transceiver = TransClientMap.connect(server.ServerIp, server.ServerPort);
      response = Transceiver.call(FunctionName, Request, readTimeOut);
      int ErrorCode = response.errorCode();
      String ErrorMessage = response.errorReason();
      if (Runable.ErrorCodeSet.contains(ErrorCode))
        LogUtil.Searcher.error("{}:NetWork Error {}", uid, ErrorCode);
      if (ErrorCode == -1)
        LogUtil.Searcher.error("{} : {}", uid, ErrorMessage);

      return response.getReturn();
      
    } catch (Exception e) {
      LogUtil.Searcher.error(LogUtil.getTrace(e));
      return null;
    }
  }
  
  private long initSearcher(List<String> IndexName) throws Exception{
    initServerInput params = new initServerInput(IndexName.toArray(new String[IndexName.size()]));
    Object obj = SendQuery(params.getFunctionName(), params);
    // A null reply becomes -1, which every query method checks as its failure marker.
    if (obj == null) return -1L;
    return (Long) obj;
  }
  
  public long maxDoc() {
    return maxDoc;  
  }
  
  public IN2Statistics search(String StatisticClassName, String field, SortField.Type Type, SimpleNormalSearchObject qObj) throws Exception {
    if (maxDoc == -1L) return null;            // 색인서버 장애   
    
    // Copying into the base type sends only RawData, MinScore and CheckDuplicate, leaving out any
    // Query or Filter a subclass carries.
    SimpleNormalSearchObject newObj = new SimpleNormalSearchObject(qObj.RawData, qObj.MinScore, qObj.CheckDuplicate);    
    StatisticsSearchInput params = new StatisticsSearchInput(StatisticClassName, field, Type, newObj);
    Object rObj = SendQuery(params.getFunctionName(), params);
    if (rObj == null) return null;
    
    return (IN2Statistics) rObj;
  }
  
  public long[] getDocFreq(Term[] term) throws Exception {
    if (maxDoc == -1L) return null;            // 색인서버 장애
    
    DocFreqInput params = new DocFreqInput(term);
    Object rObj = SendQuery(params.getFunctionName(), params);
    if (rObj == null) return null;
    
    return (long[]) rObj;
  }

  
  public long getSearchCount(SimpleNormalSearchObject qObj) throws Exception { 
    if (maxDoc == -1L) return -1L;            // 색인서버 장애
    
    // Unlike the other methods, this one passes the caller's object through as given, without
    // copying it.
    SearchCountInput params = new SearchCountInput(qObj);
    Object rObj = SendQuery(params.getFunctionName(), params);
    if (rObj == null) return -1L;
    
    return (Long) rObj;
  }
  
  public long[] getSearchCount(Query[] query, Filter filter) throws Exception { 
    if (maxDoc == -1L) return null;            // 색인서버 장애
    
    SearchCountMultiInput params = new SearchCountMultiInput(query, filter);
    Object rObj = SendQuery(params.getFunctionName(), params);
    if (rObj == null) return null;
    
    return (long[]) rObj;
  }
  
  public TopDocs search(SimpleNormalSearchObject qObj , int n) throws Exception {
    // The failure result has zero hits, a null scoreDocs array and a max score of -1.
    if (maxDoc == -1L) return new TopDocs(0, null, -1.0f);  // 색인서버 장애
    
    SimpleNormalSearchObject newObj = new SimpleNormalSearchObject(qObj.RawData, qObj.MinScore, qObj.CheckDuplicate);
    SearchInput params = new SearchInput(newObj, n);
    Object rObj = SendQuery(params.getFunctionName(), params);
    if (rObj == null) return new TopDocs(0, null, -1.0f);
   
    IN2TopDocs tdoc = (IN2TopDocs)rObj;    
    // Rebuilds each hit as a Lucene ScoreDoc, keeping the doc ID and score the server reported.
    ScoreDoc[] scoredoc = new ScoreDoc[tdoc.scoreDocs.length];
    for (int i = 0; i < scoredoc.length; i++)
      scoredoc[i] = new ScoreDoc(tdoc.scoreDocs[i].doc, tdoc.scoreDocs[i].score);    
    
    return new TopDocs(tdoc.totalHits, scoredoc, tdoc.maxScore);
  }
  
  public TopDocs simsearch(SimpleSimSearchObject qObj, int n) throws Exception { 
    if (maxDoc == -1L) return new TopDocs(0, null, -1.0f);  // 색인서버 장애
    
    SimpleSimSearchObject newObj = new SimpleSimSearchObject(qObj.RawData, qObj.cDoc, qObj.cField, qObj.SimFieldWeight, qObj.MinScore, qObj.CheckDuplicate);    
    SimSearchInput params = new SimSearchInput(newObj, n);
    Object rObj = SendQuery(params.getFunctionName(), params);
    if (rObj == null) return new TopDocs(0, null, -1.0f);
    
    IN2TopDocs tdoc = (IN2TopDocs)rObj;    
    ScoreDoc[] scoredoc = new ScoreDoc[tdoc.scoreDocs.length];
    for (int i = 0; i < scoredoc.length; i++)
      scoredoc[i] = new ScoreDoc(tdoc.scoreDocs[i].doc, tdoc.scoreDocs[i].score);   
    
    return new TopDocs(tdoc.totalHits, scoredoc, tdoc.maxScore);
  }
  
  public TopFieldDocs searchWithSort(SimpleNormalSearchObject qObj, int n) throws Exception { 
    if (maxDoc == -1L) return new TopFieldDocs(0, null, null, -1.0f);  // 색인서버 장애
    
    SimpleNormalSearchObject newObj = new SimpleNormalSearchObject(qObj.RawData, qObj.MinScore, qObj.CheckDuplicate);
    // The argument must be a NormalSearchObject, or this cast throws. The sort is not sent to the
    // server and is used here only to decode the returned values.
    Sort sort = ((NormalSearchObject)qObj).sort;
    
    SearchWithSortInput params = new SearchWithSortInput(newObj, n);
    Object rObj = SendQuery(params.getFunctionName(), params);
    if (rObj == null) return new TopFieldDocs(0, null, null, -1.0f);
    
    IN2TopFieldDocs tdoc = (IN2TopFieldDocs)rObj;    
    FieldDoc[] scoreDocs = new FieldDoc[tdoc.scoreDocs.length];
    for (int i = 0 ; i < scoreDocs.length ; i++ ) {
      IN2FieldDoc td = tdoc.scoreDocs[i];
      Object[] sortval = new Object[sort.fields.length];
      for (int j = 0; j < sort.fields.length; j++)
        sortval[j] =  RemoteSearchHandler.BytesToObject(sort.fields[j].getType(), td.fields[j]);
      scoreDocs[i] = new FieldDoc(td.doc, td.score, sortval);
    }    
    return new TopFieldDocs(tdoc.totalHits, scoreDocs, tdoc.fields, tdoc.maxScore);
  }
  
  public  IN2FacetResult FacetSearch(SimpleNormalFacetObject qObj, int n) throws Exception { 
    if (maxDoc == -1L) return null;            // 색인서버 장애   
    
    // Copying drops the Query and Filter of a NormalFacetObject before sending.
    SimpleNormalFacetObject newObj = new SimpleNormalFacetObject(qObj.FieldName, qObj.PrefixLength, qObj.path, qObj.RawData, qObj.MinScore, qObj.CheckDuplicate);
    FacetInput params = new FacetInput(newObj, n);
    Object rObj = SendQuery(params.getFunctionName(), params);
    if (rObj == null) return null;
    
    return (IN2FacetResult) rObj;
  }
  
  public  IN2FacetResult FacetSimSearch(SimpleSimFacetObject qObj, int n) throws Exception { 
    if (maxDoc == -1L) return null;            // 색인서버 장애   
    
    SimpleSimFacetObject newObj = new SimpleSimFacetObject(qObj.FieldName, qObj.PrefixLength, qObj.path, qObj.RawData, qObj.cDoc, qObj.cField, qObj.SimFieldWeight, qObj.MinScore, qObj.CheckDuplicate);
    SimFacetInput params = new SimFacetInput(newObj, n);
    Object rObj = SendQuery(params.getFunctionName(), params);
    if (rObj == null) return null;
    
    return (IN2FacetResult) rObj;
  }
  
  public Map<String, String> getDocValue(int docid, Set<String> field) throws Exception { 
    // On failure this returns an empty map rather than null.
    if (maxDoc == -1L) return new HashMap<String,String>();            // 색인서버 장애
    
    DocValueInput params = new DocValueInput(docid, field);
    Object rObj = SendQuery(params.getFunctionName(), params);
    if (rObj == null) return new HashMap<String,String>();
    
    return (HashMap) rObj;
  }
  /**
   * Sends the close request even after a failed init; SendQuery already turns call errors into
   * null.
   */
  public void close() { 
    closeServerInput params = new closeServerInput();
    try {
      SendQuery(params.getFunctionName(), params);
    } catch (Exception e){}
  }
  
  public String toString() {
    return "RemoteSearcher #" + uid;
  }
}
