/*
 * Reads an ini file that lists Lucene indexes and filter limits, then writes each index's terms,
 * with their document frequency and total term frequency, to a UTF-8 log file named with a
 * timestamp. main calls LoadProperties once, then for each configured index calls OpenWriter, dump
 * and CloseWriter in that order, so every index gets its own log file. writeLog depends on that
 * order: with no open writer it only prints a warning to standard output. dump visits every field,
 * or only the configured ones, walks their terms and skips terms outside the document-frequency or
 * length ranges.
 */
package com.syrovia.dor.profiler;

import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Properties;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

public class dumpTermFreq
{
	/**
	 * Index paths or names from INDEX_PATH.n keys, kept in ascending n order.
	 */
	String m_indexList[] = null;
	/**
	 * Null means every field is dumped; otherwise a field is dumped only if its name equals an
	 * entry exactly.
	 */
	String m_field[] = null;
	/**
	 * Inclusive document-frequency range; a configured maximum of 0 or less becomes
	 * Integer.MAX_VALUE, so there is no upper limit.
	 */
	int	   m_minDF = 0;	
	int	   m_maxDF = Integer.MAX_VALUE;

	boolean m_bPrintDF = true;
	boolean m_bPrintTF = true;

	/**
	 * Inclusive range on String.length(), which counts UTF-16 chars rather than bytes.
	 */
	int	    m_minLength = 0;	
	int	    m_maxLength = Integer.MAX_VALUE;

	private BufferedWriter m_writer = null;

