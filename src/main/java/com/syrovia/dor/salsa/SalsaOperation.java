/*
 * Runs console commands that inspect and maintain Lucene indexes kept as subdirectories of an
 * index home directory, which is read from an ini file under ../conf. Most commands build the
 * current index path from the home plus the salsa.index property, look it up through
 * IndexPathManager, open a DirectoryReader, print through SalsaUtil and close the reader. The
 * search helpers share static state: initSearch and explainQuery replace the shared searcher and
 * query, and getFieldInfo rebuilds the field lists, so printHit needs initSearch to have run
 * first. Destructive commands ask for confirmation on standard input, and drop and delete try the
 * local server before offering to change files directly.
 */
package com.syrovia.dor.salsa;

import com.syrovia.dor.api.IN2StdCommander;
import com.syrovia.dor.api.IN2StdDeleter;
import com.syrovia.dor.api.common.query.IN2TermQuery;
import com.syrovia.dor.etc.SocketLogger;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.util.DateUtil;
import com.syrovia.util.FileUtil;
import com.syrovia.util.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.Version;

public class SalsaOperation {

	/**
	 * Passed to every IndexWriterConfig here. LATEST is the newest index version known to the
	 * Lucene jar on the classpath.
	 */
	private static final Version CurrVersion = Version.LATEST;
	/**
	 * Set only by info, to the live document count it last printed.
	 */
	private static int numDocs;
	/**
	 * Every field name from the merged field infos of the current index. getFieldInfo rebuilds it
	 * on each call, and search, info and initSearch read it straight afterwards.
	 */
	private static Vector<String> fields;
	/**
	 * Names reported by MultiFields.getIndexedFields. They are rebuilt together with fields and
	 * read by info and explainQuery.
	 */
	private static Vector<String> indexedFields;
	/**
	 * Array copy of fields that printHit walks. It holds whatever the last initSearch, or search
	 * with ALL, put there, so printHit before either of them fails on null.
	 */
	private static String[] fieldsArray;
	/**
	 * Shared searcher. initSearch and explainQuery each close the reader of the previous one
	 * before replacing it, so the last searcher stays open until the next replacement.
	 */
	private static IndexSearcher searcher;
	/**
	 * Last parsed query. initSearch sets it, and searchEx in explain mode overwrites it with
	 * explainQuery's result before calling searcher.explain.
	 */
	private static Query query;
	/**
	 * Loaded from salsa.index when the class loads, then updated by init and selectindex.
	 * deletedocument sends it to the server as the index name. getCurIndex reads the property
	 * again instead of this field.
	 */
	public static String idxName = PropertiesUtil.getInstance().gV(
			"salsa.index");

	private static String getIndexHome() {
		String szIndexHome = serverProps("INDEX_BASE_DIR");
		// serverProps returns null when INDEX_BASE_DIR is absent, because trim on the missing
		// value throws inside its try. The fallback therefore covers both a missing key and a
		// missing ini file.
		if (szIndexHome == null) {
			return "../index";
		}
		// Trimming first means a value made only of whitespace counts as blank and also falls back
		// to ../index.
		szIndexHome = szIndexHome.trim();
		if (szIndexHome.length() <= 0) {
			return "../index";
		}
		int nLength = szIndexHome.length();
		char ch = szIndexHome.charAt(nLength - 1);
		if (nLength > 3 && (ch == '\\' || ch != '/')) {
			return szIndexHome.substring(0, nLength);
		}
		return szIndexHome;
	}

	/**
	 * Reads the property again on every call, so a change made by selectindex or init affects the
	 * next command. Example: home ../index and property news give ../index/news with a Unix
	 * separator.
	 */
	private static String getCurIndex() {
		return new StringBuilder(String.valueOf(getIndexHome()))
				.append(File.separatorChar)
				.append(PropertiesUtil.getInstance().gV("salsa.index"))
				.toString();
	}

	/**
	 * Relative paths are resolved under the index home and absolute paths are kept. For example,
	 * news becomes the canonical form of ../index/news. A null path gives null.
	 */
	private static String getSelectedIndex(String path) {
		if (path == null) {
			return null;
		}
		File oFile = new File(path);
		if (!oFile.isAbsolute()) {
			path = new StringBuilder(String.valueOf(getIndexHome())).append(
					File.separatorChar).append(path).toString();
			oFile = new File(path);
		}

		// The canonical form removes .. and symlinks. When that lookup throws, the absolute path
		// is returned instead.
		try {
			return oFile.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return oFile.getAbsolutePath();
	}

	/**
	 * Returns true only when the argument count equals cnt exactly, and a null array counts as
	 * zero arguments. Examples: cnt 0 with null or an empty array is true, and cnt 1 with two
	 * strings prints the retype notice and returns false.
	 */
	private static boolean paramCheck(String[] param, int cnt) throws Exception {
		boolean right = false;

		if (cnt == 0 && param == null) {
			right = true;
		} else if (cnt != 0 && param == null) {
			SalsaUtil.outln("Wrong paramerter. Please Retype.");
			right = false;
		} else if (param.length < cnt) {
			SalsaUtil.outln("Wrong paramerter. Please Retype.");
			right = false;
		} else if (param.length > cnt) {
			SalsaUtil.outln("Wrong paramerter. Please Retype.");
			right = false;
		} else {
			right = true;
		}

		return right;
	}

	/**
	 * Opens and parses the ini file on every call. Three logical names map to fixed keys with
	 * built-in defaults, and any other name is looked up verbatim. A missing file or any other
	 * exception is printed and null is returned.
	 */
	public static String serverProps(String serverProp) {
		String prop = null;

		Properties properties = null;

		FileInputStream in2dor_conf = null;
		try {
			in2dor_conf = new FileInputStream("../conf/in2dor.ini");

			properties = new Properties();
			properties.load(in2dor_conf);

			// Matching the logical names ignores case, but the fall-through branch looks up the
			// key with exactly the case that was passed in.
			if (serverProp.equalsIgnoreCase("AdminID"))
				prop = properties.getProperty("ADMIN.ID", "admin").trim();
			else if (serverProp.equalsIgnoreCase("AdminPW"))
				prop = properties.getProperty("ADMIN.PW", "").trim();
			else if (serverProp.equalsIgnoreCase("ServerPort"))
				prop = properties.getProperty("SOCKETSERVER.PORT", "10000");
			else {
				// A missing key yields null. trim then throws NullPointerException, the catch
				// prints it, and prop stays null for the caller.
				prop = properties.getProperty(serverProp, null).trim();
			}

			in2dor_conf.close();
			properties = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in2dor_conf != null)
					in2dor_conf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			properties = null;
			in2dor_conf = null;
		}
		return prop;
	}

	/**
	 * Linear scan with case-sensitive equals. desc calls it once per field of a document, so
	 * deduplication cost grows with the square of the field count.
	 */
	private static boolean isExistStr(ArrayList<String> existedStr,
			String chkStr) {
		boolean retValue = false;

		for (int i = 0; i < existedStr.size(); i++) {
			if (chkStr.equals(existedStr.get(i).toString())) {
				retValue = true;
				break;
			}
		}

		return retValue;
	}

