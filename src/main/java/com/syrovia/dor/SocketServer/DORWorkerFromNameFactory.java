package com.syrovia.dor.SocketServer;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkerFromNameFactory;
import com.syrovia.dor.Work.Commander.CommanderWorker;
import com.syrovia.dor.Work.DorSearcher.DorSearcherWorker;
import com.syrovia.dor.Work.ExternExcutable.ExcutableWorker;
import com.syrovia.dor.Work.FixFieldUpdate.FixFieldUpdateWorker;
import com.syrovia.dor.Work.GeneralDelete.GeneralDeleteWorker;
import com.syrovia.dor.Work.GeneralIndex.GeneralIndexWorker;
import com.syrovia.dor.Work.GeneralSearch.GeneralSearchWorker;
import com.syrovia.dor.Work.GeneralSearch.Statistics.StatisticsWorker;
import com.syrovia.dor.Work.GeneralSearch.TMSSearch.TMSSearchWorker;
import com.syrovia.dor.Work.IndexManager.IndexManagerWorker;
import com.syrovia.dor.Work.ParallelContainer.ParallelContainerWorker;
import com.syrovia.dor.Work.SimSearch.SimSearchWorker;
import com.syrovia.dor.Work.Summary.SummaryWorker;
import com.syrovia.util.Const;

import java.util.HashSet;

/**
 * Picks the worker for a request's function name and decides which server role may run that
 * function.
 */
public class DORWorkerFromNameFactory extends WorkerFromNameFactory
{		
	private static final HashSet<String> SFunction;
	private static final HashSet<String> IFunction;
	/**
	 * Keep the `WorkerMaker` declaration below without an initializer: statics run in textual order, so an initializer there
	 * would run after this block and overwrite the instance.
	 */
	static
	{
		SFunction = new HashSet<String>();
		IFunction = new HashSet<String>();
		for(int i=0;i<Const.SearchFunction.length;i++)
			SFunction.add(Const.SearchFunction[i]);
		for(int i=0;i<Const.IndexFunction.length;i++)
			IFunction.add(Const.IndexFunction[i]);
		// Misc functions go into both sets, so a SEARCHER and an INDEXER each accept them.
		for(int i=0;i<Const.MiscFunction.length;i++)
		{
			SFunction.add(Const.MiscFunction[i]);
			IFunction.add(Const.MiscFunction[i]);
		}	
		WorkerMaker = new DORWorkerFromNameFactory();
	}
	
	private static DORWorkerFromNameFactory WorkerMaker;
	protected DORWorkerFromNameFactory()
    { 
	}
	public static DORWorkerFromNameFactory getinstance()
	{
		return WorkerMaker;
	}
	/**
	 * A null role accepts every function, and a role other than SEARCHER or INDEXER accepts none;
	 * both checks are exact and case-sensitive.
	 */
	public boolean isMyFunction(String ServerRole,String FunctionName)
	{
		boolean isMyF = true;
		if(ServerRole !=null)
		{
			if(ServerRole.equals("SEARCHER"))
				isMyF = (SFunction.contains(FunctionName) == true);
			else if(ServerRole.equals("INDEXER"))
				isMyF = (IFunction.contains(FunctionName) == true);
			else
				isMyF = false;
		}
		return isMyF;
	}
	
	/** Create Worker from Function name */
	public WorkAdapter getWorkerFromName(String FunctionName)
	{
		// Names match exactly and case-sensitively, and a null name throws NullPointerException.
		// Any unmatched name falls through to CommanderWorker, so this never returns null, and
		// each call builds a new worker.
		WorkAdapter tWork = null;
		
		if(FunctionName.equals("GeneralIndex"))								//자동 색인.
			tWork = new GeneralIndexWorker();	
		else if(FunctionName.equals("GeneralSearch")) 						//검색.
		 	tWork  = new GeneralSearchWorker();
		else if(FunctionName.equals("GeneralIndexQuery") ) 					//색인 질의.						 
			tWork  = new DorSearcherWorker();	
		else if(FunctionName.equals("GeneralDelete") || //삭제
				FunctionName.equals("DeleteDocumentOfIndex")) 
			tWork  = new GeneralDeleteWorker();
		else if(FunctionName.equals("GetFileList")||
				FunctionName.equals("processBackup")||
				FunctionName.equals("processMerge")||
				FunctionName.equals("processOptimize")||
				FunctionName.equals("processRecover")||
				FunctionName.equals("processReplace")||
				FunctionName.equals("CloneIndex")||
				FunctionName.equals("UpdateIndex")) //색인 관리
			tWork  = new IndexManagerWorker();
		else if(FunctionName.equals("ParallelContainer"))
			tWork  = new ParallelContainerWorker();	
		else if(FunctionName.equals("NEWCluster")) 							//차세대 클러스터링 
			tWork  = new TMSSearchWorker();
		else if(FunctionName.equals("OwlimOldSearch"))						//Owlim search
				tWork  = new TMSSearchWorker();
		else if(FunctionName.equals("NETopicRank"))							//토픽 랭킹
				tWork  = new TMSSearchWorker();
		else if(FunctionName.equals("SubjectSearch"))						//Jena search
				tWork  = new TMSSearchWorker();
		else if(FunctionName.equals("OwlimNewSearch"))						//Owlim search
				tWork  = new TMSSearchWorker();
		else if(FunctionName.equals("TopNSearch"))
				tWork  = new TMSSearchWorker();
		else if(FunctionName.equals("FixFieldUpdate"))
				tWork  = new FixFieldUpdateWorker();
		else if (FunctionName.equals("SimSearch"))
			tWork = new SimSearchWorker();
		else if (FunctionName.equals("SummaryDocumnet"))
			tWork = new SummaryWorker();
		else if (FunctionName.equals("ExternExcutable"))
			tWork = new ExcutableWorker();
		else if (FunctionName.equals("GeneralStatistics"))
			tWork = new StatisticsWorker();
		else
			tWork  = new CommanderWorker(); 	
		return tWork;
	}
	
	/**
	 * Codes other than I, D, U and F give null. "UpdateDocumentBoost" is not listed in
	 * getWorkerFromName, so it reaches CommanderWorker.
	 */
	public String getFunctionNameFromCode(char functionCode)
	{
		String FunctionName = null;
		
		if(functionCode == 'I')
			FunctionName = "GeneralIndex";
		else if(functionCode == 'D') 					
			FunctionName = "GeneralDelete";
		else if(functionCode == 'U') 					
			FunctionName = "UpdateDocumentBoost";
		else if(functionCode == 'F') 					
			FunctionName = "FixFieldUpdate";
		
		return FunctionName;
	}
	/** 백그라운드로 처리되는 기능인지 검사한다. */
	public boolean isBackGroudFunction(String FunctionName)
	{
		// GetFileList, processReplace and UpdateIndex also go to IndexManagerWorker but are not
		// listed here, so they report as foreground.
		if(FunctionName.equals("processBackup")||
				FunctionName.equals("processMerge") ||
				FunctionName.equals("processOptimize")||
				FunctionName.equals("processRecover")||
				FunctionName.equals("CloneIndex") ||
				FunctionName.equals("ExternExcutable"))
			return true;
		else
			return false;
	}
}
