package com.elvavo.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs connection data with a secret.
 */
public final class ElvavoDeveloperTool {

    private static final String ALGORITHM = "HmacSHA256";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ElvavoDeveloperTool() {
    }

    /**
     * HMAC-SHA256 of the text with the secret as key, in Base64 without line breaks.
     */
    public static String sign(String text, String secret) throws NoSuchAlgorithmException, InvalidKeyException {
        if (secret == null || secret.isEmpty()) {
            throw new InvalidKeyException("Empty signing secret");
        }
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(secret.getBytes(UTF8), ALGORITHM));
        byte[] digest = mac.doFinal(String.valueOf(text).getBytes(UTF8));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
