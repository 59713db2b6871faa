/*
 * Contract for rewriting a string using a parameter; implementations may throw any Exception.
 */
package com.fentario.in2.indexagent;

public interface Customize {
    String customize(String s, String param) throws Exception;
}