	/**
	 * The file name has one-second resolution, such as dumpTermFreq_yyyyMMdd-HHmmss.log, and
	 * FileOutputStream overwrites an existing file. If opening fails, the stack trace is printed
	 * and m_writer stays null, so later writeLog calls only print a warning.
	 */
	void OpenWriter()
	{
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String timestamp = sdf.format(calendar.getTime());

		FileOutputStream m_fos;
		try 
		{
			m_fos = new FileOutputStream("dumpTermFreq_" + timestamp + ".log");
			m_writer = new BufferedWriter(new OutputStreamWriter(m_fos,"UTF-8"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	void CloseWriter()
	{
		// Setting the field to null after closing makes writeLog refuse a closed writer until
		// OpenWriter runs again.
		if ( this.m_writer == null )
			return;
		
		try 
		{
			this.m_writer.flush();
			this.m_writer.close();
			this.m_writer = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	

	public void writeLog(String szMsg)
	{
		
		if ( m_writer == null )
		{
			System.out.print( "open first!");
			return;
		}
			
		try 
		{
			m_writer.write(szMsg);
			m_writer.newLine();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the default when the key is absent or blank after trimming, so a value of "   "
	 * gives defaultValue.
	 */
	private final String getPropertyTrim(Properties oProperties, String key, String defaultValue)
	{
		String szValue = oProperties.getProperty(key);
		if ( szValue == null )
			return defaultValue;
		
		szValue = szValue.trim();
		if ( szValue.length() <= 0)
			return defaultValue;
		
		return szValue;
	}
	
	private boolean LoadProperties(String filePath) throws Exception
	{
		File oFile = new File(filePath);
		if (!oFile.exists())
			throw new Exception("ini file not exists [" + filePath + "]");

		InputStream is = new FileInputStream(oFile);

		Properties oProperties = new Properties();
		try
		{
			oProperties.load(is);
		}
		finally
		{
			is.close();
		}

		int nMax = 0;
		int i;
		
		// Keys INDEX_PATH.0 through INDEX_PATH.100 are scanned and gaps are allowed: INDEX_PATH.1
		// and INDEX_PATH.5 alone give a two-element array. The first pass counts the keys and the
		// second fills the array.
		for ( i = 0 ; i <= 100 ; i++ )
		{
			String szValue = oProperties.getProperty("INDEX_PATH." + i);
			if ( szValue == null )
				continue;
			nMax++;
		}
		
		if ( nMax == 0 )
			throw new Exception("Check INDEX_PATH!");

		m_indexList = new String[nMax];

		int j = 0;
		for ( i = 0 ; i <= 100 ; i++ )
		{
			String szValue = oProperties.getProperty("INDEX_PATH." + i);
			if (szValue == null)
				continue;
			if ( j >= nMax )
				break;
			m_indexList[j] = szValue.trim();
			j++;
		}

		if (m_indexList == null)
		{
			throw new Exception("Check INDEX_PATH!");
		}
		nMax = 0;

		for ( i = 0 ; i <= 100 ; i++ )
		{
			String szValue = oProperties.getProperty("FIELD." + i);
			if (szValue == null)
				continue;
			nMax++;
		}
		
		if ( nMax > 0 )
		{
			m_field = new String[nMax];

			j = 0;
			for (i = 0; i <= 100; i++) 
			{
				String szValue = oProperties.getProperty("FIELD." + i);
				if (szValue == null)
					continue;
				if (j >= nMax)
					break;
				// Field names are stored as read, without the trim that index paths get, and dump
				// compares them exactly.
				m_field[j] = szValue;
				j++;
			}
		}
		
		// Integer.parseInt throws NumberFormatException on a non-numeric value, and it propagates
		// out of LoadProperties.
		m_minDF = Integer.parseInt(getPropertyTrim(oProperties, "DOCUMENT_FREQUENCY.MIN", "0") );
		m_maxDF = Integer.parseInt(getPropertyTrim(oProperties, "DOCUMENT_FREQUENCY.MAX", "-1") );
		
		if ( m_maxDF <= 0 )
			m_maxDF = Integer.MAX_VALUE;
		
		// Boolean.parseBoolean yields false for anything other than "true" in any case.
		m_bPrintDF = Boolean.parseBoolean(getPropertyTrim(oProperties, "DOCUMENT_FREQUENCY.PRINT", "true"));
		m_bPrintTF = Boolean.parseBoolean(getPropertyTrim(oProperties, "TERM_FREQUENCY.PRINT", "true"));
		
		m_minLength = Integer.parseInt(getPropertyTrim(oProperties, "TERM.MIN_LENGTH", "0") );
		m_maxLength = Integer.parseInt(getPropertyTrim(oProperties, "TERM.MAX_LENGTH", "-1") );
		
		if ( m_maxLength <= 0 )
			m_maxLength = Integer.MAX_VALUE;
		
		return true;
	}
	
	void dump(String IndexPathOrName) throws Exception 
	{
		// When the name can't be resolved, nothing is written to this index's log file.
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexPathOrName, false);
		if ( IndexPathObject == null )
		{
			System.out.println("Can't find Index=" + IndexPathOrName);
	        return;
		}
		
		IndexReader reader = DirectoryReader.open(IndexPathObject.getDirectory());
		try
		{
		
		int docs = reader.numDocs();
		
		writeLog("Index: " + IndexPathObject.getIndexName());
		writeLog("Documents: " + docs);
		writeLog("Field: " + (m_field != null ? Arrays.toString(m_field) : "ALL Field" ) );
		writeLog("Low Document Frequency: " + m_minDF );
		writeLog("max Document Frequency: " + m_maxDF );
		writeLog("Min Term Length: " + m_minLength );
		writeLog("Max Term Length: " + m_maxLength );
		
        // The header columns line up with the "%10d" plus tab layout of each row below.
        StringBuffer tHeader = new StringBuffer();

        if ( m_bPrintDF )
        	tHeader.append("        DF\t" );
        if ( m_bPrintTF )
        	tHeader.append("        TF\t" );
        tHeader.append("TERM");

        writeLog(tHeader.toString() );

		int i;
		int nCount = 0;
		
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);		
		
		// MultiFields merges the fields of every segment into one view; it returns null for an
		// index with no fields, which ends the dump after the header.
		Fields fields = MultiFields.getFields(reader);
		if ( fields == null )
		{
			formatter.close();
			return;
		}
		for (String fieldName : fields) 
		{
			if ( m_field != null )
			{
				boolean bField = false;
				for(i=0;i<m_field.length;i++)
				{
					if ( m_field[i].equals(fieldName) )
					{
						bField = true;
						break;
					}
				}
				if ( bField == false )
					continue;
			}

			Terms terms = fields.terms(fieldName);

			TermsEnum termsEnum = terms.iterator(null);
			BytesRef term = null;
			while ((term = termsEnum.next()) != null) 
			{
				String TermStr = term.utf8ToString();

				int df = termsEnum.docFreq();
				// Lucene reports -1 here when the field omits term frequencies.
				long totalTermFreq=termsEnum.totalTermFreq();

				int termLength = TermStr.length();
				
				// Progress goes to standard output for every 1000th term visited, starting with
				// the first, counted before filtering.
				if ((nCount++%1000)==0)
					System.out.println(df + ":" + TermStr);
				
				// Both bounds are inclusive. For example, with DOCUMENT_FREQUENCY.MIN=2 a term
				// found in one document is skipped.
				if (!(m_minDF <= df && df <= m_maxDF) || !(m_minLength <= termLength && termLength <= m_maxLength))
				{
					continue;
				}

				// sb is the Formatter's target, so clearing it also clears the previous row. With
				// df 3 and TF 7 the row is "         3\t         7\t" followed by the term.
				sb.setLength(0);
				if ( m_bPrintDF )
				{
					formatter.format("%10d", df);
					sb.append('\t');
				}
				
				if ( m_bPrintTF )
				{
					formatter.format("%10d", totalTermFreq);
					sb.append('\t');
				}
				
				writeLog( sb + TermStr );
			}
		}
		
		formatter.close();
		}
		finally
		{
			reader.close();
		}
	}

	
	/**
	 * args[0] is the ini file path.
	 */
	public static void main(String[] args) throws Exception 
	{
		if (args.length < 1) 
		{
			System.out.println("Useage : java com.syrovia.dor.profiler.dumpIndexer dumpTempFreq.ini ");
			return;
		}

		try 
		{
			dumpTermFreq oDumpTerm = new dumpTermFreq();
			
			oDumpTerm.LoadProperties(args[0]);

			for ( int i = 0 ; i < oDumpTerm.m_indexList.length ; i++ )
			{
				oDumpTerm.OpenWriter();
				
				try
				{
					oDumpTerm.dump(oDumpTerm.m_indexList[i]);
				}
				finally
				{
					oDumpTerm.CloseWriter();
				}
				
				// The pause keeps consecutive log names, which are accurate only to the second,
				// from colliding and overwriting each other.
				Thread.sleep(1000);
			}
		} 
		catch (Exception e) 
		{
			// Any exception stops the remaining indexes from being processed.
			System.out.println( ProfileLogger.getTrace(e));
		}
	}
}
