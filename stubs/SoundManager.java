// Stand-in for the framework's sound manager. The sound device is not rebuilt: play() makes no sound.
class SoundManager {

	protected void play(String key) {
	}

}
