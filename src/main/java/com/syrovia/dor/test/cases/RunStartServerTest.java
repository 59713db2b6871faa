/*
 * Starts the DOR socket server module and keeps the process alive for two minutes.
 */
package com.syrovia.dor.test.cases;

import com.syrovia.dor.test.DORTestCase;

public class RunStartServerTest {

	public static void main(String[] args) {
		DORTestCase.runServerModule();
		
		try {	Thread.sleep(120000);	} catch (Exception e) { e.printStackTrace(); }
	}

}
