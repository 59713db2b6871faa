/*
 * Contract for fetching a named source file into a local temporary copy.
 */
package com.syrovia.dor.util;

import java.io.File;

public interface FileGettable
{
	String getFilePath();
	String getFileName();
	long getFileSize();
	File getTempFile();
	void deleteTempFile();
	@Override
	String toString();
}
