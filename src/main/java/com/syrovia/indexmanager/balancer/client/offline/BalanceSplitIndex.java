/*
 * Moves a proportional share of documents out of every Lucene index under a base directory into
 * two new indexes, one per server number. SplitIndex runs passes over a shared list of
 * DocCountInfo records: count documents per index, share the requested total across indexes, share
 * each index's part across the terms of a date field, then query those terms and write the chosen
 * doc ids and keys to one file per index. The last pass reads each file back and uses
 * PKIndexSplitter to put the listed documents under the ToServer directory and the rest under the
 * FromServer one. init must be called before SplitIndex.
 */
package com.syrovia.indexmanager.balancer.client.offline;

import com.syrovia.indexmanager.util.KeyTerm;
import com.syrovia.util.IN2Stream;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.PKIndexSplitter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.DocIdSet;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.OpenBitSet;
import org.apache.lucene.util.Version;

public class BalanceSplitIndex {

	private static final Format formatter = new DecimalFormat("000000000");
	private static final Format sformatter = new DecimalFormat("000");

	private String IndexBasePath;
	private String TempIndexPath;

	/**
	 * One count record, used both for a whole index (Name is its canonical path, numDocs live and
	 * MaxDocs total documents) and for one date term (both counts are its docFreq); ChangeNumDocs
	 * is how many to move and MayBeInfoFile is the doc id file once written.
	 */
	protected final class DocCountInfo {
		protected BytesRef Name;
		protected String NameStr;
		protected int numDocs;
		protected int MaxDocs;

		protected int ChangeNumDocs = 0;

		protected List<DocCountInfo> SubDocCountInfo = null;

		protected File MayBeInfoFile = null;

		public DocCountInfo(BytesRef Name, int numDocs, int MaxDocs) {
			this.Name = Name;
			NameStr = Name.utf8ToString();
			this.numDocs = numDocs;
			this.MaxDocs = MaxDocs;
			SubDocCountInfo = new ArrayList<>();
		}

		public DocCountInfo(String NameStr, int numDocs, int MaxDocs) {
			Name = new BytesRef(NameStr);
			this.NameStr = NameStr;
			this.numDocs = numDocs;
			this.MaxDocs = MaxDocs;
			SubDocCountInfo = new ArrayList<>();
		}

		@Override
		public String toString() {
			return new StringBuilder().append(NameStr).append(":")
					.append(numDocs).append("(").append(MaxDocs)
					.append(") ChangeDoc=").append(ChangeNumDocs).toString();
		}
	}

	public void init(String IndexBasePath, String TempIndexPath) {
		this.IndexBasePath = IndexBasePath;
		this.TempIndexPath = TempIndexPath;
	}

	/**
	 * The passes must run in this order because each reads fields the previous one fills:
	 * ChangeNumDocs, then SubDocCountInfo, then MayBeInfoFile.
	 */
	public void SplitIndex(int DocumentCount, int FromServer, int ToServer,
			String DateField, String KeyField) {
		List<DocCountInfo> SinfoList = getIndexDocumentCount(IndexBasePath);
		CalcDocCount(SinfoList, DocumentCount);
		CalcSubDocCount(SinfoList, DateField);
		MakeDocumentList(SinfoList, DateField, KeyField, FromServer, ToServer);
		SplitIndex(SinfoList, FromServer, ToServer);
	}

