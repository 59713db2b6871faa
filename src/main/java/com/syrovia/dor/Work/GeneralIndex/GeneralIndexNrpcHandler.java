/*
 * Indexes a document sent as a protobuf mgIndex message, registered under the RPC name "INDEX".
 * The steps match the GeneralIndex handler: pre-analysis, document building, adding the _id and
 * index-time fields, addDocument, then an optional commit. Here everything is read from the
 * message and analyzed afresh on each call. Errors are gathered in the local ErrorCode and
 * ErrorMessage. After the try block they are reported through the responser, or thrown as a
 * RuntimeException when there is none.
 */
package com.syrovia.dor.Work.GeneralIndex;

import com.google.protobuf.InvalidProtocolBufferException;
import com.syrovia.dor.api.common.pb.message.protoIndex;
import com.syrovia.dor.api.common.pb.message.protoNull;
import com.syrovia.dor.index.MakeDocumentObjectForNrpc;
import com.syrovia.dor.index.PreAnalysisDocumentForNrpc;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.indexObject.ShutDownServerException;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.dor.util.SourceItem;
import com.syrovia.nrpc.AbstractHandler;
import com.syrovia.nrpc.AbstractHandlers;
import com.syrovia.nrpc.AbstractResponser;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.index.Term;

public class GeneralIndexNrpcHandler extends AbstractHandler<protoIndex.mgIndex, protoNull.mgNull> {	
	
	@Override 
	public void doExecute(protoIndex.mgIndex request, AbstractResponser<protoNull.mgNull> responser) { 
		 
		 IndexObjectManager iManger = IndexObjectManager.getInstance();
		 
		 String ErrorMessage = "";
		 int ErrorCode = 0;
		 
		long RequestID = 0;
		long RunTime = System.currentTimeMillis();
		 
		 // responser may be null. In that case nothing is sent or logged, RequestID stays 0 and a
		 // failure is thrown instead.
		 if(responser != null)
		 {
			 RequestID = responser.getRequestID();
			 LogUtil.Indexer.info("[{}] GeneralIndexForNrpc Start", RequestID);
		 }
		 
		String IndexName = request.getIndexname();

		boolean CloseAtOnce = request.getClose();

		// Runs outside the try, so failures in analysis or document building propagate directly
		// instead of being turned into an error code.
		Map<String, SourceItem> AnalyzedSource = new PreAnalysisDocumentForNrpc().PreAnalysis(request);

		MakeDocumentObjectForNrpc createDocument = new MakeDocumentObjectForNrpc(AnalyzedSource);		

		createDocument.createDocument(request);

		Document doc = createDocument.getDocument();
		FacetsConfig fConfig = createDocument.getFacetsConfig();
		
		 try {
			IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName, true);

			// Update 항목 설정
			protoIndex.mgIndex.mgUpdateQuery UpdateInfo = request.getUquery();
			Term UpdateQuery = null;
			// hasUquery decides, because getUquery returns a default instance when the field is
			// absent.
			if (request.hasUquery()) {
				UpdateQuery = new Term(UpdateInfo.getName(), UpdateInfo.getValue());
			}
			
			// A global uid is drawn on every call, before checking whether the document already
			// has an _id; there is no request-supplied uid as in the other handler.
			Long UID = iManger.getGlobalUid();
			if(doc.get("_id") == null)
				doc.add(new StringField("_id", Long.toString(UID), Field.Store.YES));
			
			//색인된 시간 기록
			if(IN2DORProperties.bUseIndexTimeIndex)
			{				
				doc.add(new LongField("_index_time", System.currentTimeMillis(), Field.Store.YES));
			}

			IndexObjectManager.getInstance().addDocument(IndexPathObject, UpdateQuery, doc, fConfig);
			
			if (CloseAtOnce) {
				LogUtil.Indexer.info("CommitIndexWriter {}", IndexPathObject);
				iManger.commit(IndexPathObject);
			}
			
			doc =null;
			
		}  catch (ShutDownServerException sse) {
			ErrorCode = -2;	
			ErrorMessage = sse.getMessage();
		} catch (OutOfMemoryError oome) {				
			ErrorCode = -1;	
			ErrorMessage = LogUtil.getTrace(oome);
		} catch (Exception e) {
			ErrorCode = -1;	
			ErrorMessage = LogUtil.getTrace(e);
		}
		finally {
			
			doc =null;
			
		}
		 
		 
		 if(responser != null)
		 {
			 protoNull.mgNull.Builder response = protoNull.mgNull.newBuilder();				
			 // An empty mgNull response is sent first in every case, and onFailure follows when
			 // ErrorCode is negative, so on error both callbacks run.
			 responser.onResponse(response.build());
			 
			 if (ErrorCode < 0) {
				 responser.onFailure(ErrorCode, ErrorMessage);
			}
			
			 // RunTime was taken at method entry, so the logged time includes analysis and
			 // document building.
			 LogUtil.Indexer.info("[{}] Task Finished [{}]ms", RequestID, System.currentTimeMillis() - RunTime);
		 }
		 else if (ErrorCode < 0)
		 {
			 // The message reads "[code] message", for example "[-2] " followed by the shutdown
			 // exception's message.
			 throw new RuntimeException("[" + ErrorCode + "] " + ErrorMessage);
		 }
		 
	}

	protected void registerHandler(AbstractHandlers handlers) {
		handlers.registerRPCHandler("INDEX", this);
	}
	
	
	@Override
	protected protoIndex.mgIndex unmarshalProtoBuf(byte[] message, int offset, int length) throws InvalidProtocolBufferException {
		// Parses only the bytes from offset for length bytes with the mgIndex parser; malformed
		// input raises InvalidProtocolBufferException.
		return protoIndex.mgIndex.getDefaultInstance().getParserForType().parseFrom(message, offset, length);
	}
	
	
}
