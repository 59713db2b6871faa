package com.syrovia.dor.index;

/**
 * Declares no fields or methods and has no behaviour of its own.
 */
public class OfflineListHandler {
}
