package com.elvavo.text;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into runs for searching: Chinese characters one by one with their pinyin, and
 * the text between them as it is.
 */
public class TextSegmenter {

    /**
     * A run of characters other than Chinese ones.
     */
    public static final int LATIN = 1;
    /**
     * One Chinese character; pinyin holds its reading.
     */
    public static final int PINYIN = 2;

    public static class TextSegment {
        public final int type;
        public final String text;
        public final String pinyin;

        public TextSegment(int type, String text, String pinyin) {
            this.type = type;
            this.text = text;
            this.pinyin = pinyin;
        }
    }

    private static TextSegmenter instance;
    private Transliterator toPinyin;

    private TextSegmenter() {
    }

    /**
     * Built at the first Chinese character, not for every name: ICU parses its large Han rules
     * then, which takes seconds on the thread that reads the server's packets.
     */
    private synchronized String pinyin(String character) {
        if (toPinyin == null) {
            toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return toPinyin.transliterate(character).trim();
    }

    public static synchronized TextSegmenter getInstance() {
        if (instance == null) {
            instance = new TextSegmenter();
        }
        return instance;
    }

    /**
     * Empty for null or empty text.
     */
    public ArrayList<TextSegment> segment(String text) {
        ArrayList<TextSegment> segments = new ArrayList<>();
        if (text == null) {
            return segments;
        }
        StringBuilder run = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            String character = new String(Character.toChars(codePoint));
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                if (run.length() > 0) {
                    segments.add(new TextSegment(LATIN, run.toString(), null));
                    run.setLength(0);
                }
                segments.add(new TextSegment(PINYIN, character, pinyin(character)));
            } else {
                run.append(character);
            }
            i += Character.charCount(codePoint);
        }
        if (run.length() > 0) {
            segments.add(new TextSegment(LATIN, run.toString(), null));
        }
        return segments;
    }
}
