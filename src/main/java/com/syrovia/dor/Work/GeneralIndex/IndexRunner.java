/*
 * Indexes a single GeneralIndexDataSetInput on its own thread. run reuses or computes the source
 * analysis, builds a Lucene document and facets config, gives the document an _id if it has none,
 * and adds it through IndexObjectManager. Depending on settings, it then clones the request for
 * document-level hot backup and commits at once. Failures inside the try block are written to the
 * Output data set instead of being thrown, and the request is closed in every case once that block
 * is entered.
 */
package com.syrovia.dor.Work.GeneralIndex;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.dor.clone.CloneProperties;
import com.syrovia.dor.clone.DocumentCloneQueue;
import com.syrovia.dor.index.MakeDocumentObject;
import com.syrovia.dor.index.PreAnalysisDocument;
import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.dor.indexObject.ShutDownServerException;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.LogUtil;
import com.syrovia.dor.util.SourceItem;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.index.Term;

public class IndexRunner extends Thread{
    private final WorkDataSet Input;
    private final WorkDataSet Output;
    
    public IndexRunner(long RequestID,WorkDataSet Input,WorkDataSet Output) 
    {
        this.Input = Input;
        this.Output = Output;
    }
    
    @Override
    public void run() {
        
        GeneralIndexDataSetInput request = (GeneralIndexDataSetInput) Input;
        String IndexName = request.getIndex();
        boolean CloseAtOnce  = request.getCloseAtOnce();
        Map<String,SourceItem> AnalyzedSource = request.AnalyzedSource;
        
        // An analysis already attached to the request is reused; otherwise it is computed here
        // from the request.
        if(AnalyzedSource==null){
             AnalyzedSource = (new PreAnalysisDocument()).PreAnalysis(request);
        }
        
        // Building the document happens before the try block, so an exception here leaves run
        // directly, without an error on Output or a close of the request.
        MakeDocumentObject createDocument = new MakeDocumentObject(AnalyzedSource);
        createDocument.createDocument(request);
            
        Document doc= createDocument.getDocument();
        FacetsConfig fConfig= createDocument.getFacetsConfig();

        try {
            
            IndexPathInfo IndexPathObject = IndexPathManager.getPathObject(IndexName,true);

            
            GeneralIndexDataSetInput.iCls_UpdateQuery UpdateInfo = request.getUpdateQuery();
            Term UpdateQuery = null;
            // With an update query, a Term of its name and value is passed to addDocument; without
            // one, null is passed.
            if(UpdateInfo!=null){
                UpdateQuery = new Term(UpdateInfo.getName(),UpdateInfo.getValue());
            }
            
            String uid = doc.get("_id");
            
            // A document without _id gets the next global uid as a stored string field. For
            // example, uid 42 becomes _id "42".
            if(uid==null){
                uid = Long.toString(IndexObjectManager.getInstance().getGlobalUid());
                doc.add(new StringField("_id", uid, Field.Store.YES));
            }
            
            // The uid used is written back onto the request, whether it came from the document or
            // was just assigned.
            request.uid = uid;
            
            // When enabled, the current time in milliseconds is stored as _index_time.
            if(IN2DORProperties.bUseIndexTimeIndex){
                doc.add(new LongField("_index_time", System.currentTimeMillis(), Field.Store.YES));
            }

            IndexObjectManager.getInstance().addDocument(IndexPathObject, 
                                                         UpdateQuery, 
                                                         doc, 
                                                         fConfig);
            
            // Cloning happens only when the hot backup method is "DOC" and the index is marked for
            // cloning. The analysis is put back on the request first so the clone carries it.
            if(IN2DORProperties.m_sHotBackUpMethod.equals("DOC")){
                if(CloneProperties.getInstance().isCloneIndex(IndexName)==true){
                   request.AnalyzedSource = AnalyzedSource;
                   DocumentCloneQueue.clone("GeneralIndex", request);
                }
            }

            // CloseAtOnce commits the index right after this one document is added.
            if (CloseAtOnce) {
                LogUtil.Indexer.info("CommitIndexWriter {}",IndexPathObject);
                IndexObjectManager.getInstance().commit(IndexPathObject);
            }
        }catch(ShutDownServerException sse){
            // A server shutdown is reported as -2 with its message; every other failure is
            // reported as -1 with a full trace. OutOfMemoryError needs its own catch because it is
            // an Error, not an Exception.
            Output.setError(-2, sse.getMessage());
        }catch (OutOfMemoryError oome) {
            Output.setError(-1,LogUtil.getTrace(oome));
        } catch (Exception e) {
            Output.setError(-1,LogUtil.getTrace(e));
        } finally {
            doc = null;
            // The request is closed whether indexing succeeded or failed.
            request.close();
        }         
        
    }
}
