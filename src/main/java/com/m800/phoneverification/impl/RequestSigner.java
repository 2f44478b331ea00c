/*
 * Signs a request by joining its method, path, host, date, uuid and content hash with newlines and
 * computing HMAC-SHA256 over that text. The key is the token's UTF-8 bytes. The digest is returned
 * as uppercase hex through toHex.
 */
package com.m800.phoneverification.impl;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signer
 **/
public class RequestSigner {
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public String sign(String token, String method, String path, String host,
                       String xdate, String uuid, String contentHash) {
        final StringBuilder builder = new StringBuilder();
        // An empty or null host or xdate becomes an empty line, so field positions stay fixed. The
        // other fields are appended as they are, so a null one appears as the text null.
        String content = builder.append(method)
                .append('\n')
                .append(path)
                .append('\n')
                .append(TextUtils.isEmpty(host) ? "" : host)
                .append('\n')
                .append(TextUtils.isEmpty(xdate) ? "" : xdate)
                .append('\n')
                .append(uuid)
                .append('\n')
                .append(contentHash).toString();
        CommonLog.debug("MTMO M800RequestSigner", content);
        return hmacSha256(token, content);
    }

    private String hmacSha256(String token, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(token.getBytes("UTF-8"), "HmacSHA256"));
            return toHex(mac.doFinal(content.getBytes("UTF-8")));
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // Checked crypto and encoding failures are rethrown unchecked, so sign never declares
            // them.
            throw new RuntimeException("Unable to verify signature", e);
        }
    }

    public static String toHex(byte[] data) {
        char[] buffer = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask removes sign extension: byte -1 becomes 255, giving F then F, and 0x0A
            // gives 0 then A. A 32-byte HMAC yields 64 characters.
            int byteValue = data[i] & 0xFF;
            buffer[i * 2] = HEX_DIGITS[byteValue >>> 4];
            buffer[i * 2 + 1] = HEX_DIGITS[byteValue & 0xF];
        }
        return new String(buffer);
    }
}
