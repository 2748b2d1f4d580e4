/**
 * Parses a record of the form "version:gameType,seed,payload" after turning parentheses into angle
 * brackets, and prints a line to standard output for versions below 3. If a separator is missing,
 * indexOf returns -1 and substring throws. consumeToken then cuts fixed-length tokens off the
 * payload's front. Callers stop once getPayloadKind returns 0, because consumeToken on an empty
 * payload throws.
 */
public class ParsedRecord {

	private static final int[] KEY = {119, 15, 43, 23, 22};
	private static final String[] STRINGS = {decode(""), decode("")};

	private int version;
	private int gameType;
	private long seed;
	private String payload;

	// XOR-decodes an obfuscated string literal.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ KEY[i % 5]);
		}
		return new String(chars).intern();
	}

	public ParsedRecord(String record) {
		record = record.replace('(', '<');
		record = record.replace(')', '>');
		int idx = record.indexOf(':');
		version = Integer.parseInt(record.substring(0, idx));
		if (version < 3) {
			System.out.println(STRINGS[0] + version + STRINGS[1]);
		}
		record = record.substring(idx + 1);
		idx = record.indexOf(',');
		gameType = Integer.parseInt(record.substring(0, idx));
		record = record.substring(idx + 1);
		idx = record.indexOf(',');
		seed = Long.parseLong(record.substring(0, idx));
		record = record.substring(idx + 1);
		payload = record;
	}

	protected int getGameType() {
		return gameType;
	}

	protected long getSeed() {
		return seed;
	}

	protected int getPayloadKind() {
		if (payload.length() == 0)
			return 0;
		if (payload.charAt(0) == '-')
			return 1;
		return 3;
	}

	/**
	 * A leading '-' marks kind 1: it is stripped and gives a shorter token (4 vs 8 in version 1, 3
	 * vs 7 from version 2). For example, in version 2, "-abc1234567" yields "abc", then "1234567".
	 * In version 0 or below, length stays -1 and substring throws.
	 */
	protected String consumeToken() {
		int kind = getPayloadKind();
		int length = -1;
		if (version == 1) {
			length = (kind == 1 ? 4 : 8);
		}
		if (version >= 2) {
			length = (kind == 1 ? 3 : 7);
		}
		if (kind == 1) {
			payload = payload.substring(1);
		}
		String token = payload.substring(0, length);
		payload = payload.substring(length);
		return token;
	}

}
