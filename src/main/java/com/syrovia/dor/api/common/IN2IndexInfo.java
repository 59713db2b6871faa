/*
 * Holds a snapshot of statistics about one index: name, path, last-modified text, document, term
 * and field counts, file size, lock and deletion flags, and version. The long constants are
 * single-bit masks for selecting which of these values to fill; nothing here reads them. The
 * fields are public and also have plain get/set accessors, so either route reads or writes the
 * same value.
 */
package com.syrovia.dor.api.common;

public class IN2IndexInfo {
	/**
	 * Bit flags naming which values to fill; combine them with |.
	 */
	public static final long DOR_NUMBER_OF_DOCUMENTS = 0x0001;
	/**
	 * Each mask is a distinct power of two, so a request is the OR of the wanted bits: 0x0001 |
	 * 0x0004 = 0x0005 selects the document count and the file size.
	 */
	public static final long DOR_NUMBER_OF_MAX_DOCUMENTS = 0x0002;
	public static final long DOR_SIZE_OF_FILES = 0x0004;
	public static final long DOR_NUMBER_OF_FIELDS = 0x0008;
	public static final long DOR_NUMBER_OF_TERMS = 0x0010;
	public static final long DOR_HAS_DELETIONS = 0x0020;
	public static final long DOR_INDEX_VERSION = 0x0040;
	public static final long DOR_LAST_MODIFIED = 0x0080;
	public static final long DOR_IS_LOCKED = 0x0100;
	/**
	 * This is the highest defined bit. The default of -17 also sets every bit above it, and no
	 * value here uses those bits.
	 */
	public static final long DOR_INDEX_FULL_PATH = 0x0200;
	/**
	 * -17 has every bit set except 0x0010, so the default asks for everything but the term count.
	 */
	public static final long DOR_INDEX_INFO_DEFAULT = -17L;

	public String IndexName;
	public String IndexPath;
	/**
	 * Kept as text exactly as given; no date parsing or format check happens here.
	 */
	public String LastModified;

	public long NumberOfDocuments;
	public long NumberOfMaxDocument;

	/**
	 * Only this field starts lowercase; its accessors are getIsLocked and setIsLocked.
	 */
	public boolean isLocked;
	public long NumberOfTerms;
	public long NumberOfFields;
	public long SizeOfFiles;

	public boolean HasDeletions;
	public long IndexVersion;

	public IN2IndexInfo() {
	}

	/**
	 * The arguments follow field order, which is also the toString order. Several neighbouring
	 * parameters are longs or booleans, so swapping two of them still compiles and silently stores
	 * values in the wrong fields.
	 */
	public IN2IndexInfo(String indexName, String indexPath, String modDate, long numOfDoc, long numOfMaxDoc, boolean lock,
			long numOfTerm, long numOfFld, long sizeOfFile, boolean del, long version) {
		IndexName = indexName; IndexPath = indexPath; LastModified = modDate; NumberOfDocuments = numOfDoc;
		NumberOfMaxDocument = numOfMaxDoc; isLocked = lock; NumberOfTerms = numOfTerm; NumberOfFields = numOfFld;
		SizeOfFiles = sizeOfFile; HasDeletions = del; IndexVersion = version;
	}

	public String getIndexName() { return IndexName; }
	public String getIndexPath() { return IndexPath; }
	public String getLastModified() { return LastModified; }
	public long getNumberOfDocuments() { return NumberOfDocuments; }
	public long getNumberOfMaxDocument() { return NumberOfMaxDocument; }
	public boolean getIsLocked() { return isLocked; }
	public boolean getHasDeletions() { return HasDeletions; }
	public long getSizeOfFiles() { return SizeOfFiles; }
	public long getNumberOfTerms() { return NumberOfTerms; }
	public long getIndexVersion() { return IndexVersion; }
	public long getNumberOfFields() { return NumberOfFields; }

	public void setIndexName(String indexName) { this.IndexName = indexName; }
	public void setIndexPath(String indexPath) { this.IndexPath = indexPath; }
	public void setLastModified(String moddate) { this.LastModified = moddate; }
	public void setNumberOfDocuments(long numOfDocs) { this.NumberOfDocuments = numOfDocs; }
	public void setNumberOfMaxDocument(long numofMaxDoc) { this.NumberOfMaxDocument = numofMaxDoc; }
	public void setIsLocked(boolean lock) { this.isLocked = lock; }
	public void setHasDeletions(boolean del) { this.HasDeletions = del; }
	public void setSizeOfFiles(long sizeOfFile) { this.SizeOfFiles = sizeOfFile; }
	public void setNumberOfTerms(long numOfTerm) { this.NumberOfTerms = numOfTerm; }
	public void setIndexVersion(long version) { this.IndexVersion = version; }
	public void setNumberOfFields(long numOfFld) { this.NumberOfFields = numOfFld; }

	/**
	 * Comma-separated in field order with a closing "."; null strings print as "null".
	 */
	public String toString() {
		// An example with only a name set, and the numeric fields zero:
		// "idx,null,null,0,0,false,0,0,0,false,0."
		StringBuilder sb = new StringBuilder();
		sb.append(IndexName);
		sb.append(",");
		sb.append(IndexPath);
		sb.append(",");
		sb.append(LastModified);
		sb.append(",");
		sb.append(NumberOfDocuments);
		sb.append(",");
		sb.append(NumberOfMaxDocument);
		sb.append(",");
		sb.append(isLocked);
		sb.append(",");
		sb.append(NumberOfTerms);
		sb.append(",");
		sb.append(NumberOfFields);
		sb.append(",");
		sb.append(SizeOfFiles);
		sb.append(",");
		sb.append(HasDeletions);
		sb.append(",");
		sb.append(IndexVersion);
		sb.append(".");

		return sb.toString();
	}
}
