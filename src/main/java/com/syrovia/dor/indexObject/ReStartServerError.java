/*
 * Unchecked Error with an optional message; catch (Exception) blocks do not catch it.
 */
package com.syrovia.dor.indexObject;

public class ReStartServerError extends Error {

    public ReStartServerError() {
    }

    public ReStartServerError(String Message) {
        super(Message);
    }
}
