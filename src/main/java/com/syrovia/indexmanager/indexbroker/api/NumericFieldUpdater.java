/*
 * Offers IN2StdFieldUpdater unchanged, with no members of its own.
 */
package com.syrovia.indexmanager.indexbroker.api;

import com.syrovia.dor.api.IN2StdFieldUpdater;

public class NumericFieldUpdater extends IN2StdFieldUpdater {
}
