/*
 * Runs a search over the given indexes, turns the top hits into plain text documents, and passes
 * them to a clustering engine whose output depends on the function name: a two-level cluster
 * table, a ranked keyword list, a topic graph in XML, or a named-entity topic rank. clustering
 * builds the query and filter and runs the search. MakeRawDocument then fetches each hit's key and
 * content fields, and MakeResult picks the analysis by function name. Results go into the output
 * object as table cells, as one XML string, or as both. The searcher opened in clustering is
 * closed in its finally block, so the helpers can only use it during that call.
 */
package com.syrovia.dor.search;

import com.syrovia.dor.Work.GeneralSearch.SearchDataSetInputObject;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchDataSetInput;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchDataSetOutput;
import com.syrovia.dor.api.common.query.IN2Query;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.tms3.clustering.ClusteringEngine;
import com.syrovia.tms3.common.Cluster;
import com.syrovia.tms3.common.DocVector;
import com.syrovia.tms3.common.Feature;
import com.syrovia.tms3.common.TMSDocument;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.NormalSearchObject;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.TopDocs;

public class NewCluster extends SearchHandler{
	/**
	 * Fallback reply when no query words were collected, for every function name except
	 * OwlimOldSearch; it reports a false result.
	 */
	private static final String DefaultXml1 ="<?xml version=\"1.0\" encoding=\"UTF-8\"?><API_RESULT><RESULT>false</RESULT></API_RESULT>";
	/**
	 * Fallback reply for OwlimOldSearch when no query words exist: a graph holding only a root
	 * node named "false".
	 */
	private static final String DefaultXml2 ="<?xml version=\"1.0\" encoding=\"UTF-8\"?><Graph><Node id=\"1\" name=\"false\" score=\"0\" nodeSize=\"30\" nodeIcon=\"rootNodeBlue\" category=\"root\" /></Graph>";
	
