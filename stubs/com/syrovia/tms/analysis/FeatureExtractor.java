// A small stand-in for the maker's text-mining engine (feature term extraction), written from its callers.
package com.syrovia.tms.analysis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeatureExtractor {
	/**
	 * Merges the terms of several streams (blank-separated; "term|weight" carries its own weight,
	 * "a_b" is a chunk, split into its parts unless useChunk) into at most max rows {term, weight},
	 * heaviest first. A term weighs sum over streams of boost * (1 + ln tf), scaled so the top is 1.
	 */
	public static String[][] MakeFeature(String[] streams, double[] boosts, boolean[] useChunk, int max) {
		Map<String, Double> total = new LinkedHashMap<String, Double>();
		for (int i = 0; streams != null && i < streams.length; i++) {
			if (streams[i] == null) continue;
			Map<String, Double> tf = new LinkedHashMap<String, Double>();
			for (String tok : streams[i].trim().split("\\s+")) {
				double w = 1;
				int bar = tok.lastIndexOf('|');
				if (bar > 0) {
					try { w = Double.parseDouble(tok.substring(bar + 1)); } catch (NumberFormatException e) { w = 1; }
					tok = tok.substring(0, bar);
				}
				tok = tok.toLowerCase();
				boolean chunk = useChunk == null || i >= useChunk.length || useChunk[i];
				for (String t : chunk ? new String[] {tok} : tok.split("_"))
					if (t.length() > 0 && !t.matches("\\p{Punct}+")) tf.merge(t, w, Double::sum);
			}
			double boost = boosts != null && i < boosts.length ? boosts[i] : 1.0;
			for (Map.Entry<String, Double> e : tf.entrySet())
				total.merge(e.getKey(), boost * (e.getValue() >= 1 ? 1 + Math.log(e.getValue()) : e.getValue()), Double::sum);
		}
		List<Map.Entry<String, Double>> l = new ArrayList<Map.Entry<String, Double>>(total.entrySet());
		l.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
		int n = max >= 0 ? Math.min(max, l.size()) : l.size();
		double top = l.isEmpty() ? 1 : l.get(0).getValue();
		String[][] r = new String[n][2];
		for (int i = 0; i < n; i++) {
			r[i][0] = l.get(i).getKey();
			r[i][1] = Float.toString((float) (Math.round(l.get(i).getValue() / top * 10000) / 10000.0));
		}
		return r;
	}
}
