/*
 * Turns one protobuf index request into the inherited source map. PreAnalysis adds the text
 * sources, then the file sources, then the analyzed FTR, TMS, duplicate-document and field-vector
 * entries. It then calls flip() and returns the inherited source field. All of this state lives in
 * PreAnalysisDocument, so the order of the four calls is the order in which sources are
 * registered.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.api.common.pb.message.protoIndex;
import com.syrovia.dor.util.SourceItem;
import com.syrovia.util.Const;

import java.util.List;
import java.util.Map;

public class PreAnalysisDocumentForNrpc extends PreAnalysisDocument {

	public Map<String, SourceItem> PreAnalysis(protoIndex.mgIndex IndexInfo) {
		addSourceText(IndexInfo);
		addSourceFile(IndexInfo);
		MakeAnalyzedSource(IndexInfo);
		flip();
		return source;
	}

	private void addSourceText(protoIndex.mgIndex IndexInfo) {
		List<protoIndex.mgIndex.mgSourceStr> infos = IndexInfo.getSourceList();
		for (protoIndex.mgIndex.mgSourceStr info : infos) {
			// Stays -1 for any type other than TEXT, HTML or DORXML, and that -1 is passed to
			// addSource unchanged.
			int docType = -1;
			protoIndex.mgIndex.mgSourceStr.TYPE t = info.getType();
			if (t == protoIndex.mgIndex.mgSourceStr.TYPE.TEXT) {
				docType = Const.TYPE_TEXT;
			} else if (t == protoIndex.mgIndex.mgSourceStr.TYPE.HTML) {
				docType = Const.TYPE_HTML;
			} else if (t == protoIndex.mgIndex.mgSourceStr.TYPE.DORXML) {
				docType = Const.TYPE_DORXML;
			}

			// A rejected source only records error 0 through setError; the loop goes on, so later
			// sources are still added.
			if (!addSource(info.getId(), info.getData(), docType,
					info.getWordspace())) {
				setError(0,
						"failure to add source! check value of [SOURCE_ID]!");
			}
		}
	}

	private void addSourceFile(protoIndex.mgIndex IndexInfo) {
		// When the request has no dor field, every file entry gets this initial value as its
		// DORXML source id.
		String DORXMLSourceId = "";
		if (IndexInfo.hasDor()) {
			DORXMLSourceId = IndexInfo.getDor();
		}

		List<protoIndex.mgIndex.mgSourceFile> infos = IndexInfo.getFileList();
		for (protoIndex.mgIndex.mgSourceFile info : infos) {
			// The same DORXML id is passed for every file in the list; only the id, path and
			// wordspace vary per file.
			addSourceFile(info.getId(), DORXMLSourceId, info.getPath(),
					info.getWordspace());
		}
	}

	private void MakeAnalyzedSource(protoIndex.mgIndex IndexInfo) {
		// fill up FTR source
		List<protoIndex.mgIndex.mgFtr> ftrInfos = IndexInfo.getFtrList();
		if (ftrInfos != null) {
			for (protoIndex.mgIndex.mgFtr info : ftrInfos) {
				addSourceFTR(info.getAnalyzer(), info.getId(), info.getIndex());
			}
		}

		// fill up TMS source
		List<protoIndex.mgIndex.mgTMS> tmsinfos = IndexInfo.getTmsList();
		if (tmsinfos != null) {
			for (protoIndex.mgIndex.mgTMS tm : tmsinfos) {
				addSourceTMS(tm.getLang(), tm.getId(), tm.getFeature(),
						tm.getRaw(), tm.getNe(), tm.getNeStr());
			}
		}

		// fill up Duplicated document source
		protoIndex.mgIndex.mgDupDoc dupinfo = IndexInfo.getDupdoc();
		// getDupdoc is read before this check, but its fields are used only when the message
		// actually carries a dupdoc.
		if (IndexInfo.hasDupdoc()) {
			addSourceDup(dupinfo.getLang(), dupinfo.getId());
		}

		List<protoIndex.mgIndex.mgFieldVector> vectorInfo = IndexInfo
				.getFvectorList();
		if (vectorInfo != null) {
			for (protoIndex.mgIndex.mgFieldVector info : vectorInfo) {
				addSourceVector(info.getLang(), info.getId());
			}
		}
	}

}
