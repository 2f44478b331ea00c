package com.elvavo.network;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the sign-up request body and decrypts its response. The key is SHA-256 of the
 * application secret followed by the package name (AES-256). A message is Base64 (no line breaks)
 * of a random 12-byte IV followed by the AES/GCM ciphertext (with its 128-bit tag) of the UTF-8
 * text, so a message read with another key is rejected.
 */
public final class RequestCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom random = new SecureRandom();

    private RequestCipher() {
    }

    public static byte[] deriveKey(String applicationSecret, String packageName) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(String.valueOf(applicationSecret).getBytes(UTF8));
            digest.update(String.valueOf(packageName).getBytes(UTF8));
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    public static String encrypt(String plainText, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF8));
            byte[] message = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, message, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, message, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(message, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt the request", e);
        }
    }

    /**
     * Throws GeneralSecurityException for a message that was not encrypted with this key, and
     * IllegalArgumentException for text that is not Base64.
     */
    public static String decrypt(String message, byte[] key) throws GeneralSecurityException {
        byte[] bytes = Base64.decode(message.trim(), Base64.DEFAULT);
        if (bytes.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Message too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH));
        return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), UTF8);
    }
}
