/*
 * Writes and reads tab-separated record files that start with a binary header, plus an in-memory
 * variant that passes records from a writer to a reader through a static map keyed by name. Each
 * record is one line, and each value is wrapped in the separator character with inner separators
 * doubled, so tabs and newlines inside a value survive. A writer is opened, given field names and
 * optionally a total count, then fed records and closed. A reader is opened, then hasNext and read
 * are called in turn. The getWriter and getReader factories pick the file or RAM class and open
 * it.
 */
package com.syrovia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IN2Stream {
	/**
	 * Separator for files whose header version is 8451 or lower; readHeader switches to it for
	 * those files.
	 */
	protected static final char OLD_SP = '"';
	protected static final char CUR_SP = '`';
	/**
	 * Header version written by IN2FILEOutputStream and returned by IN2RAMInputStream.getVersion;
	 * the file reader picks CUR_SP for any version above 8451.
	 */
	protected static final short Version = 8452;
	
	/**
	 * Callers open first, then loop on hasNext and read; read returns the values of the record
	 * that the last successful hasNext loaded.
	 */
	public interface IN2InputStream {
		void open(String InputFileName) throws Exception;
		int getTotalDocument();
		int getVersion();
		List<String> getFieldNameList();
		boolean hasNext();
		List<String> read();
		void close();
	}
	
	/**
	 * For file output, field names and count must be set before the first write because the header
	 * is emitted then; the count may also be set later, because close patches it in place.
	 */
	public interface IN2OutputStream {
		void open(String OutputFileName) throws Exception;
		String getFileName();
		void setTotalDocumentCount(int TotalDocument);
		void setFieldNameList(List<String> fieldNameList) throws Exception;
		void write(List<String> fieldValueList) throws Exception;
		void close();
	}
	
	public static class IN2FILEOutputStream implements IN2OutputStream {
		char SP = CUR_SP;
		String SP_STR = new String(new char[]{CUR_SP});
		String SP_STR2 = new String(new char[]{CUR_SP,CUR_SP});
		/**
		 * -1 means no count was set, and close then skips patching the header.
		 */
		private int TotalDocument = -1;
		private FileOutputStream writer =  null;
		/**
		 * Set once the header is written, so write and close emit it at most once.
		 */
		private boolean writeHeader = false;
		private List<String> fieldNameList = null;
		private String OutputFileName = null;
		
		@Override
		public void open(String OutputFileName) throws Exception {
			// Reopening closes the previous stream first; the new FileOutputStream truncates any
			// existing file of that name.
			this.OutputFileName = OutputFileName;
			if (writer != null) {
				writer.close();
			}
			writer = new FileOutputStream(new File(OutputFileName));
		}

		@Override
		public void setFieldNameList(List<String> fieldNameList) throws Exception {
			this.fieldNameList = fieldNameList;
		}
		
		@Override
		public void setTotalDocumentCount(int TotalDocument) {
			this.TotalDocument = TotalDocument;
		}
		
		/**
		 * Header layout, big-endian: version short at 0, total count int at 2, field count short
		 * at 6, then per field a 2-byte length and the UTF-8 name. It is written on the first
		 * write (or at close when there is none), so field names must be set before then.
		 */
		private void writeHeader() throws Exception {
			byte[] b = new byte[8];
			int fldCount = (fieldNameList == null) ? 0 : fieldNameList.size();
			StrUtil.encodeShort(Version, b, 0); // version of this file
			StrUtil.encodeInt(TotalDocument, b, 2);
			StrUtil.encodeShort((short) fldCount, b, 6);
			writer.write(b);
			byte[] fldlength = new byte[2];			
			if (fldCount > 0) {
				for (int i = 0; i < fieldNameList.size(); i++) {
					byte[] fld = fieldNameList.get(i).getBytes("UTF-8");
					StrUtil.encodeShort((short) fld.length, fldlength, 0);
					writer.write(fldlength);
					writer.write(fld);
				}
			}
			writeHeader = true;
		}

		@Override
		public void write(List<String> fieldValueList) throws Exception {
			// The header goes out lazily here, so field names and a count set after open but
			// before the first record are included.
			if(!writeHeader) writeHeader();
			
			// Values are joined by tabs and the record ends with a newline; e.g. values a and null
			// give SP a SP, a tab, SP SP, then the newline.
			for (int i = 0; i < fieldValueList.size(); i++) {
				if (i != 0) {
					writer.write('\t');
				}
				String tStr = ConvertValue(fieldValueList.get(i));
				writer.write(tStr.getBytes("UTF-8"));
			}
			writer.write('\n');
		}
		
		/**
		 * Wraps the value in SP and doubles each SP inside it, so the reader's toggle stays inside
		 * the value; e.g. a SP b becomes SP a SP SP b SP. A null value yields just two separators,
		 * which the reader turns into an empty string, not null.
		 */
		private String ConvertValue(String source) {
			StringBuilder buf = new StringBuilder();
			buf.append(SP);
			if (source != null) {
				int len = source.length();
				char ch;
				for(int i=0;i<len;i++) {
					ch = source.charAt(i);
					if (ch == SP) buf.append(SP);
					buf.append(ch);
				}
			}
			buf.append(SP);
			return buf.toString();
		}

		@Override
		public void close() {
			try {
				if (writer != null) {
					// A writer closed without records still gets a header, so a reader finds the
					// 8-byte block it expects.
					if (!writeHeader) writeHeader();
					writer.close();
					writer = null;
				}
				// The count is rewritten after the stream is closed, overwriting the value the
				// header held when it was first written.
				if (TotalDocument != -1) {
					WriteTotalDocument();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getFileName() {
			return OutputFileName;
		}

		/**
		 * Opens the finished file for random access and overwrites the four bytes at offset 2, the
		 * count slot of the header; errors are printed and ignored.
		 */
		private void WriteTotalDocument() {
			RandomAccessFile w = null;
			try {
				w = new RandomAccessFile(OutputFileName, "rw");
				w.seek(2);
				byte[] b = new byte[4];
				StrUtil.encodeInt(TotalDocument, b, 0);
				w.write(b);
				w.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Parses records from a growable byte buffer: bytes from roffset to woffset have been read
	 * from the file but not yet parsed, and fieldValues collects the record being built.
	 */
	public static class IN2FILEInputStream implements IN2InputStream {
		char SP = CUR_SP;
		String SP_STR = new String(new char[]{CUR_SP});
		String SP_STR2 = new String(new char[]{CUR_SP,CUR_SP});
		private FileInputStream reader = null;
		private List<String> fieldValues = new ArrayList<String>();
		private List<String> fieldNames = null;
		private byte[] buf;
		/**
		 * End of valid data in buf; the next file read appends here.
		 */
		private int woffset;
		/**
		 * Start of unparsed data in buf; between calls it sits at a field or record boundary.
		 */
		private int roffset;
		private short CurrVersion = 0;
		private int TotalDocument = -1;
		private String fileName;
		
		@Override
		public void open(String InputFileName) throws Exception {
			if (reader != null) {
				reader.close();
			}
			reader = new FileInputStream(InputFileName);
			buf = new byte[65536];
			roffset = 0;
			woffset = 0;
			// If reading the header throws, the file is reopened so parsing restarts at byte 0,
			// and any header values decoded before the failure are kept.
			try {
				readHeader();
				
			} catch (Exception e) {
				if (reader != null) reader.close();
				reader = new FileInputStream(InputFileName);
			}
			
			fileName = InputFileName;
		}

		@Override
		public int getTotalDocument() {
			return TotalDocument;
		}

		@Override
		public int getVersion() {
			return CurrVersion;
		}

		/**
		 * Reads the fixed 8-byte block in the layout the writer documents, picks the separator
		 * from the version, then reads each length-prefixed UTF-8 field name. A short first read
		 * or a negative name length throws, and open handles that by reopening the file.
		 */
		private void readHeader() throws Exception {
			byte[] tmp = new byte[8];
			int l = reader.read(tmp);
			if (l != 8) {
				throw new Exception("read header exception 1");
			}
			CurrVersion = StrUtil.decodeShort(tmp, 0);
			// The one- and two-separator strings must follow the chosen SP, so that MakeOneField
			// unescapes with the right character.
			if (CurrVersion <= 8451) SP = OLD_SP;
			SP_STR = new String(new char[]{SP});
			SP_STR2 = new String(new char[]{SP,SP});
			TotalDocument = StrUtil.decodeInt(tmp, 2);
			int fldCount = StrUtil.decodeShort(tmp, 6);
			byte[] fldName = null;
			if (fldCount > 0) {
				fieldNames = new ArrayList<String>();
				for(int i = 0; i < fldCount; i++) {
					l = reader.read(tmp, 0, 2);
					short fldNameSize = StrUtil.decodeShort(tmp, 0);
					if (fldNameSize >= 0) {
						fldName = new byte[fldNameSize];
					} else {
						throw new Exception("read header exception 3 " + fileName);
					}
					l = reader.read(fldName);
					fieldNames.add(new String(fldName, "UTF-8"));
				}
			}
		}

		@Override
		public List<String> getFieldNameList() {
			return fieldNames;
		}

		/**
		 * Clears the shared list before parsing, so a list got from an earlier read is emptied and
		 * refilled; callers must copy any values they need to keep.
		 */
		@Override
		public boolean hasNext() {
			fieldValues.clear();
			return readOneData();
		}
		
		/**
		 * start and end are the positions of the opening and closing separators; the bytes
		 * strictly between them are decoded and doubled separators collapsed. E.g. SP a b SP at
		 * 0..3 gives MakeOneField(0, 3), length 2, value ab. When start >= end no field is added.
		 */
		private void MakeOneField(int start, int end) throws Exception {
			if (start >= end) return;
			fieldValues.add(new String(buf, start+1, end-start-1, "UTF-8").replaceAll(SP_STR2, SP_STR));
		}

		/**
		 * Keeps reading bytes until makeFieldFromByte finds a newline outside a value or the data
		 * runs out. Returns true only if at least one field was collected, so a line that yields
		 * no field also ends iteration; exceptions are printed with the file name and reported as
		 * false.
		 */
		private boolean readOneData() {
			try {
				boolean CompleteOneLineRead = false;
				while(!CompleteOneLineRead) {
					if (ReadDataAndCheckEOF()) break;
					if (!(CompleteOneLineRead = makeFieldFromByte())) {
						// The last record has no closing newline; take the remaining bytes as its final field.
						if (reader.available() == 0) { MakeOneField(roffset, woffset-1); roffset = woffset; break; }
						// No newline yet and more bytes are still to come, so room is made before
						// the next read.
						ManageByte();
					}
				}
				return fieldValues.size() == 0 ? false : true;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(fileName);
				return false;
			}
		}

		/**
		 * Appends whatever the file yields to buf. It reports the end only when the file is
		 * exhausted and every buffered byte has been consumed; with a full buffer the read asks
		 * for zero bytes and gets 0.
		 */
		private boolean ReadDataAndCheckEOF() throws Exception {
			int readlen = reader.read(buf, woffset, buf.length - woffset);
			if (readlen != -1) woffset += readlen;
			return readlen == -1 && woffset == roffset;
		}
		
		/**
		 * Toggles sf at each separator, so tab and newline act as delimiters only outside a value;
		 * a doubled separator toggles twice and leaves sf unchanged. UTF-8 multi-byte sequences
		 * use only bytes of 0x80 and above, so they never match these ASCII delimiters.
		 */
		private boolean makeFieldFromByte() throws Exception {
			boolean CompleteOneLineRead = false;
			boolean sf = false;
			int fieldstart = roffset;
			for(int i = roffset; i < woffset; i++) {
				if (buf[i] == SP) sf = !sf;
				if (buf[i] == '\t' && !sf) {
					MakeOneField(fieldstart, i-1);
					fieldstart = i+1;
				}
				if (buf[i] == '\n' && !sf) {
					MakeOneField(fieldstart, i-1);
					roffset = i+1;
					CompleteOneLineRead = true;
					break;
				}
			}
			// Without a newline, roffset moves to the start of the unfinished field: fields
			// already added stay in fieldValues, and the rescan restarts at a boundary where sf is
			// false.
			if (!CompleteOneLineRead) roffset = fieldstart;
			return CompleteOneLineRead;
		}

		/**
		 * When the unparsed data starts at 0, shifting frees nothing, so the buffer doubles (65536
		 * to 131072 on the first growth); otherwise the unparsed tail moves to index 0 to free
		 * space at the end.
		 */
		private void ManageByte() {
			if (roffset == 0) {
				byte[] tb = new byte[buf.length<<1];
				System.arraycopy(buf, 0, tb, 0, buf.length);
				buf = tb;
			} else {
				// move the unread bytes to the front of the buffer
				woffset = woffset - roffset;
				System.arraycopy(buf, roffset, buf, 0, woffset);
				roffset = 0;
			}
		}

		@Override
		public List<String> read() {
			return fieldValues;
		}

		/**
		 * Releases the stream and drops the buffer; the value and name lists handed out earlier
		 * are cleared as well.
		 */
		@Override
		public void close() {
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
				
				woffset = 0;
				roffset = 0;
				if (fieldValues != null) {
					fieldValues.clear();
					fieldValues = null;
				}
				if (fieldNames != null) {
					fieldNames.clear();
					fieldNames = null;
				}
				TotalDocument = -1;
				buf = null;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(fileName);
			}
		}
	}
	
	/**
	 * Finished RAM outputs keyed by name and shared across threads. An output is published when it
	 * closes, and it is removed when a reader of that name closes or a new output with that name
	 * opens.
	 */
	private static final Map<String, IN2RAMOutputStream> StreamMap = new ConcurrentHashMap<String, IN2RAMOutputStream>();
	
	/**
	 * Reads the rows of a published IN2RAMOutputStream by index; offset starts at -1 so the first
	 * hasNext moves to row 0.
	 */
	public static class IN2RAMInputStream implements IN2InputStream {
		IN2RAMOutputStream reader;
		String InputFileName;
		int offset = -1;
		private int MaxSize;
		private List<String> fieldValues;
		
		@Override
		public void open(String InputFileName) throws Exception {
			reader = StreamMap.get(InputFileName);
			if (reader == null) {
				throw new Exception("File Not Found Exception..." + InputFileName);
			}
			this.InputFileName = InputFileName;
			// The row count is fixed at open, so rows added to the output afterwards are not
			// visited.
			MaxSize = reader.writer.size();
		}

		@Override
		public int getTotalDocument() {
			return reader.TotalDocument;
		}

		@Override
		public int getVersion() {
			return Version;
		}

		@Override
		public List<String> getFieldNameList() {
			return reader.fieldNameList;
		}
		
		/**
		 * E.g. with 2 rows, offset goes -1, 0, 1, and the third call sees offset + 1 == 2 and
		 * returns false.
		 */
		private boolean readOneData() {
			if (offset +1 == MaxSize) {
				return false;
			} else {
				++offset;
				fieldValues = reader.writer.get(offset);
				return true;
			}
		}

		@Override
		public boolean hasNext() {
			return readOneData();
		}

		@Override
		public List<String> read() {
			// Returns the stored row list itself, not a copy.
			return fieldValues;
		}

		@Override
		public void close() {
			// Removing the entry makes a later open of the same name fail until a writer publishes
			// it again.
			StreamMap.remove(InputFileName);
		}
	}
	
	/**
	 * Keeps each written record in a list until close publishes this instance under its name,
	 * after which a RAM reader can open it.
	 */
	public static class IN2RAMOutputStream implements IN2OutputStream {
		protected int TotalDocument = -1;
		protected List<String> fieldNameList = null;
		protected String OutputFileName = null;
		protected List<List<String>> writer;
		
		@Override
		public void close() {
			StreamMap.put(OutputFileName, this);
		}
		
		@Override
		public String getFileName() {
			return OutputFileName;
		}

		@Override
		public void setTotalDocumentCount(int TotalDocument) {
			this.TotalDocument = TotalDocument;
		}

		@Override
		public void open(String OutputFileName) throws Exception {
			this.OutputFileName = OutputFileName;
			// Opening withdraws any data already published under this name, so readers only see it
			// again after this writer closes.
			StreamMap.remove(OutputFileName);
			writer = new ArrayList<List<String>>();
		}

		@Override
		public void setFieldNameList(List<String> fieldNameList) throws Exception {
			this.fieldNameList = fieldNameList;
		}

		@Override
		public void write(List<String> fieldValueList) throws Exception {
			// Copies the values, so the caller may reuse its list for the next record.
			List<String> wObj = new ArrayList<String>(fieldValueList);
			writer.add(wObj);
		}
	}
	
	public static IN2OutputStream getWriter(String OutputFileName) {
		return getWriter(OutputFileName, false);
	}
	
	/**
	 * Returns an opened writer, or null after printing the exception when open fails; RAM false
	 * gives the file writer.
	 */
	public static IN2OutputStream getWriter(String OutputFileName, boolean RAM) {
		IN2OutputStream encoder = RAM ? new IN2RAMOutputStream() : new IN2FILEOutputStream();
		try {
			encoder.open(OutputFileName);
			return encoder;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static IN2InputStream getReader(String InputFileName) {
		return getReader(InputFileName, false);
	}

	/**
	 * Returns an opened reader or null on failure; for RAM this fails when no output with that
	 * name has been closed.
	 */
	public static IN2InputStream getReader(String InputFileName, boolean RAM) {
		IN2InputStream decoder = RAM ? new IN2RAMInputStream() : new IN2FILEInputStream();
		try {
			decoder.open(InputFileName);
			return decoder;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
