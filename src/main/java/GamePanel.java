/*
 * Ties together a table, a player bar, a side panel and a score table, and runs the turn cycle
 * common to all game types; the rules come from subclasses through the abstract methods. startGame
 * seeds a random source that racks the balls and picks the breaker the same way in both windows.
 * The table then reports each shot through the Game callbacks, and shotFinished, or a turn-end
 * line passed to receive, leads to nextTurn. A checksum of the balls and the rules' state lets a
 * window take the sender's position when the two windows disagree.
 */
import com.playray.client.SPanel;
import com.playray.tools.Tools;

// The game panel: lays out the window, starts each turn on the table, hands the table's reports to the
// rules, and keeps the two windows in step through the server
abstract class GamePanel extends SPanel implements Game, GameSession {

	protected AppContext context;
	protected ModeToggle lock, inputFlag, choice;
	/**
	 * phaseCounter holds the game type from the constructor; moveCounter holds the turn result
	 * read by getTurnResult, where 3 makes nextTurn re-rack.
	 */
	protected Counter phaseCounter, moveCounter;
	protected GamePanel2 pileBoard;
	protected BallAimPanel grid;
	protected InfoPanel infoPanel;
	protected ScoreTablePanel scoreTable;
	// result: -1 none, 0 or 1 the side that won, 2 a draw
	protected int result, currentSide, mySide;
	/**
	 * pendingChange starts each turn true, so getTurnCode passes the turn unless it is set false
	 * during the shot; cueLost also passes the turn.
	 */
	protected boolean resultForced, pendingChange;
	protected String[] names;
	private LcgRandom random;
	private boolean cueLost;
	/**
	 * receive spins on this flag while shotFinished clears it, so the write must be visible across
	 * threads.
	 */
	private volatile boolean shotRunning;

	protected GamePanel(AppContext context, int type) {
		this.context = context;
		lock = new ModeToggle();
		inputFlag = new ModeToggle();
		choice = new ModeToggle();
		phaseCounter = new Counter(type);
		moveCounter = new Counter();
		result = -1;
	}

	// The rules of the game type
	protected abstract void reset();

	protected abstract boolean isAutoMovePossible();

	protected abstract void handleSelection(int column, boolean origQuality);

	protected abstract void advancePhase();

	protected abstract void updateOutcome(int additional);

	protected abstract String getSeparator();

	protected abstract String encodeState();

	protected abstract void decodeState(String state);

	// The window: the image beside the top bar, the score table under the table
	protected void initLayout(boolean useBot) {
		setSize(760, 540);
		ImagePanel image = new ImagePanel(context);
		image.setLocation(630, 80);
		add(image);
		scoreTable = new ScoreTablePanel(context, 750, 120);
		scoreTable.setLocation(5, 415);
		add(scoreTable);
	}

	// The game starts on this window's side (-1 when it replays a record); the seed racks and draws
	// the side that breaks, the same in both windows
	protected void startGame(int side, long seed, String[] names) {
		mySide = side;
		this.names = names;
		random = new LcgRandom(seed);
		reset();
		grid.resetBoard(phaseCounter.getValue(), 0, random);
		pileBoard.clearSelection();
		pileBoard.resetButtons();
		// nextPositiveInt() % 2 gives 0 or 1, the side that breaks.
		beginTurn(random.nextPositiveInt() % 2);
	}

	// Starts the side's turn on the table; returns the target ball
	protected int beginTurn(int turn) {
		currentSide = turn;
		clearHistory();
		resetTimer();
		pileBoard.setEntries(names[0], names[1], mySide == 0 ? "you" : "", mySide == 1 ? "you" : "", turn);
		// Set to -1 on the opponent's turn, so no slot is framed.
		pileBoard.setFocus(turn == mySide ? turn : -1);
		pileBoard.clearSlot(turn);
		grid.drawScores(pileBoard.getSlotValue(0), pileBoard.getSlotValue(1));
		return grid.startTurn(2, phaseCounter.getValue(), turn == mySide);
	}

	// Ball 0, the cue ball, ends the turn
	protected void applyMove(int column, boolean origQuality) {
		if (column == 0)
			cueLost = true;
	}

	protected String describeState() {
		return phaseCounter.getValue() + getSeparator();
	}

