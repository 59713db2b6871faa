/*
 * Contract for turning one JDBC ResultSet into another; implementations may throw any Exception.
 */
package com.fentario.in2.indexagent;

import java.sql.ResultSet;

public interface SqlTransform {
    ResultSet transform(ResultSet rs) throws Exception;
}
