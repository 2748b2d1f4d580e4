// Stand-in for the game's server, in-process: joins two clients, gives each its side and the game's
// seed, passes each line one client sends to the other, and keeps the wins of finished games to send
// both the score table.
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GameServer {

	private long seed;
	private List<GameClient> clients = new ArrayList<>();
	private List<Map<String, Integer>> wins = new ArrayList<>();

	protected GameServer(long seed) {
		this.seed = seed;
		for (int type = 0; type < 4; type++)
			wins.add(new HashMap<>());
	}

	protected synchronized void join(GameClient client) {
		clients.add(client);
		if (clients.size() < 2)
			return;
		String[] names = {clients.get(0).name, clients.get(1).name};
		for (int side = 0; side < 2; side++)
			clients.get(side).start(side, seed, names);
	}

	protected void pass(GameClient from, String line) {
		for (GameClient client : clients)
			if (client != from)
				client.deliver(line);
	}

	// A game of the type ended: 0 or 1 the side that won, 2 a draw. The table: the type and the
	// result, then name and wins of the top five of each type.
	protected synchronized void finish(int type, int result) {
		if (result < 2)
			wins.get(type).merge(clients.get(result).name, 1, Integer::sum);
		String[] entries = new String[42];
		entries[0] = "" + type;
		entries[1] = "" + result;
		for (int c = 0; c < 4; c++) {
			List<Map.Entry<String, Integer>> top = new ArrayList<>(wins.get(c).entrySet());
			top.sort((a, b) -> b.getValue() - a.getValue());
			for (int i = 0; i < 5; i++) {
				entries[2 + c * 10 + i * 2] = i < top.size() ? top.get(i).getKey() : "";
				entries[3 + c * 10 + i * 2] = "" + (i < top.size() ? top.get(i).getValue() : 0);
			}
		}
		for (GameClient client : clients)
			client.showScores(entries);
	}

}
