// A small stand-in for the maker's text-mining engine (document clustering and topic ranking), written from its callers.
package com.syrovia.tms3.clustering;

import com.syrovia.tms3.common.Cluster;
import com.syrovia.tms3.common.DocVector;
import com.syrovia.tms3.common.Feature;
import com.syrovia.tms3.common.TMSDocument;
import com.syrovia.tms3.common.Topic;
import com.syrovia.tms3.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/** Terms come from TMSDocument.analysis: tokens split on blanks and punctuation, "term|weight" read as weighted. */
public class ClusteringEngine {
	private static final int CANDIDATES = 30, TOPICS = 10;
	private static volatile Set<String> stopwords = Collections.emptySet();

	public static void initResource() { stopwords = ResourceManager.getInstance().getStopwords(); }

	// ---- terms of the documents ----
	private static Set<String> queryWords(String query) {
		return new HashSet<String>(Arrays.asList(query == null ? new String[0] : query.toLowerCase().split("\\s+")));
	}

	static Map<String, Double> terms(String text, Set<String> skip) {
		Map<String, Double> tf = new LinkedHashMap<String, Double>();
		if (text == null) return tf;
		for (String tok : text.split("[^\\p{L}\\p{N}_|.]+")) {
			double w = 1;
			int bar = tok.lastIndexOf('|');
			if (bar >= 0) {
				try { w = Double.parseDouble(tok.substring(bar + 1)); } catch (NumberFormatException e) { w = 1; }
				tok = tok.substring(0, bar);
			}
			tok = tok.replaceAll("^[._]+|[._]+$", "").toLowerCase();
			if (tok.isEmpty() || tok.matches("[\\d.]+") || (tok.length() < 2 && tok.charAt(0) < 0x2E80)
					|| stopwords.contains(tok) || skip.contains(tok)) continue;
			tf.merge(tok, w, Double::sum);
		}
		return tf;
	}

	private static List<Map<String, Double>> vectors(Vector<TMSDocument> docs, Set<String> skip) {
		List<Map<String, Double>> l = new ArrayList<Map<String, Double>>();
		for (TMSDocument d : docs) l.add(terms(d.analysis, skip));
		return l;
	}

	private static DocVector docFreq(List<Map<String, Double>> vs) {
		DocVector df = new DocVector();
		for (Map<String, Double> v : vs)
			for (String t : v.keySet()) df.setWeight(t, df.getWeight(t) + 1);
		return df;
	}

	private static Feature[] top(Feature[] fs, int n) { return n >= 0 && fs.length > n ? Arrays.copyOf(fs, n) : fs; }

	private static double round(double d) { return Math.round(d * 10000) / 10000.0; }

	// ---- clustering ----
	public Vector<Cluster> getDocumentsClustersWithQuery(String query, Vector<TMSDocument> docs, int level, int maxDocByClust) {
		List<Map<String, Double>> vs = vectors(docs, queryWords(query));
		Feature[] cand = top(docFreq(vs).sortByWeight(), CANDIDATES);
		Vector<Topic> topics = new Vector<Topic>();
		for (Feature f : cand) {
			DocVector v = new DocVector();
			for (int i = 0; i < vs.size(); i++)
				if (vs.get(i).containsKey(f._string)) v.setWeight("d" + i, vs.get(i).get(f._string));
			topics.add(new Topic(f._string, f._d, v));
		}
		Vector<Vector<Topic>> groups = HAC.doClustering(topics);
		List<List<Integer>> members = new ArrayList<List<Integer>>();
		for (int g = 0; g < groups.size(); g++) members.add(new ArrayList<Integer>());
		for (int i = 0; i < vs.size(); i++) {
			int best = -1;
			double bs = 0;
			for (int g = 0; g < groups.size(); g++) {
				double s = 0;
				for (Topic t : groups.get(g)) s += vs.get(i).getOrDefault(t.name, 0.0);
				if (s > bs) { bs = s; best = g; }
			}
			if (best >= 0) members.get(best).add(i);
		}
		Vector<Cluster> result = new Vector<Cluster>();
		for (int g = 0; g < groups.size(); g++) {
			if (members.get(g).isEmpty()) continue;
			Cluster c = new Cluster();
			for (Topic t : groups.get(g)) c.keywords.setWeight(t.name, t.weight);
			addDocs(c, docs, members.get(g), null, maxDocByClust);
			c.internSimilarity = members.get(g).size();
			if (level > 1 && groups.get(g).size() > 1) {
				c.children = new Vector<Cluster>();
				for (Topic t : groups.get(g)) {
					Cluster ch = new Cluster();
					ch.keywords.setWeight(t.name, t.weight);
					addDocs(ch, docs, members.get(g), vs, maxDocByClust);
					ch.internSimilarity = ch.documents.size();
					if (!ch.documents.isEmpty()) c.children.add(ch);
				}
				Collections.sort(c.children);
			}
			result.add(c);
		}
		Collections.sort(result);
		int id = 1;
		for (Cluster c : result) c.id = id++;
		for (Cluster c : result)
			if (c.children != null) for (Cluster ch : c.children) ch.id = id++;
		return result;
	}

