package com.elvavo.utils;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.elvavo.Log;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.util.StringUtils;

public class ElvavoStringUtils extends StringUtils {

	public static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String[] specialChars = new String[] { "&", "<", ">", "\"", "'" };
	// Private-use characters stand in for the XML special characters, one each, so the two
	// methods below reverse each other.
	private static final String[] specialCharReplacements = new String[] { "\uE001", "\uE002", "\uE003", "\uE004", "\uE005" };
	public static final Pattern specialCharPattern = Pattern.compile(joinAlternatives(specialChars));
	public static final Pattern placeholderPattern = Pattern.compile(joinAlternatives(specialCharReplacements));

	public static DateFormat createDateFormat() {
	    return createGmtDateFormat(false);
	}

    public static DateFormat createGmtDateFormat(boolean isStatus) {
        // The server's timestamps (joinedOn, delay stamps, transaction dates): ISO 8601 in GMT with
        // milliseconds, as ElvavoPacketParserUtils reads them; an empty pattern parsed none.
        ElvavoDateFormat dateFormat = new ElvavoDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US, isStatus);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat;
    }

	public static String encodeString(String str) {
		return encodeHex(str.getBytes(UTF8));
	}

	public static String removeSpecialChars(String value) {
		if (Strings.isNullOrEmpty(value))
			return value;

		Matcher m = specialCharPattern.matcher(value);
		StringBuffer buf = new StringBuffer();
		int i;

		while (m.find()) {
			for (i = 1; i < m.groupCount(); ++i) {
				if (m.group(i) != null)
					break;
			}

			m.appendReplacement(buf, specialCharReplacements[i - 1]);
		}

		m.appendTail(buf);
		return buf.toString();
	}

	/** The text as shown to the user: placeholders turned back into their special characters (same as escapeSpecialChars). */
	public static String toDisplayText(String value) {
		return escapeSpecialChars(value);
	}

	public static String escapeSpecialChars(String value) {
		if (Strings.isNullOrEmpty(value))
			return value;

		Matcher m = placeholderPattern.matcher(value);
		StringBuffer buf = new StringBuffer();
		int i;

		while (m.find()) {
			for (i = 1; i < m.groupCount(); ++i) {
				if (m.group(i) != null)
					break;
			}

			m.appendReplacement(buf, specialChars[i - 1]);
		}

		m.appendTail(buf);
		return buf.toString();
	}

	private static String joinAlternatives(Object[] alternatives) {
		StringBuilder sb = new StringBuilder();
		for (Object alternative : alternatives) {
			if (sb.length() > 0)
				sb.append("|");

			sb.append("(").append(alternative).append(")");
		}

		return sb.toString();
	}

	public static enum StringEncoding {

		ASCII("US-ASCII", 7), LATIN1("ISO-8859-1", 8), UCS2("", 16);

		private final String encoding;
		private final int charBitSize;

		private StringEncoding(String encoding, int charSize) {
			this.encoding = encoding;
			this.charBitSize = charSize;
		}

		public int getCharBitSize() {
			return charBitSize;
		}

		public String getEncoding() {
			return encoding;
		}
	}

	public static StringEncoding detectEncoding(String text) {
		StringEncoding encodeScheme = StringEncoding.ASCII;
		StringEncoding[] stringEncodeList = StringEncoding.values();

		for (int i = 0;;) {
			if (canEncode2(text, encodeScheme)) {
				break;
			}

			++i;
			if (i >= stringEncodeList.length) {
				Log.wtf("No encoding can handle this string ?! - " + text);
				break;
			}

			encodeScheme = stringEncodeList[i];
		}

		return encodeScheme;
	}

	public static boolean canEncode2(String text, StringEncoding encoding) {
		if (text == null)
			return false;

		try {
			Charset cs = Charset.forName(encoding.getEncoding());
			return cs.newEncoder().canEncode(text);
		} catch (Exception e) {
			Log.error("Error on trying encode!", e);
			return false;
		}
	}

    /**
     * Quote each item and join with commas.
     *
     * @param items collection containing each item to be quoted and separated by commas.
     * @return a string in the above mentioned format.
     */
    public static String joinQuoted( List<String> items) {
        return Joiner
                .on(",")
                .join(Lists.transform(items, 
                        new Function<String, String>() {
                            @Override
                            public String apply(String item) {
                                return "'" + item + "'";
                            }
                        }));
    }

    /**
     * The digits of a number or of a jid's local part, with a leading '+': "85291234567@c"
     * gives "+85291234567". Null gives null.
     */
    public static String normalizeNumber(String jidOrNumber) {
        if (jidOrNumber == null) {
            return null;
        }
        String local = jidOrNumber.contains("@") ? parseName(jidOrNumber) : jidOrNumber;
        String digits = local.replaceAll("[^\\d]", "");
        return "+" + digits;
    }

    /**
     * Keeps digits and '+' only: "+852 9123-4567" gives "+85291234567". Null gives null.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        return phoneNumber == null ? null : phoneNumber.replaceAll("[^+\\d]", "");
    }

    /**
     * Drops spaces and separators from a user id or PIN: "1234-5678" gives "12345678". Null
     * gives null.
     */
    public static String normalizeUserId(String userId) {
        return userId == null ? null : userId.replaceAll("[\\s\\-().]", "");
    }

    /**
     * The calling code of a number or jid ("852" for "+85291234567"), or null when it cannot be
     * parsed.
     */
    public static String getCountryCode(String jidOrNumber) {
        Phonenumber.PhoneNumber number = parsePhone(jidOrNumber);
        return number == null ? null : String.valueOf(number.getCountryCode());
    }

    /**
     * The number without its calling code ("91234567" for "+85291234567"); when it cannot be
     * parsed, its digits.
     */
    public static String getPhoneWithoutCountryCode(String jidOrNumber) {
        Phonenumber.PhoneNumber number = parsePhone(jidOrNumber);
        if (number == null) {
            String normalized = normalizeNumber(jidOrNumber);
            return normalized == null ? null : normalized.substring(1);
        }
        return PhoneNumberUtil.getInstance().getNationalSignificantNumber(number);
    }

    private static Phonenumber.PhoneNumber parsePhone(String jidOrNumber) {
        String normalized = normalizeNumber(jidOrNumber);
        if (normalized == null || normalized.length() < 2) {
            return null;
        }
        try {
            return PhoneNumberUtil.getInstance().parse(normalized, null);
        } catch (NumberParseException e) {
            return null;
        }
    }

}
