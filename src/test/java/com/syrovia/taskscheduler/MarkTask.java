package com.syrovia.taskscheduler;

import java.io.File;
import java.io.FileWriter;

import org.jdom.Element;

/** A task for the tests: writes "start:ARG" to MARK_FILE, waits (at most 10 s) for a stop request, then writes "stop". */
public class MarkTask extends TaskRunnable {
	private File mark;

	@Override
	protected boolean onCreate(Element scriptRoot) {
		mark = new File(scriptRoot.getChildTextTrim("MARK_FILE"));
		return true;
	}

	@Override
	protected boolean run(String argument) {
		write("start:" + argument);
		for (int i = 0; i < 200 && !bStopRequest(); i++)
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		write(bStopRequest() ? "stop" : "end");
		return true;
	}

	private void write(String s) {
		try (FileWriter w = new FileWriter(mark, true)) {
			w.write(s + "\n");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
