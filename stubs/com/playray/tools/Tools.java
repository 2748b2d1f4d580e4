// Stand-in for the framework's tools: a sleep that ignores interruption.
package com.playray.tools;

public class Tools {

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

}
