package com.elvavo.network;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the management server's HTTP requests: HMAC-SHA256, keyed with the developer key, over the
 * device id, body MD5, content type, date and nonce, each followed by a newline. The result is
 * Base64 without line breaks, sent as the password of the Basic authorization.
 */
public class RequestSigner {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public String sign(String secret, String deviceId, String contentMd5, String contentType,
                       String date, String nonce) {
        StringBuilder data = new StringBuilder();
        for (String part : new String[]{deviceId, contentMd5, contentType, date, nonce}) {
            data.append(part == null ? "" : part).append('\n');
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(secret).getBytes(UTF8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.toString().getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA256 is not available", e);
        }
    }
}
