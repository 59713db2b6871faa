// A small stand-in for the result model of an outside Korean tagger (JSON reading), written from its callers.
package com.knu.lea.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.knu.lea.api.util.Tag.Analysis;
import com.knu.lea.api.util.Tag.Sentence;

public class JsonUtil {
	private static final Gson GSON = new Gson();

	/** null when the text is empty or no tagger JSON; missing lists come back empty. */
	public static Analysis JsonToTaggedObject(String json) {
		if (json == null || json.trim().isEmpty()) return null;
		try {
			Analysis a = GSON.fromJson(json, Analysis.class);
			if (a == null) return null;
			if (a.sentence == null) a.sentence = new java.util.ArrayList<Sentence>();
			for (Sentence s : a.sentence) {
				if (s.morp == null) s.morp = new java.util.ArrayList<>();
				if (s.ne == null) s.ne = new java.util.ArrayList<>();
			}
			return a;
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String TaggedObjectToJson(Analysis a) { return GSON.toJson(a); }
}
