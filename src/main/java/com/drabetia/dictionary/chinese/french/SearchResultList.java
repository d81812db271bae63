/*
 * Holds one row of search results, built by one of three constructors depending on the row kind.
 * Every string field starts as "", so a getter the chosen constructor did not fill returns ""
 * rather than null. The pinyin getters pass numbered pinyin through toToneMarks, which finds each
 * letters-plus-digit syllable and lets markSyllable rewrite it with the tone mark. removeAccents
 * is also used on its own to build accent-free forms for matching.
 */
package com.drabetia.dictionary.chinese.french;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One result row: an entry (indexWord stays ""), an index word, or a history word with its count.
 * Getters a row kind does not fill return "" or 0.
 */
public class SearchResultList {

	/**
	 * A syllable is a run of Latin letters, colons or ü followed by one tone digit from 1 to 5. A
	 * colon is allowed so that the "u:" spelling of ü matches.
	 */
	private static final Pattern SYLLABLE = Pattern.compile("([A-Za-z:\u00fc\u00dc]+)([1-5])");
	private static final String VOWELS = "aeiou\u00fcAEIOU\u00dc";
	// tones 1 to 4 of each vowel in VOWELS
	private static final String[] MARKS = { "\u0101\u00e1\u01ce\u00e0", "\u0113\u00e9\u011b\u00e8", "\u012b\u00ed\u01d0\u00ec",
			"\u014d\u00f3\u01d2\u00f2", "\u016b\u00fa\u01d4\u00f9", "\u01d6\u01d8\u01da\u01dc", "\u0100\u00c1\u01cd\u00c0",
			"\u0112\u00c9\u011a\u00c8", "\u012a\u00cd\u01cf\u00cc", "\u014c\u00d3\u01d1\u00d2", "\u016a\u00da\u01d3\u00d9",
			"\u01d5\u01d7\u01d9\u01db" };

	private int id;
	private int count;
	/**
	 * The "" defaults matter: entry rows never set indexWord, and index or history rows never set
	 * the entry fields.
	 */
	private String cht = "", chs = "", pos = "", pinyin = "", translate = "";
	private String indexWord = "", displayWord = "";

	public SearchResultList(int id, String chtWord, String chsWord, String pos, String pinyin, String explanation) {
		this.id = id;
		this.cht = chtWord;
		this.chs = chsWord;
		this.pos = pos;
		this.pinyin = pinyin;
		this.translate = explanation;
	}

	public SearchResultList(String indexWord, String displayWord) {
		this.indexWord = indexWord;
		this.displayWord = displayWord;
	}

	public SearchResultList(int id, String displayWord, String indexWord, int count) {
		this.id = id;
		this.displayWord = displayWord;
		this.indexWord = indexWord;
		this.count = count;
	}

	public int getId() {
		return id;
	}

	public int getCount() {
		return count;
	}

	public String getCht() {
		return cht;
	}

	public String getChs() {
		return chs;
	}

	public String getPos() {
		return pos;
	}

	/** The stored pinyin with tone digits, e.g. "ni3 hao3". */
	public String getPinyin() {
		return pinyin;
	}

	/** The pinyin with tone marks, e.g. "nǐ hǎo". */
	public String getPinyinSound() {
		return toToneMarks(pinyin);
	}

	/** The display word with its tone digits turned into marks; other words stay as they are. */
	public String getPinyinTone() {
		return toToneMarks(displayWord);
	}

	public String getTranslate() {
		return translate;
	}

	public String getRemovedTranslate() {
		return removeAccents(translate);
	}

	public String getIndexWord() {
		return indexWord;
	}

	public String getDisplayWord() {
		return displayWord;
	}

	public String getRemovedDisplayWord() {
		return removeAccents(displayWord);
	}

	/** Drops diacritics, keeping one character per precomposed letter: "é" becomes "e", "ǚ" becomes "u". */
	public static String removeAccents(String text) {
		// NFD splits each precomposed letter into a base letter and combining marks; removing the
		// marks leaves only the base letter.
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	private static String toToneMarks(String text) {
		if (text == null)
			return "";
		// Each match is replaced in place and appendTail copies the text after the last match.
		// Spaces and text without a tone digit pass through unchanged, so "ni3 hao3" becomes "nǐ
		// hǎo".
		Matcher m = SYLLABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(markSyllable(m.group(1), m.group(2).charAt(0) - '0')));
		m.appendTail(sb);
		return sb.toString();
	}

	// a or e takes the mark, else the o of "ou", else the last vowel; tone 5 has none
	private static String markSyllable(String syllable, int tone) {
		// Writes "u:" and "v" as ü first, so a vowel search and the MARKS lookup see one letter.
		// For example, "lu:e" with tone 4 becomes "lüe" and then "lüè".
		String s = syllable.replace("u:", "\u00fc").replace("U:", "\u00dc").replace('v', '\u00fc').replace('V', '\u00dc');
		// The search uses a lowercased copy so capitals are found too. Lowercasing these letters
		// keeps their positions, so the index also applies to s.
		String lower = s.toLowerCase();
		int at = lower.indexOf('a');
		if (at < 0)
			at = lower.indexOf('e');
		if (at < 0)
			at = lower.indexOf("ou");
		// Reached only without a, e or "ou"; the loop then takes the last vowel. For example,
		// "liu" finds u at index 2 and gives "liú", and "gui" with tone 4 gives "guì".
		if (at < 0)
			for (int i = s.length() - 1; i >= 0 && at < 0; i--)
				if (VOWELS.indexOf(s.charAt(i)) >= 0)
					at = i;
		// Tone 5 is neutral, so it has no mark. The ü conversion is still kept, and the digit is
		// dropped.
		if (tone == 5)
			return s;
		// A syllable with no vowel, such as "m" with tone 2, comes back as its original letters
		// plus the digit, so "m2" stays "m2".
		if (at < 0)
			return syllable + tone;
		// The vowel's position in VOWELS selects its row of MARKS, and tone minus one selects the
		// column. For example, "hao" with tone 3 finds a at index 1, row 0, column 2, giving
		// "hǎo".
		return s.substring(0, at) + MARKS[VOWELS.indexOf(s.charAt(at))].charAt(tone - 1) + s.substring(at + 1);
	}
}
