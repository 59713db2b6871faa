/*
 * Holds the shared constant vocabulary of the indexing and search engine: tokenizer and analyzer
 * names with their bit-flag codes, source-type codes, sort and query type names,
 * structured-document field names, working-directory names and the names of index, search and
 * miscellaneous functions. The two lookup methods upper-case a name and read its code from an
 * unmodifiable map, returning -1 when the name is unknown. The maps are built once when the class
 * loads and every field is static and final, so no call order is needed.
 */
package com.syrovia.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Const {
	public static final String NIL = "";

	/**
	 * Character 164 is '¤', the same character that SPS holds as a one-character String, so the
	 * char and String forms can be used interchangeably.
	 */
	public static final char   SP  = 164;
	public static final String SPS = "¤";

	public static final String TAXDIR = "taxonomy";
	public static final String UID    = "_id";
	public static final String TMID   = "_index_time";

	/**
	 * Appending a suffix to a language name builds an analyzer key, e.g. "KOR" + "_BIGRAM" gives
	 * "KOR_BIGRAM", which AnalyzerCode maps; "KOR" + "_MORPH" has no entry there.
	 */
	public static final String TOKENIZER_SUFFIX_MORPH  = "_MORPH";
	public static final String TOKENIZER_SUFFIX_BIGRAM = "_BIGRAM";

	public static final String TOKENIZER_TERM    = "TERM";
	public static final String TOKENIZER_TERMS   = "TERMS";
	public static final String TOKENIZER_TOKENS  = "TOKENS";
	public static final String TOKENIZER_UNIGRAM = "UNIGRAM";
	public static final String TOKENIZER_BIGRAM  = "BIGRAM";
	public static final String TOKENIZER_TRIGRAM = "TRIGRAM";

	public static final String TOKENIZER_KOR = "KOR";
	public static final String TOKENIZER_JPN = "JPN";
	public static final String TOKENIZER_ENG = "ENG";
	public static final String TOKENIZER_CHI = "CHI";

	public static final String TOKENIZER_KOR_BIGRAM = "KOR_BIGRAM";
	public static final String TOKENIZER_JPN_BIGRAM = "JPN_BIGRAM";
	public static final String TOKENIZER_ENG_BIGRAM = "ENG_BIGRAM";
	public static final String TOKENIZER_CHI_BIGRAM = "CHI_BIGRAM";
	public static final String TOKENIZER_KOR_TOPIC  = "KOR_TOPIC";
	/**
	 * Unlike the other tokenizer names here, "KOR_HYBRID" has no entry in AnalyzerCode, so
	 * getAnalyzerCode returns -1 for it.
	 */
	public static final String TOKENIZER_KOR_HYBRID  = "KOR_HYBRID";
	public static final String TOKENIZER_KOR_POS  = "KOR_POS";

	/**
	 * The codes 0, 1 and 2 equal TYPE_TEXT, TYPE_HTML and TYPE_DORXML. The double-brace HashMap is
	 * wrapped as unmodifiable, so any later put throws UnsupportedOperationException.
	 */
	public static final Map<String, Integer> SourceTypeCode =
		Collections.unmodifiableMap(new HashMap<String, Integer>() {{
			put("TEXT", 0);
			put("HTML", 1);
			put("DORXML", 2);
		}});

	/**
	 * Each code is a bit set. Bits 32 to 35 pick the language, bit 7 is shared by all four
	 * language tokenizers, and bit 5 is BIGRAM's own code. For example, KOR_BIGRAM is 2^32 + 2^7 +
	 * 2^5 = 4294967456, so a bitwise AND with BIGRAM's code (32) is nonzero for it, and an AND
	 * with KOR's code is nonzero for KOR, KOR_BIGRAM, KOR_TOPIC and KOR_POS.
	 */
	public static final Map<String, Long> AnalyzerCode =
		Collections.unmodifiableMap(new HashMap<String, Long>() {{
			put("TERM", 1L);

			// TERMS auto token filter
			put("TERMS", 1L << 1);
			put("TOKENS", 1L << 2);

			put("BIGRAM", 1L << 5);
			put("UNIGRAM", 1L << 3);
			put("TRIGRAM", 1L << 18);

			// language specified tokenizer
			put("KOR", (1L << 32) | (1L << 7));
			put("JPN", (1L << 34) | (1L << 7));
			put("ENG", (1L << 33) | (1L << 7));
			put("CHI", (1L << 35) | (1L << 7));

			put("KOR_BIGRAM", (1L << 32) | (1L << 7) | (1L << 5));
			put("JPN_BIGRAM", (1L << 34) | (1L << 7) | (1L << 5));
			put("ENG_BIGRAM", (1L << 33) | (1L << 7) | (1L << 5));
			put("CHI_BIGRAM", (1L << 35) | (1L << 7) | (1L << 5));

			// TOPIC,POS-tagger,NE-tagger ...
			put("KOR_TOPIC", (1L << 32) | (1L << 10));

			// Index Only Analysis
			put("KOR_POS", (1L << 32) | (1L << 12));

		}});

	/**
	 * A null name returns -1 without a lookup, and the name is upper-cased first, so "kor_bigram"
	 * finds 4294967456. Because -1 has every bit set in two's complement, it matches every flag in
	 * a bitwise test, so compare the result against -1 before masking.
	 */
	public static long getAnalyzerCode(String analyzer) {
		if (analyzer == null)
			return -1;

		Long rValue = AnalyzerCode.get(analyzer.toUpperCase());

		if (rValue == null)
			rValue = -1L;

		return rValue;
	};

	/**
	 * Matching is case-insensitive, so "html" gives 1, and an unknown name gives -1. The argument
	 * must not be null, since toUpperCase is called on it before any check.
	 */
	public static int getSourceTypeCode(String SourceType) {
		Integer rValue = SourceTypeCode.get(SourceType.toUpperCase());

		if (rValue == null)
			rValue = -1;

		return rValue;
	};

	// Custom Field type in FieldSelector
	public static final String GENERIC_TYPE_INTEGER = "int";
	public static final String GENERIC_TYPE_LONG    = "long";
	public static final String GENERIC_TYPE_FLOAT   = "float";
	public static final String GENERIC_TYPE_DOUBLE  = "double";

	// Custom Sort field type
	public static final String SORT_STRING = "STRING";

	public static final String SORT_SCORE = "SCORE";

	public static final String SORT_DOC = "DOC";

	public static final String SORT_HUGE_STRING = "HUGE_STRING";

	public static final String SORT_GEO = "GEO_DISTANCE";

	// Custom Query type
	public static final String QUERY_TYPE_QUERYPARSER = "QUERYPARSER";

	public static final String QUERY_TYPE_TERMQUERY = "TERMQUERY";

	public static final String QUERY_TYPE_PREFIXQUERY = "PREFIXQUERY";

	public static final String QUERY_TYPE_RANGEQUERY = "RANGEQUERY";

	/**
	 * The constant is named for a path query, but its value is "FACETQUERY", so matching is done
	 * on that string.
	 */
	public static final String QUERY_TYPE_PATHQUERY = "FACETQUERY";

	public static final String QUERY_TYPE_DEEPQUERY = "DEEPQUERY";

	public static final String QUERY_TYPE_REGEXPQUERY = "REQEXPQUERY";

	/**
	 * The ordinals are EMPTY=0, TEXT=1, HTML=2 and DORXML=3, one higher than the TYPE_* codes and
	 * the SourceTypeCode values, because EMPTY takes 0.
	 */
	public static enum INDEX_SOURCE_TYPE {EMPTY, TEXT, HTML, DORXML}
	public static final byte[] hex = new byte[] {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '0'};
	public static final byte[] nil = new byte[1];
	public static final String SOURCE_TYPE_TEXT = "TEXT";

	public static final String SOURCE_TYPE_HTML = "HTML";

	public static final String SOURCE_TYPE_DORXML = "DORXML";

	public static final int TYPE_TEXT = 0;

	public static final int TYPE_HTML = 1;

	public static final int TYPE_DORXML = 2;

	public static final String DOR_FIELDS = "DOR_FIELDS";

	public static final String DOR_FIELD_TEXT = "DOR_TEXT";

	public static final String DOR_FIELD_CELL = "DOR_CELL";

	public static final String DOR_FIELD_IMAGE = "DOR_IMAGE";

	public static final String DOR_FIELD_OBJECT = "DOR_OBJECT";

	/**
	 * The non-zero values are distinct powers of two, so they combine as flags; for example, TEXT
	 * | POS = 3 asks for both the text and the position field.
	 */
	public static final int DOR_RETURN_FIELD_NULL = 0;

	public static final int DOR_RETURN_FIELD_TEXT = 1;

	public static final int DOR_RETURN_FIELD_POS = 2;

	public static final int DOR_RETURN_FIELD_TYPE = 4;

	public static final String DOR_FIELD_TEXT_RESEVED = "KAY_0505_TEXT";

	public static final String DOR_FIELD_POS_RESEVED = "KAY_0505_POS";

	public static final String DOR_FIELD_TYPE_RESEVED = "KAY_0505_TYPE";

	/**
	 * This covers only the four field-kind names, not the DOR_FIELDS group name.
	 */
	public static final String[] dorFields = { DOR_FIELD_TEXT, DOR_FIELD_CELL, DOR_FIELD_IMAGE, DOR_FIELD_OBJECT };

	// protocol과 별개의 in2rush 지정 디렉터리 내 하위 디렉터리 명.
	public static final String IN2DIR_INDEX = "index";

	public static final String IN2DIR_TEMP = "temp";

	public static final String IN2DIR_CONF = "conf";

	public static final String IN2DIR_LOGS = "logs";

	public static final String IN2DIR_INDEXWORK = "index_work";

	public static final String IN2DIR_INDEXTEMP = "index_temp";

	public static final String IN2DIR_INDEXQUEUE = "index_queue";

	public static final String IN2DIR_INDEXBACKUP = "index_backup";

	public static final String IN2DIR_CLONEQUEUE = "clone_queue";

	public static final String SEGMENT = "segments";

	/**
	 * This evaluates to "segments.gen".
	 */
	public static final String SEGFILE = SEGMENT + ".gen";

	public static final String USELOCK = ".UseLock";

	public static final String DEFALUT_LOGOK = "OK";

	public static final int ERROR_CONNECT = -99;

	/**
	 * These are the byte widths of Java's short, int and long types.
	 */
	public static final int SHORT_SIZE = 2;

	public static final int INT_SIZE = 4;

	public static final int LONG_SIZE = 8;

	public static final String GeneralIndex = "GeneralIndex";

	public static final String processBackup = "processBackup";

	public static final String processMerge = "processMerge";

	public static final String processOptimize = "processOptimize";

	public static final String processRecover = "processRecover";

	public static final String processReplace = "processReplace";

	public static final String CloneIndex = "CloneIndex";

	public static final String UpdateIndex = "UpdateIndex";

	public static final String FieldUpdate = "FieldUpdate";

	public static final String GeneralDelete = "GeneralDelete";

	public static final String releaseIndexWriter = "releaseIndexWriter";

	public static final String DropIndex = "DropIndex";

	public static final String UpdateDocumentBoost = "UpdateDocumentBoost";

	public static final String TermExtract = "TermExtract";

	public static final String DeleteDocumentOfIndex = "DeleteDocumentOfIndex";

	public static final String synchIndex = "synchIndex";

	/**
	 * This holds 12 names. CloneIndex, UpdateIndex, releaseIndexWriter and synchIndex are listed
	 * in MiscFunction instead, and each function-name constant appears in exactly one of the three
	 * arrays.
	 */
	public static final String[] IndexFunction = { DeleteDocumentOfIndex, GeneralIndex, processBackup, processMerge,
			processOptimize, processRecover, processReplace, FieldUpdate, GeneralDelete, DropIndex, UpdateDocumentBoost,
			TermExtract };

	public static final String GeneralSearch = "GeneralSearch";

	public static final String GeneralIndexQuery = "GeneralIndexQuery";

	public static final String NEWCluster = "NEWCluster";

	public static final String OwlimOldSearch = "OwlimOldSearch";

	public static final String OwlimNewSearch = "OwlimNewSearch";

	public static final String TopNSearch = "TopNSearch";

	public static final String NETopicRank = "NETopicRank";

	public static final String SubjectSearch = "SubjectSearch";

	public static final String updateSortField = "updateSortField";

	public static final String GetSearchAccumulation = "GetSearchAccumulation";

	public static final String LockSearcher = "LockSearcher";

	public static final String clearSearchCache = "clearSearchCache";

	public static final String ReloadCluster = "ReloadCluster";

	public static final String SimSearch = "SimSearch";

	public static final String SummaryDocumnet = "SummaryDocumnet";

	public static final String GeneralStatistics = "GeneralStatistics";

	public static final String FacetSearch = "FacetSearch";

	public static final String FacetSimSearch = "FacetSimSearch";

	public static final String DeepTopicRank = "DeepTopicRank";

	/**
	 * This holds 18 names. ReloadCluster is listed in MiscFunction rather than here.
	 */
	public static final String[] SearchFunction = { GeneralSearch, GeneralIndexQuery, NEWCluster, OwlimOldSearch,
			OwlimNewSearch, NETopicRank, SubjectSearch, updateSortField, GetSearchAccumulation, TopNSearch,
			LockSearcher, clearSearchCache, SimSearch, SummaryDocumnet, GeneralStatistics, FacetSearch, FacetSimSearch,
			DeepTopicRank };

	public static final String GetFileList = "GetFileList";

	public static final String LogStatistics = "LogStatistics";

	public static final String ParallelContainer = "ParallelContainer";

	public static final String IsDocumentDeletedOfIndex = "IsDocumentDeletedOfIndex";

	public static final String GetDocumentOfIndex = "GetDocumentOfIndex";

	public static final String GetFieldNamesOfIndex = "GetFieldNamesOfIndex";

	public static final String ListIndexOfDir = "ListIndexOfDir";

	public static final String MorphAnalysis = "MorphAnalysis";

	public static final String SocketLogSwitch = "SocketLogSwitch";

	public static final String GetFileListOfIndex = "GetFileListOfIndex";

	public static final String ExternExcutalbe = "ExternExcutable";

	public static final String TerminateServer = "TerminateServer";

	/**
	 * This holds 16 names: the eleven declared just above it plus five index or search names that
	 * the other two arrays leave out.
	 */
	public static final String[] MiscFunction = { GetFileList, LogStatistics, ParallelContainer, IsDocumentDeletedOfIndex,
			GetDocumentOfIndex, GetFieldNamesOfIndex, ListIndexOfDir, MorphAnalysis, SocketLogSwitch,
			GetFileListOfIndex, CloneIndex, UpdateIndex, releaseIndexWriter, ReloadCluster, ExternExcutalbe, synchIndex };
}
