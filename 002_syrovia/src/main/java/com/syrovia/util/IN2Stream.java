/*
 * Writes and reads a record file made of a binary header and tab-separated lines. The writer emits
 * the header with the first row or at close, and quotes every value with inner quotes doubled.
 * After closing, it patches the document count at byte 2. The reader parses the header in open;
 * then each hasNext pulls bytes into a growing buffer and splits one line at tabs and newlines
 * outside quotes, and read hands back the values just parsed.
 */
package com.syrovia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class IN2Stream
{
	public static class IN2OutputStream
	{
		protected final static short Version = (short)0x2103;
		/**
		 * -1 means no count was set: writeHeader then stores -1 and close skips the later patch.
		 */
		private int TotalDocument = -1;
		private FileOutputStream writer = null;
		private boolean writeHeader = false;
		private List<String> fieldNameList = null;
		private String OutputFileName = null;
		
		public void open(String OutputFileName ) throws Exception
		{
			this.OutputFileName = OutputFileName;
			if ( writer != null )
				writer.close();
			writer = new FileOutputStream( new File( OutputFileName ) );
		}

		public void setFieldNameList(List<String> fieldNameList ) throws Exception
		{
			this.fieldNameList = fieldNameList;
		}
		
		public void setTotalDocumentCount(int TotalDocument )
		{
			this.TotalDocument = TotalDocument;
		}
		
		private void writeHeader() throws Exception {
			byte[] b = new byte[8];
			// The header holds the version short at 0, the count int at 2 and the field count
			// short at 6, then each name as a 2-byte length and its UTF-8 bytes.
			int fldCount = (fieldNameList == null) ? 0 : fieldNameList.size();
			StrUtil.encodeShort(Version, b, 0);
			StrUtil.encodeInt(TotalDocument, b, 2);
			StrUtil.encodeShort((short)fldCount, b, 6);
			writer.write(b);
			byte[] fldlength = new byte[2];
			//fieldnames
			if (fldCount > 0) {
				for (int i=0; i<fieldNameList.size(); i++) {
					byte[] fld = fieldNameList.get(i).getBytes("UTF-8");
					StrUtil.encodeShort((short) fld.length, fldlength, 0);
					writer.write(fldlength);
					writer.write(fld);
				}
			}
			writeHeader = true;
		}

		public void write(List<String> fieldValueList ) throws Exception
		{
			// The header is written with the first row, so field names and the count must be set
			// before it. A file with no rows gets it at close.
			if(!writeHeader)writeHeader();
			// Tabs and newlines inside a value are written as they are; the reader ignores them
			// between quotes.
			for(int i=0;i<fieldValueList.size();i++)
			{
				if(i!=0) writer.write('\t');
				String tStr = ConvertValue(fieldValueList.get(i));
				writer.write(tStr.getBytes("UTF-8"));
			}
			writer.write('\n');
		}
		private String ConvertValue(String source )
		{
			// For example, a"b becomes "a""b", while null and empty both become "" and read back
			// as an empty string.
			StringBuilder buf = new StringBuilder();
			buf.append('"');
			if(source !=null){
				int len = source.length();
	        	for (int i=0; i<len; i++) {
	        		char ch = source.charAt(i);
	        		if (ch == '"') {
	        			buf.append('"');
		            }
	        		buf.append(ch);
	        	}
			}
			buf.append('"');
        	return buf.toString();
		}
		public void close()
		{
			try
			{
				if(writer!=null)
				{
					if(!writeHeader)writeHeader();
					writer.close();
					writer = null;
				}
				// The count is patched after the stream is closed, through a RandomAccessFile at
				// offset 2, so setTotalDocumentCount may come after the rows; errors are only
				// printed.
				if(TotalDocument !=-1 )
				{
					WriteTotalDocument();
				}
			}
			catch( Exception e)
			{
				e.printStackTrace();
			}
		}
        public String getFileName()
        {
        	return OutputFileName;
        }
        private void WriteTotalDocument()
        {
			try
			{
				RandomAccessFile w = new RandomAccessFile( OutputFileName, "rw" );
				w.seek(2);
				byte[] b= new byte[4];
				StrUtil.encodeInt(TotalDocument, b, 0);
				w.write(b);
				w.close();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
        }
	}
	
	public static class IN2InputStream 
	{
		private FileInputStream reader = null;
		private List<String> fieldValues = new ArrayList<String>();
		private List<String> fieldNames = null;
		
		private byte[] buf;
		private int woffset;
		private int roffset;
		private short Version = 0;
		private int TotalDocument = -1;

		public void open(String InputFileName ) throws Exception
		{
			if ( reader != null )
				reader.close();
			reader = new FileInputStream( InputFileName );
			buf = new byte[65536];
			roffset = 0;
			woffset = 0;
			// If readHeader throws, for example on a short header or a version other than 1 or
			// this writer's, the file is reopened and read from its first byte as plain records.
			try {
				readHeader();
			} catch (Exception e) {
				if ( reader != null )
					reader.close();
				reader = new FileInputStream( InputFileName );
			}
		}
		
		public int getTotalDocument()
		{
			return TotalDocument;
		}
		
		public int getVersion()
		{
			return Version;
		}
		
		private void readHeader() throws Exception {
			byte[] tmp = new byte[8];
			int l = reader.read(tmp);
			if(l !=8) throw new Exception("read header exception 1");
			Version = StrUtil.decodeShort(tmp, 0);
			if ( Version != (short)0x01 && Version != IN2OutputStream.Version )
				throw new Exception("read header exception 1-1");
			TotalDocument = StrUtil.decodeInt(tmp, 2);
			int fldCount = StrUtil.decodeShort(tmp, 6);
			byte[] fldName = null;
			if (fldCount > 0) {
				fieldNames = new ArrayList<String>();
				for (int i=0; i<fldCount; i++) {
					l = reader.read(tmp, 0, 2);
					short fldNameSize = StrUtil.decodeShort(tmp, 0);					
					// A length with the sign bit set decodes as negative and rejects the header.
					if(fldNameSize <0)
					{
						throw new Exception("read header exception 3");						
					}
					fldName = new byte[fldNameSize];
					reader.read(fldName);
					fieldNames.add(new String(fldName, "UTF-8"));
				}
			}
		}
		public List<String> getFieldNameList() {
			return fieldNames;
		}
		/**
		 * Each call clears the last values and parses one record; a blank line, end of data or a
		 * printed read error gives false.
		 */
		public boolean hasNext() {
			fieldValues.clear();
			return readOneData(); 
		}
		
		/**
		 * start and end are the opening and closing quotes. For example, bytes "a""b" at 10..15
		 * decode 11..14 to a""b and collapse it to a"b.
		 */
		private void MakeOneField(int start, int end ) throws Exception
		{
			if( start>=end )return ;
			fieldValues.add(new String(buf, start+1, end-start-1 ,"UTF-8").replaceAll("\"\"", "\""));
		}
		private boolean readOneData()
		{
			try
			{
				boolean CompleteOneLineRead = false;
				// Each pass reads more bytes and tries to close a line; without a newline, it ends
				// at end of input or makes room and reads again.
				while ( !CompleteOneLineRead && !ReadDataAndCheckEOF() )
				{
					if( !(CompleteOneLineRead = makeFieldFromByte() ))
					{
						// The last record has no closing newline; take the remaining bytes as its final field.
						if (reader.available() == 0) { MakeOneField(roffset, woffset-1); roffset = woffset; break; }
						ManageByte();
					}
				}
				return fieldValues.size()!=0;
			}
			catch( Exception e )
			{
				e.printStackTrace();
				return false;
			}
		}
		private boolean ReadDataAndCheckEOF() throws Exception
		{
			int readlen = reader.read( buf, woffset, buf.length - woffset );
			if ( readlen != -1 )
				woffset += readlen;
			// The end is reached only when the stream is exhausted and every buffered byte has
			// been consumed.
			return readlen == -1 && woffset == roffset;
		}
		private boolean makeFieldFromByte() throws Exception
		{
			boolean CompleteOneLineRead = false;
			// sf is true inside quotes and flips on every quote byte, so a doubled quote flips it
			// twice and the value stays open.
			boolean sf = false;
			int fieldstart = roffset;
			for(int i=roffset;i<woffset;i++)
			{
				if( buf[i] == '\"' ) sf=!sf;
				if ( buf[i] == '\t' && !sf )
				{
					MakeOneField(fieldstart,i-1);
					fieldstart = i + 1;
				}
				if ( buf[i] == '\n'  && !sf )
				{
					MakeOneField(fieldstart,i-1);
					roffset = i+1;
					CompleteOneLineRead = true;
					break;
				}
			}
			// On an unfinished line, roffset stays at the unfinished field, so fields already
			// split remain in fieldValues and only that field is rescanned once more bytes arrive.
			if( !CompleteOneLineRead ) roffset = fieldstart;
			return CompleteOneLineRead;
		}
		private void ManageByte()
		{
			// roffset 0 means nothing can be dropped from the front, so the buffer doubles, for
			// example from 65536 to 131072 bytes.
			if ( roffset == 0 )
			{
				System.out.println("Realloc Memory "+(buf.length<<1));
				byte[] tb = new byte[buf.length<<1];
				System.arraycopy(buf, 0, tb, 0, buf.length);
				buf = tb;
			}
			else
			{
				// 아직 처리하지 않은 바이트를 버퍼 앞으로 옮긴다.
				woffset = woffset - roffset;
				System.arraycopy(buf, roffset, buf, 0, woffset);
				roffset = 0;
			}
		}
		public List<String> read()
		{
			// The next hasNext clears this same list, so callers must copy any values they keep.
			return fieldValues;
		}
		public void close()
		{
			try
			{
				if ( reader != null )
				{
					reader.close();
					reader = null;
				}
				woffset = 0;
				roffset = 0;
				if(fieldValues!=null)
				{
					fieldValues.clear();
					fieldValues = null;
				}
				if(fieldNames!=null)
				{
					fieldNames.clear();
					fieldNames = null;
				}
				TotalDocument = -1;
				buf = null;
			}
			catch( Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns null, after printing the error, when the file cannot be created.
	 */
	public static IN2OutputStream getWriter(String OutputFileName )
	{
		IN2OutputStream encoder = new IN2OutputStream();
		try
		{
			encoder.open( OutputFileName );
			return encoder;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static IN2InputStream getReader(String InputFileName )
	{
		IN2InputStream decoder = new IN2InputStream();
		try
		{
			// A bad header does not give null here, since open falls back to reading from the
			// first byte.
			decoder.open( InputFileName );
			return decoder;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return null;
	}
}
