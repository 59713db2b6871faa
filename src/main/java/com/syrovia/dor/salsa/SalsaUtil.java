package com.syrovia.dor.salsa;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Console output of Salsa. MODE 1 prints to the console; MODE 2 (the "-file" switch) writes the
 * command's output to ./Salsa.out instead, until init() ends the command.
 */
public class SalsaUtil {
	public static int MODE = 1;
	private static PrintWriter fileOut = null;

	public static void setMODE(int mode) {
		MODE = mode;
	}

	public static void init() {
		if (fileOut != null) {
			fileOut.close();
			fileOut = null;
		}
		MODE = 1;
	}

	public static void out(Object text) {
		if (MODE == 2) {
			try {
				if (fileOut == null)
					fileOut = new PrintWriter(new OutputStreamWriter(new FileOutputStream("./Salsa.out", true), "UTF-8"));
				fileOut.print(text);
				fileOut.flush();
				return;
			} catch (Exception e) {
				MODE = 1;
			}
		}
		System.out.print(text);
		System.out.flush();
	}

	public static void outln(Object text) {
		out(text + "\n");
	}

	public static void outln() {
		out("\n");
	}
}
