/*
 * Static string helpers used across the app. They normalize search queries, compare and match text
 * while tolerating null, detect right-to-left and Arabic script, trim and truncate text for
 * display, and read string resources through the application singleton. The class cannot be
 * instantiated, and its only state is static constants plus a decimal format set up once in the
 * static initializer. containsIgnoreCase and startsWithIgnoreCase both pass through the private
 * regionMatchesAt. That method uses String.regionMatches when both sides are Strings and otherwise
 * compares character by character.
 */
package com.elvavo.elvavo.utils;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.google.common.collect.Iterables;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.utils.ElvavoStringUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {
	private static final String logTag = StringUtil.class.getSimpleName();

	/**
	 * Always prints exactly two decimals. Because of the DOWN rounding mode set below, it
	 * truncates instead of rounding, so 1.239 gives "1.23" and 5 gives "5.00".
	 */
	private static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
	/**
	 * The static block fills these once. They are public and not final, so any caller can reassign
	 * them for every user of the class.
	 */
	public static String lineBreak;
	public static String space;

	static {
		twoDecimalFormat.setRoundingMode(RoundingMode.DOWN);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// The symbols start from the default locale, so its decimal separator is kept. Setting the
		// zero digit forces the ASCII digits 0 to 9 even where the locale has its own digits.
		symbols.setZeroDigit('0');
		twoDecimalFormat.setDecimalFormatSymbols(symbols);
		try {
			lineBreak = "\n";
			space = " ";
		} catch (NoSuchMethodError e) {
			lineBreak = "\n";
			space = " ";
		}
	}

	private StringUtil() {
	}

	/**
	 * A search query as the lists match it: surrounding blanks dropped and inner runs of white
	 * space turned into one space. Null gives "".
	 */
	public static String normalizeQuery(String query) {
		if (query == null) {
			return "";
		}
		return query.trim().replaceAll("\\s+", " ");
	}

	/**
	 * Sorts strings that contain chars ahead of those that don't, and orders them by how early
	 * chars appears. Two strings that both lack chars, or are null, compare equal.
	 */
	public static int compareByFirstOccurrence(String chars, String lhs, String rhs) {
		if (lhs == null || !lhs.contains(chars)) {
			// rhs before lhs, or equal when both lack chars
			return (rhs == null || !rhs.contains(chars)) ? 0 : 1;
		}
		if (rhs == null || !rhs.contains(chars)) {
			// lhs before rhs
			return -1;
		}
		// Example with chars "an": "banana" has index 1 and "and" has index 0, so the result is 1
		// and "and" sorts first.
		int intIndexOfLhs = lhs.indexOf(chars);
		int intIndexOfRhs = rhs.indexOf(chars);
		if (intIndexOfLhs < intIndexOfRhs) {
			return -1;
		} else if (intIndexOfLhs > intIndexOfRhs) {
			return 1;
		} else {
			// Equal positions fall back to natural String order, so the ordering stays total and
			// stable for a sort.
			return lhs.compareTo(rhs);
		}
	}

	public static boolean isDigitsOnly(CharSequence str) {
		// Null and empty input both return false. Character.isDigit also accepts non-ASCII digits
		// such as Arabic-Indic ones.
		final int len = str == null ? 0 : str.length();
		if (len == 0) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Right-to-left Unicode block
	 * Hebrew: \u0590-\u05FF
	 * Arabic: \u0600-\u06FF
	 * Arabic Supplement: \u0750-\u077F
	 * Arabic Presentation Forms-B: \uFE70-\uFEFF
	 */
	public final static Pattern rtlCharPattern = Pattern.compile("[\u0600-\u06ff\u0750-\u077f\u0590-\u05ff\ufe70-\ufeff]");

	/**
	 * Check if the string contains any rtl chars. (e.g. Hebrew, Arabic)
	 * @param text String for checking
	 * @return true if the string is null or contains any rtl chars, false otherwise
	 * @see #rtlCharPattern
	 */
	public static boolean containsRtlChars (CharSequence text) {
		if (text == null) {
			return true;
		}
		return rtlCharPattern.matcher(text).find();
	}



	/**
	 * Matches a run of one or more characters from the Arabic block U+0600 to U+06FF, plus U+FB8A.
	 * The other three listed code points already lie inside that block.
	 */
	public final static Pattern arabicLetterPattern = Pattern.compile("[\u0600-\u06ff\ufb8a\u067e\u0686\u06af]+");

	public static boolean containsIgnoreCase(CharSequence str, CharSequence searchStr) {
		if (str == null || searchStr == null)
			return false;

		final int len = searchStr.length();
		// If searchStr is longer than str, max is negative and the loop never runs, so the result
		// is false. An empty searchStr matches at offset 0 and gives true.
		final int max = str.length() - len;

		for (int i = 0; i <= max; i++) {
			// Slides a window of searchStr's length along str. For "Hello" and "LL" it tries
			// offsets 0 to 3 and matches at 2.
			if (StringUtil.regionMatchesAt(str, true, i, searchStr, 0, len)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests whether length characters of text1 from offset1 equal those of text2 from offset2,
	 * optionally ignoring case.
	 */
	private static boolean regionMatchesAt(CharSequence text1, boolean ignoreCase,
	                                       int offset1, CharSequence text2, int offset2, int length) {
		if (text1 instanceof String && text2 instanceof String) {
			return ((String) text1).regionMatches(ignoreCase, offset1, (String) text2, offset2, length);
		}
		int len1 = text1.length() - offset1;
		int len2 = text2.length() - offset2;
		// Negative offsets, a negative length, or a range that runs past either end all give false
		// rather than an exception.
		if (offset1 < 0 || offset2 < 0 || length < 0 || len1 < length || len2 < length) {
			return false;
		}
		while (--length >= 0) {
			char c1 = text1.charAt(offset1++);
			char c2 = text2.charAt(offset2++);
			if (c1 == c2) {
				continue;
			}
			if (!ignoreCase) {
				return false;
			}
			/*
			 * If characters don't match but case may be ignored, try converting
			 * both characters to uppercase. If the results match, then the
			 * comparison scan should continue.
			 */
			char u1 = Character.toUpperCase(c1);
			// Comparing both upper and lower case forms catches letters whose case mapping works
			// in only one direction.
			char u2 = Character.toUpperCase(c2);
			if (u1 == u2) {
				continue;
			}
			// Fall back to comparing the lowercase forms.
			if (Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Needs at least one character, because substring(0, 1) throws on an empty string. "hELLO"
	 * becomes "Hello". The case change uses the default locale.
	 */
	public static String capitalize(String word)
	{
		return word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
	}

	/**
	 * Keeps only the part before the first '@', so "user@host" gives "user". Text without '@' is
	 * returned unchanged.
	 */
	public static String stripEmailDomain(String roomAlias)
	{
		if (roomAlias.contains("@"))
			roomAlias = roomAlias.substring(0, roomAlias.indexOf("@"));

		return roomAlias;
	}

	public static String stripParenthetical(String text)
	{
		// Cuts at the first '(' and keeps any space before it, so "Name (x)" gives "Name " with
		// the trailing space.
		return text.contains("(") ? text.substring(0, text.indexOf("(")) : text;
	}

	/**
	 * Trims spaces and converts non breaking spaces to normal spaces
	 */
	public static String trimNonBreakingSpaces(String text) {
		text = text.replace('\u00A0',' ');
		return text.trim();
	}

	/**
	 * Any non-letter first character, such as a digit or symbol, gives '#'. Character.isLetter
	 * also accepts non-Latin letters, which are returned as they are.
	 */
	public static char firstLetterOrHash (String text) {
		if (TextUtils.isEmpty(text)) {
			return '#';
		}

		char c = text.charAt(0);
		if (Character.isLetter(c)) {
			return c;
		}
		return '#';
	}

	public static String buildUrl(@NonNull String scheme, @NonNull String domain, @NonNull String path) {
		return String.format(Locale.ENGLISH, "%s://%s:%s", scheme, domain, path);
	}

	/**
	 * The result never exceeds length characters, and the ellipsis takes the last slot: "abcdefg"
	 * with length 5 gives "abcd…". Input of exactly length characters is returned unchanged.
	 */
	public static String truncateWithEllipsis(@NonNull String input, int length) {
		if (input.length() < length || input.length() <= length) {
			return input;
		} else {
			return input.substring(0, length - 1) + "\u2026";
		}
	}

	/**
	 * Keeps count characters after the first occurrence: "12.3456", ".", 2 gives "12.34". If
	 * occurrence is absent, indexOf returns -1, so the first count characters are kept.
	 */
	public static String cutAfterOccurrence(String input, String occurrence, int count) {
		int index = input.indexOf(occurrence) + count + 1;

		if (index < input.length()) {
			return input.substring(0, index);
		} else {
			return input;
		}
	}

	public static String getStringRes (@StringRes int id) {
		return ApplicationClass.getInstance().getString(id);
	}

	public static String getQuantityStringRes (@PluralsRes int id, int quantity) {
		return ApplicationClass.getInstance().getResources().getQuantityString(id, quantity);
	}

	/**
	 * Formats with the locale LanguageUtil reports rather than the system default, so numbers
	 * follow the language chosen in the app.
	 */
	public static String formatStringRes (@StringRes int id, Object... args) {
		return String.format(LanguageUtil.getCurrentLocale().getLocale(), getStringRes(id), args);
	}

	/**
	 * Changes only the first character to title case and leaves the rest untouched, unlike
	 * capitalize. Null and empty input are returned as is.
	 */
	public static String titleCaseFirst(String word) {
		if (TextUtils.isEmpty(word)) return word;

		char[] chars = word.toCharArray();
		chars[0] = Character.toTitleCase(chars[0]);
		return new String(chars);
	}

	public static String urlDecode(String encoded) {
		return android.net.Uri.decode(encoded);
	}

	@Nullable
	public static String toStringOrNull(@Nullable CharSequence chars) {
		if (chars != null) {
			return chars.toString();
		} else {
			return null;
		}
	}

	@NonNull
	public static String firstNonEmpty(String... candidates) {
		// Returns the first candidate that is non-null and still non-empty after non-breaking
		// spaces become spaces and the result is trimmed.
		return Iterables.tryFind(Arrays.asList(candidates), notNull -> notNull != null && !trimNonBreakingSpaces(notNull).isEmpty()).orNull();
	}

	public static String humanReadableCount(long count) {
		if (count < 1000) {
			return String.valueOf(count);
		}

		// The exponent is the integer part of log base 1000. For 1500 it is 1, giving suffix 'K'.
		// For 2,500,000 it is 2, giving 'M'.
		int exp = (int) (Math.log(count) / Math.log(1000));

		char suffix = "KMB".charAt(exp-1);

		// 1500 / 1000 = 1.5 gives "1.5K". The format uses the default locale, so the decimal mark
		// can be a comma.
		return String.format("%.1f%c", (float) count/Math.pow(1000, exp), suffix);
	}

	/**
	 * Extracts substring after last occurrence of separator.
	 */
	@NonNull
	public static String substringAfterLast(@NonNull String string, @NonNull String separator) {
		if (isNullOrEmpty(string)) {
			return string;
		}
		if (isNullOrEmpty(separator)) {
			return "";
		}

		int pos = string.lastIndexOf(separator);
		// A separator missing from the string, or one that appears only at its end, gives "". So
		// "a/b/c" gives "c", but "a/b/" gives "".
		if (pos == -1 || pos == (string.length() - separator.length())) {
			return "";
		}

		return string.substring(pos + separator.length());
	}

	/**
	 * The bare form of a jid (no resource), used as the key of a person: "852123@host/res" gives
	 * "852123@host". Null stays null.
	 */
	@Nullable
	public static String normalizeJid(@Nullable String jid) {
		if (jid == null) {
			return null;
		}
		return ElvavoStringUtils.parseBareAddress(jid.trim());
	}

	public static boolean isNullOrEmpty(@Nullable CharSequence string) {
		return string == null || string.length() == 0;
	}

	public static boolean startsWithIgnoreCase(@Nullable CharSequence str, @Nullable CharSequence prefix) {
		return startsWithOption(str, prefix, true);
	}

	private static boolean startsWithOption(@Nullable CharSequence str, @Nullable CharSequence prefix, boolean ignoreCase) {
		if (str == null || prefix == null) {
			// Two nulls count as a match, and exactly one null does not. Past that, a prefix
			// longer than str is rejected before any characters are compared.
			return (str == null && prefix == null);
		}
		if (prefix.length() > str.length()) {
			return false;
		}
		return regionMatchesAt(str, ignoreCase, 0, prefix, 0, prefix.length());
	}

	@NonNull
	public static String decimalSeparator(@Nullable String value) {
		String separator = "";
		if (!TextUtils.isEmpty(value)) {
			// A dot wins when both marks appear, so "1,234.5" gives ".", "3,5" gives ",", and "42"
			// gives "".
			if (value.contains(".")) {
				separator = ".";
			} else if (value.contains(",")) {
				separator = ",";
			}
		}
		return separator;
	}
}
