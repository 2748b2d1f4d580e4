/*
 * Drives the panels with synthetic mouse events through the Tables helpers. It checks the button
 * bar, dragging in draw mode, the timed status message and the sound throttle.
 */
import java.awt.event.MouseEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

// The buttons, draw mode, messages and sound effects
public class PanelTest {

	@Test
	public void drawModeDragsSnapsAndPocketsBalls() {
		DualPileGamePanel[] panels = Tables.join(0, 0);
		DualPileGamePanel shooter = Tables.shooter(panels);
		GameBoard board = shooter.grid;
		// The ButtonBar is component 2 of the player bar.
		ButtonBar buttons = (ButtonBar) shooter.pileBoard.getComponent(2);
		Tables.place(panels, 5, 100, 100);
		Tables.aim(panels, 300, 200);
		Tables.put(shooter, 6, 200, 200);
		// (10, 10) presses Draw and (100, 10) presses Grid.
		Tables.click(buttons, 10, 10);
		Tables.click(buttons, 100, 10);

		Tables.click(board, 200, 200);
		Tables.mouse(board, MouseEvent.MOUSE_DRAGGED, 233, 177, 1);
		Tables.mouse(board, MouseEvent.MOUSE_RELEASED, 233, 177, 1);
		Puck[] balls = board.getBalls();
		// With snapping on, the drop at (233, 177) lands on (229.5, 174.5).
		assertEquals(229.5, balls[6].getX(), 0);
		assertEquals(174.5, balls[6].getY(), 0);

		// Dropped over a pocket, the ball is pocketed and the rules hear of it
		Tables.click(board, 100, 100);
		Tables.mouse(board, MouseEvent.MOUSE_DRAGGED, 25, 25, 1);
		Tables.mouse(board, MouseEvent.MOUSE_RELEASED, 25, 25, 1);
		assertFalse(balls[5].isActive());
		// Ball 5 scores 5 for whichever side took it.
		assertEquals(5, shooter.pileBoard.getSlotValue(0) + shooter.pileBoard.getSlotValue(1));
	}

	@Test
	public void statusMessageShowsThenClosesByItself() {
		GameBoard board = Tables.solo(0, 0).grid;
		board.showStatus("Ann wins");
		// The pixel at (300, 151) is white while the message shows and changes once it closes.
		assertEquals(0xFFFFFFFF, Tables.paint(board).getRGB(300, 151));
		Tables.await(() -> Tables.paint(board).getRGB(300, 151) != 0xFFFFFFFF);
	}

	@Test
	public void effectPlaysOnceInAFewFrames() {
		AppContext context = new AppContext(null, null);
		int[] played = new int[1];
		context.soundManager = new SoundManager() {
			protected void play(String key) {
				played[0]++;
			}
		};
		BallEffects effects = new PocketEffects(context);
		effects.play(5);
		effects.play(5);
		assertEquals(1, played[0]);
		// Five ticks clear the wait; strength 0 still plays nothing, and strength 2 plays again.
		for (int frame = 0; frame < 5; frame++)
			effects.tick();
		effects.play(0);
		assertEquals(1, played[0]);
		effects.play(2);
		assertEquals(2, played[0]);
	}

}
