/*
 * Holder, with package-level fields, for one index definition: its SQL, key fields, index name and
 * lists of field, file and hook settings.
 */
package com.fentario.in2.indexagent.stdindexer;

import java.util.LinkedList;

class XMLIndexInfo {


	String 		sql;
	String[] 	keyFieldArray;
	String 		indexName;

	LinkedList 	listField;
	LinkedList 	listFile;
    LinkedList 	listFieldEx;
	LinkedList 	listFileTMS;
	LinkedList 	listTextTMS;
	LinkedList	listFileAttach;

	LinkedList  listUserCustom;

}
