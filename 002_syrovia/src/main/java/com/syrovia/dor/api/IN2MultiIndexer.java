package com.syrovia.dor.api;

/**
 * Batches IN2StdIndexer requests. Indexers are reused by slot and sent together through one
 * container once MaxIndexerNumber of them have been added.
 */
public class IN2MultiIndexer {

	private IN2ParallelContainer container;
	private IN2StdIndexer[] indexer 		= null;
	private int mMaxStdIndexerNumber 	= 0;
	private int mCurrIndexNum 			= 0;
	private String serverIp;
	private int serverPort;
	boolean useDirect=false;

	public IN2MultiIndexer(int MaxIndexerNumber){
		container = new IN2ParallelContainer();
		mMaxStdIndexerNumber = MaxIndexerNumber;
		indexer = new IN2StdIndexer[mMaxStdIndexerNumber];
	}

	public void setServer(String serverIp, int serverPort){
		this.serverIp=serverIp;
		this.serverPort=serverPort;
		container.setServer(this.serverIp, this.serverPort);
	}

	public void setDirectCommand() {
		container.setDirectCommand();
		useDirect=true;
	}

	/**
	 * addDocument로 등록되고 아직 실행되지 않은 문서를 처리하기 위해 반드시 호출
	 */
	public void close() {
		// Sends whatever is still registered, even when nothing was added.
		Excute();
	}

	/**
	 * 마지막으로 getIndexer()로 받은 indexer를 container에 등록한다.
	 * 등록된 indexer 수가 최대 개수에 도달하면 일괄 실행 후 container를 초기화한다.
	 */
	public void addDocument() {
		// getIndexer must be called first. With mCurrIndexNum at zero the index is -1 and this
		// throws.
		container.add(indexer[mCurrIndexNum-1]);
		if(mCurrIndexNum==mMaxStdIndexerNumber){
			try {
				Excute();
			} finally {
				// clear rebuilds the container's handler, so the server and direct mode have to be
				// set again, also after a failed batch.
				container.clear();
				container.setServer(serverIp, serverPort);
				if(useDirect) container.setDirectCommand();
				mCurrIndexNum=0;
			}
		}
	}

	/**
	 * Each call moves to the next slot, and a slot used before is reset with newDocument rather
	 * than made anew.
	 */
	public IN2StdIndexer getIndexer(){

		int idxCount=mCurrIndexNum;
		mCurrIndexNum++;

		if(indexer[idxCount]==null){
			indexer[idxCount] = new IN2StdIndexer();
		}else{
			indexer[idxCount].newDocument();
		}
		if(useDirect) indexer[idxCount].setDirectCommand();
		return indexer[idxCount];
	}

	private void Excute(){

		boolean result;
		try {
			result = container.request();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		if(!result) {
			// A failed batch is printed and reported to the caller.
			System.out.println(container.getLastErrorMessage());
			throw new IllegalStateException(container.getLastErrorMessage());
		}
	}

}