	/**
	 * Only indexes whose doc id file was written get split; a failure on one index is printed and
	 * the loop goes on.
	 */
	private void SplitIndex(List<DocCountInfo> SinfoList, int FromServer,
			int ToServer) {

		for (int i = 0; i < SinfoList.size(); i++) {
			DocCountInfo sinfo = SinfoList.get(i);
			if (sinfo.MayBeInfoFile != null) {
				try {
					Directory input = FSDirectory.open(new File(sinfo.NameStr));
					split(sinfo.NameStr, input, TempIndexPath, FromServer,
							ToServer, sinfo.MayBeInfoFile, sinfo.MaxDocs);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void split(String IndexName, Directory input, String TempIndexPath,
			int FromServer, int ToServer, File keyf, final int MaxNum)
			throws Exception {

		IN2Stream.IN2InputStream reader = IN2Stream.getReader(keyf.getCanonicalPath());
		// Bits are addressed by top-level doc id, so the set is sized to the index's maxDoc;
		// CheckSet holds the same ids so that ids never matched to a segment can be counted at the
		// end.
		final OpenBitSet totalBitSet = new OpenBitSet(MaxNum);
		final HashSet<Integer> CheckSet = new HashSet<>();
		try {
			while (reader.hasNext()) {
				List<String> fld = reader.read();
				// the doc id is the first column of the key file
				int docid = Integer.parseInt(fld.get(0));
				CheckSet.add(docid);
				totalBitSet.set(docid);
			}
		} finally {
			reader.close();
		}

		// selects the listed documents, mapping global doc ids onto each segment
		Filter filter = new Filter() {
			HashMap<IndexReader, OpenBitSet> bitSetMap = new HashMap<>();
			// BaseNum is the sum of maxDoc over segments already seen, so local id i maps to
			// global id BaseNum + i, which matches the segment's docBase only when segments are
			// first requested in index order. After a first segment of 1000 docs, local id 5 of
			// the next one is global 1005.
			int BaseNum = 0;

			@Override
			public DocIdSet getDocIdSet(final AtomicReaderContext context, Bits acceptDocs)
					throws IOException {
				IndexReader reader = context.reader();
				// Returning the cached set keeps BaseNum from advancing twice for one segment.
				OpenBitSet bitSet = bitSetMap.get(reader);
				if (bitSet != null)
					return bitSet;

				bitSet = new OpenBitSet(reader.maxDoc());
				int mx = reader.maxDoc();
				for (int i = 0; i < mx; i++) {
					if (totalBitSet.get(BaseNum + i)) {
						if (CheckSet.remove(BaseNum + i) == false) {
							System.out.println(new StringBuilder().append(
									"Wrong Number ").append(BaseNum + i)
									.toString());
						}
						bitSet.set(i);
					}
				}

				BaseNum += mx;
				bitSetMap.put(reader, bitSet);
				return bitSet;
			}
		};

		// Output directories use the index folder name plus a three-digit server number, so index
		// idxA and server 1 give TempIndexPath/idxA_001.
		IndexName = new File(IndexName).getName();
		File f = new File(TempIndexPath, new StringBuilder()
				.append(IndexName).append("_")
				.append(sformatter.format(ToServer)).toString());
		Directory dir1 = FSDirectory.open(f);

		f = new File(TempIndexPath, new StringBuilder().append(IndexName)
				.append("_").append(sformatter.format(FromServer)).toString());
		Directory dir2 = FSDirectory.open(f);

		// PKIndexSplitter writes documents accepted by the filter to dir1, the ToServer index, and
		// all others to dir2, the FromServer index.
		PKIndexSplitter runner = new PKIndexSplitter(Version.LATEST, input,
				dir1, dir2, filter);
		runner.split();
		input.close();
		dir1.close();
		dir2.close();

		// A non-zero count means some listed ids fell in no segment the filter visited.
		System.out.println(new StringBuilder().append("Remain Number = ")
				.append(CheckSet.size()).toString());
	}

	private void MakeDocumentList(List<DocCountInfo> SinfoList,
			String DateField, String KeyField, int FromServer, int ToServer) {
		for (int i = 0; i < SinfoList.size(); i++) {
			DocCountInfo sinfo = SinfoList.get(i);
			if (sinfo.ChangeNumDocs > 0) {
				SearchAndWriteDocIdFile(sinfo, DateField, KeyField, FromServer,
						ToServer);
			}
		}
	}

	/**
	 * Writes one row per selected document: doc id, from server, to server, index folder name and
	 * serialized key. The file is relative to the working directory, for example
	 * 000_idxA_000000000.in2stm for server 0, and is read again by split and by DocIdIndexUpdate.
	 */
	private void SearchAndWriteDocIdFile(DocCountInfo sinfo, String DateField,
			String KeyField, int FromServer, int ToServer) {
		List<DocCountInfo> subinfo = sinfo.SubDocCountInfo;
		IndexReader reader = null;
		IN2Stream.IN2OutputStream writer = null;
		try {
			String FilePreFix = sformatter.format(FromServer);
			String IndexName = new File(sinfo.NameStr).getName();
			String OutputFileName = new StringBuilder().append(FilePreFix)
					.append("_").append(IndexName).append("_")
					.append(formatter.format(0)).append(".in2stm").toString();

			writer = IN2Stream.getWriter(OutputFileName);

			reader = DirectoryReader.open(FSDirectory.open(new File(
					sinfo.NameStr)));
			IndexSearcher searcher = new IndexSearcher(reader);

			for (int i = 0; i < subinfo.size(); i++) {
				DocCountInfo sf = subinfo.get(i);
				if (sf.ChangeNumDocs > 0) {
					TermQuery query = new TermQuery(new Term(DateField, sf.Name));
					// Takes at most ChangeNumDocs top hits for the term; the ids are top-level
					// ones from the composite reader, which is what the split filter expects.
					TopDocs td = searcher.search(query, sf.ChangeNumDocs);
					ScoreDoc[] sd = td.scoreDocs;
					if (sd == null || sd.length == 0)
						continue;
					for (int j = 0; j < sd.length; j++) {
						Document doc = searcher.doc(sd[j].doc);
						List<String> fld = new ArrayList<>();
						fld.add(Integer.toString(sd[j].doc));
						fld.add(Integer.toString(FromServer));
						fld.add(Integer.toString(ToServer));
						fld.add(IndexName);
						KeyTerm Key = new KeyTerm(KeyField, doc.get(KeyField));
						fld.add(Key.serialize());
						writer.write(fld);
					}
				}
			}

			writer.close();
			// Set only after a complete write, so an index that failed part way is not split.
			sinfo.MayBeInfoFile = new File(OutputFileName);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
				if (reader != null)
					reader.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Each child of the base path that opens as an index becomes one record; anything else is
	 * reported and skipped, and a missing path or a plain file gives an empty list.
	 */
	private List<DocCountInfo> getIndexDocumentCount(String IndexBasePath) {

		List<DocCountInfo> docCountList = new ArrayList<>();
		File pf = new File(IndexBasePath);
		if (pf.exists() == false || pf.isFile() == true) {
			return docCountList;
		}

		File listf[] = pf.listFiles();
		if (listf == null)
			return docCountList;
		for (int i = 0; i < listf.length; i++) {
			IndexReader reader = null;
			try {
				reader = DirectoryReader.open(FSDirectory.open(listf[i]));
				docCountList.add(new DocCountInfo(listf[i].getCanonicalPath(),
						reader.numDocs(), reader.maxDoc()));
			} catch (Exception e) {
				System.out.println(new StringBuilder().append(listf[i].getName()).append("is Not Index").toString());
			} finally {
				try {
					if (reader != null)
						reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return docCountList;
	}

	/**
	 * Shares DocumentCount in proportion to numDocs and rounds each share: counts 300 and 100 with
	 * 200 to move give 150 and 50, while three counts of 100 give 33 each, so the shares need not
	 * sum to the request. If all counts are zero, 0/0 is NaN and every share rounds to 0.
	 */
	private void CalcDocCount(List<DocCountInfo> SinfoList, int DocumentCount) {

		int totalDoc = 0;

		for (int i = 0; i < SinfoList.size(); i++) {
			DocCountInfo sinfo = SinfoList.get(i);
			totalDoc += sinfo.numDocs;
		}

		for (int i = 0; i < SinfoList.size(); i++) {
			DocCountInfo sinfo = SinfoList.get(i);
			float ratio = (float) sinfo.numDocs / (float) totalDoc;
			sinfo.ChangeNumDocs = Math.round(ratio
					* (float) DocumentCount);
		}
	}

	private void CalcSubDocCount(List<DocCountInfo> SinfoList, String DateField) {

		for (int i = 0; i < SinfoList.size(); i++) {
			if (SinfoList.get(i).ChangeNumDocs > 0)
				CalcSubDocCount(SinfoList.get(i), DateField);
		}

	}

	/**
	 * Lists every term of the date field with its docFreq, then reuses CalcDocCount to spread this
	 * index's share over those terms.
	 */
	private void CalcSubDocCount(DocCountInfo sinfo, String DateField) {
		IndexReader reader = null;
		try {
			reader = DirectoryReader.open(FSDirectory.open(new File(
					sinfo.NameStr)));
			Fields fields = MultiFields.getFields(reader);
			Terms terms = fields.terms(DateField);
			TermsEnum termsEnum = terms.iterator(null);

			BytesRef term = null;
			while ((term = termsEnum.next()) != null) {
				String TermStr = term.utf8ToString();
				int df = termsEnum.docFreq();
				sinfo.SubDocCountInfo.add(new DocCountInfo(TermStr, df, df));
			}

			List<DocCountInfo> subinfo = sinfo.SubDocCountInfo;
			CalcDocCount(subinfo, sinfo.ChangeNumDocs);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves 200000 documents from server 0 to server 1 for the indexes under the given path.
	 */
	public static void main(String argc[]) {
		BalanceSplitIndex runner = new BalanceSplitIndex();
		String indexPath = "E:\\WORK_HOME\\WORK2\\[IN2] Discovery 2.5\\index";
		String TempPath = "E:\\WORK_HOME\\WORK2\\[IN2] Discovery 2.5\\temp";
		runner.init(indexPath, TempPath);
		runner.SplitIndex(200000, 0, 1, "__C__CATEGORY", "SEQ");
	}
}
