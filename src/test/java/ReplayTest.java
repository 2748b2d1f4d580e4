/*
 * Reads moves from a record string and steps a replay window through them one click at a time.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// A record played back click by click
public class ReplayTest {

	@Test
	public void recordReadsItsMovesByVersion() {
		ParsedRecord record = new ParsedRecord("3:0,12345,-LYv_;pCQOK");
		// The kind changes with each token and is 0 once no tokens are left.
		assertEquals(1, record.getPayloadKind());
		assertEquals("LYv", record.consumeToken());
		assertEquals(3, record.getPayloadKind());
		assertEquals("_;pCQOK", record.consumeToken());
		assertEquals(0, record.getPayloadKind());

		// Under the other leading number, every token is one character longer.
		record = new ParsedRecord("1:0,12345,-LYvA_;pCQOKA");
		assertEquals("LYvA", record.consumeToken());
		assertEquals("_;pCQOKA", record.consumeToken());
	}

	@Test
	public void clickPlacesTheRecordedCueBall() {
		ParsedRecord record = new ParsedRecord("3:0,12345,-LYv");
		DualPileGamePanel panel = new DualPileGamePanel(new AppContext(null, record), record.getGameType(), 0, 0, false);
		panel.startGame(-1, record.getSeed(), Tables.NAMES);
		Puck cue = panel.grid.getBalls()[0];
		// The cue ball starts off the table until the first recorded move places it.
		assertFalse(cue.isActive());
		Tables.click(panel.grid, 300, 300);
		assertTrue(cue.isActive());
		// The recorded spot, not the click position, decides where the cue ball lands.
		assertEquals(120, cue.getRoundX());
		assertEquals(160, cue.getRoundY());
		// After the last move a click does nothing
		Tables.click(panel.grid, 300, 300);
		assertEquals(120, cue.getRoundX());
	}

}
