package com.elvavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Text put into message XML (names, subjects, bodies) has its XML special characters replaced
 * on the way out and restored on the way in.
 */
@RunWith(RobolectricTestRunner.class)
public class ElvavoStringUtilsTest {

    @Test
    public void specialCharactersSurviveTheRoundTrip() {
        String text = "Tom & Jerry <\"quoted\"> it's";
        String sent = ElvavoStringUtils.removeSpecialChars(text);

        assertFalse(sent.matches(".*[&<>\"'].*"));
        assertEquals(text, ElvavoStringUtils.escapeSpecialChars(sent));
        assertEquals("plain text", ElvavoStringUtils.escapeSpecialChars("plain text"));
    }

    @Test
    public void jidParts() {
        String jid = "85291234567@carrier.test/phone";

        assertEquals("85291234567@carrier.test", ElvavoStringUtils.parseBareAddress(jid));
        assertEquals("+85291234567", ElvavoStringUtils.normalizeNumber(jid));
        assertEquals("852", ElvavoStringUtils.getCountryCode(jid));
        assertEquals("91234567", ElvavoStringUtils.getPhoneWithoutCountryCode(jid));
    }
}