	/**
	 * 생성자 입니다. 
	 */
	public NewCluster() {
		super();
	}
	
	
	/**
	 * 검색 결과 문서를 가져와 클러스터링/토픽 분석 결과를 만듭니다.
	 * @param SearchInfo
	 * @param ResultInfo
	 * @throws Exception
	 */
	public void clustering(SearchDataSetInputObject SearchInfo, TMSSearchDataSetOutput ResultInfo)
			throws Exception {
		// Declared outside the try so the finally block can close it even when the search throws.
		Searchable Searcher = null;
		TMSSearchDataSetInput TmsInfo = (TMSSearchDataSetInput)SearchInfo;
		// The toggle name also serves as the slash-separated entity list for NETopicRank (see
		// getNeTopicRank).
		String NeInstanceList = TmsInfo.getToggleName();
		
		try {
			// Passed to getQueryObject, and its contents later serve as the query words; insertion
			// order is kept and duplicates are dropped, which shapes the space-joined strings
			// built later.
			HashSet<String> querySet = new LinkedHashSet<String>();
			String[] RawString = new String[3];
			RawString[0] = SearchInfo.getRawQueryString();
			RawString[1] = SearchInfo.getRawFieldWeightString();
			RawString[2] = SearchInfo.getRawFilterString();
			
			Query query = getQueryObject(RawString[0], RawString[1], querySet);
			Filter filter = getFilter(RawString[2]);
			
			// Only TopNSearch may run without a query; it then matches every document, and
			// RawString[0] is read again after setIN2Query so the search object gets the raw
			// string for the match-all query.
			if (query == null) {
				if (!SearchInfo.getFunctionName().equals("TopNSearch"))
					throw new Exception("질의어가 없음");
				
				SearchInfo.setIN2Query(IN2Query.MatchingAllDocQuery());
				
				RawString[0] = SearchInfo.getRawQueryString();
				query = new MatchAllDocsQuery();
			}
			LogUtil.Searcher.info("{}{}:{}", pid, SearchInfo.getFunctionName(), query.toString());
			
			
			StringBuffer ViewQuery = new StringBuffer();
			
			String ToggleName = TmsInfo.getToggleName();
			
			// Without a toggle name, the view label is the query terms joined by single spaces, so
			// {"a","b"} gives "a b"; otherwise the toggle name is used as it is.
			if (ToggleName == null || ToggleName.length() <= 0) {
				for (String qs : querySet) {
					if (ViewQuery.length() != 0)
						ViewQuery.append(' ');
					ViewQuery.append(qs);
				}
			}
			else
				ViewQuery.append(ToggleName);
	
			Searcher = Searchable.createSearcher(SearchInfo.getIndexList());
			TopDocs tdoc = null;
			// Number of hits requested; it also caps how many documents are fetched below.
			int MAX_VIEW_COUNT = TmsInfo.getSearchCount();
			long time1 =System.currentTimeMillis();
			
			float MinScore = SearchInfo.getMinScore();
			boolean bUseDuplication = SearchInfo.getDuplicateDocExcept();
			
			NormalSearchObject qObj;
			qObj = new NormalSearchObject(query, filter, null, RawString, MinScore, bUseDuplication);
			tdoc = Searcher.search(qObj, MAX_VIEW_COUNT);
			
			// maxCount is min(totalHits, MAX_VIEW_COUNT); for example, 5000 hits with 200
			// requested gives 200, so the later int cast cannot overflow.
			long maxCount = tdoc.totalHits;
			if(MAX_VIEW_COUNT < maxCount)
				maxCount = MAX_VIEW_COUNT;
			
			LogUtil.Searcher.info("{}{} : Hit={} query = {} {} ms",pid, SearchInfo.getIndexList(),tdoc.totalHits,query.toString(),System.currentTimeMillis()-time1);
			Vector<TMSDocument>tmsDocument = MakeRawDocument(
					Searcher,tdoc,TmsInfo.getKeyField(), TmsInfo.getContentField(),(int)maxCount);
			
			
			String tStr = null;
			// NETopicRank passes on the raw toggle name as its entity list; every other type gets
			// the view label.
			if (SearchInfo.getFunctionName().equals("NETopicRank"))
				tStr = NeInstanceList;
			else
				tStr = ViewQuery.toString();
			time1 =System.currentTimeMillis();
			MakeResult(tStr, tmsDocument, querySet, TmsInfo.getLanguage(), TmsInfo.getMaxLevel(),TmsInfo.getResultCount(), 
					TmsInfo.getFunctionName(), TmsInfo.getMaxDocByClust(),ResultInfo);
			
			LogUtil.Searcher.info("{} Analysis time = {} ms",pid, System.currentTimeMillis() - time1);
		} catch (OutOfMemoryError oome) {
			throw oome;
		} catch (IndexFileNotFoundException ne) {
			throw ne;
		} catch(org.apache.lucene.index.IndexNotFoundException ine){
			throw new IndexFileNotFoundException("No Index Found!!3 - "+SearchInfo.getIndexList());
		} catch (IllegalArgumentException ie) {
			throw new IndexFileNotFoundException(ie.getMessage()+" "+SearchInfo.getIndexList());
		} catch (ParseException pe) {
			// Keeps only the first line of the parse message; when there is no newline, or the
			// message starts with one, the whole message is kept.
			String eM = pe.getMessage();
			int i=eM.indexOf('\n');
			if(i>0)
				eM = eM.substring(0,i);
			throw new ParseException(eM);
		} catch (Exception e) {
			throw e;
		} finally {
			if (Searcher != null) {
				Searcher.close();
			}
		}
	}
	
