// A small stand-in for the result model of an outside Korean tagger, written from its callers.
package com.knu.lea.api.util;

import java.util.ArrayList;
import java.util.List;

/** JSON: {"sentence":[{"text":..,"morp":[{"lemma":..,"type":..}],"ne":[{"text":..,"tag":..}]}]} */
public class Tag {
	public static class Analysis {
		public List<Sentence> sentence = new ArrayList<Sentence>();
	}

	public static class Sentence {
		public String text;
		public List<Morph> morp = new ArrayList<Morph>();
		public List<NamedEntity> ne = new ArrayList<NamedEntity>();
	}

	public static class Morph {
		public String lemma;
		public String type;

		public Morph() {}
		public Morph(String lemma, String type) { this.lemma = lemma; this.type = type; }
	}

	public static class NamedEntity {
		public String text;
		public String tag;

		public NamedEntity() {}
		public NamedEntity(String text, String tag) { this.text = text; this.tag = tag; }
	}
}
