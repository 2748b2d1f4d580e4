// Stand-in for the client's connection to the game server: sends this window's lines to the server and
// hands what the server sends (the side and seed, the other window's lines, the score table) to the
// panel one at a time, in order.
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class GameClient {

	protected ModeToggle input = new ModeToggle();
	protected String name;
	private GameServer server;
	private GamePanel panel;
	private ExecutorService inbox = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		return thread;
	});

	protected GameClient(GameServer server, String name) {
		this.server = server;
		this.name = name;
	}

	// Joins the server's game with the panel that plays it
	protected void join(GamePanel panel) {
		this.panel = panel;
		server.join(this);
	}

	// The game starts: input opens
	protected void start(int side, long seed, String[] names) {
		inbox.execute(() -> {
			input.setEnabled(true);
			panel.startGame(side, seed, names);
		});
	}

	protected void send(String line) {
		server.pass(this, line);
	}

	protected void deliver(String line) {
		inbox.execute(() -> panel.receive(line));
	}

	protected void finish(int type, int result) {
		server.finish(type, result);
	}

	protected void showScores(String[] entries) {
		inbox.execute(() -> panel.scoreTable.setEntries(entries));
	}

}
