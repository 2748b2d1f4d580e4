/*
 * Starts itself on construction as a daemon thread that sleeps three seconds and then asks the
 * board to close the given message.
 */
import com.playray.tools.Tools;

import java.awt.Component;

// Closes a message on the board after a few seconds
class MessageDialog extends Thread {

	private GameBoard board;
	private int messageConst;

	protected MessageDialog(Component component, GameBoard board, int messageConst) {
		this.board = board;
		this.messageConst = messageConst;
		setDaemon(true);
		start();
	}

	public void run() {
		Tools.sleep(3000);
		board.closeMessage(messageConst);
	}

}