	/** Adds member documents (only those holding the cluster's keyword when vs is given), at most max when max > 0. */
	private static void addDocs(Cluster c, Vector<TMSDocument> docs, List<Integer> idx, List<Map<String, Double>> vs, int max) {
		String kw = c.keywords.weights.keySet().iterator().next();
		for (int i : idx)
			if ((max <= 0 || c.documents.size() < max) && (vs == null || vs.get(i).containsKey(kw))) c.documents.add(docs.get(i).uri);
	}

	// ---- keyword lists ----
	/** Terms spread over many documents: df/N * log(1 + total frequency). */
	public Feature[] getSubjects(String query, Vector<TMSDocument> docs) {
		List<Map<String, Double>> vs = vectors(docs, queryWords(query));
		DocVector df = docFreq(vs), tf = totalFreq(vs), r = new DocVector();
		for (String t : df.weights.keySet()) r.setWeight(t, round(df.getWeight(t) / vs.size() * Math.log(1 + tf.getWeight(t))));
		return r.sortByWeight();
	}

	/** Terms by total frequency. */
	public Feature[] getTopNFeature(String query, Vector<TMSDocument> docs) {
		return totalFreq(vectors(docs, queryWords(query))).sortByWeight();
	}

	private static DocVector totalFreq(List<Map<String, Double>> vs) {
		DocVector tf = new DocVector();
		for (Map<String, Double> v : vs)
			for (Map.Entry<String, Double> e : v.entrySet()) tf.setWeight(e.getKey(), tf.getWeight(e.getKey()) + e.getValue());
		return tf;
	}

	// ---- topic ranking ----
	/** Candidate topic terms by document frequency in the result set. */
	public Feature[] getTRCandidates(String query, Vector<TMSDocument> docs) {
		return docFreq(vectors(docs, queryWords(query))).sortByWeight();
	}

	/** Ranks candidates by association with the query: cooccurrence^2 / document frequency. */
	public Feature[] getTopicsRanked(DocVector candDF, DocVector codF, int max) {
		DocVector r = new DocVector();
		for (String t : candDF.weights.keySet()) {
			double cod = codF.getWeight(t), df = candDF.getWeight(t);
			if (cod > 0 && df > 0) r.setWeight(t, round(cod * cod / df));
		}
		return top(r.sortByWeight(), max);
	}

	/** Groups ranked topics by their cooccurrence rows; keywords carry the ranking score. */
	public Vector<Cluster> getClusters(Feature[] topicsDF, Feature[] related, HashMap<String, DocVector> cooc) {
		Map<String, Double> score = new HashMap<String, Double>();
		for (Feature f : related) score.put(f._string, f._d);
		Vector<Topic> topics = new Vector<Topic>();
		for (Feature f : topicsDF)
			if (f != null && cooc.get(f._string) != null) topics.add(new Topic(f._string, score.getOrDefault(f._string, f._d), cooc.get(f._string)));
		Vector<Cluster> result = new Vector<Cluster>();
		for (Vector<Topic> g : HAC.doClustering(topics)) {
			Cluster c = new Cluster();
			for (Topic t : g) c.keywords.setWeight(t.name, t.weight);
			c.internSimilarity = c.keywords.getSumWeight();
			result.add(c);
		}
		Collections.sort(result);
		for (int i = 0; i < result.size(); i++) result.get(i).id = i + 1;
		return result;
	}

	/** Per query: its top topics, each with the terms found in the same documents (count of shared documents). */
	public HashMap<Feature, DocVector> getTopicRankOwlim(LinkedHashMap<String, Vector<TMSDocument>> sets, int depth, int maxByNode) {
		HashMap<Feature, DocVector> result = new HashMap<Feature, DocVector>();
		for (Map.Entry<String, Vector<TMSDocument>> e : sets.entrySet()) {
			List<Map<String, Double>> vs = vectors(e.getValue(), queryWords(e.getKey()));
			Feature[] cand = top(docFreq(vs).sortByWeight(), CANDIDATES);
			for (Feature t : top(cand, TOPICS)) {
				DocVector rel = new DocVector();
				for (Feature u : cand) {
					if (u.equals(t)) continue;
					int n = 0;
					for (Map<String, Double> v : vs) if (v.containsKey(t._string) && v.containsKey(u._string)) n++;
					if (n > 0) rel.setWeight(u._string, n);
				}
				DocVector cut = new DocVector();
				for (Feature f : top(rel.sortByWeight(), maxByNode > 0 ? maxByNode : TOPICS)) cut.setWeight(f);
				result.put(t, cut);
			}
		}
		return result;
	}

	// ---- named entities ("text:TAG," lists) ----
	public String getNETopicRank(Vector<TMSDocument> docs) { return getNETopicRank(docs, null); }

	/** Entities by the number of documents naming them, as "text:TAG:count" joined by ','; only the given tags when any. */
	public String getNETopicRank(Vector<TMSDocument> docs, ArrayList<String> tags) {
		DocVector count = new DocVector();
		for (TMSDocument d : docs) {
			if (d.analysis == null) continue;
			Set<String> seen = new HashSet<String>();
			for (String ent : d.analysis.split(",")) {
				int p = ent.lastIndexOf(':');
				if (p <= 0 || (tags != null && !tags.contains(ent.substring(p + 1).trim()))) continue;
				String key = ent.trim();
				if (seen.add(key)) count.setWeight(key, count.getWeight(key) + 1);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Feature f : count.sortByWeight()) sb.append(sb.length() > 0 ? "," : "").append(f._string).append(':').append((long) f._d);
		return sb.toString();
	}
}
