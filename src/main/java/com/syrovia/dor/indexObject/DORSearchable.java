package com.syrovia.dor.indexObject;

import java.io.IOException;
import java.rmi.Remote;
import java.util.List;

/*
 * DORSearcher가 RMI인터페이스를 통해 원격에서 호출 가능하도록 하는 함수 선언 인터페이스
 */
public interface DORSearchable extends Remote {

	/**
	 * Declaring IOException satisfies RMI, because RemoteException is a subclass of it.
	 */
	public SearchableObject getIndexSearcher(
			List<String> lstNewIndexNamesNeedToAdd) throws IOException;

	public void releaseIndexSearcher(List<Long> lstSearchersNeedToExclude)
			throws IOException;
}
