package com.syrovia.taskscheduler.indexer.db;

import java.sql.ResultSet;

/**
 * SQL 실행 결과 ResultSet 을 변환한다.
 */
public interface SqlTransform {
	/**
	 * May return rs itself or another ResultSet, and any exception reaches the caller.
	 */
	public ResultSet transform(ResultSet rs) throws Exception;
}
