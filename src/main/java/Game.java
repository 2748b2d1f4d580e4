// The board's host: it starts the turns, judges the shots and talks to the server
interface Game {

	// Both are always 0: the code only tests them
	int flowFlag = 0;
	int quickMode = 0;

	void resetTimer();

	void shotStarted();

	// The object balls left on the table after a shot
	void setBallsLeft(int left);

	// 0 go on, 1 ball in hand in the D, 2 ball in hand anywhere, 3 re-rack
	int getTurnResult();

	// The side that plays next
	int getTurnCode();

	String getEndMessage();

	void shotFinished();

	void cuePlaced();

	/**
	 * A line for the other window; GamePanel forwards it only while its own side is playing.
	 */
	void send(String line);

	boolean requestShot(boolean shot);

	boolean isPocketCallRequired();

	/**
	 * The first ball the cue ball struck in a shot, and whether it was the one to hit.
	 */
	void firstContact(int ball, boolean isTarget);

	void cushionHit(int ball);

	void noContact();

	void ballPocketed(int ball, boolean calledPocket);

	String getScoreState();

}
