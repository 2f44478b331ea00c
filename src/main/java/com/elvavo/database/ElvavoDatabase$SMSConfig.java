/*
 * Supplies the per-message SMS character limit. The limit is chosen from eight stored overrides by
 * encoding, a China-number flag and a long-message flag, and each override has its own built-in
 * default that is passed along when it is read.
 */
package com.elvavo.database;

import com.elvavo.utils.ElvavoStringUtils;

public class ElvavoDatabase$SMSConfig {
    // CN settings
    public static final ElvavoSettingStore cnShortAsciiCharsPerMsg = new ElvavoSettingStore("com.elvavo.service.sms.cn.short.ascii.charpermsg");
    public static final ElvavoSettingStore cnShortUnicodeCharsPerMsg = new ElvavoSettingStore("com.elvavo.service.sms.cn.short.unicode.charpermsg");
    public static final ElvavoSettingStore cnLongAsciiCharsPerMsg = new ElvavoSettingStore("com.elvavo.service.sms.cn.long.ascii.charpermsg");
    public static final ElvavoSettingStore cnLongUnicodeCharsPerMsg = new ElvavoSettingStore("com.elvavo.service.sms.cn.long.unicode.charpermsg");

    // Rest of world
    public static final ElvavoSettingStore rowShortAsciiCharsPerMsg = new ElvavoSettingStore("com.elvavo.service.sms.row.short.ascii.charpermsg");
    public static final ElvavoSettingStore rowShortUnicodeCharsPerMsg = new ElvavoSettingStore("com.elvavo.service.sms.row.short.unicode.charpermsg");
    public static final ElvavoSettingStore rowLongAsciiCharsPerMsg = new ElvavoSettingStore("com.elvavo.service.sms.row.long.ascii.charpermsg");
    public static final ElvavoSettingStore rowLongUnicodeCharsPerMsg = new ElvavoSettingStore("com.elvavo.service.sms.row.long.unicode.charpermsg");

    /**
     * Each branch hands its default to getIntOrDefault. For example, ASCII text to a non-China
     * number as a short message yields rowShortAsciiCharsPerMsg, or 160 as its default. In every
     * branch the long-message default is lower than the short one, e.g. 152 against 160.
     */
    public static int getCharsPerMessage(ElvavoStringUtils.StringEncoding encoding, boolean isChinaNum, boolean isLongMessage) {
        // A null encoding throws NullPointerException at the switch.
        switch (encoding) {
            // Only ASCII takes these branches; any other encoding falls through to the Unicode
            // limits below.
            case ASCII:
                if (isChinaNum) {
                    if (isLongMessage) {
                        return cnLongAsciiCharsPerMsg.getIntOrDefault(122);
                    } else {
                        return cnShortAsciiCharsPerMsg.getIntOrDefault(130);
                    }
                } else if (isLongMessage) {
                    return rowLongAsciiCharsPerMsg.getIntOrDefault(152);
                } else {
                    return rowShortAsciiCharsPerMsg.getIntOrDefault(160);
                }
            // Every non-ASCII encoding lands here. For example, a long message to a China number
            // gives cnLongUnicodeCharsPerMsg, with 61 as its default.
            default:
                if (isChinaNum) {
                    if (isLongMessage) {
                        return cnLongUnicodeCharsPerMsg.getIntOrDefault(61);
                    } else {
                        return cnShortUnicodeCharsPerMsg.getIntOrDefault(65);
                    }
                } else if (isLongMessage) {
                    return rowLongUnicodeCharsPerMsg.getIntOrDefault(66);
                } else {
                    return rowShortUnicodeCharsPerMsg.getIntOrDefault(70);
                }
        }
    }
}
