/*
 * Builds the windows from the command line: either two live windows joined to one GameServer, or
 * one replay window with no client. Each window gets its own AppContext and a DualPileGamePanel,
 * and closing a window's frame cleans up its table.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Starts a game: the server's stand-in and the two players' windows for a game type (0 to 3) and, for
// type 2, the target score; or, given "replay" and a record, a window that replays it
public class Main {

	private static final String[] NAMES = {"Player 1", "Player 2"};

	public static void main(String[] args) {
		// args[0] must be present, either a game type or "replay".
		if (args[0].equals("replay")) {
			// The record holds the game type and the seed the game began with
			ParsedRecord record = new ParsedRecord(args[1]);
			// Side -1 marks the replay window, which then runs each next turn itself in
			// shotFinished.
			open(new AppContext(null, record), record.getGameType(), 0, 0).startGame(-1, record.getSeed(), NAMES);
			return;
		}
		int type = Integer.parseInt(args[0]);
		int target = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		GameServer server = new GameServer(System.currentTimeMillis());
		for (int side = 0; side < 2; side++) {
			GameClient client = new GameClient(server, NAMES[side]);
			client.join(open(new AppContext(client, null), type, target, side));
		}
	}

	// A window with the game's panel; closing it cleans the table up
	private static GamePanel open(AppContext context, int type, int target, int position) {
		GamePanel panel = new DualPileGamePanel(context, type, 0, target, false);
		Frame frame = new Frame(context.client != null ? context.client.name : "Replay");
		frame.add(panel);
		panel.setPreferredSize(panel.getSize());
		frame.pack();
		// Side 1's window opens to the right of side 0's, 10 pixels apart.
		frame.setLocation(position * (frame.getWidth() + 10), 0);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				panel.grid.cleanUp();
				frame.dispose();
			}
		});
		frame.setVisible(true);
		return panel;
	}

}