	/**
	 * Fetches only the key and content fields of the first maxCount hits through
	 * ReturnFieldDelegate and wraps each hit that has text as a TMSDocument, with uri as the key
	 * and analysis as the text.
	 */
	private Vector<TMSDocument>MakeRawDocument(Searchable searcher,TopDocs topdoc, String keyField, String Content,int maxCount) throws Exception{
		Vector<TMSDocument> tmsdocuments =new Vector<TMSDocument>();
		TMSDocument doc;

		List<String> ReturnFieldList = new ArrayList<String>();
		ReturnFieldList.add(keyField);
		ReturnFieldList.add(Content);

		String text;

		long time1 = System.currentTimeMillis();

		List<Map<String, String>> documents =
		ReturnFieldDelegate(topdoc.scoreDocs, topdoc.getMaxScore(), 0, maxCount, ReturnFieldList, searcher);
	    for (int index = 0; index < documents.size(); ++index) {
	      Map<String, String> document = documents.get(index);
	      doc  = new TMSDocument();
	      // When the key field is missing, the URI falls back to the hit's position in the fetched
	      // list, so the third document gets "2".
	      doc.uri = (document.get(keyField) != null ? 
	          document.get(keyField) : Integer.toString(index));
	      
	      text = document.get(Content);
	      // Documents with null or empty content are dropped, so the result can be shorter than
	      // the fetched list and fallback URIs can skip numbers.
	      if ((text != null)&&(text.length()>0))
	      {
	    	  doc.analysis = text;
	    	  tmsdocuments.add(doc);
	      }     
	    }

	    LogUtil.Searcher.info("{}{} document get time = {} ms",pid,documents.size(),(System.currentTimeMillis() - time1));

		return tmsdocuments;
		
	}
	
