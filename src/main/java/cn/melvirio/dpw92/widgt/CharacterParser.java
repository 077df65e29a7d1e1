/*
 * Turns a string into lowercase initials. ASCII characters pass through unchanged. Any other
 * character is encoded in GB2312, and its two bytes become a 区位码 that is looked up in CODES to
 * pick a letter. Characters that cannot be encoded, or whose code falls outside every range, are
 * returned unchanged.
 */
package cn.melvirio.dpw92.widgt;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音. Only the first letter of a spelling is ever read, so each common Chinese character
 * (GB2312 level 1, which is ordered by pinyin) becomes its initial letter; every other character
 * is kept as it is. For example "舞曲abc" gives "wqabc".
 */
public class CharacterParser {
	/**
	 * 区位码 where each initial starts in GB2312 level 1; the last value ends the range.
	 */
	private static final int[] CODES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249,
			5590 };
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 汉字转成拼音
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			sb.append(c < 0x80 ? c : getLetter(c));
		}
		return sb.toString();
	}

	private char getLetter(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		// A character GB2312 cannot map encodes to a single replacement byte, so it is returned
		// unchanged here.
		if (bytes.length < 2) {
			return c;
		}
		// Each byte minus 160 gives the row and the cell. For example, bytes 0xB0 0xA1 give
		// (176-160)*100 + (161-160) = 1601, the start of the first range, so the letter is 'a'.
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < LETTERS.length; i++) {
			// CODES has one more entry than LETTERS, so CODES[i + 1] stays in bounds, and letter i
			// covers codes from CODES[i] up to just below CODES[i + 1].
			if (code >= CODES[i] && code < CODES[i + 1]) {
				return LETTERS[i];
			}
		}
		return c;
	}
}
