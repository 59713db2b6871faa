/*
 * Carries statistics about one index: name, path, last-modified text, document counts, lock state,
 * term and field counts, file size, deletion state and version. The DOR_ flags let a caller name
 * which items it wants. setData copies every item from another instance, and the getters and
 * setters give single-item access.
 */
package com.syrovia.dor.api.common;

import java.text.SimpleDateFormat;

/**
 * Each DOR_ flag is a separate bit, so flags are OR-ed into one mask. For example,
 * DOR_NUMBER_OF_DOCUMENTS | DOR_SIZE_OF_FILES gives 0x05. DOR_INDEX_INFO_DEFAULT is the all-ones
 * mask with only bit 0x10 cleared.
 */
public class IN2IndexInfo {
	
	/*
	 * Defines used for retrieving index information
	 */
	public static final long DOR_NUMBER_OF_DOCUMENTS = 0x01l;
	public static final long DOR_NUMBER_OF_MAX_DOCUMENTS = 0x02l;
	public static final long DOR_SIZE_OF_FILES = 0x04l;
	public static final long DOR_NUMBER_OF_FIELDS = 0x08l;
	public static final long DOR_NUMBER_OF_TERMS = 0x10l;
	public static final long DOR_HAS_DELETIONS = 0x20l;
	public static final long DOR_INDEX_VERSION = 0x40l;
	public static final long DOR_LAST_MODIFIED = 0x80l;
	public static final long DOR_IS_LOCKED = 0x100l;
	public static final long DOR_INDEX_FULL_PATH = 0x200l;
	
	/*
	 * Use DOR_INDEX_INFO_ALL to retrieve all index information,
	 * or combine individual flags to specify individual information.
	 */
	public static final long DOR_INDEX_INFO_ALL = 0xFFFFFFFFFFFFFFFFl;
	/* 
	 * Set to retrieve all index information but DOR_NUMBER_OF_TERMS
	 */
	public static final long DOR_INDEX_INFO_DEFAULT = 0xFFFFFFFFFFFFFFEFl;
	
	/**
	 * The last-modified value is kept as text, not as a date or number.
	 */
	private String IndexName;
	private String IndexPath;
	private String LastModified;
	private long NumberOfDocuments;
	private long NumberOfMaxDocument;
	private boolean isLocked;
	private long NumberOfTerms;
	private long NumberOfFields;
	private long SizeOfFiles;
	private boolean HasDeletions;
	private long IndexVersion;
	
	/**
	 * Leaves strings null, counts zero and booleans false until setters or setData fill them.
	 */
	public IN2IndexInfo() {
	
	}
	
	public IN2IndexInfo(String indexName, String indexPath, String modDate, long numofDoc, long numofMaxDoc, boolean isLock,
						long numOfTerm, long numofFld, long sizeOfFile, boolean hasDel, long version) {
		IndexName = indexName; IndexPath = indexPath;
		LastModified = modDate;
		NumberOfDocuments = numofDoc;
		NumberOfMaxDocument = numofMaxDoc;
		isLocked = isLock;
		NumberOfTerms = numOfTerm;
		NumberOfFields = numofFld;
		SizeOfFiles = sizeOfFile;
		HasDeletions = hasDel;
		IndexVersion = version;
	}
	
	/**
	 * Items appear in constructor argument order, separated by commas and ended with a period.
	 * Null strings print as "null".
	 */
	public String toString() {
		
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
	
	/**
	 * Copies every item from valueMap, which must not be null. LastModified is copied only when
	 * the source value is non-null, so a present value survives a copy from a source that lacks
	 * one. Always returns true.
	 */
	public boolean setData(IN2IndexInfo valueMap) {
		
		SimpleDateFormat dateformatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
			
		IndexName = valueMap.IndexName;
		IndexPath = valueMap.IndexPath;
		if( valueMap.LastModified != null ) {
			LastModified  = valueMap.LastModified;
		}
		NumberOfDocuments = valueMap.NumberOfDocuments;
		NumberOfMaxDocument = valueMap.NumberOfMaxDocument;
		isLocked = valueMap.isLocked;
		NumberOfTerms = valueMap.NumberOfTerms;
		NumberOfFields = valueMap.NumberOfFields;
		SizeOfFiles = valueMap.SizeOfFiles;
		HasDeletions = valueMap.HasDeletions;
		IndexVersion = valueMap.IndexVersion;	    
	    return true;
	}
	
	public long getNumberOfDocuments() {
		return NumberOfDocuments;
	}
	public void setNumberOfDocuments(long numOfDocs) {
		this.NumberOfDocuments = numOfDocs;
	}

	public long getNumberOfMaxDocument() {
		return NumberOfMaxDocument;
	}
	public void setNumberOfMaxDocument(long numofMaxDoc) {
		this.NumberOfMaxDocument = numofMaxDoc;
	}
	
	public String getIndexName() {
		return IndexName;
	}
	public void setIndexName(String indexName) {
		this.IndexName = indexName;
	}
	
	public String getIndexPath() {
		return IndexPath;
	}
	public void setIndexPath(String indexPath) {
		this.IndexPath = indexPath;
	}
	
	public String getLastModified() {
		return LastModified;
	}
	public void setLastModified(String moddate) {
		this.LastModified = moddate;
	}
	
	public long getNumberOfTerms() {
		return NumberOfTerms;
	}
	public void setNumberOfTerms(long numOfTerm) {
		this.NumberOfTerms = numOfTerm;
	}
	
	public long getNumberOfFields() {
		return NumberOfFields;
	}
	public void setNumberOfFields(long numOfFld) {
		this.NumberOfFields = numOfFld;
	}
	
	public long getSizeOfFiles() {
		return SizeOfFiles;
	}
	public void setSizeOfFiles(long sizeOfFile) {
		this.SizeOfFiles = sizeOfFile;
	}
	
	public long getIndexVersion() {
		return IndexVersion;
	}
	public void setIndexVersion(long version) {
		this.IndexVersion = version;
	}
	
	public boolean getHasDeletions() {
		return HasDeletions;
	}
	public void setHasDeletions(boolean del) {
		this.HasDeletions = del;
	}
	
	public boolean getIsLocked() {
		return this.isLocked;
	}
	public void setIsLocked(boolean lock) {
		this.isLocked = lock;
	}
}
