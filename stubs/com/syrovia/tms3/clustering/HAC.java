// A small stand-in for the maker's text-mining engine (hierarchical agglomerative clustering), written from its callers.
package com.syrovia.tms3.clustering;

import com.syrovia.tms3.common.Topic;

import java.util.Vector;

/** Average-link clustering of topics by the cosine of their vectors. */
public class HAC {
	/** most merges per run */
	public static int ITERATIONS = 100;
	/** groups less similar than this are not merged */
	public static double THRESHOLD = 0.3;

	public static Vector<Vector<Topic>> doClustering(Vector<Topic> topics) {
		Vector<Vector<Topic>> groups = new Vector<Vector<Topic>>();
		for (Topic t : topics) {
			Vector<Topic> g = new Vector<Topic>();
			g.add(t);
			groups.add(g);
		}
		for (int it = 0; it < ITERATIONS && groups.size() > 1; it++) {
			int bi = -1, bj = -1;
			double best = THRESHOLD;
			for (int i = 0; i < groups.size(); i++)
				for (int j = i + 1; j < groups.size(); j++) {
					double s = similarity(groups.get(i), groups.get(j));
					if (s >= best) { best = s; bi = i; bj = j; }
				}
			if (bi < 0) break;
			groups.get(bi).addAll(groups.remove(bj));
		}
		return groups;
	}

	private static double similarity(Vector<Topic> a, Vector<Topic> b) {
		double s = 0;
		for (Topic x : a)
			for (Topic y : b) s += x.vector.cosine(y.vector);
		return s / (a.size() * b.size());
	}
}
