package com.elvavo.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits, used as cache keys and file names.
 */
public final class MD5 {

    private MD5() {
    }

    /**
     * The digest of the UTF-8 bytes; null gives null.
     */
    public static String hash(String value) {
        return value == null ? null : hash(value.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Null gives null.
     */
    public static String hash(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
