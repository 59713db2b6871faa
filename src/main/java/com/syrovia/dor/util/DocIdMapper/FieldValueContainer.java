/*
 * Keeps one numeric value per 64-bit id for a field, stored as fixed-size rows in a versioned file
 * under the index directory and mirrored in memory. open picks the highest hex version among the
 * field's files. load reads the 9-byte header to choose the value type, and readData streams the
 * rows into a NumericFieldValue while fileOffset records each value slot's row number. setValue
 * and deleteValue append rows or set a row's delete byte through the synchronized write, which
 * also updates the header counts. Past 100000 live rows with deletions at half that count,
 * reopening rewrites only live rows into a new version.
 */
package com.syrovia.dor.util.DocIdMapper;

import com.syrovia.util.LogUtil;
import com.syrovia.util.StrUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 필드 객체를 파일로 저장한다.
 * 
 * 
 */
public class FieldValueContainer {

	/*
	 * 파일 구성
	 * 0 1                        5                  9                   9+TSize
	 * | Type | TOTAL_COUNT(4byte) | DEL_COUNT(4byte) | Value Rows - IDATA(8byte) + VALUE(TSize) + DEL(1byte)
	 *
	*/

	private static final int ID_BYTE = 8;

	private static final int TOTCNT_BYTE = 4;

	private static final int TOTDEL_BYTE = 4;

	private static final int DEL_BYTE = 1;

	private static final int TYPE_BYTE = 1;

	private static final int HEADER_SIZE = TYPE_BYTE + TOTCNT_BYTE + TOTDEL_BYTE;

	/**
	 * Minimum capacity of the in-memory arrays; init uses totalSize instead when it is larger.
	 */
	private static final int INIT_SIZE = 10000;

	/**
	 * Used both as rows per read buffer in readData and as the live-row count beyond which a
	 * half-deleted file is rewritten.
	 */
	private static final int MAX_CAPSIZE = 100000;

	/**
	 * File names are FilePreFix + "_" + hex version + FileExt, e.g. external_price_1f.extf for a
	 * field named price.
	 */
	protected final String FilePreFix; // external

	protected final String FileExt = ".extf"; // generate-file extension

	private final File IndexPath;

	/**
	 * Stays null when a read-only open finds no file; close() does not set it back to null.
	 */
	protected RandomAccessFile handle = null;

	/*
	 * Field Value Object
	 */
	private NumericFieldValue fieldValue = null;

	/**
	 * True once the file has its header, either read by load or written by the first write.
	 */
	private boolean createHeader = false;

	/*
	 * getValue: ID -> Filed Value (int, long)
	 *
	 * getValue(long DocSequence(UID)) -> DocID(int) -> find offset[i] -> get
	 * values[i] (Field Value)
	 *
	 * offset: v1 v2 v3 v4 v5
	 */
	private int fileOffset[] = null;

	/**
	 * Counts every row, deleted ones too, so it is a row number in the file: row n starts at byte
	 * 9 + n * rowSize.
	 */
	private int LastfileOffsetIdx = -1;

	/*
	 * Header Information
	 */

	// 삭제되지 않은 도큐먼트 수
	private int totalSize = 0;

	// 삭제된 도큐먼트
	private int delSize = 0;

	// delete - 1 : true, 0 : false
	private static final byte DEL = 1;

	private static final byte NDEL = 0;

	private String version = null;

	private boolean ReadOnly = true;

	public FieldValueContainer(File IndexPath, String field, boolean ReadOnly)
			throws IOException {
		this.ReadOnly = ReadOnly;
		this.FilePreFix = new StringBuilder("external_").append(field)
				.toString();
		this.IndexPath = IndexPath;
		open(IndexPath);
	}

	/**
	 * Reports whether a file was opened; since close() leaves handle set, this stays true after a
	 * read-only load has closed the file.
	 */
	public boolean loadObject() {
		if (this.handle != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Example: null gives "0" and returns "_0"; "9" becomes "a" and returns "_a".
	 */
	private String getNextVersion() {
		if (this.version == null) {
			this.version = Integer.toHexString(0);
		} else {
			int ver = Integer.parseInt(this.version, 16);
			this.version = Integer.toHexString(ver + 1);
		}
		return new StringBuilder("_").append(this.version).toString();
	}

	/**
	 * True when name is prefix + "_" + hex version + extension, so another field whose name
	 * starts with this one does not match.
	 */
	private boolean isOwnFile(String name, String prefix) {
		// Example with prefix external_price: external_price_1f.extf leaves "_1f" and matches;
		// external_price_old_1.extf leaves "_old_1" and does not.
		if (name.length() < prefix.length() + FileExt.length()
				|| !name.startsWith(prefix) || !name.endsWith(FileExt)) {
			return false;
		}
		String rest = name.substring(prefix.length(), name.length() - FileExt.length());
		return rest.matches("_[0-9a-fA-F]+");
	}

	private void open(File IndexPath) throws IOException {
		File fldFile = null;
		ArrayList<File> oldFiles = null;

		String[] names = IndexPath.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return isOwnFile(name, FilePreFix);
			}
		});

