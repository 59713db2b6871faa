/*
 * Checked exception with only the implicit no-argument constructor and no message or fields of its
 * own.
 */
package com.syrovia.dor.indexObject;

public class IndexLockException extends Exception {
}
