// A small stand-in for the maker's text-mining engine (analysis-mode bit layout), written from its callers.
package com.syrovia.tms3.util;

/** Mode = type bits (0-31) | language bits (32-47) | option bits (48-63). */
public class TYPE {
	public static final long TYPE_MASK = 0xFFFFFFFFL, LANG_MASK = 0xFFFFL << 32, OPTION_MASK = 0xFFFFL << 48;
	public static final long KOR = 1L << 32, ENG = 1L << 33, JPN = 1L << 34, CHI = 1L << 35;
	public static final long MORPH = 0x80L, CHUNK = 0x100L, FEATURE = 0x200L, TOPIC = 0x400L, NE = 0x800L, POS = 0x1000L, TRINDEX = 0x8000L;
	private static final String[] LANGS = {"KOR", "ENG", "JPN", "CHI"};
	private static final String[] TYPES = {"TERM", "TERMS", "TOKENS", "UNIGRAM", "UNIGRAM_IDX", "BIGRAM", "BIGRAM_IDX", "MORPH",
		"CHUNK", "FEATURE", "TOPIC", "NE", "POS", null, null, "TRINDEX", null, null, "TRIGRAM", "TRIGRAM_IDX"};

	public static long getType(long mode) { return mode & TYPE_MASK; }
	public static long getLang(long mode) { return mode & LANG_MASK; }
	public static long getOption(long mode) { return mode & OPTION_MASK; }
	public static long omitCurrStatus(long type, long bit) { return type & ~bit; }

	public static long getLangNum(String lang) {
		if (lang == null) return 0;
		String l = lang.trim().toUpperCase();
		if (l.equals("JAP")) l = "JPN";
		if (l.equals("CHN")) l = "CHI";
		for (int i = 0; i < LANGS.length; i++)
			if (LANGS[i].equals(l)) return 1L << (32 + i);
		return 0;
	}

	/** Name of the lowest language bit, "" when none. */
	public static String getLangStr(long mode) {
		for (int i = 0; i < LANGS.length; i++)
			if ((mode & (1L << (32 + i))) != 0) return LANGS[i];
		return "";
	}

	/** Type bits of the stream a feature method reads (TOKEN/WEIGHTED read the raw text and get none). */
	public static long getTypeFromFeatureMethod(String method) {
		if (method == null) return FEATURE;
		switch (method.toUpperCase()) {
			case "CHUNK": return CHUNK;
			case "TRINDEX": return TRINDEX;
			case "TOPIC": return TOPIC;
			case "MORPH": return MORPH;
			case "TOKEN": case "WEIGHTED": return 0;
			default: return FEATURE;
		}
	}

	public static String toString(long mode) {
		StringBuilder sb = new StringBuilder(getLangStr(mode));
		for (int i = 0; i < TYPES.length; i++)
			if ((mode & (1L << i)) != 0) sb.append(sb.length() > 0 ? "|" : "").append(TYPES[i] != null ? TYPES[i] : "0x" + Long.toHexString(1L << i));
		if (getOption(mode) != 0) sb.append("|OPT 0x").append(Long.toHexString(getOption(mode)));
		return sb.toString();
	}
}
