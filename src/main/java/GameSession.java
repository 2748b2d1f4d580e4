// A host that records the shot being played
interface GameSession {

	// Forget the last shot, so the next one is judged afresh
	void clearHistory();

}
