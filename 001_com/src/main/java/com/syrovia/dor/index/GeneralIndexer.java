package com.syrovia.dor.index;

/**
 * Has no members, so instances hold no state or behaviour.
 */
public class GeneralIndexer {
}
