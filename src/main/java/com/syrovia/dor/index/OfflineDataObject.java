/*
 * Serializes an offline indexing command to a file or a byte array and reads it back, leaving the
 * work itself to subclasses through the abstract execute, load and clear methods. A command is
 * saved with setObjectToFile, rebuilt later with getObjectFromFile, and its temporary file is
 * removed with deleteDocumentFile once it has been used.
 */
package com.syrovia.dor.index;

import com.syrovia.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/*
 * 오프라인 색인을 위한 문자열 색인 작업 핸들러
 */
public abstract class OfflineDataObject implements Serializable {

	abstract public void Excute() throws Exception;

	abstract public void ExcuteLoadFromFileAndDelete(File dataFile)
			throws Exception;
	
	abstract public void JustLoadDataFromFile(File dataFile) throws Exception;

	abstract public void Clear();

	abstract public String getIndexName();

	/*
	 * 오프라인 색인을 위해서 색인 작업 명령을 파일 형태로 저장
	 */
	public void setObjectToFile(File file) throws Exception {
		// The whole object graph reachable from this instance is written, so every field a
		// subclass adds must be serializable or transient, or writeObject throws
		// NotSerializableException.
		ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(
				new FileOutputStream(file)));
		try {
			oos.writeObject(this);
			oos.reset();
		} finally {
			// Closing flushes the buffered bytes into the file and releases the handle; it sits in
			// finally so the handle is released even when writeObject throws.
			oos.close();
		}
	}

	/*
	 * 객체를 byte[] 형태로 변환한다.
	 */
	public byte[] getObjectToByte() throws Exception {
		ByteArrayOutputStream obyte = new ByteArrayOutputStream();
		ObjectOutput out = new ObjectOutputStream(obyte);
		out.writeObject(this);
		byte[] ObjByte = obyte.toByteArray();
		obyte.close();
		out.close();
		return ObjByte;
	}

	/*
	 * 색인 작업 명령을 파일로 부터 읽어들임
	 */
	protected OfflineDataObject getObjectFromFile(File file) throws Exception {
		if (file == null)
			return null;
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(
				new FileInputStream(file)));
		try {
			// Reads exactly one object, and a file holding any other type fails here with
			// ClassCastException.
			return (OfflineDataObject) ois.readObject();
		} finally {
			ois.close();
		}
	}

	/*
	 * 임시 파일을 지운다. 파일이 없거나 삭제하지 못하는 경우 예외를 발생시킨다.
	 */
	protected void deleteDocumentFile(File file) throws Exception {
		if (file == null)
			return;
		// A missing file is treated the same as a failed delete and reaches the exception below,
		// while a null file is ignored silently.
		if (file.exists() && file.delete() == true) {
			LogUtil.log(LogUtil.INFO, new StringBuilder().append("file[")
					.append(file.getName()).append("] delete successfully")
					.toString());
		} else {
			throw new Exception(new StringBuilder().append(
					"Can not delete a temporary file").append(
					file.getCanonicalPath()).toString());
		}
	}
}