	/**
	 * The directory scan runs only when the configured index does not resolve. In that case the
	 * first subdirectory of the home that resolves as an index replaces idxName and the salsa.index
	 * property. listFiles order is not specified.
	 */
	public static void init() throws Exception {
		File dor = new File(getIndexHome());
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
				getCurIndex(), false);
		if (IndexPathObject != null) {
			return;
		}
		File[] lstidx = dor.listFiles();
		// listFiles returns null when the home is missing or is not a directory. The guard ends
		// the loop instead of throwing.
		for (int i = 0; lstidx != null && i < lstidx.length; i++) {
			if (!lstidx[i].isDirectory()) {
				continue;
			}
			IndexPathObject = IndexPathManager.getPathObject(lstidx[i], false);
			if (IndexPathObject != null) {
				idxName = IndexPathObject.getIndexName();
				PropertiesUtil.getInstance().changeValue("salsa.index", idxName);
				break;
			}
		}
	}

	/**
	 * Gets free space by running a dir listing and parsing its last output line. cmd.exe is used
	 * for four exact os.name values and command.com for any other. Returns -1 on any failure or
	 * when there is no output.
	 */
	public static long getFreeDiskSpace(String dirName) {
		try {
			String os = System.getProperty("os.name");
			String command;
			if ((os.equals("Windows NT")) || (os.equals("Windows 2000"))
					|| (os.equals("Windows XP"))
					|| (os.equals("Windows 2003")))
				command = new StringBuilder("cmd.exe /c dir ").append(dirName)
						.toString();
			else {
				command = new StringBuilder("command.com /c dir ").append(
						dirName).toString();
			}
			Runtime runtime = Runtime.getRuntime();
			Process process = null;
			process = runtime.exec(command);

			if (process == null) {
				return -1L;
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String freeSpace = null;
			String line;
			// Only the last line is kept, because the free-space summary is expected at the end of
			// the listing.
			while ((line = in.readLine()) != null) {
				freeSpace = line;
			}

			if (freeSpace == null) {
				return -1L;
			}

			process.destroy();

			freeSpace = freeSpace.trim();
			// Dots and commas are removed so that grouped digits become a single token that
			// parseLong accepts.
			freeSpace = freeSpace.replaceAll("\\.", "");
			freeSpace = freeSpace.replaceAll(",", "");

			// Example: a last line of 3 Dir(s)  12,345,678 bytes free splits into 3, Dir(s), an
			// empty token, 12345678 and so on. Tokens 1 and 2 fail to parse and token 3 returns
			// 12345678. Token 0 is never tried.
			String[] items = freeSpace.split(" ");
			int index = 1;
			while (index < items.length) {
				try {
					return Long.parseLong(items[(index++)]);
				} catch (NumberFormatException nfe) {
					// Each token that fails prints a stack trace and the loop moves to the next
					// one.
					nfe.printStackTrace();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return -1L;
	}

	/**
	 * Divides by 1024 with integer truncation at each step. Example: 1,572,864 bytes is 1536 K,
	 * which is not below 1024, so it becomes 1 M and returns 1 M. Negative input takes the first
	 * branch.
	 */
	public static String getSize(long bytes) {
		if (bytes < 1024L) {
			return new StringBuilder().append(bytes).append(" bytes")
					.toString();
		}

		long kilobytes = bytes / 1024L;

		if (kilobytes < 1024L) {
			return new StringBuilder().append(kilobytes).append(" K")
					.toString();
		}

		long megabytes = kilobytes / 1024L;

		if (megabytes < 1024L) {
			return new StringBuilder().append(megabytes).append(" M")
					.toString();
		}

		long gigabytes = megabytes / 1024L;

		return new StringBuilder().append(gigabytes).append(" G").toString();
	}

	/**
	 * Flag 0 appends K or M, and any other flag returns the bare number. Example: 1536 bytes gives
	 * 1.5K, and 1,572,864 bytes gives 1536 KB, then 1.5M. The largest unit is M, so 5 GiB gives
	 * 5120.0M.
	 */
	public static String getSize(long bsize, int flag) {
		String r_Byte = "";
		double m_Byte = Double.valueOf("0.0").doubleValue();

		if (bsize == 0L) {
			r_Byte = flag == 0 ? "0K" : "0.0";
		} else if (bsize <= 1024L) {
			// Any size from 1 to 1024 bytes reports as a full kilobyte instead of a fraction.
			r_Byte = flag == 0 ? "1K" : "1.0";
		} else {
			m_Byte = bsize / 1024.0D;
			if (m_Byte < 1024.0D) {
				// Kilobytes are rounded to one decimal and megabytes, below, to two. The multiply,
				// round and divide pattern gives that precision.
				m_Byte = Math.round(m_Byte * 10.0D) / 10.0D;
				r_Byte = flag == 0 ? m_Byte + "K" : new StringBuilder()
						.append(m_Byte).toString();
			} else {
				m_Byte /= 1024.0D;
				m_Byte = Math.round(m_Byte * 100.0D) / 100.0D;
				r_Byte = flag == 0 ? m_Byte + "M" : new StringBuilder()
						.append(m_Byte).toString();
			}
		}
		return r_Byte;
	}

	/**
	 * Sums only regular files directly inside dir and does not recurse. listindex passes only
	 * entries it has checked to be directories.
	 */
	private static long getDirSize(File dir) throws IOException,
			FileNotFoundException {
		long retValue = 0L;

		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				retValue += files[i].length();
			}
		}
		files = null;

		return retValue;
	}

	/**
	 * Trims and parses the text. Null, non-numeric or out-of-range text prints a trace and gives
	 * 0, so 99999999999 becomes 0 even after isNumber has accepted it.
	 */
	public static int getInt(String szNum) {
		try {
			return Integer.parseInt(szNum.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Accepts only ASCII digits, so a sign or a space fails. An empty string passes because the
	 * loop never runs.
	 */
	public static boolean isNumber(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if ((ch < '0') || (ch > '9')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies every file, recursing into subdirectories. The return value is whatever the last
	 * entry processed produced, so an empty source directory returns false. The target root must
	 * already exist; subdirectories are created. isCopy only changes the log label.
	 */
	public static boolean copyFileRecursive(String srcDirPath,
			String trgDirPath, boolean isCopy) throws IOException, Exception {
		boolean success = false;

		// The source must be an existing directory, otherwise listFiles returns null and reading
		// its length throws NullPointerException.
		File[] srcFiles = new File(srcDirPath).listFiles();
		for (int i = 0; i < srcFiles.length; i++) {
			if (!srcFiles[i].isDirectory()) {
				File srcFile = new File(srcDirPath, srcFiles[i].getName());
				File trgFile = new File(trgDirPath, srcFiles[i].getName());

				if (!isCopy) {
					SalsaUtil.outln(new StringBuilder("[F]backup...").append(
							trgFile.getName()).toString());
				} else {
					SalsaUtil.outln(new StringBuilder("[F]copying...").append(
							trgFile.getName()).toString());
				}
				FileInputStream fis = new FileInputStream(srcFile);
				FileOutputStream fos = null;

				int readLength = 0;
				// 10485760 is 10 × 1024 × 1024, so a 10 MiB buffer is allocated for each file
				// copied.
				byte[] read = new byte[10485760];
				try {
					fos = new FileOutputStream(trgFile);
					while ((readLength = fis.read(read, 0, read.length)) != -1) {
						fos.write(read, 0, readLength);
						fos.flush();
					}
				} finally {
					// The nested finally closes the input first and still closes the output if
					// closing the input throws.
					try {
						fis.close();
					} finally {
						if (fos != null)
							fos.close();
					}
				}

				read = null;
				fis = null;
				fos = null;
				success = true;
			} else {
				// The target subdirectory is the target root's canonical path followed by the
				// child's canonical path with the source root's canonical path replaced by
				// nothing. Example: root /a/idx, child /a/idx/sub and target /b/copy give
				// /b/copy/sub.
				String srcDirCanonPath = srcFiles[i].getCanonicalPath();
				String srcDirCanonPath_local = new File(srcDirPath)
						.getCanonicalPath();
				String srcDirCanonPath_postfix = StrUtil.doReplace(
						srcDirCanonPath, srcDirCanonPath_local, "");
				String trgDirCanonPath_local = new File(trgDirPath)
						.getCanonicalPath();
				String trgDirCannonPath = new StringBuilder(String.valueOf(
						trgDirCanonPath_local)).append(srcDirCanonPath_postfix)
						.toString();

				if (!isCopy) {
					SalsaUtil.outln(new StringBuilder("[D]backup...").append(
							trgDirCannonPath).toString());
				} else {
					SalsaUtil.outln(new StringBuilder("[D]copying...").append(
							trgDirCannonPath).toString());
				}
				// The subdirectory must exist before the recursive call, because file copies
				// inside it open FileOutputStreams that do not create parents.
				new File(trgDirCannonPath).mkdirs();
				// The recursive result replaces success, so the last entry in listing order
				// decides the return value, as the Javadoc describes.
				success = copyFileRecursive(srcDirCanonPath, trgDirCannonPath,
						isCopy);
			}
		}

		return success;
	}

	/**
	 * Prints the live document count, the index path's modification time and the lock status. The
	 * field table comes only from the first live document, so fields that document lacks are not
	 * listed.
	 */
	public static void desc(String[] param) throws Exception {
		if (paramCheck(param, 0)) {
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
					getCurIndex(), false);
			if (IndexPathObject == null) {
				return;
			}

			Directory directory = IndexPathObject.getDirectory();

			DirectoryReader reader = DirectoryReader.open(directory);

			SalsaUtil.outln(new StringBuilder(String.valueOf(StrUtil
					.setLength("number of document ", 20))).append(":")
					.append(reader.numDocs()).toString());

			SalsaUtil.outln(new StringBuilder(String.valueOf(StrUtil
					.setLength("last Modified ", 20)))
					.append(":")
					.append(DateUtil.getDateTimeString(IndexPathObject
							.getIndexFileObject().lastModified())).toString());

			SalsaUtil.outln(new StringBuilder(String.valueOf(StrUtil
					.setLength("locking status ", 20))).append(":").append(
					IndexWriter.isLocked(directory)).toString());
			SalsaUtil.outln();
			SalsaUtil.outln("---------- Indexed Fields List ----------");

			SalsaUtil.outln(new StringBuilder(String.valueOf(StrUtil
					.setLength("Field Name", 30)))
					.append(StrUtil.setLength("Indexed", 10))
					.append(StrUtil.setLength("Stored", 10)).toString());

			Bits liveDocs = MultiFields.getLiveDocs(reader);

			// A nonzero numDocs guarantees a live document exists, so the skip loop below ends
			// before maxDoc.
			if (reader.numDocs() != 0) {
				int docidx = 0;
				// A null liveDocs means the index has no deletions, so document 0 is used
				// directly.
				while ((liveDocs != null) && (!liveDocs.get(docidx))) {
					docidx++;
				}
				Document doc = reader.document(docidx);

				List<IndexableField> fields = doc.getFields();
				ArrayList<String> fieldNames = new ArrayList<String>();
				for (int i = 0; i < fields.size(); i++) {
					IndexableField field = fields.get(i);

					// A field with several values appears several times in getFields, so each name
					// is printed only once, with the flags of its first occurrence.
					if (!isExistStr(fieldNames, field.name())) {
						fieldNames.add(field.name());

						SalsaUtil.outln(new StringBuilder(String
								.valueOf(StrUtil.setLength(field.name(), 30)))
								.append(StrUtil
										.setLength(StrUtil
												.getBooleanStr(field.fieldType()
														.indexed()), 10))
								.append(StrUtil
										.setLength(StrUtil
												.getBooleanStr(field.fieldType()
														.stored()), 10))
								.toString());
					}

				}
			}

			if (reader != null)
				reader.close();
		}
	}

	/**
	 * Lists each subdirectory of the home that IndexPathManager accepts, with its live document
	 * count, the total size of its top-level files and the reader version. Plain files and
	 * directories that are not indexes are skipped silently.
	 */
	public static void listindex(String[] param) throws Exception {
		if (paramCheck(param, 0)) {
			File dor = new File(getIndexHome());

			File[] lstidx = dor.listFiles();

			SalsaUtil.outln(new StringBuilder(String.valueOf(StrUtil
					.setLength("<index>", 35)))
					.append(StrUtil.setLength("<numDocs>", 13))
					.append(StrUtil.setLength("<bytes>", 15))
					.append(StrUtil.setLength("<Version>", 10)).toString());

			for (int i = 0; i < lstidx.length; i++) {
				if (!lstidx[i].isDirectory()) {
					continue;
				}
				IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
						lstidx[i], false);

				if (IndexPathObject != null) {
					Directory directory = IndexPathObject.getDirectory();

					DirectoryReader reader = DirectoryReader.open(directory);

					SalsaUtil
							.outln(new StringBuilder(String.valueOf(StrUtil
									.setLength(lstidx[i].getName(), 35)))
									.append(StrUtil
											.setLength(new StringBuilder()
													.append(reader.numDocs())
													.toString(), 13))
									.append(StrUtil.setLength(
											new StringBuilder().append(
													getDirSize(lstidx[i]))
													.toString(), 15))
									.append(StrUtil.setLength(
											new StringBuilder().append(
													reader.getVersion())
													.toString(), 10))
									.toString());

					if (reader != null)
						reader.close();
				}
			}
		}
	}

	public static void selectindex(String[] param) throws Exception {
		if (!paramCheck(param, 1)) {
			return;
		}

		// The argument is joined to the home without further resolution, so it is taken as a name
		// under the home.
		String tmpIndex = new StringBuilder(String.valueOf(getIndexHome()))
				.append(File.separatorChar).append(param[0]).toString();

		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
				tmpIndex, false);
		// On success both the property and idxName are set to the resolved directory's name, which
		// changes the target of later commands through getCurIndex.
		if (IndexPathObject != null) {
			File index = IndexPathObject.getIndexFileObject();
			PropertiesUtil.getInstance().changeValue("salsa.index",
					index.getName());
			SalsaUtil.outln(new StringBuilder("Index Changed - ").append(
					index.getName()).toString());
			idxName = index.getName();
		} else {
			SalsaUtil.outln(new StringBuilder(String.valueOf(param[0]))
					.append(" is not Index").toString());
		}
	}

	public static void dropindex(String[] param) throws Exception {
		if (!paramCheck(param, 1)) {
			return;
		}

		SalsaUtil.out(new StringBuilder("Do you want to drop \"")
				.append(param[0]).append("\"? (y/n)").toString());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		// Only y or Y continues. Any other answer, or the end of input, cancels.
		String line = in.readLine();
		if ((line == null) || (!line.equalsIgnoreCase("y"))) {
			SalsaUtil.outln(new StringBuilder("\"").append(param[0])
					.append("\"").append(" drop is canceled.").toString());

			return;
		}
		String szID = serverProps("AdminID");
		String szPW = serverProps("AdminPW");
		String szPort = serverProps("ServerPort");

		// The port comes from the ini file. If serverProps returned null because the file could
		// not be read, parseInt throws NumberFormatException and the drop never reaches the
		// server.
		int socketPort = Integer.parseInt(szPort);
		IN2StdCommander oCommander = new IN2StdCommander();
		// The drop request goes to a server on this machine, authenticated with the admin ID and
		// password from the ini file.
		oCommander.setServer("127.0.0.1", socketPort);

		if (oCommander.dropIndex(param[0], szID, szPW)) {
			SalsaUtil.outln(new StringBuilder(String.valueOf(param[0]))
					.append(" is dropped").append("\n").toString());
		} else {
			SalsaUtil.outln(new StringBuilder("Can not drop \"")
					.append(param[0]).append("\"").toString());

			SalsaUtil.outln(new StringBuilder(String.valueOf(oCommander
					.getLastErrorMessage())).append("\n").toString());

			// When the server refuses or fails, its last error is shown and a second confirmation
			// offers to delete the index directory tree directly.
			SalsaUtil.out(new StringBuilder("Do you want to drop \"")
					.append(param[0]).append("\" directly (y/n)?").toString());
			BufferedReader directIn = new BufferedReader(
					new InputStreamReader(System.in));

			String directLine = directIn.readLine();
			// Lower-casing and comparing with y behaves the same as the case-insensitive check
			// used for the first answer.
			if ((directLine == null) || (!directLine.toLowerCase().equals("y")))
				SalsaUtil.outln(new StringBuilder("\"").append(param[0])
						.append("\"").append(" drop is canceled.").toString());
			else {
				IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
						new StringBuilder(String.valueOf(getIndexHome()))
								.append(File.separator).append(param[0])
								.toString(), false);

				if (IndexPathObject != null) {
					FileUtil.deleteTree(IndexPathObject.getIndexFullPath());
					SalsaUtil.outln(new StringBuilder(String.valueOf(param[0]))
							.append(" is dropped").append("\n").toString());
				} else {
					SalsaUtil.outln(new StringBuilder(String.valueOf(param[0]))
							.append(" is not index").append("\n").toString());
				}
			}
		}
	}

	/**
	 * Arguments are optional field names followed by an optional -file. Without names, every
	 * stored field of every live document is printed with its name. With names, only matching
	 * values are printed, without the field name.
	 */
	public static void listfield(String[] param) throws Exception {
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
				getCurIndex(), false);
		if (IndexPathObject == null) {
			SalsaUtil.outln(new StringBuilder("Can't open index : ").append(
					getCurIndex()).toString());
			return;
		}
		Directory directory = IndexPathObject.getDirectory();
		DirectoryReader reader = DirectoryReader.open(directory);

		String[] fieldName = null;

		// -file is recognised only as the last argument. Example: title body -file switches to
		// mode 2 and filters on title and body.
		if ((param != null) && ("-file".equals(param[(param.length - 1)]))) {
			SalsaUtil.setMODE(2);
		}

		// When the first argument is -file, no filter is built at all. So -file title prints every
		// field and, because -file is not last, stays in the current mode.
		if ((param != null) && (!("-file".equals(param[0])))) {
			int nameCnt = "-file".equals(param[(param.length - 1)]) ? param.length - 1
					: param.length;
			fieldName = new String[nameCnt];

			for (int i = 0; i < nameCnt; i++) {
				fieldName[i] = param[i].trim();
			}
		}

		// maxDoc still counts deleted documents that remain in segments, and numDocs counts only
		// live ones. Example: maxDoc 10 and numDocs 7 report 3 deleted.
		int totalDocsNum = reader.maxDoc();
		int existCnt = reader.numDocs();
		int deleteCnt = totalDocsNum - existCnt;

		if (fieldName == null) {
			SalsaUtil.outln("DOCUMENT NO\tName\tValue");
		} else {
			SalsaUtil.outln(new StringBuilder("DOCUMENT ID\t").append(Arrays.toString(fieldName))
					.toString());
		}

		Bits liveDocs = MultiFields.getLiveDocs(reader);

		for (int i = 0; i < totalDocsNum; i++) {
			// Documents are addressed by internal number from 0 to maxDoc − 1, and deleted ones
			// are skipped through liveDocs.
			if ((liveDocs == null) || (liveDocs.get(i))) {
				Document doc = reader.document(i);

				List<IndexableField> fields = doc.getFields();
				for (int k = 0; k < fields.size(); k++) {
					IndexableField field = fields.get(k);

					if (fieldName != null) {
						boolean bOut = false;

						int j = 0;
						// Linear search of the requested names for each field. Matching is exact
						// and case-sensitive.
						while (j < fieldName.length) {
							if (fieldName[j].equals(field.name())) {
								bOut = true;
								break;
							}

							j++;
						}

						if (bOut) {
							SalsaUtil.outln(new StringBuilder(String
									.valueOf(i)).append("\t:")
									.append(field.stringValue()).toString());
						}
					} else {
						SalsaUtil.outln(new StringBuilder(String.valueOf(i))
								.append("\t:").append(field.name())
								.append("\t:").append(field.stringValue())
								.toString());
					}
				}
			}
		}
		SalsaUtil.outln();

		SalsaUtil.outln(new StringBuilder("EXIST  DOCs COUNT: ").append(
				existCnt).toString());
		SalsaUtil.outln(new StringBuilder("DELETE DOCs COUNT: ").append(
				deleteCnt).toString());
		SalsaUtil.outln(new StringBuilder("TOTAL COUNT : ").append(
				totalDocsNum).toString());

		if (reader != null)
			reader.close();
	}

	/**
	 * Prints every stored field of one live document, given its internal number. A null or empty
	 * argument list returns without output.
	 */
	public static void showdocument(String[] param) throws Exception {
		if (param == null) {
			return;
		}
		if (param.length < 1) {
			return;
		}
		// isNumber rejects signs, so a negative number never reaches the range check and the usage
		// notice is printed instead.
		if (!isNumber(param[0])) {
			SalsaUtil.outln("[Notice]please input like (showdocument [Number])");

			return;
		}

		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
				getCurIndex(), false);
		if (IndexPathObject == null) {
			SalsaUtil.outln(new StringBuilder("Can't open index : ").append(
					getCurIndex()).toString());
			return;
		}

		int docNo = getInt(param[0]);
		DirectoryReader reader = DirectoryReader.open(IndexPathObject
				.getDirectory());

		if ((param != null) && ("-file".equals(param[(param.length - 1)]))) {
			SalsaUtil.setMODE(2);
		}

		SalsaUtil.outln("============================================");
		SalsaUtil.outln(new StringBuilder("Index Name : ").append(
				getCurIndex()).toString());
		SalsaUtil.outln(new StringBuilder("Document No: ").append(docNo)
				.toString());
		SalsaUtil.outln("============================================");

		Bits liveDocs = MultiFields.getLiveDocs(reader);

		// Valid numbers run from 0 to maxDoc − 1. With maxDoc 10 the message reports Max No 9.
		if ((docNo < 0) || (docNo >= reader.maxDoc())) {
			SalsaUtil.outln(new StringBuilder("'").append(docNo)
					.append("' is out of range (Max No:")
					.append(reader.maxDoc() - 1).append(")").toString());
		} else if ((liveDocs == null) || (liveDocs.get(docNo))) {
			Document doc = reader.document(docNo);
			List<IndexableField> fields = doc.getFields();
			for (int k = 0; k < fields.size(); k += 1) {
				IndexableField field = fields.get(k);

				SalsaUtil.out(new StringBuilder("<").append(field.name())
						.append(">").toString());
				SalsaUtil.outln(field.stringValue());
				SalsaUtil.outln();
			}
		} else {
			SalsaUtil.outln(new StringBuilder("'").append(docNo)
					.append("' is not show because of deleted document")
					.toString());
		}

		if (reader != null)
			reader.close();
	}

	/**
	 * Merges an index down to one segment, either in place or on a timestamped copy. With no
	 * argument the current index is used, and an argument is taken as a path as given.
	 */
	public static void optimize(String[] param) throws Exception {
		String sourceIndex = null;
		if ((param == null) || (param.length == 0)) {
			sourceIndex = getCurIndex();
		} else if (param.length == 1)
			sourceIndex = param[0].trim();
		else {
			SalsaUtil.outln("Uses: optimize [indexpath]");

			return;
		}

		if (!new File(sourceIndex).exists()) {
			SalsaUtil.outln(new StringBuilder("Index is not exist! ").append(
					sourceIndex).append("\n").toString());

			return;
		}

		String targetIndex = null;
		String szInput = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The copy sits beside the source and is named with _Optimized_ and the current time in
		// yyyyMMdd_HHmmss form.
		targetIndex = new StringBuilder(String.valueOf(sourceIndex))
				.append("_Optimized_").append(df.format(calendar.getTime()))
				.toString();

		SalsaUtil.outln(new StringBuilder(
				"Do you optimize it, after copying original index to ").append(
				targetIndex).toString());
		SalsaUtil.outln("Please press 'y' if you conduct it after copying.");
		SalsaUtil.outln("Please press 'n' if you conduct it with original index directly.");
		SalsaUtil.outln("If you want to finish, press Enter.");
		SalsaUtil.outln("Notice) You should finish Index Agent or Search Server for not creating index during process.");

		// readLine returns null at the end of input, and trim then throws NullPointerException out
		// of the command.
		szInput = br.readLine().trim();

		// y copies, then merges the copy. n merges the original. Any other answer, including an
		// empty line, ends the command.
		if (szInput.equalsIgnoreCase("y")) {
			File oFile = new File(targetIndex);
			if (oFile.exists()) {
				SalsaUtil.outln(new StringBuilder("Index is exist! ").append(
						targetIndex).toString());
				return;
			}
			// The target root is created here because copyFileRecursive creates only
			// subdirectories.
			oFile.mkdirs();

			SalsaUtil.outln(new StringBuilder("File Copy start! : ").append(
					sourceIndex).append("=>").append(targetIndex).toString());
			boolean isCopySuccess = copyFileRecursive(sourceIndex, targetIndex,
					true);

			// An empty source directory also makes copyFileRecursive return false, so it is
			// reported as a failed copy.
			if (!isCopySuccess) {
				SalsaUtil.outln(new StringBuilder("File Copy failed! : ")
						.append(targetIndex).toString());
				return;
			}
			SalsaUtil.outln(new StringBuilder("File Copy success! ")
					.append(targetIndex).toString());
		} else {
			if (!szInput.equalsIgnoreCase("n")) {
				return;
			}

			targetIndex = sourceIndex;
		}

		IndexWriter writer = null;
		Date starttime = new Date();
		try {
			IndexWriterConfig config = new IndexWriterConfig(CurrVersion,
					new WhitespaceAnalyzer());
			writer = new IndexWriter(IndexPathManager.getPathObject(targetIndex,
					true).getDirectory(), config);

			// forceMerge(1) merges every segment into one and returns only when the merge is done.
			writer.forceMerge(1);
		} catch (Exception e) {
			SalsaUtil.outln(new StringBuilder("Optimize failed!").append(
					targetIndex).toString());
			// Lucene package names in the printed stack trace are rewritten to another prefix
			// before display.
			SalsaUtil.outln(new StringBuilder("Error : ").append(
					LogUtil.getTrace(e).replaceAll("org.apache.lucene.",
							"com.fentario.in2.neo.")).toString());
			// The return still runs the finally block below, so the writer is closed on failure
			// too.
			return;
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Date endtime = new Date();
		// Elapsed milliseconds between opening the writer and closing it, formatted by
		// DateUtil.getHHmmss.
		long difftime = endtime.getTime() - starttime.getTime();

		String diffstring = DateUtil.getHHmmss(difftime);

		SalsaUtil.outln("-----------------------------");
		SalsaUtil.outln("Complete Optimize Index!");
		SalsaUtil.outln("-----------------------------");

		SalsaUtil.outln(new StringBuilder("Index : ").append(targetIndex)
				.toString());
		SalsaUtil.outln(new StringBuilder("Time  : ").append(diffstring)
				.append("\n").toString());
	}

	/**
	 * Reads source index paths interactively until a blank line, then a new target name that must
	 * not yet exist, then a y confirmation. All sources are then added into the new target with
	 * one IndexWriter.
	 */
	public static void merge(String[] param) throws Exception {
		if (!paramCheck(param, 0)) {
			return;
		}
		String szInput = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		ArrayList<String> arraySource = new ArrayList<String>();

		File oFile = null;

		IndexPathInfo IndexPathObject = null;
		while (true) {
			SalsaUtil.outln(new StringBuilder("Please input ")
					.append(arraySource.size() + 1)
					.append("th name (path) from original index and press Enter.")
					.toString());

			SalsaUtil.outln("If you want to finish, press Enter.");
			szInput = br.readLine().trim();

			// With fewer than two sources only a warning is printed. The command still goes on to
			// the target prompt with what was collected.
			if (szInput.length() <= 0) {
				if (arraySource.size() <= 1) {
					SalsaUtil.outln("You should input more than 2 indexs for the integration! Please start from the beginning!");
				}
				break;
			}

			IndexPathObject = IndexPathManager.getPathObject(szInput, false);

			if (IndexPathObject == null) {
				SalsaUtil.outln(new StringBuilder("[").append(szInput)
						.append("] is not an index").toString());
			} else {
				boolean bExistBefore = false;
				for (int i = 0; i < arraySource.size(); i++) {
					// Duplicates are detected by comparing getIndexFullPath strings, so the same
					// index entered twice in the same form is added once.
					if (IndexPathObject.getIndexFullPath().equals(
							arraySource.get(i))) {
						SalsaUtil.outln(new StringBuilder("[").append(szInput)
								.append("] has already been inputed")
								.toString());
						bExistBefore = true;
						break;
					}
				}
				if (!bExistBefore)
					arraySource.add(IndexPathObject.getIndexFullPath());
			}
		}
		SalsaUtil
				.outln("After input new index name, press Enter! If you want to finish, press Enter!");
		// Repeats until a name that does not exist is entered. A blank line ends the whole command
		// without merging.
		while (true) {
			szInput = br.readLine().trim();

			if (szInput.length() <= 0) {
				return;
			}
			oFile = new File(szInput);

			// Relative names are resolved under the index home, as getSelectedIndex does.
			if (!oFile.isAbsolute()) {
				String sourceIndex = new StringBuilder(
						String.valueOf(getIndexHome())).append(
						File.separatorChar).append(szInput).toString();
				oFile = new File(sourceIndex);
			}
			if (!oFile.exists()) {
				break;
			}
			SalsaUtil.outln(new StringBuilder("There is [").append(szInput)
					.append("]index. Please input another name!").toString());
		}

		String targetIndex = oFile.getCanonicalPath();

		SalsaUtil.outln("We start index integration!");
		SalsaUtil
				.outln("If you want to continue, input 'y' and press Enter! If you want to finish, press Enter!");
		SalsaUtil
				.outln("Advice) You should finish Index Agent or Search Server for not creating index during process.");

		szInput = br.readLine().trim();

		if (!szInput.equalsIgnoreCase("Y")) {
			SalsaUtil.outln("We finish index integration!");
			return;
		}

		Date starttime = new Date();

		IndexPathObject = IndexPathManager.getPathObject(targetIndex, true);
		IndexWriter writer = null;
		try {
			SalsaUtil.outln(new StringBuilder("Index merging......").append(
					targetIndex).toString());

			Directory[] luceneDirs = new Directory[arraySource.size()];

			IndexWriterConfig config = new IndexWriterConfig(CurrVersion,
					new WhitespaceAnalyzer());
			writer = new IndexWriter(IndexPathObject.getDirectory(), config);
			for (int i = 0; i < arraySource.size(); i++) {
				luceneDirs[i] = IndexPathManager.getPathObject(
						arraySource.get(i), true).getDirectory();
			}

			// addIndexes copies the segments of each source directory into the target without
			// merging them, and leaves the sources unchanged.
			writer.addIndexes(luceneDirs);
			// Closing here commits the added segments. The finally block below also handles a
			// writer left open by an exception.
			writer.close();
		} catch (Exception e) {
			SalsaUtil.outln(new StringBuilder("Failed merge indexes!").append(
					targetIndex).toString());
			SalsaUtil.outln(new StringBuilder("Error : ").append(
					LogUtil.getTrace(e).replaceAll("org.apache.lucene.",
							"com.fentario.in2.neo.")).toString());
			return;
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Date endtime = new Date();

		long difftime = endtime.getTime() - starttime.getTime();

		String diffstring = DateUtil.getHHmmss(difftime);

		SalsaUtil.outln("-----------------------------");
		SalsaUtil.outln("Complete merge indexes!");
		SalsaUtil.outln("-----------------------------");

		SalsaUtil.outln(new StringBuilder("Index : ").append(targetIndex)
				.toString());
		SalsaUtil.outln(new StringBuilder("Time  : ").append(diffstring)
				.append("\n").toString());
	}

	/**
	 * Prints the salsa.tip property as is.
	 */
	public static void tip(String[] param) throws Exception {
		if (paramCheck(param, 0))
			SalsaUtil.outln(PropertiesUtil.getInstance().gV("salsa.tip"));
	}

	/**
	 * With no argument the current index is used, and otherwise the argument is resolved by
	 * getSelectedIndex. It works on two children of the index directory, named segments and
	 * directory.
	 */
	public static void upgradeIndex(String[] param) {
		String sourceIndex = null;
		if ((param == null) || (param.length == 0)) {
			sourceIndex = getCurIndex();
		} else if (param.length != 1) {
			SalsaUtil.outln("Uses: upgradeIndex [indexpath]");
			return;
		} else {
			sourceIndex = getSelectedIndex(param[0]);
		}

		File oFile = new File(sourceIndex);
		File oSource = new File(oFile, "segments");
		File oTarget = new File(oFile, "directory");

		SalsaUtil.outln("선택하신 인덱스를 최신 버전으로 업그레이를 합니다.");
		SalsaUtil.outln(sourceIndex);
		// The rename of directory to segments runs before the confirmation prompt, so it is kept
		// even when the user declines.
		if (oTarget.exists()) {
			oTarget.renameTo(new File(oFile, "segments"));
		}

		SalsaUtil
				.outln("업그레이드 수행중에 색인이 발생하지 않도록  검색서버(SearchServer)를 중지 하셔야 합니다!");
		SalsaUtil
				.outln("계속하시려면 'y'를 치시고 엔터를 입력하세요!\n중지하시려면 [Enter]를 누르세요.");

		String szInput = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		try {
			// A null answer at the end of input throws NullPointerException, which the catch
			// reports as a failed upgrade.
			szInput = br.readLine().trim();

			if (!szInput.equalsIgnoreCase("y")) {
				return;
			}
			// On y the child named segments is removed. File.delete removes only a file or an
			// empty directory.
			oSource.delete();
		} catch (Exception e) {
			SalsaUtil.outln(new StringBuilder("Failed to upgrade index!")
					.append(sourceIndex).toString());
			SalsaUtil.outln(new StringBuilder("Error : ").append(
					LogUtil.getTrace(e).replaceAll("org.apache.lucene.",
							"com.fentario.in2.neo.")).toString());
			return;
		} finally {
			oFile = null;
			oSource = null;
			oTarget = null;
			br = null;
		}

		SalsaUtil.outln("-----------------------------");
		SalsaUtil.outln("Complete to upgrade Index!");
		SalsaUtil.outln("-----------------------------");

		SalsaUtil.outln(new StringBuilder("Index : ").append(sourceIndex)
				.toString());
	}

	/**
	 * Opens an IndexWriter on the given path and closes it at once. With Lucene's default open
	 * mode this commits an empty index for a new path and leaves an existing index as it was.
	 */
	public static void createindex(String[] param) throws Exception {
		if (!paramCheck(param, 1)) {
			return;
		}

		IndexWriterConfig config = new IndexWriterConfig(CurrVersion,
				new WhitespaceAnalyzer());
		IndexWriter writer = new IndexWriter(IndexPathManager.getPathObject(
				param[0], true).getDirectory(), config);

		writer.close();
		SalsaUtil.outln(new StringBuilder(String.valueOf(param[0]))
				.append(" is create").toString());
	}

	/**
	 * Accepts either one argument, an internal document number, or two, a field and a value. Any
	 * other count opens nothing and does nothing.
	 */
	public static void deletedocument(String[] param) throws Exception {
		if (param == null) {
			return;
		}

		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
				getCurIndex(), false);
		if (IndexPathObject == null) {
			SalsaUtil.outln(new StringBuilder("Can't open index : ").append(
					getCurIndex()).toString());
			return;
		}
		IndexWriterConfig config = new IndexWriterConfig(CurrVersion,
				new WhitespaceAnalyzer());

		IndexWriter writer = null;
		if (param.length == 1) {
			if (!isNumber(param[0])) {
				SalsaUtil.outln("docid must be in number");

				return;
			}

			SalsaUtil.out(new StringBuilder(
					"Do you want to delete document[").append(param[0])
					.append("]?(y/n)").toString());

			// The writer, and with it the write lock, is taken before the answer is read, so the
			// lock is held while waiting for the user.
			writer = new IndexWriter(IndexPathObject.getDirectory(), config);

			// This reader is obtained from the writer with deletes applied, so it sees the
			// writer's view of the index.
			IndexReader reader = DirectoryReader.open(writer, true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					System.in));
			String line = in.readLine();

			if ((line != null) && (line.compareToIgnoreCase("y") == 0)) {
				int innerID = Integer.parseInt(param[0]);

				Bits liveDocs = MultiFields.getLiveDocs(reader);
				// The number must be below maxDoc and the document must be live. Otherwise nothing
				// is deleted and no message is printed.
				if ((innerID < reader.maxDoc()) && ((liveDocs == null) || (liveDocs.get(innerID)))) {
					Document doc = reader.document(innerID);
					String ID = doc.get("_id");
					// Deletion is by the _id value of the chosen document, so every document that
					// shares that _id value is removed.
					writer.deleteDocuments(new Term("_id", ID));
					writer.commit();
					SalsaUtil.outln("Document is deleted!");
				}
			}

			if (reader != null)
				reader.close();
			reader = null;
		} else if (param.length == 2) {
			IN2StdDeleter deleter = null;

			String deleteKeyField = param[0];
			String deleteKeyValue = param[1];

			SalsaUtil.outln("[Delete Document]");
			SalsaUtil.outln(new StringBuilder("Index : ").append(idxName)
					.toString());
			SalsaUtil.outln(new StringBuilder("Field : ").append(
					deleteKeyField).toString());
			SalsaUtil.outln(new StringBuilder("Term  : ").append(
					deleteKeyValue).append("\n").toString());

			SalsaUtil.out(new StringBuilder(
					"Do you confirm to delete document(s) in [")
					.append(idxName).append("]? (y/n)").toString());
			BufferedReader in = new BufferedReader(new InputStreamReader(
					System.in));
			String line = in.readLine();

			if ((line == null) || (!line.equalsIgnoreCase("y"))) {
				return;
			}
			SalsaUtil
					.out("Delete document(s) to use server or directly access index?(server/ENTER or direct)");

			line = in.readLine();
			// Any answer other than direct, in any case, uses the server path. A null line at the
			// end of input throws here.
			if (!line.equalsIgnoreCase("direct")) {
				deleter = new IN2StdDeleter();
				deleter.setServer("127.0.0.1", Integer.parseInt(serverProps("ServerPort")));
				deleter.setIndex(idxName);
				// The server receives an exact term query, while the direct path below matches by
				// prefix, so the two paths can remove different sets of documents.
				deleter.setQuery(new IN2TermQuery(deleteKeyField, deleteKeyValue));
				boolean flag = deleter.DeleteDocument();

				if (flag) {
					SalsaUtil.outln(new StringBuilder(String
							.valueOf(deleteKeyField)).append(":")
							.append(deleteKeyValue)
							.append(" document(s) was deleted!").toString());

					return;
				}
				SalsaUtil.outln(new StringBuilder(String.valueOf(deleter
						.getLastErrorMessage())).append("\n").toString());

				SalsaUtil
						.out("Do you want to delete document(s) directly (y/n)?");

				line = in.readLine();
				if (!line.equalsIgnoreCase("y")) {
					return;
				}
			}

			// Reached when the user chose direct, or when the server failed and the user then
			// confirmed direct deletion.
			writer = new IndexWriter(IndexPathObject.getDirectory(), config);
			IndexReader reader = DirectoryReader.open(writer, true);
			IndexSearcher searcher = new IndexSearcher(reader);
			Query query = new PrefixQuery(new Term(deleteKeyField,
					deleteKeyValue));

			SalsaUtil.outln(new StringBuilder("Searching for: ").append(
					query.toString()).toString());
			// Only one hit is requested because just totalHits is used, to show how many documents
			// would go.
			TopDocs hits = searcher.search(query, 1);
			searcher = null;
			reader.close();
			long deleteCount = hits.totalHits;
			if (deleteCount > 0L) {
				SalsaUtil.out(new StringBuilder("Do you want to delete ")
						.append(deleteCount).append(" document(s) (y/n)?")
						.toString());

				line = in.readLine();
				if ((line != null) && (line.equalsIgnoreCase("y"))) {
					// Removes every document the prefix query matches. Example: field id with
					// value 12 also removes documents whose id is 123.
					writer.deleteDocuments(query);
					writer.commit();
				} else {
					// When the user declines, the count is reset so the closing message reports 0.
					deleteCount = 0L;
				}
			}
			hits = null;

			SalsaUtil.outln(new StringBuilder(String.valueOf(deleteCount))
					.append(" document(s) was deleted!").toString());
		}

		// On normal completion, every early return in both branches happens before a writer is
		// created, so this close covers every writer the method opened.
		if (writer != null)
			writer.close();
	}

	public static void xmllog(String[] param) throws Exception {
		if (paramCheck(param, 1)) {
			String host = "127.0.0.1";
			String port = serverProps("ServerPort");

			String cmd = param[0];
			String logSwitch = "";

			// ON and OFF, in any case, map to START and STOP. Any other word sends an empty
			// switch.
			if (cmd.equalsIgnoreCase("ON"))
				logSwitch = "START";
			else if (cmd.equalsIgnoreCase("OFF")) {
				logSwitch = "STOP";
			}

			String[] params = { host, port, logSwitch };

			// The local host, the configured port and the switch are passed to SocketLogger as
			// program arguments.
			SocketLogger.main(params);
		}
	}

	/**
	 * Arguments are a field spec and a query, optionally followed by more arguments or a final
	 * -file. The spec ALL uses every field of the current index. Otherwise field names are
	 * separated by /, each is parsed on its own with a whitespace analyzer, and any field may
	 * match.
	 */
	public static void search(String[] param) throws Exception {
		String outfield = null;
		if (param != null) {
			if (param.length < 2) {
				return;
			}

			// A final -file switches to mode 2 and prints every field. Without it, four or more
			// arguments also switch to mode 2 and restrict output to the field named in the
			// fourth.
			if ((param != null) && ("-file".equals(param[(param.length - 1)]))) {
				SalsaUtil.setMODE(2);
			} else {
				if (param.length >= 4) {
					SalsaUtil.setMODE(2);
				}
				if (param.length >= 4) {
					outfield = StrUtil.getString(param[3]);
				}
			}

			String searchfld = param[0];
			String q = StrUtil.replaceStr(param[1], "\"", "");

			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
					getCurIndex(), false);
			if (IndexPathObject == null) {
				throw new Exception(
						new StringBuilder("IndexNotFound Exception ").append(
								getCurIndex()).toString());
			}
			DirectoryReader reader = DirectoryReader.open(IndexPathObject
					.getDirectory());
			IndexSearcher searcher = new IndexSearcher(reader);

			BooleanQuery completeQuery = new BooleanQuery();
			BooleanQuery bQuery = new BooleanQuery();
			QueryParser parser = new QueryParser(q, new WhitespaceAnalyzer());

			if (StrUtil.getString(searchfld).equalsIgnoreCase("ALL")) {
				// Refreshes the shared field lists from the current index. This branch also
				// overwrites the shared fieldsArray that printHit uses.
				getFieldInfo();

				int arraySize = fields.size();
				fieldsArray = new String[arraySize];
				for (int ii = 0; ii < arraySize; ii++) {
					fieldsArray[ii] = fields.get(ii);

					Query query = new QueryParser(fieldsArray[ii].trim(), new WhitespaceAnalyzer()).parse(q);
					bQuery.add(query, BooleanClause.Occur.SHOULD);
				}
			} else {
				StringTokenizer st = new StringTokenizer(searchfld, "/");

				while (st.hasMoreTokens()) {
					Query query = new QueryParser(st.nextToken().trim(), new WhitespaceAnalyzer()).parse(q);
					bQuery.add(query, BooleanClause.Occur.SHOULD);
				}
			}

			// The OR group is wrapped as the single required clause, so a document matches when
			// any of the listed fields matches.
			completeQuery.add(bQuery, BooleanClause.Occur.MUST);

			int count = 0;

			// At most 100 scored hits are returned, while totalHits still counts every match.
			TopDocs hits = searcher.search(completeQuery,
					100);

			SalsaUtil.outln();

			int HITS_PER_PAGE = 5;

			SalsaUtil
					.outln("--------------------------------------------------------");
			SalsaUtil.outln(new StringBuilder("Term '").append(q)
					.append("' total search count : ").append(hits.totalHits)
					.toString());

			SalsaUtil
					.outln("--------------------------------------------------------");

			// Pages of five hits. Example: 12 hits give the ranges 0 to 5, 5 to 10 and 10 to 12.
			for (int start = 0; start < hits.totalHits; start += HITS_PER_PAGE) {
				long end = Math.min(hits.totalHits, start + HITS_PER_PAGE);
				for (int ii = start; ii < end; ii++) {
					count++;
					// count runs across pages and is compared with salsa.returncnt, which is read
					// and parsed again for each hit.
					if (count > Integer
							.parseInt(PropertiesUtil.getInstance().gV(
									"salsa.returncnt"))) {
						break;
					}

					SalsaUtil.outln(new StringBuilder("Document NO:")
							.append(Integer.toString(hits.scoreDocs[ii].doc))
							.append("(").append(hits.scoreDocs[ii].score)
							.append(")").toString());

					Document doc = searcher.doc(hits.scoreDocs[ii].doc);

					List<IndexableField> fields = doc.getFields();
					for (int k = 0; k < fields.size(); k++) {
						IndexableField field = fields.get(k);
						if (outfield != null) {
							if (outfield.equals(field.name())) {
								SalsaUtil.outln(new StringBuilder(String
										.valueOf(field.name())).append("\t:")
										.append(field.stringValue()).toString());
							}

						} else {
							SalsaUtil.out(new StringBuilder(String
									.valueOf(field.name())).append("\t:")
									.toString());
							SalsaUtil.outln(field.stringValue());
							SalsaUtil.outln();
						}
					}
				}
				// The more prompt appears only in mode 1. An empty answer, or one starting with n,
				// stops paging, and the answer is read into q.
				if ((SalsaUtil.MODE == 1) && (hits.totalHits > end)) {
					SalsaUtil.out("more (y/n)?");
					BufferedReader in = new BufferedReader(
							new InputStreamReader(System.in));
					q = in.readLine();
					if ((q.length() == 0) || (q.charAt(0) == 'n'))
						break;
				}
			}
			reader.close();
		}
	}

	/**
	 * Releases the write lock of the current index whether or not a writer is still active.
	 * Nothing is printed when the index is missing or not locked.
	 */
	public static void unlock(String[] param) throws Exception {
		if (paramCheck(param, 0)) {
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
					getCurIndex(), false);
			if ((IndexPathObject != null)
					&& (IndexWriter.isLocked(IndexPathObject.getDirectory()))) {
				IndexWriter.unlock(IndexPathObject.getDirectory());

				SalsaUtil.outln("Index was successfully released\n");
			}
		}
	}

	public static void info(String[] param) throws Exception {
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
				getCurIndex(), false);

		// A missing current index throws before the argument count is checked.
		if (IndexPathObject == null) {
			throw new Exception(
					new StringBuilder("IndexNotFound Exception ").append(
							getCurIndex()).toString());
		}

		if (paramCheck(param, 0)) {
			DirectoryReader indexReader = DirectoryReader
					.open(IndexPathObject
							.getDirectory());

			// Rebuilds fields and indexedFields from a separate reader that getFieldInfo opens and
			// closes itself.
			getFieldInfo();

			numDocs = indexReader.numDocs();
			SalsaUtil.outln(new StringBuilder("Index has ").append(numDocs)
					.append(" documents.\n").toString());

			SalsaUtil.outln(new StringBuilder("All Fields:\n").append(
					fields.toString()).append("\n").toString());

			SalsaUtil.outln(new StringBuilder("Indexed Fields:\n").append(
					indexedFields.toString()).append("\n").toString());

			SalsaUtil.outln("---------- Fields Summary ----------");
			SalsaUtil.outln(new StringBuilder(String.valueOf(StrUtil
					.setLength("Field Name", 40))).append(
					StrUtil.setLength("Indexed?", 10)).toString());

			for (int fieldsNo = 0; fieldsNo < fields.size(); fieldsNo++) {
				String fieldName = fields.get(fieldsNo);

				if (!fieldName.equals("")) {
					// The merged field infos are computed again for each field inside this loop,
					// and a field the lookup does not find is left out of the summary.
					FieldInfo fn = MultiFields.getMergedFieldInfos(indexReader)
							.fieldInfo(fieldName);
					if (fn != null) {
						boolean indexed = fn.isIndexed();

						SalsaUtil.outln(new StringBuilder(String
								.valueOf(StrUtil.setLength(fieldName, 40)))
								.append(StrUtil.setLength(
										StrUtil.getBooleanStr(indexed), 10))
								.toString());
					}
				}
			}

			if (IndexWriter.isLocked(IndexPathObject.getDirectory())) {
				SalsaUtil.outln("\nIndex is locked");
			}
			indexReader.close();
		}
	}

	/**
	 * Needs exactly two arguments, a field spec and a query. It runs initSearch, so the shared
	 * searcher, query and fieldsArray are replaced. totalHits counts every match, not just the 100
	 * returned.
	 */
	public static void count(String[] param) throws Exception, IOException,
			ParseException {
		if (paramCheck(param, 2)) {
			TopDocs hits = initSearch(param[0], param[1]);

			SalsaUtil.outln(new StringBuilder(String.valueOf(hits.totalHits))
					.append(" total documents").toString());
		}
	}

	/**
	 * cmd selects extra output for each hit: tokens prints token counts and explain prints the
	 * scoring explanation. The expected count is 3 when the third argument is -file and 2
	 * otherwise, so title x -file is accepted in mode 2 and title x y is rejected.
	 */
	public static void searchEx(String[] param, String cmd) throws Exception,
			IOException, ParseException {
		if (paramCheck(param, ((param != null) && (param.length == 3)
				&& ("-file".equalsIgnoreCase(param[2]))) ? 3 : 2)) {
			if ((param.length >= 3) && ("-file".equalsIgnoreCase(param[2]))) {
				SalsaUtil.setMODE(2);
			}

			String queryField = param[0];
			String queryString = param[1];

			TopDocs hits = initSearch(queryField, queryString);

			SalsaUtil.outln(new StringBuilder(String.valueOf(hits.totalHits))
					.append(" total matching documents").toString());

			if (cmd.equalsIgnoreCase("explain")) {
				// explainQuery opens a fresh reader and closes the one initSearch opened. The
				// document numbers in hits are then used with the new searcher, which requires the
				// index not to change between the two opens.
				query = explainQuery(queryField, queryString);
			}
			// In -file mode a single page holds all hits. Otherwise each page holds one hit and
			// ends with a more prompt.
			long HITS_PER_PAGE = 0L;
			if ((param.length >= 3) && ("-file".equalsIgnoreCase(param[2])))
				HITS_PER_PAGE = hits.totalHits;
			else {
				HITS_PER_PAGE = 1L;
			}

			SalsaUtil
					.outln("--------------------------------------------------------");
			for (int start = 0; start < hits.totalHits; start = (int) (start + HITS_PER_PAGE)) {
				long end = Math.min(hits.totalHits, start + HITS_PER_PAGE);
				for (int ii = start; ii < end; ii++) {
					// Uses the shared searcher left by initSearch or, in explain mode, by
					// explainQuery.
					Document doc = searcher.doc(hits.scoreDocs[ii].doc);
					SalsaUtil.outln(new StringBuilder("---------------- ")
							.append(ii + 1).append(" score:")
							.append(hits.scoreDocs[ii].score)
							.append("---------------------").toString());

					printHit(doc);

					if (cmd.equalsIgnoreCase("tokens")) {
						invertDocument(doc);
					}
					if (cmd.equalsIgnoreCase("explain")) {
						Explanation exp = searcher.explain(query,
								hits.scoreDocs[ii].doc);
						SalsaUtil.outln("");
						SalsaUtil.outln(new StringBuilder("Explanation:")
								.append(exp.toString()).toString());
					}
				}
				SalsaUtil
						.outln("#################################################");
				if (hits.totalHits > end) {
					SalsaUtil.out("more (y/n)?");
					BufferedReader in = new BufferedReader(
							new InputStreamReader(System.in));
					// The answer is read into queryString. An empty answer, or one starting with
					// n, stops paging.
					queryString = in.readLine();
					if ((queryString.length() == 0)
							|| (queryString.charAt(0) == 'n'))
						break;
				}
			}
		}
	}

	/**
	 * Prints, for each name in the shared fieldsArray, every stored value of that field on its own
	 * line, so a field with several values prints several lines.
	 */
	private static void printHit(Document doc) throws Exception {
		for (int ii = 0; ii < fieldsArray.length; ii++) {
			String currField = fieldsArray[ii];

			String[] result = doc.getValues(currField);
			if (result != null) {
				for (int i = 0; i < result.length; i++)
					SalsaUtil.outln(new StringBuilder(String
							.valueOf(currField)).append(":").append(result[i])
							.toString());
			} else {
				SalsaUtil
						.outln(new StringBuilder(String.valueOf(currField))
								.append(": <not available>").toString());
			}
		}
	}

	/**
	 * Analyzes the stored text of each indexed, tokenized field with WhitespaceAnalyzer and counts
	 * how often each token occurs across all fields. The counts are printed in ascending order and
	 * can differ from how the index itself was analyzed.
	 */
	private static void invertDocument(Document doc) throws IOException {
		Map<String, Integer> tokenHash = new TreeMap<String, Integer>();
		int maxFieldLength = 10000;

		Analyzer analyzer = new WhitespaceAnalyzer();

		List<IndexableField> fields = doc.getFields();

		for (int k = 0; k < fields.size(); k++) {
			IndexableField field = fields.get(k);
			String fieldName = field.name();

			if ((field.fieldType().indexed()) && (field.fieldType().tokenized())) {
				Reader reader;
				if (field.readerValue() != null)
					reader = field.readerValue();
				else if (field.stringValue() != null) {
					reader = new StringReader(field.stringValue());
				} else {
					// A field with neither a Reader nor a String value throws
					// IllegalArgumentException and ends the dump for this document.
					throw new IllegalArgumentException(
							"field must have either String or Reader value");
				}

				// The position restarts at zero for each field, so the 10000 limit applies to each
				// field separately.
				int position = 0;

				// One analyzer serves every field. Each stream must be reset before use and closed
				// afterwards, before the analyzer can hand out the next one, which is why close
				// sits in finally.
				TokenStream stream = analyzer.tokenStream(fieldName, reader);
				CharTermAttribute termAttr = stream
						.getAttribute(CharTermAttribute.class);
				PositionIncrementAttribute PosAttr = stream
						.getAttribute(PositionIncrementAttribute.class);

				try {
					stream.reset();
					while (stream.incrementToken()) {
						String name = termAttr.toString();

						// Together with the next line this adds the position increment. With
						// increments of 1 the break fires after the 10001st token of a field, once
						// that token has been counted.
						position += PosAttr.getPositionIncrement() - 1;
						position++;

						Integer Count = tokenHash.get(name);
						if (Count == null)
							tokenHash.put(name, new Integer(1));
						else {
							tokenHash.put(name, new Integer(
									Count.intValue() + 1));
						}
						if (position > maxFieldLength)
							break;
					}
				} finally {

					stream.close();
				}

			}

		}

		// Tokens with equal counts are all kept and appear in the key order of the TreeMap, which
		// is alphabetical.
		Set<Map.Entry<String, Integer>> sortedSet = entriesSortedByValues(tokenHash);

		int ii = 0;
		for (Map.Entry<String, Integer> currentEntry : sortedSet) {
			// Entries are numbered from 1, lowest count first.
			SalsaUtil.outln(new StringBuilder(String.valueOf(ii + 1))
					.append(":").append(currentEntry.getKey()).append(" ")
					.append(currentEntry.getValue()).toString());
			ii++;
		}
	}

	/**
	 * Like initSearch, it replaces the shared searcher and rebuilds the field lists, but it does
	 * not search. It also does not touch fieldsArray. For ALL it expands over indexed fields only,
	 * and otherwise over the comma-separated list passed to StrUtil.tokenize.
	 */
	private static Query explainQuery(String queryField, String queryString)
			throws IOException, ParseException {
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(
				getCurIndex(), false);

		if (IndexPathObject == null) {
			throw new IOException(
					new StringBuilder("IndexNotFound Exception ").append(
							getCurIndex()).toString());
		}
		DirectoryReader reader = DirectoryReader.open(IndexPathObject
				.getDirectory());
		// The previous searcher's reader is closed before the replacement, so only the newest
		// searcher stays open.
		if (searcher != null)
			searcher.getIndexReader().close();
		searcher = new IndexSearcher(reader);

		Analyzer analyzer = new WhitespaceAnalyzer();

		getFieldInfo();

		int arraySize = indexedFields.size();
		String[] indexedArray = new String[arraySize];
		for (int ii = 0; ii < arraySize; ii++) {
			indexedArray[ii] = indexedFields.get(ii);
		}

		QueryParser parser = null;
		if (StrUtil.getString(queryField).equalsIgnoreCase("ALL")) {
			parser = new MultiFieldQueryParser(indexedArray, analyzer);
		} else {
			parser = new MultiFieldQueryParser(StrUtil.tokenize(queryField,
					","), analyzer);
		}

		query = parser.parse(queryString);

		return query;
	}

	/**
	 * Replaces the shared searcher with a fresh reader on the current index and rebuilds
	 * fieldsArray. It parses the query over the chosen fields and returns the top 100 hits.
	 * MultiFieldQueryParser expands each term over every field, so title,body with lucene parses
	 * as title:lucene body:lucene.
	 */
	private static TopDocs initSearch(String queryField, String queryString)
			throws IOException, ParseException {
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(getCurIndex(), false);

		if (IndexPathObject == null) {
			throw new IOException(new StringBuilder("IndexNotFound Exception ").append(
					getCurIndex()).toString());
		}
		DirectoryReader reader = DirectoryReader.open(IndexPathObject.getDirectory());
		if (searcher != null)
			searcher.getIndexReader().close();
		searcher = new IndexSearcher(reader);

		Analyzer analyzer = new WhitespaceAnalyzer();

		getFieldInfo();

		int arraySize = fields.size();
		fieldsArray = new String[arraySize];
		for (int ii = 0; ii < arraySize; ii++) {
			fieldsArray[ii] = fields.get(ii);
		}
		QueryParser parser = null;
		if (StrUtil.getString(queryField).equalsIgnoreCase("ALL")) {
			parser = new MultiFieldQueryParser(fieldsArray, analyzer);
		} else {
			parser = new MultiFieldQueryParser(StrUtil.tokenize(queryField, ","), analyzer);
		}
		query = parser.parse(queryString);

		// The parsed form is printed so the user can see how the field spec and query were
		// combined.
		SalsaUtil.outln(new StringBuilder("Searching for: ").append(query.toString()).toString());
		return searcher.search(query, 100);
	}

	/**
	 * Opens its own reader, rebuilds both vectors from scratch and closes the reader. fields holds
	 * every name in the merged field infos of all segments, and indexedFields holds the names
	 * reported as indexed.
	 */
	private static void getFieldInfo() throws IOException {
		IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(getCurIndex(), false);

		if (IndexPathObject == null) {
			throw new IOException(new StringBuilder("IndexNotFound Exception ").append(getCurIndex()).toString());
		}
		DirectoryReader indexReader = DirectoryReader.open(IndexPathObject.getDirectory());

		fields = new Vector<String>();
		indexedFields = new Vector<String>();

		Iterator<FieldInfo> ait = MultiFields.getMergedFieldInfos(indexReader).iterator();
		while (ait.hasNext()) {
			FieldInfo field = ait.next();

			if ((field.name != null) && (!field.equals(""))) {
				fields.add(field.name);
			}
		}
		Iterator<String> iit = MultiFields.getIndexedFields(indexReader).iterator();
		while (iit.hasNext()) {
			String fn = iit.next();

			// Null and empty names are dropped from the indexed list.
			if ((fn != null) && (!fn.equals(""))) {
				indexedFields.add(fn);
			}
		}

		indexReader.close();
	}

	/**
	 * Orders entries by value, ascending; equal values are all kept.
	 */
	static <K, V extends Comparable<? super V>> SortedSet<Map.Entry<K, V>> entriesSortedByValues(
			Map<K, V> map) {
		SortedSet<Map.Entry<K, V>> sortedEntries = new TreeSet<Map.Entry<K, V>>(
				new Comparator<Map.Entry<K, V>>() {
					public int compare(Map.Entry<K, V> e1,
							Map.Entry<K, V> e2) {
						int res = e1.getValue().compareTo(e2.getValue());
						// Each insert compares the new entry with those already present. A tie
						// returns 1, so the new entry goes after the existing one with the same
						// value.
						return res != 0 ? res : 1;
					}
				});
		// Ties therefore keep the iteration order of the source map. Example: a=2, b=1, c=2 in key
		// order come out as b=1, a=2, c=2.
		sortedEntries.addAll(map.entrySet());

		return sortedEntries;
	}
}
