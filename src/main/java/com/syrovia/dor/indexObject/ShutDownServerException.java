package com.syrovia.dor.indexObject;

/**
 * Checked exception the manager throws when a write or index operation arrives after shutdown.
 */
public class ShutDownServerException extends Exception {

    public ShutDownServerException() {
    }

    public ShutDownServerException(String Message) {
        super(Message);
    }
}