	// The game ended: input stops, the result shows, and the shooter's window tells the server
	protected void notifyResult(int result) {
		grid.finishGame();
		pileBoard.setSelection(result);
		grid.showStatus(result == 2 ? "Draw" : names[result] + " wins");
		if (currentSide == mySide)
			context.client.finish(phaseCounter.getValue(), result);
	}

	// Sums up the balls and the rules' state, for the other window to check its own against
	protected int getChecksum() {
		int sum = encodeState().hashCode();
		for (Puck ball : grid.getBalls())
			sum = sum * 31 + (ball.isActive() ? ball.getRoundX() * 330 + ball.getRoundY() : -1);
		return sum;
	}

	// A line from the other window: a turn end (with tabs), an aim (x,y), a cue ball placement, a shot
	// or the pocket called
	protected void receive(String line) {
		String[] parts = line.split("\t");
		int comma = line.indexOf(',');
		if (parts.length > 1) {
			// A turn-end line holds side + 2, then the ball layout at [2], the rules' state at [3]
			// and the checksum at [4]. On a mismatch this window takes the sender's layout and
			// state before the turn changes.
			if (parts.length > 4 && !parts[4].equals("" + getChecksum())) {
				grid.setBallLayout(parts[2]);
				decodeState(parts[3]);
			}
			nextTurn(Integer.parseInt(parts[0]) - 2);
		} else if (comma >= 0) {
			grid.setOpponentAim(Integer.parseInt(line.substring(0, comma)), Integer.parseInt(line.substring(comma + 1)));
		} else if (line.length() == 3) {
			grid.placeCueBall(line);
		} else if (line.length() == 7) {
			// The next line waits until the shot has run here too
			shotRunning = true;
			grid.playShot(line);
			// Sleeps in 20 ms steps, blocking this thread so later lines wait until shotFinished
			// clears the flag.
			while (shotRunning)
				Tools.sleep(20);
		} else {
			grid.selectPocket(Integer.parseInt(line));
		}
	}

	// Re-racks when the rules ask for it, then starts the side's turn, unless the game is over
	private void nextTurn(int side) {
		if (result >= 0)
			return;
		if (moveCounter.getValue() == 3)
			grid.resetBoard(phaseCounter.getValue(), side, random);
		beginTurn(side);
	}

	public void resetTimer() {
		infoPanel.resetTimer();
	}

	public void shotStarted() {
	}

	// The spot balls go back to their spots and do not reach the rules
	public void setBallsLeft(int left) {
		boolean[] pocketed = new boolean[22];
		int back = 0;
		for (int i = 16; i < 22; i++)
			if (pocketed[i] = !grid.getBalls()[i].isActive())
				back++;
		grid.returnBalls(pocketed);
		// Pocketed spot balls go back on the table and all six drop out of the count: with 11 left
		// and two spot balls down, 11 - 6 + 2 = 7.
		updateOutcome(left - 6 + back);
	}

	public int getTurnResult() {
		return moveCounter.getValue();
	}

	public int getTurnCode() {
		return pendingChange || cueLost ? 1 - currentSide : currentSide;
	}

	// The rules' state goes with the turn end
	public String getEndMessage() {
		return encodeState();
	}

	// The shooter's window, or a replay, goes on; the other window waits for the turn end
	public void shotFinished() {
		// The other window does not start the next turn here; it waits for the turn-end line in
		// receive.
		if (currentSide == mySide || mySide < 0)
			nextTurn(getTurnCode());
		shotRunning = false;
	}

	public void cuePlaced() {
	}

	// Only the side whose turn it is talks to the other window
	public void send(String line) {
		if (currentSide == mySide)
			context.client.send(line);
	}

	public boolean requestShot(boolean shot) {
		return result < 0;
	}

	public boolean isPocketCallRequired() {
		return isAutoMovePossible();
	}

	public void firstContact(int ball, boolean isTarget) {
		// Spot balls 16 to 21 never reach the rules.
		if (ball < 16)
			handleSelection(ball, isTarget);
	}

	public void cushionHit(int ball) {
	}

	public void noContact() {
		advancePhase();
	}

	public void ballPocketed(int ball, boolean calledPocket) {
		if (ball < 16)
			applyMove(ball, calledPocket);
	}

	public String getScoreState() {
		return describeState();
	}

	public void clearHistory() {
		moveCounter.setValue(0);
		pendingChange = true;
		cueLost = false;
		choice.setEnabled(false);
		inputFlag.setEnabled(false);
	}

}
