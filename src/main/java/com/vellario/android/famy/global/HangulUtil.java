package com.vellario.android.famy.global;

/**
 * Initial-consonant search of Korean text.
 */
public class HangulUtil {

	private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

	/**
	 * The text with each Hangul syllable replaced by its initial consonant when the query is made of
	 * initials only; otherwise the text itself, so indexOf(query) matches either way.
	 */
	public static String getHangulInitialSound(String text, String query) {
		for (char c : query.toCharArray())
			if (INITIALS.indexOf(c) < 0 && c != ' ')
				return text;
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c >= 0xAC00 && c <= 0xD7A3)
				sb.append(INITIALS.charAt((c - 0xAC00) / (21 * 28)));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
