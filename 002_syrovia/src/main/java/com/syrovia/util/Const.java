/*
 * Gathers the program's shared constants in one final class with no methods and no instance state.
 * The constants are analyzer-suffix and analysis-type names with matching integer codes, source,
 * sort and query type names, DOR field names and flags, working-directory names, byte sizes, and
 * three arrays that sort operation names into index, search and miscellaneous groups. Other code
 * only reads these static members, so no call order applies.
 */
package com.syrovia.util;

/**
 * The String and int fields here are compile-time constants, so Java copies their values into each
 * class that uses them. After changing one, recompile its users as well. The arrays and the enum
 * are not copied this way.
 */
public final class Const {
	public static final String NIL = "";
	public static final String UID = "_id";

	public static final String ANALYZER_SUFFIX_MORPH = "_MORPH";
	public static final String ANALYZER_SUFFIX_BIGRAM = "_BIGRAM";

	/**
	 * The enum constant names match the SOURCE_TYPE strings below, so
	 * INDEX_SOURCE_TYPE.HTML.name() equals SOURCE_TYPE_HTML. EMPTY has no matching string.
	 */
	public static enum INDEX_SOURCE_TYPE {EMPTY, TEXT, HTML, DORXML}
	public static final String SOURCE_TYPE_TEXT = "TEXT";
	public static final String SOURCE_TYPE_HTML = "HTML";
	public static final String SOURCE_TYPE_DORXML = "DORXML";

	/**
	 * Each ANALYSIS_ string shares its suffix with one of the int codes below, for example
	 * ANALYSIS_KMA_BIGRAM and KMA_BIGRAM = 201. NESTREAM is the only code with no string here.
	 */
	public static final String ANALYSIS_NONE = "NONE";
	public static final String ANALYSIS_KEYWORD = "KEYWORD";
	public static final String ANALYSIS_TOKENS = "TOKENS";
	public static final String ANALYSIS_UNIGRAM = "UNIGRAM";
	public static final String ANALYSIS_OLDBIGRAM = "OLDBIGRAM";
	public static final String ANALYSIS_BIGRAM = "BIGRAM";
	public static final String ANALYSIS_KMA = "KMA";
	public static final String ANALYSIS_JMA = "JMA";
	public static final String ANALYSIS_EMA = "EMA";
	public static final String ANALYSIS_KMA_BIGRAM = "KMA_BIGRAM";
	public static final String ANALYSIS_JMA_BIGRAM = "JMA_BIGRAM";
	public static final String ANALYSIS_EMA_BIGRAM = "EMA_BIGRAM";
	public static final String ANALYSIS_KMA_TOPIC = "KMA_TOPIC";
	public static final String ANALYSIS_KMA_HYBRID = "KMA_HYBRID";

	/**
	 * The codes are grouped by hundreds. The n-gram kinds use the 50s. The three analyzers use 101
	 * to 103. Their bigram forms use 201 to 203 and keep the same last digit, so KMA is 101 and
	 * KMA_BIGRAM is 201. NONE is the only negative code.
	 */
	public static final int NONE = -1;
	public static final int KEYWORD = 0;
	public static final int TOKENS = 1;
	public static final int OLDBIGRAM = 50;
	public static final int UNIGRAM = 51;
	public static final int BIGRAM = 52;
	public static final int KMA = 101;
	public static final int JMA = 102;
	public static final int EMA = 103;
	public static final int KMA_BIGRAM = 201;
	public static final int JMA_BIGRAM = 202;
	public static final int EMA_BIGRAM = 203;
	public static final int KMA_TOPIC = 301;
	public static final int NESTREAM = 401;
	public static final int KMA_HYBRID = 501;

	public static final String FIX_TYPE_SHORT = "SHORT";
	public static final String FIX_TYPE_INT = "INT";
	public static final String FIX_TYPE_LONG = "LONG";

	/**
	 * These values are Java's primitive type keywords. The FIX_TYPE names above are upper-case and
	 * cover only the three integer widths.
	 */
	public static final String GENERIC_TYPE_SHORT = "short";
	public static final String GENERIC_TYPE_INTEGER = "int";
	public static final String GENERIC_TYPE_LONG = "long";
	public static final String GENERIC_TYPE_FLOAT = "float";
	public static final String GENERIC_TYPE_DOUBLE = "double";

	public static final String TYPE_STRING = "STRING";
	public static final String SORT_SCORE = "SCORE";
	public static final String SORT_DOC = "DOC";
	public static final String SORT_HUGE_STRING = "HUGE_STRING";
	public static final String SORT_GEO = "GEO_DISTANCE";

	public static final String QUERY_TYPE_QUERYPARSER = "QUERYPARSER";
	public static final String QUERY_TYPE_TERMQUERY = "TERMQUERY";
	public static final String QUERY_TYPE_PREFIXQUERY = "PREFIXQUERY";
	public static final String QUERY_TYPE_RANGEQUERY = "RANGEQUERY";

	public static final String DOR_FIELDS = "DOR_FIELDS";
	/**
	 * The DOR_TYPE values 0 to 3 match positions in dorFields, so dorFields[DOR_TYPE_IMAGE] is
	 * DOR_FIELD_IMAGE.
	 */
	public static final int DOR_TYPE_TEXT = 0;
	public static final int DOR_TYPE_CELL = 1;
	public static final int DOR_TYPE_IMAGE = 2;
	public static final int DOR_TYPE_OBJECT = 3;

