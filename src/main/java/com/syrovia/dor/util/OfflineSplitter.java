/*
 * Splits one Lucene index on disk into several indexes, one per distinct term of a chosen field or
 * per distinct term prefix. getFieldValues reads the field's terms, and split narrows them to
 * sorted prefixes when asked. Split then peels off one value per pass with PKIndexSplitter and
 * feeds each pass's remainder into the next pass as its source. The last remainder becomes the
 * final value's index, the other remainders are deleted, and the source's taxonomy directory is
 * copied into each output.
 */
package com.syrovia.dor.util;

import com.syrovia.dor.indexObject.IndexHandler;
import com.syrovia.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.PKIndexSplitter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.queries.TermFilter;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.TermRangeFilter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

public class OfflineSplitter {

	public OfflineSplitter(){
	}

	/**
	 * SubString above zero switches to prefix splitting, using an inclusive range built from
	 * lowersufix and uppersufix; zero or less splits on each full term.
	 */
	public void split(String SourceIndex, String SplitField, String OutputIndexPath, int SubString,String lowersufix,String uppersufix) throws Exception{
		List<String> FieldValues = getFieldValues(SourceIndex, SplitField);

		if(SubString>0){
			Set<String> prefixSet = new HashSet<String>();
			for(String v : FieldValues){
				prefixSet.add(v.substring(0, SubString));
			}
			FieldValues.clear();
			for(String v : prefixSet){
				FieldValues.add(v);
			}
			// The prefixes come out of a HashSet in no set order, so they are sorted again; for
			// example terms AB1, AB2 and CD1 with SubString 2 give [AB, CD].
			Collections.sort(FieldValues);
		}

		if(FieldValues.isEmpty()){
			return;
		}

		System.out.println("Total Index Size : " + FieldValues + " " + FieldValues);
		// f2 stays null when there is only one value, because the loop below then runs zero times;
		// the code after the loop relies on that.
		File sf=null, f1=null, f2=null;
		long time = System.currentTimeMillis();
		sf = new File(SourceIndex);

		String SourceFileName = sf.getName();
		Set<File> TotalFileSet = new HashSet<File>();
		Set<File> NewIndexSet = new HashSet<File>();

		// Each pass splits off one value's documents; the remainder goes to a temp index used as the next source
		for (int i = 0; i < (FieldValues.size()-1); i++) {

			Directory input = FSDirectory.open(sf);
			f1 = new File(OutputIndexPath, SourceFileName + "_" + FieldValues.get(i));
			f2 = new File(OutputIndexPath, SourceFileName + "_tmp_" + Integer.toString(i));
			Directory dir1 = FSDirectory.open(f1);
			Directory dir2 = FSDirectory.open(f2);
			Filter filter;
			if(SubString<=0){
				filter = new TermFilter(new Term(SplitField, FieldValues.get(i)));
			}else{
				// With prefix AB, lowersufix 000 and uppersufix 999, the range is AB000 to AB999,
				// both ends included.
				filter = TermRangeFilter.newStringRange(SplitField, FieldValues.get(i)+lowersufix, FieldValues.get(i)+uppersufix, true, true);
			}

			IndexWriterConfig config1 = IndexHandler.setConfig();
			IndexWriterConfig config2 = IndexHandler.setConfig();

			System.out.println(sf.getName() + " --> " + f1.getName() + " + " + f2.getName());
			PKIndexSplitter runner = new PKIndexSplitter(input, dir1, dir2, filter, config1, config2);
			TotalFileSet.add(f2);
			NewIndexSet.add(f1);

			runner.split();
			// The temp output is closed here before the next pass reopens it as its input.
			input.close();
			dir1.close();
			dir2.close();

			// Example with values A, B and C from source X: X becomes X_A plus X_tmp_0, then
			// X_tmp_0 becomes X_B plus X_tmp_1, and X_tmp_1 is renamed to X_C below.
			sf = f2;
		}

		f1 = new File(OutputIndexPath, SourceFileName + "_" + FieldValues.get(FieldValues.size()-1));
		if(f2 == null){
			// A single value means nothing was split, so the whole source is copied as that
			// value's index.
			FileUtil.copyFiles(sf.getCanonicalPath(), f1.getCanonicalPath());
		}else{
			f2.renameTo(f1);
		}
		// The last temp directory was renamed into an output, so it must not be deleted with the
		// other temps.
		TotalFileSet.remove(f2);

		NewIndexSet.add(f1);

		for (File f : NewIndexSet){
			TotalFileSet.remove(f);
		}

		for (File f : TotalFileSet){
			FileUtil.deleteTree(f.getCanonicalPath());
		}

		File taxFile = new File(SourceIndex, "taxonomy");

		for (File f : NewIndexSet){
			FileUtil.copyFiles(taxFile.getCanonicalPath(), new File(f, "taxonomy").getCanonicalPath());
		}

		System.out.println("Split Complete !! " + (System.currentTimeMillis() - time) + "msec");
	}

	private List<String> getFieldValues(String SourceIndex, String SplitField) throws Exception{

		IndexReader reader = DirectoryReader.open(FSDirectory.open(new File(SourceIndex)));
		Fields fields = MultiFields.getFields(reader);
		Terms terms = fields.terms(SplitField);
		List<String> Values = new ArrayList<String>();
		// A field with no terms yields an empty list, which makes split return without writing
		// anything.
		if(terms == null){
			reader.close();
			return Values;
		}
		TermsEnum termsEnum = terms.iterator(null);
		BytesRef term = null;

		while( (term = termsEnum.next()) != null ){
			String TermStr = term.utf8ToString();
			Values.add(TermStr);
		}

		reader.close();

		return Values;
	}

	public static void main(String[] args) {
		if(args.length<3){
			System.out.println("USE SOURCEINDEX FIELD TARGETPATH [SubStringOffset lowersufix uppersufix]");
			System.exit(-1);
		}

		OfflineSplitter runner = new OfflineSplitter();

		String SourceIndex = args[0];
		String SplitField = args[1];
		String OutputIndexPath = args[2];

		try {
			int SubString = -1;
			String lowersufix = null;
			String uppersufix = null;

			// The three optional arguments are read only when all of them are given; with four or
			// five arguments SubString stays -1, which means exact-term splitting.
			if(args.length>=6){
				SubString = Integer.parseInt(args[3]);
				lowersufix = args[4];
				uppersufix = args[5];

			}

			runner.split(SourceIndex, SplitField, OutputIndexPath, SubString,lowersufix,uppersufix);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
