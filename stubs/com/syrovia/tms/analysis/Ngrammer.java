// A small stand-in for the maker's text-mining engine (character n-grams), written from its callers.
package com.syrovia.tms.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * Character n-grams of the words of a text (a word = a run of letters/digits), joined by spaces.
 * The *Ex forms (index side) also bridge the gap between neighbouring words, so text written
 * without spaces still matches; bigramIg drops all spaces first; Strict* never bridge words.
 */
public class Ngrammer {
	private static List<String> words(String s) {
		List<String> l = new ArrayList<String>();
		if (s == null) return l;
		for (String w : s.split("[^\\p{L}\\p{N}]+"))
			if (w.length() > 0) l.add(w);
		return l;
	}

	private static String grams(List<String> words, int n, boolean bridge) {
		StringBuilder sb = new StringBuilder();
		for (int w = 0; w < words.size(); w++) {
			String word = words.get(w);
			if (word.length() <= n) add(sb, word);
			else for (int i = 0; i + n <= word.length(); i++) add(sb, word.substring(i, i + n));
			if (bridge && w + 1 < words.size()) {
				String next = words.get(w + 1), both = word + next;
				for (int i = Math.max(0, word.length() - n + 1); i < word.length() && i + n <= both.length(); i++)
					add(sb, both.substring(i, i + n));
			}
		}
		return sb.toString();
	}

	private static void add(StringBuilder sb, String g) {
		if (sb.length() > 0) sb.append(' ');
		sb.append(g);
	}

	/** Single characters, but runs of ASCII letters/digits stay whole words. */
	public static String unigram(String s) {
		StringBuilder sb = new StringBuilder();
		for (String w : words(s)) {
			if (w.matches("[A-Za-z0-9]+")) { add(sb, w); continue; }
			for (String part : w.split("(?<=[^A-Za-z0-9])|(?=[^A-Za-z0-9])")) add(sb, part);
		}
		return sb.toString();
	}

	/** Every letter/digit is a token. */
	public static String StrictUnigram(String s) { return grams(words(s), 1, false); }

	public static String bigram(String s) { return grams(words(s), 2, false); }

	public static String StrictBigram(String s) { return grams(words(s), 2, false); }

	public static String bigramEx(String s) { return grams(words(s), 2, true); }

	public static String bigramIg(String s) {
		List<String> one = new ArrayList<String>();
		one.add(String.join("", words(s)));
		return grams(one, 2, false);
	}

	public static String trigram(String s) { return grams(words(s), 3, false); }

	public static String trigramEx(String s) { return grams(words(s), 3, true); }
}