		if (!ReadOnly) {
			// Names starting with "_" are temporary files from a rewrite in readData; a writable
			// open removes them before choosing a version.
			String[] delnames = IndexPath.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return isOwnFile(name, new StringBuilder("_")
							.append(FilePreFix).toString());
				}
			});

			if (delnames.length > 0) {
				for (int i = 0; i < delnames.length; i++) {
					File f = new File(IndexPath, delnames[i]);
					f.delete();
				}
			}
		}

		if (names.length != 0) {
			int idx = -1;
			int maxversion = -1;
			// Keeps the file with the largest hex version; e.g. versions "9" and "a" parse to 9
			// and 10, so "a" wins.
			for (int i = 0; i < names.length; i++) {
				String FileName = names[i];
				String[] sp = FileName.substring(0,
						FileName.length() - FileExt.length()).split("_");
				int ver = Integer.parseInt(sp[sp.length - 1], 16);
				if (ver > maxversion) {
					idx = i;
					maxversion = ver;
				}
			}
			fldFile = new File(IndexPath, names[idx]);
			this.version = Integer.toHexString(maxversion);
			oldFiles = new ArrayList<File>();

			for (int i = 0; i < names.length; i++) {
				if (i != idx) {
					oldFiles.add(new File(IndexPath, names[i]));
				}
			}
		} else {
			fldFile = new File(IndexPath, new StringBuilder(FilePreFix)
					.append(getNextVersion()).append(FileExt).toString());
		}

		// A read-only container with no file keeps handle and fieldValue null, so the getters
		// return the NIL values.
		if (ReadOnly && !fldFile.exists()) {
			return;
		}

		String mode = ReadOnly ? "r" : "rw";
		handle = new RandomAccessFile(fldFile, mode);
		load();

		// Older versions are removed only after the newest one has loaded, and only in writable
		// mode.
		if (!ReadOnly && oldFiles != null) {
			for (int i = 0; i < oldFiles.size(); i++) {
				oldFiles.get(i).delete();
			}
		}
	}

	/**
	 * 리소스 파일을 읽는다
	 * 
	 * @throws IOException
	 */
	private void load() throws IOException {

		int ValueType = -1;

		this.LastfileOffsetIdx = -1;
		this.handle.seek(0);
		long fp = this.handle.length();

		if (fp != 0) {
			// read header
			byte[] header = new byte[HEADER_SIZE];
			// After this read the file pointer sits at byte 9, where readData starts taking rows.
			this.handle.read(header, 0, HEADER_SIZE);
			// An unknown type byte leaves fieldValue null, and readData then loads nothing.
			ValueType = header[0];
			this.totalSize = StrUtil.decodeInt(header, 1);
			this.delSize = StrUtil.decodeInt(header, 5);

			createFieldValueObject(ValueType);
			this.createHeader = true;
		}
		readData();
	}

	private void createFieldValueObject(int ValueType) {
		if (ValueType == NumericFieldValue.TYPE_SHORT)
			this.fieldValue = new NumericFieldValue.ShortValue();
		else if (ValueType == NumericFieldValue.TYPE_INT)
			this.fieldValue = new NumericFieldValue.IntValue();
		else if (ValueType == NumericFieldValue.TYPE_LONG)
			this.fieldValue = new NumericFieldValue.LongValue();
		else
			return;
	}

	/**
	 * 리소스 파일을 읽는다.
	 * 
	 * @throws IOException
	 */
	private void readData() throws IOException {
		if (this.fieldValue == null)
			return;

		init();

		// Example: an int field gives 8 + 4 + 1 = 13 bytes per row.
		int rowSize = ID_BYTE + this.fieldValue.getValueSize() + DEL_BYTE;
		int bufsize = rowSize * MAX_CAPSIZE;

		byte buf[] = new byte[bufsize];
		byte wbuf[] = null;

		int destPos = 0;
		RandomAccessFile nhandle = null;
		int l = 0;
		String NewFileName = null;

		// 기존 파일을 삭제하고 다시 만들어야 하는 경우
		// delSize가 totalSize의 반이상 넘어가는 경우 삭제하고 다시 만들어주자
		// 일정 사이즈이상만 다시 만들어야 한다.
		boolean writeFlag = false;
		// Example: 120000 live rows with 60000 deleted gives 120000 >= 120000, so live rows are
		// copied to a new version.
		if (!ReadOnly && (totalSize > MAX_CAPSIZE && (delSize << 1) >= totalSize)) {
			writeFlag = true;
			destPos = 0;
			wbuf = new byte[bufsize];

			NewFileName = new StringBuilder(FilePreFix).append(getNextVersion()).append(FileExt).toString();
			// The leading "_" keeps the file out of open's version scan until the rename below.
			File fldFile = new File(IndexPath, new StringBuilder("_").append(NewFileName).toString());
			nhandle = new RandomAccessFile(fldFile, "rw");
			byte header[] = new byte[HEADER_SIZE];
			header[0] = (byte) this.fieldValue.getValueType();

			// The header's counts start at zero here and are patched once all rows are copied.
			StrUtil.encodeInt(0, header, 1);
			nhandle.write(header, 0, HEADER_SIZE);
		}

		while ((l = this.handle.read(buf, 0, bufsize)) != -1) {
			// Each step covers one row; the row's last byte is its delete flag. A deleted row
			// still advances the row number but gets no value slot.
			for (int i = 0; i < l; i += rowSize) { // transfer bytes
				this.LastfileOffsetIdx++;
				if (buf[i + rowSize - 1] != DEL) { // read key : value
					long id = StrUtil.decodeLong(buf, i);
					int idx = this.fieldValue.loadValue(buf, i + ID_BYTE, id);
					// Maps the value slot to its row number so a later overwrite or delete can
					// mark this row.
					fileOffset[idx] = this.LastfileOffsetIdx;
					if (writeFlag) {
						if (destPos == wbuf.length) {
							nhandle.write(wbuf, 0, destPos);
							destPos = 0;
						}
						System.arraycopy(buf, i, wbuf, destPos, rowSize);
						destPos += rowSize;
					}
				}
			}
		}

		if (writeFlag) {
			if (destPos > 0) {
				nhandle.write(wbuf, 0, destPos);
			}
			wbuf = null;

			// totalcount와 delcount(0)를 함께 기록한다
			byte bid[] = new byte[ID_BYTE];
			// Writes the 8-byte buffer at byte 1: the live count, then bytes that stay zero, which
			// sets DEL_COUNT to 0.
			nhandle.seek(1);
			StrUtil.encodeInt(this.totalSize, bid, 0);
			nhandle.write(bid, 0, ID_BYTE);
			nhandle.close();

			File reNamef = new File(IndexPath, new StringBuilder("_").append(NewFileName).toString());
			// The rename makes the rewritten file the highest version that open will pick.
			reNamef.renameTo(new File(IndexPath, NewFileName));
		}

		/*
		 * UID 배열을 매퍼로 옮긴다.
		 */
		this.fieldValue.initMapper();

		// Reopening loads the compacted file, whose row numbers differ from those just read, and
		// removes the older versions.
		if (writeFlag) {
			this.close();
			this.open(IndexPath);
		}

		// A read-only container keeps its values in memory and releases the file right after
		// loading.
		if (this.ReadOnly) {
			this.close();
		}
	}

	private void init() {

		int initSize;
		if (this.totalSize <= INIT_SIZE) {
			initSize = INIT_SIZE;
		} else {
			initSize = this.totalSize;
		}
		this.fileOffset = new int[initSize];
		this.fieldValue.init(initSize);
	}

	/**
	 * 배열의 사이즈를 확장한다
	 * 
	 * @throws IOException
	 */
	private void grow() throws IOException {

		// When the HashMap reaches 1000000 ids, load rebuilds everything from the file; with that
		// many rows init sets isBig so the ids move to the mapper.
		boolean enoughMemory = this.fieldValue.growSpace();

		if (!enoughMemory) {
			load();
		}

		// Doubles the offsets and the values together; e.g. 10000 slots become 20000.
		if ((this.LastfileOffsetIdx + 1) >= this.fileOffset.length) {
			this.fieldValue.grow();
			// offset
			int tValue[] = new int[this.fileOffset.length << 1];
			System.arraycopy(this.fileOffset, 0, tValue, 0, this.fileOffset.length);
			this.fileOffset = tValue;
		}

	}

	public boolean deleteValue(long _id) {
		if (this.fieldValue == null)
			return false;

		int idx = this.fieldValue.findOffset(_id);

		if (idx == -1)
			return false;

		// Passes the row number, not the slot, so write can set that row's delete byte.
		return write(_id, null, fileOffset[idx]);
	}

	public int getIntValue(long _id) {
		if (this.fieldValue == null)
			return NumericFieldValue.NIL_INT;

		return this.fieldValue.getIntValueByID(_id);
	}

	public short getShortValue(long _id) {
		if (this.fieldValue == null)
			return NumericFieldValue.NIL_SHORT;

		return this.fieldValue.getShortValueByID(_id);
	}

	public long getLongValue(long _id) {
		if (this.fieldValue == null)
			return NumericFieldValue.NIL_LONG;

		return this.fieldValue.getLongValueByID(_id);
	}

	public boolean setValue(long _id, byte[] bValue, int ValueType) {
		if (this.fieldValue == null) {
			createFieldValueObject(ValueType);
			init();
		}

		// -2 means the same value is already stored and nothing is written; -1 means a new id;
		// anything else is the id's slot, turned into its row number below.
		int _case = this.fieldValue.CheckExistValue(_id, bValue);
		if (_case == -2)
			return false;
		else {
			return write(_id, bValue, _case == -1 ? _case : this.fileOffset[_case]);
		}

	}

	private synchronized boolean write(long _id, byte[] value, int delidx) {

		if (this.ReadOnly) {
			return false;
		}

		// A delete with no existing row has nothing to write.
		if (value == null && delidx == -1) {
			return false;
		}

		int ValueSize = this.fieldValue.getValueSize();
		byte[] bid = new byte[ID_BYTE];
		short status = 0;
		try {

			/*
			 * 파일 헤더가 없으면 만들어준다
			 */
			if (!this.createHeader) {
				// The first write into an empty file lays down the type byte with both counts
				// zero.
				byte header[] = new byte[HEADER_SIZE];
				header[0] = (byte) this.fieldValue.getValueType();
				this.handle.write(header, 0, HEADER_SIZE);
				this.createHeader = true;
			}

			if (value != null) {

				/*
				 * 맨 끝에 값을 추가하는 경우 그렇지 않으면 덮어쓰는 경우이다
				 */
				if (delidx == -1) {
					grow();
				}

				/*
				 * 도큐먼트 ID를 파일에 기록한다
				 */
				StrUtil.encodeLong(_id, bid, 0);
				// Writes at the current pointer, which load or the seek at the end of the last
				// write leaves at the end of the file.
				this.handle.write(bid);

				/*
				 * 값을 파일에 기록한다
				 */
				this.handle.write(value);

				/*
				 * 삭제여부를 파일에 기록한다
				 */
				this.handle.write(NDEL);

				int offset = this.fieldValue.setValue(_id, value);

				this.LastfileOffsetIdx++;
				// The new row becomes the id's live row; on overwrite the old row is marked
				// deleted below.
				this.fileOffset[offset] = this.LastfileOffsetIdx;
				// status nets +1 for an append, -1 for a delete and 0 for an overwrite, so
				// totalSize stays the number of live rows.
				status++;
			}

			/*
			 * 덮어쓰는 경우에 delete mark
			 */
			if (delidx != -1) {
				// delete mark
				// fp = DEL
				long updateoffset = HEADER_SIZE + ((delidx + 1) * (ID_BYTE + ValueSize + DEL_BYTE)) - DEL_BYTE;
				// Example: row 2 of a 13-byte-row file gives 9 + 3 * 13 - 1 = 47, the delete byte
				// of that row.
				this.handle.seek(updateoffset);
				this.handle.write(DEL);
				this.delSize++;
				status--;
				if (value == null) {
					// A deleted id reads as NIL, and setting it again appends a new row.
					this.fieldValue.removeValue(_id);
				}
			}

			/*
			 * totalcount update
			 */
			if (status != 0) {
				// update totalsize
				this.handle.seek(1);
				this.totalSize += status;
				StrUtil.encodeInt(this.totalSize, bid, 0);
				this.handle.write(bid, 0, TOTCNT_BYTE);
			}

			// After writing the total at byte 1 the pointer is already at byte 5; only when the
			// total was skipped must it seek there.
			if (delidx != -1) {
				// update delsize
				if (status == 0) {
					this.handle.seek(5);
				}
				StrUtil.encodeInt(this.delSize, bid, 0);
				this.handle.write(bid, 0, TOTDEL_BYTE);
			}

			// Leaves the pointer at the end so the next append lands after the last row.
			this.handle.seek(handle.length());
			checkReload();

		} catch (Exception ex) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(ex));
			return false;
		}
		return true;
	}

	private synchronized void checkReload() {
		try {
			// Same threshold as readData: reopening then rewrites the file without its deleted
			// rows.
			if (this.totalSize > MAX_CAPSIZE && (this.delSize << 1) >= this.totalSize) {
				close();
				open(IndexPath);
			}
		} catch (Exception ex) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(ex));
		}
	}

	/**
	 * 리소스를 해제한다
	 */
	public void close() {
		if (this.handle != null) {
			try {
				this.handle.close();
			} catch (Exception ex) {
				LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(ex));
			}
		}
	}

}
