// Stand-in for the framework's text manager. No texts are shipped, so a text is its own key.
class TextManager {

	protected String get(String key) {
		return key;
	}

}