	 private void MakeResult(String ViewQuery, 
			 Vector<TMSDocument>tmsdocuments,
			 HashSet<String>queryWords, 
			 String Language,
			 int LevelOrDepth, 
			 int ResultCount,
			 String clust_Type, 
			 int MaxDocByClust,
			 TMSSearchDataSetOutput ResultInfo) throws Exception {
		 // With no query words, every type except NETopicRank and TopNSearch stops here with a
		 // default XML string and fills no table cells.
		 if(queryWords.size()==0 && !clust_Type.equals("NETopicRank") && !clust_Type.equals("TopNSearch")){
			 if (clust_Type.equals("OwlimOldSearch"))
					ResultInfo.setResultString(DefaultXml2);
			 else
				 ResultInfo.setResultString(DefaultXml1);
			 return;
		 }
		 	
		 ClusteringEngine clustEngine = new ClusteringEngine();
		 // The query words joined by single spaces form the query the engine analyses against.
		 StringBuilder qstr = new StringBuilder();
		 for (String qs : queryWords) {
			 if (qstr.length() != 0)
				 qstr.append(" ");
			 qstr.append(qs);
		 }
		
		// NEWCluster fills only the cluster table and per-cluster document lists; no result string
		// is set on this path.
		if (clust_Type.equals("NEWCluster")){
				Vector<Cluster> clusters = clustEngine.getDocumentsClustersWithQuery(qstr.toString(),tmsdocuments, LevelOrDepth, MaxDocByClust);
				List<ClusterResult> TempResult = MakeClusterResult(clusters,LevelOrDepth);
				MakeSimpleResult(ResultInfo, TempResult);
		}else if (clust_Type.equals("SubjectSearch") || clust_Type.equals("TopNSearch")){
			Feature[] pd;
			if (clust_Type.equals("SubjectSearch"))
				pd = clustEngine.getSubjects(qstr.toString(), tmsdocuments);
			else
				pd = clustEngine.getTopNFeature(qstr.toString(), tmsdocuments);

			StringBuilder t_str = new StringBuilder();
			t_str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			t_str.append("<API_RESULT>");
			t_str.append("<VERSION>1.0</VERSION>");
			t_str.append("<RESULT>TRUE</RESULT>");
	        t_str.append("<MESSAGE></MESSAGE>");
	        t_str.append("<RETURN>");
	        
	        // The number of keywords shown is min(ResultCount, features returned); 20 requested
	        // with 12 features gives 12. The table has two columns: 0 holds the keyword and 1 the
	        // weight.
	        int mx = ResultCount;
	        if (mx > pd.length)
	        	mx = pd.length;
	        
	        ResultInfo.setClusterResultCount(mx, 2);
	        
	        for (int i = 0; i < mx; i++) {
	        	t_str.append("<KEYWORD weight=\"" + pd[i]._d + "\">");
	        	// The ampersand is replaced first so the entities added for < and > are not
	        	// escaped a second time.
	        	t_str.append(pd[i]._string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	        	t_str.append("</KEYWORD>");
	        	ResultInfo.setClusterResult(i, 1, Double.toString(pd[i]._d));
	        	ResultInfo.setClusterResult(i, 0, pd[i]._string);
	        }
			        
	        t_str.append("</RETURN>");
	        t_str.append("</API_RESULT>");
	        
	        ResultInfo.setResultString(t_str.toString());
	        return;
		}else{
			// A function name matching none of the branches leaves the output untouched.
			if(clust_Type.equals("OwlimOldSearch")){
				LinkedHashMap<String,Vector<TMSDocument>> queriesDocsets =  new LinkedHashMap<String,Vector<TMSDocument>>();
				// The engine takes a map from query string to document set; here it holds a single
				// entry.
				queriesDocsets.put(qstr.toString(), tmsdocuments);
				HashMap<Feature, DocVector> result = clustEngine.getTopicRankOwlim(queriesDocsets, LevelOrDepth,MaxDocByClust);
				 
				ResultInfo.setResultString(getOwlimFormat(ViewQuery, result, LevelOrDepth, ResultCount));
			}else if(clust_Type.equals("NETopicRank")){
				StringBuffer t_str = new StringBuffer();
				t_str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				t_str.append("<API_RESULT>");
				t_str.append("<VERSION>1.0</VERSION>");
				t_str.append("<RESULT>TRUE</RESULT>");
				t_str.append("<MESSAGE></MESSAGE>");
				// The entity-rank text is placed inside CDATA so it needs no escaping.
				t_str.append("<RETURN><![CDATA[");
				t_str.append(getNeTopicRank(clustEngine, tmsdocuments, ViewQuery));
				t_str.append("]]></RETURN>");
				t_str.append("</API_RESULT>");
				ResultInfo.setResultString(t_str.toString());
	        }
		}
	 }
	 
	 /**
	  * A non-empty entity string is split on '/', so "A/B" gives the tags [A, B]; a null or empty
	  * string calls the engine's overload without tags.
	  */
	 private String getNeTopicRank(ClusteringEngine clustEngine, Vector<TMSDocument>documents, String MayBeNeInstance){
	    	
		if (MayBeNeInstance != null && MayBeNeInstance.length() > 0) {
	    	ArrayList<String> NeTagList = new ArrayList<String>();
	    	
	    	String[] sp = MayBeNeInstance.split("\\/");
 				for (int i = 0; i < sp.length; i++)
 					NeTagList.add(sp[i]);
 				
				return clustEngine.getNETopicRank(documents, NeTagList);
			}
			
			return clustEngine.getNETopicRank(documents);
	    }	
	 
		 
	
	/**
	 * One row of the flattened cluster tree; level is 1 for top clusters and 2 for their children,
	 * whose parentid is the top cluster's id.
	 */
	public class ClusterResult {
		public int id; //클러스터 아이디
		public int parentid; //상위 클러스터 아이디
		public int level; //level 1 : 상위 클러스터 , 그 이하 하위 클러스터
		public String[] keywords; //클러스터의 핵심어
		public String[] documents; //클러스터에 속해 있는 문서들의 키 값
				
		/**
		 * Joins the keywords with ", " and trims the outer whitespace; MakeSingleClust always sets
		 * the array, possibly empty, which gives "".
		 */
		public String getKeywords() {
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < keywords.length; i++) {
				if (i != 0) {
					buf.append(", ");
				}
				buf.append(keywords[i]);
			}
			return buf.toString().trim();
		}
	}
	