	public static final String DOR_FIELD_TEXT = "DOR_TEXT";
	public static final String DOR_FIELD_CELL = "DOR_CELL";
	public static final String DOR_FIELD_IMAGE = "DOR_IMAGE";
	public static final String DOR_FIELD_OBJECT = "DOR_OBJECT";

	/**
	 * Each nonzero value is a distinct bit, so the values can be ORed together. TEXT | POS | TYPE
	 * gives 7, and (flags & DOR_RETURN_FIELD_POS) != 0 tests a single one. NULL, at 0, sets no
	 * bit.
	 */
	public static final int DOR_RETURN_FIELD_NULL = 0;
	public static final int DOR_RETURN_FIELD_TEXT = 1;
	public static final int DOR_RETURN_FIELD_POS = 2;
	public static final int DOR_RETURN_FIELD_TYPE = 4;

	public static final String DOR_FIELD_TEXT_RESEVED = "KAY_0505_TEXT";
	public static final String DOR_FIELD_POS_RESEVED = "KAY_0505_POS";
	public static final String DOR_FIELD_TYPE_RESEVED = "KAY_0505_TYPE";

	/**
	 * The array order must stay in step with the DOR_TYPE numbers above, because those numbers
	 * work as indices into it. Reordering the array would change which name each type gives.
	 */
	public static final String[] dorFields = {Const.DOR_FIELD_TEXT, Const.DOR_FIELD_CELL, Const.DOR_FIELD_IMAGE, Const.DOR_FIELD_OBJECT};

	public static final byte[] hex = new byte[] {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '0'};
	/**
	 * A one-element byte array. Java sets its only element to zero.
	 */
	public static final byte[] nil = new byte[1];

	public static final String SKIP_INDEX = ".";
	public static final String IN2DIR_INDEX = "index";
	public static final String IN2DIR_TEMP = "temp";
	public static final String IN2DIR_CONF = "conf";
	public static final String IN2DIR_LOGS = "logs";
	public static final String IN2DIR_INDEXWORK = "index_work";
	public static final String IN2DIR_INDEXTEMP = "index_temp";
	public static final String IN2DIR_INDEXQUEUE = "index_queue";
	public static final String IN2DIR_INDEXBACKUP = "index_backup";
	public static final String IN2DIR_INDEXLOCK = "index_lock";
	public static final String IN2DIR_CLONEQUEUE = "clone_queue";

	public static final String SEGMENT = "segments";
	public static final String SEGFILE = "segments.gen";
	public static final String USELOCK = ".UseLock";

	public static final String DEFALUT_LOGOK = "OK";
	public static final int ERROR_CONNECT = -99;

	/**
	 * Each size is a bit width divided by 8, giving 2, 4 and 8 bytes.
	 */
	public static final int SHORT_SIZE = Short.SIZE / Byte.SIZE;
	public static final int INT_SIZE = Integer.SIZE / Byte.SIZE;
	public static final int LONG_SIZE = Long.SIZE / Byte.SIZE;

	public static final String GeneralIndex = "GeneralIndex";
	public static final String processBackup = "processBackup";
	public static final String processMerge = "processMerge";
	public static final String processOptimize = "processOptimize";
	public static final String processRecover = "processRecover";
	public static final String processReplace = "processReplace";
	public static final String CloneIndex = "CloneIndex";
	public static final String UpdateIndex = "UpdateIndex";
	public static final String FixFieldUpdate = "FixFieldUpdate";
	public static final String GeneralDelete = "GeneralDelete";
	public static final String releaseIndexWriter = "releaseIndexWriter";
	public static final String DropIndex = "DropIndex";
	public static final String UpdateDocumentBoost = "UpdateDocumentBoost";
	public static final String TermExtract = "TermExtract";
	public static final String DeleteDocumentOfIndex = "DeleteDocumentOfIndex";
	public static final String[] IndexFunction = {DeleteDocumentOfIndex, GeneralIndex, processBackup, processMerge, processOptimize, processRecover, processReplace, FixFieldUpdate, GeneralDelete, DropIndex, UpdateDocumentBoost, TermExtract};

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
	public static final String removeIndexSearcher = "removeIndexSearcher";
	public static final String clearSearchCache = "clearSearchCache";
	public static final String ReloadCluster = "ReloadCluster";
	public static final String SimSearch = "SimSearch";
	public static final String SummaryDocumnet = "SummaryDocumnet";
	public static final String GeneralStatistics = "GeneralStatistics";
	public static final String[] SearchFunction = {GeneralSearch, GeneralIndexQuery, NEWCluster, OwlimOldSearch, OwlimNewSearch, NETopicRank, SubjectSearch, updateSortField, GetSearchAccumulation, TopNSearch, removeIndexSearcher, clearSearchCache
			, SimSearch, SummaryDocumnet, GeneralStatistics
	};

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
	public static final String ExternExcutalbe = "ExternExcutalbe";
	/**
	 * Besides its own eleven names, this array takes CloneIndex, UpdateIndex, releaseIndexWriter
	 * and ReloadCluster from the groups above, giving 15 entries. With that, every operation-name
	 * constant appears in exactly one of the three arrays. Keep that in mind when adding a name or
	 * moving one between groups.
	 */
	public static final String[] MiscFunction = {GetFileList, LogStatistics, ParallelContainer, IsDocumentDeletedOfIndex, GetDocumentOfIndex, GetFieldNamesOfIndex, ListIndexOfDir
			, MorphAnalysis, SocketLogSwitch, GetFileListOfIndex, CloneIndex, UpdateIndex, releaseIndexWriter, ReloadCluster, ExternExcutalbe
	};

}
