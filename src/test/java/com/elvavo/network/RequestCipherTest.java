package com.elvavo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

@RunWith(RobolectricTestRunner.class)
public class RequestCipherTest {

    @Test
    public void signupBodyDecryptsOnlyWithTheKeyOfTheSameSecretAndPackage() throws Exception {
        byte[] key = RequestCipher.deriveKey("app-secret", "com.welvetra.wispiapp");
        String json = "{\"@type\":\"UserSignupRequest\",\"phoneNumber\":\"+85291234567\"}";

        String message = RequestCipher.encrypt(json, key);

        assertNotEquals(json, message);
        assertNotEquals(message, RequestCipher.encrypt(json, key));
        assertEquals(json, RequestCipher.decrypt(message, key));
        try {
            RequestCipher.decrypt(message, RequestCipher.deriveKey("app-secret", "other.package"));
            fail("decrypted with another key");
        } catch (GeneralSecurityException expected) {
        }
    }
}