	/**
	 * Writes five columns per cluster, 0 id, 1 parent id, 2 keywords, 3 document count, 4 level,
	 * and stores each cluster's document keys under its id.
	 */
	private void MakeSimpleResult(TMSSearchDataSetOutput ResultInfo, List<ClusterResult> rawData){
		ResultInfo.setClusterResultCount(rawData.size(), 5);
		
		for (int i = 0; i < rawData.size(); i++) {
			ClusterResult Tr = rawData.get(i);
			ResultInfo.setClusterResult(i, 0, Integer.toString(Tr.id));
			ResultInfo.setClusterResult(i, 4, Integer.toString(Tr.level));
			ResultInfo.setClusterResult(i, 2, Tr.getKeywords());
			ResultInfo.setClusterResult(i, 1, Integer.toString(Tr.parentid));
			ResultInfo.setClusterResult(i, 3, Integer.toString(Tr.documents.length));
			ResultInfo.setDocumentListofCluster(Integer.toString(Tr.id),Tr.documents);
		}
		
		return ;
	}
	/**
	 * Flattens the tree into a list where each top cluster (level 1, parent 0) is followed
	 * directly by its children (level 2). Children are added only when level > 1, and deeper
	 * levels are ignored. Each row keeps at most 10 keywords.
	 */
	private List<ClusterResult> MakeClusterResult(Vector<Cluster> clusters, int level){
		List<ClusterResult> Result = new ArrayList<ClusterResult>();
		
		for (Cluster Clust : clusters) {
			ClusterResult cResult = MakeSingleClust(Clust,1, 0,10);
			
			Result.add(cResult);
			if (Clust.children != null && level>1) {
				Vector<Cluster> subClusters = Clust.children;
				for (Cluster subClust : subClusters) {
					cResult = MakeSingleClust(subClust,2, Clust.id,10);
					Result.add(cResult);
				}
			}
		}
		
		return Result;
	}
	
	/**
	 * Keeps the MaxKeywordSize heaviest keywords after sorting by weight, and copies the document
	 * keys in the collection's iteration order into an array sized from its size().
	 */
	private ClusterResult MakeSingleClust(Cluster Clust,int level, int parentid,int MaxKeywordSize){
		DocVector keywords = Clust.keywords;
		ClusterResult cResult = new ClusterResult();
		cResult.id = Clust.id;
		cResult.level = level;
		cResult.parentid = parentid;
		Feature[] temppsd = keywords.sortByWeight();
		int maxKeywords = Math.min(MaxKeywordSize, temppsd.length);
		cResult.keywords = new String[maxKeywords];
		
		for (int j = 0; j < maxKeywords; j++) {
			cResult.keywords[j] = temppsd[j]._string;
		}
		
		cResult.documents = new String[Clust.documents.size()];
    	Iterator<String> ulrsIter = Clust.documents.iterator();
    	String url;
    	int k = 0;
    	while (ulrsIter.hasNext()) {
    		url = ulrsIter.next();
    		cResult.documents[k++] = url;
    	}
    	
    	
    	return cResult;
	}
	
