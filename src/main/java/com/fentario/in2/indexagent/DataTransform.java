/*
 * Contract for converting a string using a parameter; implementations may throw any Exception.
 */
package com.fentario.in2.indexagent;

public interface DataTransform {
    String transform(String s, String param) throws Exception;
}
