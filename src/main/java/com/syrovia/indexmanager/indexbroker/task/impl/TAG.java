/*
 * Holds string constants for the element and attribute names of the indexer's XML job
 * configuration, grouped by the section they belong to.
 */
package com.syrovia.indexmanager.indexbroker.task.impl;

/**
 * Declared final with only static fields. The values, not the constant names, are what the XML
 * must contain, so changing a value changes which tag is matched.
 */
public final class TAG {
    //Constant Key to parse XML structure
    public static final String MASTER = "MASTER";
    public static final String JAVA_CLASS = "JAVA_CLASS";
    public static final String PARAMETERS = "PARAMETERS";
    /**
     * Lowercase "name" is an attribute name; XML names are case-sensitive, so it does not match
     * the "NAME" of FIELD_NAME.
     */
    public static final String ATTRIBUTE_NAME = "name";

    // 인덱스 스키마 및 작업 정의
    public static final String INDEX_SCHEMA = "INDEX_SCHEMA";
    public static final String SOURCE_DEFINE = "SOURCE_DEFINE";
    public static final String DOCUMENT_DEFINE = "DOCUMENT_DEFINE";
    public static final String INDEX_BATCH = "INDEX_BATCH";
    public static final String INDEX_INCREMENTAL = "INDEX_INCREMENTAL";
    public static final String FLUSH_BY_DOCUMENT = "FLUSH_BY_DOCUMENT";
    public static final String DOCUMENT_FILE_FILTER = "DOCUMENT_FILE_FILTER";
    public static final String TASK_TYPE = "TASK_TYPE";
    public static final String DB_CONNECTION = "DB_CONNECTION";
    public static final String INDEX_NAME = "INDEX_NAME";
    public static final String SQL_FOR_SELECT = "SQL_FOR_SELECT";
    public static final String SQL_FOR_COUNT = "SQL_FOR_COUNT";
    public static final String SQL_FOR_DELETE = "SQL_FOR_DELETE";

    // Definitions for Source
    public static final String SOURCE = "SOURCE";
    public static final String SOURCE_FILE = "SOURCE_FILE";
    /**
     * SORUCE_ID and SORUCE_FILE_ID share the value "ID", so they match the same element name and
     * can only be told apart by where that element sits.
     */
    public static final String SORUCE_ID = "ID";
    public static final String SORUCE_COLUMN = "COLUMN";
    public static final String SORUCE_DOC_TYPE = "DOC_TYPE";
    public static final String SORUCE_FILE_ID = "ID";
    public static final String SORUCE_FILE_FULL_PATHNAME = "FILE_PATH_NAME";
    public static final String SORUCE_RESERVED = "RESERVED";

    // Definitions for Common
    public static final String FIELD = "FIELD";
    /**
     * Names for field definitions and their settings, such as analyzer, source ids, index, store,
     * sort, boost, key value and fixed data type.
     */
    public static final String FIELD_DOR = "FIELD_DOR";
    public static final String FIELD_TMS = "FIELD_TMS";
    public static final String FIELDS = "FIELDS";
    public static final String USER_CUSTOM_EX = "USER_CUSTOM_EX";
    public static final String FIELD_NAME = "NAME";
    public static final String FIELD_ANALYZER = "ANALYZER";
    public static final String FIELD_SOURCE_IDS = "SOURCE_IDS";
    public static final String FIELD_INDEX = "INDEX";
    public static final String FIELD_STORE = "STORE";
    public static final String FIELD_SORT = "SORT";
    public static final String FIELD_BOOST = "BOOST";
    public static final String FIELD_KEY_VALUE = "KEY_VALUE";
    public static final String FIELD_FIXED_DATA_TYPE = "DATA_TYPE";

    // Definitions for TMS
    public static final String FIELD_TMS_LANGUAGE = "LANGUAGE";
    public static final String FIELD_TMS_FEATURE = "MAX_FEATURE";
    public static final String FIELD_TMS_RAW_STREAM = "RAW_STREAM";
    public static final String FIELD_TMS_CLASSIFIER = "CLASSIFIER";
    public static final String FIELD_TMS_NE_STREAM = "NE_STREAM";
    public static final String FIELD_TMS_NE_FIELD = "NE_FIELD";

    // Definitions for Document Duplication
    public static final String FIELD_DUPLICATE_DOC="CHECK_DUPLICATE_DOC";
    public static final String FIELD_DUPLICATE_RATIO="RATIO";
    public static final String FIELD_DUPLICATE_LANG="LANG";

    // Definitions for Queue Table
    public static final String QUEUE_TABLE = "QUEUE_TABLE";
    /**
     * The value is spelled STATUS_VAULE, and configuration files must use that exact spelling for
     * it to be matched.
     */
    public static final String QUEUE_TABLE_STATUS = "STATUS_VAULE";

    // Definitions for Customizer
    public static final String CUSTOMIZER_CLASS = "CUSTOMIZER_CLASS";
}
