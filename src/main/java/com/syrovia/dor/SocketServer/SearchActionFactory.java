/*
 * Builds the handler set for the search server. The constructor makes one instance of each handler
 * and registers it through the inherited AbstractHandlers.registerHandler.
 * SocketServerMain.createServer builds this factory only for the server name "SEARCHER" and passes
 * it to NRPCServer along with that server's port. The index server gets IndexActionFactory
 * instead, which builds its own separate CommanderHandler instance, so the two servers share no
 * handler object.
 */
package com.syrovia.dor.SocketServer;

import com.syrovia.dor.Work.Commander.CommanderHandler;
import com.syrovia.dor.Work.DeepTopicRank.DeepTopicRankHandler;
import com.syrovia.dor.Work.DorSearcher.DorSearcherHandler;
import com.syrovia.dor.Work.ExternExcutable.ExcutableHandler;
import com.syrovia.dor.Work.GeneralSearch.FacetSearch.FacetSearchHandler;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchHandler;
import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsHandler;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchHandler;
import com.syrovia.dor.Work.RemoteSearch.RemoteSearchHandler;
import com.syrovia.dor.Work.SimSearch.FacetSearch.FacetSimSearchHandler;
import com.syrovia.dor.Work.SimSearch.SimSearchHandler;
import com.syrovia.dor.Work.Summary.SummaryHandler;
import com.syrovia.nrpc.AbstractHandlers;

/**
 * <p>
 * Title: SearchActionFactory
 * </p>
 * <p>
 * Description: Server에서 지정된 포트로 요청이 들어 왔을때 처리하는
 * Dispatcher(분배기)(1) : 각각의 작업자별 상속 클래스를 생성 (2) : 각각의 상속 클래스를 맵에 담아둔다.
 * </p>
 */
public class SearchActionFactory extends AbstractHandlers {

    /**
     * All registration happens here. A handler class that is not listed is never given to this
     * factory, so adding a search operation to the search server means adding a line to this
     * constructor.
     */
    public SearchActionFactory() {
        this.registerHandler(new GeneralSearchHandler());
        this.registerHandler(new CommanderHandler());

        // The TMS search, statistics, similarity search, DOR searcher, summary and
        // external-executable handlers are each made as fresh objects for this factory.
        this.registerHandler(new TMSSearchHandler());
        this.registerHandler(new StatisticsHandler());
        this.registerHandler(new SimSearchHandler());
        this.registerHandler(new DorSearcherHandler());
        this.registerHandler(new SummaryHandler());
        this.registerHandler(new ExcutableHandler());

        // The facet variants of general search and similarity search are separate handler classes,
        // registered alongside their base handlers rather than in place of them.
        this.registerHandler(new FacetSearchHandler());
        this.registerHandler(new FacetSimSearchHandler());

        this.registerHandler(new DeepTopicRankHandler());

        // Remote Search 용 Actions
        this.registerHandler(new RemoteSearchHandler.closeServerHandler());
        // Each remote search operation, such as docFreq, count, sorted search, statistics and
        // facet search, is its own nested class of RemoteSearchHandler, so each operation takes
        // its own line here.
        this.registerHandler(new RemoteSearchHandler.docFreqHandler());
        this.registerHandler(new RemoteSearchHandler.DocValueHandler());
        this.registerHandler(new RemoteSearchHandler.initServerHandler());
        this.registerHandler(new RemoteSearchHandler.searchCountHandler());
        this.registerHandler(new RemoteSearchHandler.searchCountMultiHandler());
        this.registerHandler(new RemoteSearchHandler.searchHandler());
        this.registerHandler(new RemoteSearchHandler.searchWithSortHandler());
        this.registerHandler(new RemoteSearchHandler.statisticsSearchHandler());
        this.registerHandler(new RemoteSearchHandler.simsearchHandler());
        this.registerHandler(new RemoteSearchHandler.facetsearchHandler());
        this.registerHandler(new RemoteSearchHandler.facetsimsearchHandler());        
    }
}
