// Stand-in for the framework's frame timer: doDelay() waits out the rest of the frame at the given
// rate and says whether there was time left to draw it.
package com.playray.tools;

public class DelayTimer {

	private long period;
	private long next;

	public DelayTimer(int framesPerSecond) {
		period = 1000000000L / framesPerSecond;
		next = System.nanoTime();
	}

	public boolean doDelay() {
		next += period;
		long wait = next - System.nanoTime();
		if (wait <= 0)
			return false;
		Tools.sleep(wait / 1000000L);
		return true;
	}

}