	 /**
	  * Builds the topic graph XML: root node id 1, then topics in descending weight. Node ids are
	  * handed out in output order, and edges are gathered as "from_to" strings and written after
	  * all nodes.
	  */
	 private String getOwlimFormat(String topic, HashMap<Feature, DocVector> topics, int depth, int maxByNode)  {
	    	
	    	DecimalFormat dFormat = new DecimalFormat(".##");
	    	
			StringBuilder graphxml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Graph>\n");
			Vector<String> nodes = new Vector<String>();
			Vector<String> edges = new Vector<String>();
	
			nodes.add("1");
			
			int nodeNum = 1;
			graphxml.append("<Node id=\""+nodeNum+"\" name=\""+removeXMLSpecialChar(topic)+"\" score=\"0\" nodeSize=\"30\" nodeIcon=\"rootNodeBlue\" category=\"root\" />\n");
			
			// Tri entre noeuds	
			HashMap<String, DocVector> topicsString = new HashMap<String, DocVector>();
			LinkedHashMap<Feature, Integer> topicsToInt = new LinkedHashMap<Feature, Integer>();
	    	
			Iterator<Feature> featsIter = topics.keySet().iterator();
			// temp exists only to sort the features by weight; topicsString keys the related
			// vectors by feature text, so lookups work for the features sortByWeight returns.
			DocVector temp = new DocVector();
			Feature f;
			while (featsIter.hasNext()) {
				f = featsIter.next();
				temp.setWeight(f);
				topicsString.put(f._string, topics.get(f));
			}
			Feature[] orderedTopics = temp.sortByWeight();
				
			LinkedList<Feature> list = new LinkedList<Feature>();
			TreeSet<String> seenNodes = new TreeSet<String>();
			
			for (Feature psd: orderedTopics){
				// Rank is the 1-based position in weight order.
				topicsToInt.put(psd, topicsToInt.size()+1);
				
				list.add(psd);
				seenNodes.add(psd._string);
			}
	
			// Score bands: a rank below n/4 scores 1, below n/2 scores 2, otherwise 3. With 10
			// topics, level1=2 and level2=5, so rank 1 scores 1, ranks 2–4 score 2, and ranks 5–10
			// score 3.
			int level1 = list.size()/4;
			int level2 = list.size()/2;
	
			int size;
			Iterator<Feature> topicsIter = list.iterator();
			
			Feature psd;
			while(topicsIter.hasNext())
			{
				nodeNum++;
				psd = topicsIter.next();
				size=0;
				
				int originalOrder = topicsToInt.get(psd);
				
				if (originalOrder<level1) size=1;
				else if (originalOrder<level2) size=2;
				else size=3;
				
				graphxml.append("<Node id=\""+nodeNum+"\" name=\""+removeXMLSpecialChar(psd._string)+"\" score=\""+size+"\" weight=\""+dFormat.format(psd._d)+"\" category=\"branch\" dup=\"false\" color=\"#1667E0\">\n");
				graphxml.append("</Node>\n");
				
				// level1 edge -> super node 
				edges.add("1_"+nodeNum);
				
				// At depth 2, up to maxByNode related features become children of the topic node.
				// A child's score is its own rank when it is also a top topic, otherwise 3.
				if (depth==2) // level2
				{
					Feature[] related = topicsString.get(psd._string).sortByWeight();
					int numNode1 = nodeNum;
					for (int i=0; i< Math.min(related.length, maxByNode); i++) 
					{
						nodeNum++;
						psd = related[i];
						size=3;
						Integer subSize = topicsToInt.get(psd);
						if (subSize!=null) size = subSize.intValue();
						graphxml.append("<Node id=\""+nodeNum+"\" name=\""+removeXMLSpecialChar(psd._string)+"\" score=\""+size+"\" weight=\""+dFormat.format(psd._d)+"\" category=\"branch\" dup=\"false\" >\n");
						graphxml.append("</Node>\n");
						edges.add(numNode1+"_"+nodeNum);
					}
				}	
			}
	
			for (int i=0; i < edges.size(); i++)
			{
				graphxml.append("<Edge fromID=\"");
				
				String edge = edges.get(i);
				// Ids are integers, so each edge string holds exactly one underscore to split at.
				int sep = edge.indexOf("_");
				String from = edge.substring(0, sep);
				String to = edge.substring(sep+1);
				
				graphxml.append(from);
				graphxml.append("\" toID=\"");
				graphxml.append(to);
				graphxml.append("\" />\n");
			}
			// end graph
			graphxml.append("</Graph>");
			return graphxml.toString();

		}
	 
	 /**
	  * Drops & < > " ' # and turns underscores into spaces; none of these characters is special in
	  * replaceAll's regex syntax, so each is matched literally.
	  */
	 private String removeXMLSpecialChar(String toTreat){
			String result = toTreat;
			result = result.replaceAll("&", "");
			result = result.replaceAll("<", "");
			result = result.replaceAll(">", "");
			result = result.replaceAll("\"", "");
			result = result.replaceAll("'", "");
			result = result.replaceAll("_", " ");
			result = result.replaceAll("#", "");
			
			return result;
		}

}
