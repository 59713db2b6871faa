/*
 * Serves DeepTopicRank RPC calls. The protected doExecute either asks CacheObject for the result
 * or hands the request to WorkHandle.Excute. The public doExecute opens a LocalSearcher on the
 * named index and branches on SearchCase. Case 0 returns ranked keywords; case 1 also scores each
 * keyword, groups the keywords with HAC and renders a two-level JSON tree; any other value returns
 * the score array of one term. Failures are recorded on the output as an error rather than thrown.
 */
package com.syrovia.dor.Work.DeepTopicRank;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.WorkHandle;
import com.syrovia.dor.indexObject.CacheObject;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;
import com.syrovia.tms3.clustering.HAC;
import com.syrovia.tms3.common.Cluster;
import com.syrovia.tms3.common.DocVector;
import com.syrovia.tms3.common.Feature;
import com.syrovia.tms3.common.Topic;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Vector;

import org.apache.lucene.search.LocalSearcher;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeepTopicRankHandler extends
		AbstractHandler<DeepTopicRankDataSetInput, DeepTopicRankDataSetOutput>
		implements WorkHandle {

	@Override
	public void doExecute(long RequestID, WorkDataSet Input, WorkDataSet Output) {

		DeepTopicRankDataSetInput request = (DeepTopicRankDataSetInput) Input;
		DeepTopicRankDataSetOutput response = (DeepTopicRankDataSetOutput) Output;

		LocalSearcher Searcher = null;
		try {
			// The searcher is opened for each request and closed in finally, even when a branch
			// throws.
			Searcher = new LocalSearcher(request.getIndexName());
			if(request.SearchCase() == 0){
				List<AbstractMap.SimpleEntry<String, Float>> Result =
						Searcher.getDeepTopicRank(request.getTermField(),request.getTermValue(), request.getScoreField(), request.getMax(), request.getminScore());
				response.setKeyWordList(Result);
			}
			else
			if(request.SearchCase() == 1){
				Vector<Topic> topics = new Vector<Topic>(); // Main Search 결과 Topic
				
				long startTime = System.currentTimeMillis();
				// 전체 문서에서 Term & ScoreFeild Search
				List<AbstractMap.SimpleEntry<String, Float>> Result =
						Searcher.getDeepTopicRank(request.getTermField(),request.getTermValue(), request.getScoreField(), request.getMax(), request.getminScore());
				System.out.println("Main Query Time ="+request.getTermValue()+":"+(System.currentTimeMillis()-startTime));
				
				startTime = System.currentTimeMillis();
				// 각 결과 별 Term & ScoreFeild Search
				for(int i = 0 ;i <Result.size();i++)
				{
					Map.Entry<String, Float> kw  = Result.get(i);
					// Each keyword gets its own score array, and its entries become weights named
					// by position: scores {0.2, 0.0, 0.7} give d0=0.2, d1=0.0 and d2=0.7, so
					// keywords can be compared position by position.
					float [] score = Searcher.getDeepTopicScore(request.getTermField(),kw.getKey(),request.getScoreField(),request.getUseNormal());
					DocVector docvec = new DocVector();
					for(int j = 0 ;j <score.length;j++)
					{
						docvec.setWeight("d"+j, score[j]);
					}
					// A topic pairs the keyword, its rank score from the main query and its
					// positional vector.
					Topic t = new Topic(kw.getKey(),kw.getValue(), docvec);
					topics.add(t);
					
				}
				System.out.println("Second Sub Terms Score Time = "+(System.currentTimeMillis()-startTime));
				
				startTime = System.currentTimeMillis();
				// 결과 클러스터링
				Vector<Cluster> clusters = this.clustering(topics, request.getClusterSize());
				System.out.println("clustering Time = "+(System.currentTimeMillis()-startTime));
				
				startTime = System.currentTimeMillis();
				// 클러스터링 결과 json화
				String json = makeJson(request.getTermValue(),request.getClusterSize(),clusters );
				System.out.println("Make Json time = "+(System.currentTimeMillis()-startTime));
				
				response.setJsonStr(json);
			}
			else {
				
				// Reached for SearchCase 2 and for any other value that is not 0 or 1.
				float [] score = Searcher.getDeepTopicScore(request.getTermField(),request.getTermValue(), request.getScoreField(),request.getUseNormal());
				response.setTermScore(score);
			}
		} catch (Exception e) {
			// Every failure is reported as code -1, with the full stack trace as the message.
			response.setError(-1, LogUtil.getTrace(e));
		} finally {
			if (Searcher != null)
				Searcher.close();
		}
	}
	


	/**
	 * Groups the topics with HAC and turns each group into a cluster. The cluster's keywords carry
	 * their rank weights, and its internSimilarity is the sum of those weights. The method keeps
	 * up to twice maxClusters clusters, in the order the priority queue yields them.
	 */
	private Vector<Cluster> clustering( Vector<Topic> topics, 	int maxClusters) {
		Vector<Cluster> clusters = new Vector<Cluster>();
		
		// 클러스터링
		HAC.ITERATIONS = 40;
		
		// HAC Method
		Vector<Vector<Topic>> wordsCluster = HAC.doClustering(topics);
		
		Iterator<Vector<Topic>> iterOnWC = wordsCluster.iterator();
		
		 // The queue order comes from Cluster's own comparison.
		 PriorityQueue<Cluster> clustersQueue = new PriorityQueue<Cluster>();

		while (iterOnWC.hasNext()) {
			Vector<Topic> originalClust = iterOnWC.next();
				DocVector clust = new DocVector();

				for (int i = 0; i < originalClust.size(); i++) {
					
						Topic t = originalClust.get(i);
						clust.setWeight(t.name, t.weight);
				}
				Cluster cluster = new Cluster();
				cluster.keywords = clust;
				cluster.internSimilarity = clust.getSumWeight();
				clustersQueue.add(cluster);
		}
		int numCl = 0;
		// Up to maxClusters*2 clusters are taken, but makeJson renders only the first maxClusters
		// of them; clusterSize 3 polls at most 6 clusters and outputs 3.
		while (clustersQueue.size() != 0 && numCl < maxClusters * 2) {
			Cluster  cluster = clustersQueue.poll();
			clusters.add(cluster);
			numCl++;
		}

		return clusters;
	}

	/**
	 * Builds a tree with the main query as its root (id 1). Each cluster becomes a child labelled
	 * with the first feature that sortByWeight returns, and the cluster's remaining features
	 * become grandchildren.
	 */
	private String makeJson(String MainQuery, int maxClusters, Vector<Cluster> clusters) throws Exception{
	JSONObject clusters_json = new JSONObject();
		clusters_json.put("id",1);
		clusters_json.put("label", MainQuery);
		
		// With no clusters, the root is returned without a children key.
		if(clusters == null || clusters.size() == 0){
			return clusters_json.toString();
		}
		
	JSONArray children = new JSONArray(); //Jsonarray
	// Ids are handed out in visiting order: two clusters with three features and one feature get
	// ids 2 and 5, and the first cluster's grandchildren get 3 and 4.
	int nodeid = 2;
	for(int i = 0; i<maxClusters && i<clusters.size(); i++){
		
		JSONObject child_json = new JSONObject();
		Cluster cluster = clusters.get(i);
		
		DocVector keywords = cluster.keywords;
		
		Feature[] feats= keywords.sortByWeight(); // sort

		// A cluster with no features still adds an empty object to children.
		if(feats.length>0){
			
			child_json.put("id",nodeid++);
			child_json.put("score","1"); 
			child_json.put("label", feats[0]._string);
			
			JSONArray node_children = new JSONArray();
			for(int ch = 1; ch<feats.length; ch++){
				
				JSONObject second_level_node = new JSONObject();
				
				second_level_node.put("id",nodeid++);
				second_level_node.put("score","3"); 
				second_level_node.put("color", "#FF5E00");
				second_level_node.put("label", feats[ch]._string);
				node_children.put(second_level_node);
				
			}
			
			// A cluster with only one feature gets an empty children array.
			child_json.put("children", node_children);
		}
		children.put(child_json);
	}
	clusters_json.put("children", children);
	return clusters_json.toString();
}

	@Override
	public void StartLog(long RequestID, String FunctionName) {
		LogUtil.Searcher.info("[{}] Start {}", RequestID, FunctionName);
	}

	@Override
	public void ExcuteErrorLog(long RequestID, String ErrorMessage) {
		LogUtil.Searcher.error(ErrorMessage);
	}

	@Override
	public void EndLog(long RequestID, long RunTime) {
		LogUtil.Searcher.info("[{}] Task Finished [{}ms]", RequestID, RunTime);
	}

	@Override
	protected void doExecute(DeepTopicRankDataSetInput request,
			AbstractResponser<DeepTopicRankDataSetOutput> responser) {
		DeepTopicRankDataSetOutput ResultInfo = new DeepTopicRankDataSetOutput();

		// A max cache size of -1 turns the cache off; otherwise CacheObject is passed the request,
		// the empty output and this handler.
		if (IN2DORProperties.m_MaxCacheSize != -1) {
			long time = System.currentTimeMillis();
			this.StartLog(responser.getRequestID(), request.getFunctionName()
					+ " From Cache");
			// The cache call returns the output object to use, so ResultInfo is reassigned.
			ResultInfo = (DeepTopicRankDataSetOutput) CacheObject.getCacheorServerDatas(
					responser.getRequestID(), request, ResultInfo, this);
			this.EndLog(responser.getRequestID(),
					(System.currentTimeMillis()) - time);
		} else {
			WorkHandle.Excute.Run(responser.getRequestID(), this, request,
					ResultInfo);
		}
		// The response is sent even on error, and onFailure is called after it, so a failed
		// request reaches both callbacks.
		responser.onResponse(ResultInfo);
		if (!ResultInfo.isOK()) {
			responser.onFailure(ResultInfo.getErrorCode(),
					ResultInfo.getErorrMessage());
		}
	}
	
	@Override
	protected void registerHandler(AbstractHandlers handler) {
		// Binds this handler to the RPC name "DeepTopicRank", the same name both data sets put in
		// FunctionName.
		handler.registerRPCHandler("DeepTopicRank", this);
	}
}
