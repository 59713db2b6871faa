/*
 * Turns a protobuf index message into a document by reading each repeated or optional part of the
 * message and passing its unpacked fields to the inherited builder methods of the same names.
 * createDocument is the single entry point: it sets the boost, adds each field kind in a fixed
 * order, and only then calls mergeStoreField and closeSourceItem, so those two run after every
 * field has been added. Empty lists add nothing, and optional parts are applied only when their
 * has-flag is set.
 */
package com.syrovia.dor.index;

import com.syrovia.dor.api.common.NumericData;
import com.syrovia.dor.api.common.OffsetString;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgDupDoc;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgFacet;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgFacet.mgValue;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgFieldVector;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgFtr;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgGeoSpatial;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgOffsetTerm;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgSpace;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgTMS;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgUpdateable;
import com.syrovia.dor.api.common.pb.message.protoIndex.mgIndex.mgWeightTerm;
import com.syrovia.dor.util.SourceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MakeDocumentObjectForNrpc extends MakeDocumentObject {
	public MakeDocumentObjectForNrpc(Map<String, SourceItem> source){
		super(source);		
	}
	
	public void createDocument(mgIndex IndexInfo){
		this.setDocumentBoost(IndexInfo.getBoost());
		addFieldFTR(IndexInfo);
		setFieldDOR(IndexInfo);
		addFieldVector(IndexInfo);
		addFieldTMS(IndexInfo);
		addDuplicateField(IndexInfo);
		addWeightedTermIndex(IndexInfo);
		addOffsetStringTermIndex(IndexInfo);
		addGeoSpatial(IndexInfo);
		addNumericField(IndexInfo);
		addUpdateableField(IndexInfo);
		addFacetField(IndexInfo);
		addSpaceTermField(IndexInfo);
		mergeStoreField();
		closeSourceItem();
	}
	
	private void addFieldVector(mgIndex IndexInfo){
		List<mgFieldVector> infos = IndexInfo.getFvectorList();
		if(infos == null) return;
		
		for(mgFieldVector info :infos){
			addFieldVector(info.getName(), info.getLang(), info.getId(), info.getIndex(), info.getTermfield(), info.getScorefield());
		}
	}
	
	private void addFieldFTR(mgIndex IndexInfo){
		List<mgFtr> infos = IndexInfo.getFtrList();
		if(infos == null) return;
		
		for(mgFtr info :infos){
			addFieldFTR(info.getName(), info.getId(), info.getAnalyzer(), info.getBoost(), info.getStore(), info.getIndex());
		}
	}

	/**
	 * getDor is read before the hasDor check, so an unset DOR value is fetched but never applied;
	 * the duplicate and geo parts follow the same pattern.
	 */
	private void setFieldDOR(mgIndex IndexInfo){
		String info = IndexInfo.getDor();
		if(!IndexInfo.hasDor()) return;
		setFieldDOR(info);	
	}
	
	private void addFieldTMS(mgIndex IndexInfo){
		List<mgTMS> infos = IndexInfo.getTmsList();
		if(infos == null) return;
		
		for(mgTMS tmsInfo : infos){
			addFieldTMS(tmsInfo.getLang(), tmsInfo.getName(), tmsInfo.getId(), tmsInfo.getFeature(), tmsInfo.getRaw(), tmsInfo.getNe(), tmsInfo.getNeStr());
		}
	}
	
	private void addDuplicateField(mgIndex IndexInfo){
		mgDupDoc param = IndexInfo.getDupdoc();
		if(!IndexInfo.hasDupdoc()) return;
		addDuplicateField(param.getLang(), param.getId());
	}
	
	private void addWeightedTermIndex(mgIndex IndexInfo){
		List<mgWeightTerm> paramList = IndexInfo.getWtermList();
		if(paramList == null) return;
		
		for(mgWeightTerm param: paramList){
			// The repeated value list is copied into a presized String array because the inherited
			// method takes an array, not a list.
			String[] vl = new String[param.getValueList().size()];
			addWeightedTermIndex(param.getName(), param.getValueList().toArray(vl), param.getNorm());
		}
	}
	
	private void addOffsetStringTermIndex(mgIndex IndexInfo){
		List<mgOffsetTerm> paramList = IndexInfo.getOtermList();
		if(paramList == null) return;
		
		for(mgOffsetTerm param: paramList){
			// The serialized form in the message is rebuilt into an OffsetString before indexing,
			// with one call per named term field.
			IndexWithOffsetInfo(param.getName(), OffsetString.deserialize(param.getSerialize()));
		}
	}

	private void addSpaceTermField(mgIndex IndexInfo){
		List<mgSpace> paramList = IndexInfo.getStermList();
		if(paramList == null) return;
		
		for(mgSpace param: paramList){
			IndexWithSpaceTerm(param.getName(), param.getValueList());
		}
	}

	
	private void addGeoSpatial(mgIndex IndexInfo){
		mgGeoSpatial param = IndexInfo.getGeo();
		if(!IndexInfo.hasGeo()) return;
		List<mgGeoSpatial.mgPoint> gpoints = param.getPointList();
		// Each point becomes its own addGeoSpatial call, so a message with three points adds three
		// locations in list order.
		for(mgGeoSpatial.mgPoint pt : gpoints){
			addGeoSpatial(pt.getX(), pt.getY());
		}
	}
	
	private void addNumericField(mgIndex IndexInfo){
		List<mgIndex.mgNumeric> infos = IndexInfo.getNumericList();
		if(infos == null) return;
		
		for(mgIndex.mgNumeric info:infos){
			String data = info.getData();
			NumericData cdata = new NumericData();
			// The declared type picks the parser and the setter: INTEGER with "42" calls
			// setIntValue(42). Data that does not parse, such as "4.2" for INTEGER, throws
			// NumberFormatException out of createDocument. An unlisted type skips the entry
			// without adding it.
			if(info.getType() == mgIndex.mgNumeric.TYPE.INTEGER){
				cdata.setIntValue(Integer.parseInt(data));
			}
			else if(info.getType() == mgIndex.mgNumeric.TYPE.FLOAT){
				cdata.setFloatValue(Float.parseFloat(data));
			}
			else if(info.getType() == mgIndex.mgNumeric.TYPE.DOUBLE){
				cdata.setDoubleValue(Double.parseDouble(data));
			}
			else if(info.getType() == mgIndex.mgNumeric.TYPE.LONG){
				cdata.setLongValue(Long.parseLong(data));
			}
			else continue;
			addNumericField(info.getName(), info.getStore(), cdata);
		}
	}

	private void addUpdateableField(mgIndex IndexInfo){
		List<mgUpdateable> infos = IndexInfo.getUpdateableList();
		if(infos == null) return;
		for(mgUpdateable info: infos){
			// The binary value is converted to a byte array only when it is present; otherwise
			// null is passed alongside the string value.
			addUpdateableField(info.getName(), info.getValue(), info.hasBvalue() ? info.getBvalue().toByteArray() : null);
		}
	}
	
	private void addFacetField(mgIndex IndexInfo){
		List<mgFacet> infos = IndexInfo.getFacetList();
		if(infos == null) return;
		
		for(mgFacet info :infos){
			List<String[]> tvlist = new ArrayList<String[]>();
			// Each mgValue becomes one String array, so values [a, b] and [c] give a list of two
			// arrays, which is passed with the hierarchical flag.
			for(mgValue vl : info.getValueList()){
				tvlist.add(vl.getValList().toArray(new String[vl.getValList().size()]));
			}
			addFacetField(info.getName(), tvlist, info.getIsHierarchical());
		}
	}
	
}
