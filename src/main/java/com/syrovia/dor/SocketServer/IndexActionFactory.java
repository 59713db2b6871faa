package com.syrovia.dor.SocketServer;

import com.syrovia.dor.Work.Commander.CommanderHandler;
import com.syrovia.dor.Work.FieldUpdate.FieldUpdateHandler;
import com.syrovia.dor.Work.GeneralDelete.GeneralDeleteHandler;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexHandler;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexNrpcHandler;
import com.syrovia.dor.Work.GeneralIndex.GeneralMultiIndexNrpcHandler;
import com.syrovia.dor.Work.GeneralIndex.MultiIndexHandler;
import com.syrovia.dor.Work.IndexManager.IndexManagerHandler;
import com.syrovia.nrpc.AbstractHandlers;

/**
 * <p>
 * Title: IndexActionFactory
 * </p>
 * <p>
 * Description: Server에서 지정된 포트로 요청이 들어 왔을때 처리하는
 * Dispatcher(분배기)(1) : 각각의 작업자별 상속 클래스를 생성 (2) : 각각의 상속 클래스를 맵에 담아둔다.
 * </p>
 */
public class IndexActionFactory extends AbstractHandlers {
    public IndexActionFactory() {
        // Handlers served on the INDEXER port. SocketServerMain builds one factory for each
        // INDEXER server it starts.
        this.registerHandler(new GeneralIndexHandler());
        // CommanderHandler is also registered in SearchActionFactory, so both ports accept
        // commander requests.
        this.registerHandler(new CommanderHandler());
        this.registerHandler(new FieldUpdateHandler());
        this.registerHandler(new GeneralDeleteHandler());
        this.registerHandler(new IndexManagerHandler());
        this.registerHandler(new GeneralIndexNrpcHandler());
        this.registerHandler(new GeneralMultiIndexNrpcHandler());
        this.registerHandler(new MultiIndexHandler());


    }
}
