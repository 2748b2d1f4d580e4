/*
 * Plays no real shots. Each test calls the table's reports, firstContact and Tables.pocket,
 * directly on one window, ends the shot with Tables.settle, and then reads result, getTurnCode,
 * getTurnResult and the encoded state. groupCleared builds a type-0 position where side 0 owns
 * balls 1 to 7 and only the 8 is left for it.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The rules of the four game types, judged through the calls the table makes after a shot
public class RulesTest {

	// Type 0: side 0 takes the balls 1 to 7 and clears them; its next turn calls the pocket
	private static DualPileGamePanel groupCleared() {
		DualPileGamePanel panel = Tables.solo(0, 0);
		panel.beginTurn(0);
		panel.firstContact(1, true);
		Tables.pocket(panel, 1, false);
		Tables.settle(panel);
		assertEquals(0, panel.getTurnCode());
		// Potting ball 1 first keeps the turn and assigns the groups, which the state text shows
		// as t12.
		assertTrue(panel.encodeState().startsWith("t12"));
		for (int ball = 2; ball < 8; ball++)
			panel.grid.getBalls()[ball].setActive(false);
		panel.beginTurn(0);
		assertTrue(panel.isPocketCallRequired());
		panel.firstContact(8, true);
		return panel;
	}

	@Test
	public void eightBallCalledWinsUncalledLoses() {
		DualPileGamePanel panel = groupCleared();
		Tables.pocket(panel, 8, true);
		Tables.settle(panel);
		assertEquals(0, panel.result);
		// The table reaches state 6 once the game has a result.
		assertEquals(6, panel.grid.getState());

		panel = groupCleared();
		Tables.pocket(panel, 8, false);
		Tables.settle(panel);
		// The same 8, uncalled, gives the game to side 1.
		assertEquals(1, panel.result);
	}

	@Test
	public void eightOnTheBreakReracks() {
		DualPileGamePanel panel = Tables.solo(0, 0);
		panel.beginTurn(0);
		panel.firstContact(3, true);
		Tables.pocket(panel, 8, false);
		Tables.settle(panel);
		// An 8 on the break gives turn result 3, a re-rack, and no win.
		assertEquals(3, panel.getTurnResult());
		assertEquals(-1, panel.result);
		panel.shotFinished();
		assertTrue(panel.grid.getBalls()[8].isActive());
		// shotFinished runs nextTurn, which re-racks: the 8 is back and the state text begins with
		// f00 again.
		assertTrue(panel.encodeState().startsWith("f00"));
	}

	@Test
	public void nineAfterALegalHitWins() {
		DualPileGamePanel panel = Tables.solo(1, 0);
		panel.beginTurn(1);
		panel.firstContact(1, true);
		Tables.pocket(panel, 2, false);
		Tables.pocket(panel, 9, false);
		Tables.settle(panel);
		assertEquals(1, panel.result);
	}

	@Test
	public void wrongBallFirstIsAFoul() {
		// Type 1: ball in hand anywhere for the other side, and no pot counts
		DualPileGamePanel panel = Tables.solo(1, 0);
		panel.beginTurn(0);
		panel.firstContact(5, false);
		Tables.pocket(panel, 2, false);
		Tables.settle(panel);
		// Turn result 2 means ball in hand anywhere, and the turn passes to side 1.
		assertEquals(2, panel.getTurnResult());
		assertEquals(1, panel.getTurnCode());

		// Type 3: the pots score for the other side
		panel = Tables.solo(3, 0);
		panel.beginTurn(0);
		panel.firstContact(5, false);
		Tables.pocket(panel, 7, false);
		Tables.settle(panel);
		assertEquals(0, panel.pileBoard.getSlotValue(0));
		assertEquals(7, panel.pileBoard.getSlotValue(1));
		assertEquals(1, panel.getTurnCode());
	}

	@Test
	public void straightPoolWinsAtTheTargetAndReracksTheLastBall() {
		DualPileGamePanel panel = Tables.solo(2, 10);
		panel.beginTurn(0);
		panel.firstContact(12, true);
		Tables.pocket(panel, 12, false);
		Tables.settle(panel);
		// Ball 12 alone reaches the target of 10.
		assertEquals(0, panel.result);

		panel = Tables.solo(2, 1000);
		panel.beginTurn(0);
		panel.firstContact(1, true);
		for (int ball = 1; ball < 15; ball++)
			Tables.pocket(panel, ball, false);
		Tables.settle(panel);
		assertEquals(-1, panel.result);
		// Leaving a single ball rebuilds the rack: all 15 object balls return and the turn result
		// is 2.
		assertEquals(2, panel.getTurnResult());
		for (int ball = 1; ball < 16; ball++)
			assertTrue(panel.grid.getBalls()[ball].isActive());
	}

	@Test
	public void rotationIsWonPastSixtyAndDrawnAtSixtyAll() {
		DualPileGamePanel panel = Tables.solo(3, 0);
		panel.beginTurn(0);
		panel.firstContact(1, true);
		for (int ball : new int[] {15, 14, 13, 12, 6})
			Tables.pocket(panel, ball, false);
		Tables.settle(panel);
		assertEquals(-1, panel.result);
		// 15 + 14 + 13 + 12 + 6 = 60 is not enough to win, and the pots keep the turn.
		assertEquals(0, panel.getTurnCode());

		panel.beginTurn(1);
		panel.firstContact(1, true);
		for (int ball : new int[] {1, 2, 3, 4, 5, 7, 8, 9, 10, 11})
			Tables.pocket(panel, ball, false);
		Tables.settle(panel);
		// Side 1's ten balls also add up to 60, so 60 all is a draw.
		assertEquals(2, panel.result);

		panel = Tables.solo(3, 0);
		panel.beginTurn(1);
		panel.firstContact(1, true);
		for (int ball : new int[] {15, 14, 13, 12, 7})
			Tables.pocket(panel, ball, false);
		Tables.settle(panel);
		// 15 + 14 + 13 + 12 + 7 = 61 wins for side 1.
		assertEquals(1, panel.result);
	}

	@Test
	public void stateTextRestoresGroupsScoresAndPocketedBalls() {
		DualPileGamePanel panel = groupCleared();
		Tables.pocket(panel, 9, false);
		String state = panel.encodeState();
		DualPileGamePanel other = Tables.solo(0, 0);
		other.decodeState(state);
		assertEquals(state, other.encodeState());
		assertEquals(panel.pileBoard.getSlotValue(1), other.pileBoard.getSlotValue(1));
		// The played panel's state differs from a fresh one, so the round trip above is not
		// trivially equal.
		assertFalse(state.equals(Tables.solo(0, 0).encodeState()));
	}

}
