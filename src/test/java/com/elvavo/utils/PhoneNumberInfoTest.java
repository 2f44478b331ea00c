/*
 * Checks PhoneNumberInfo's parsing, each case calling parseNumber() before reading results. A
 * number typed without '+' takes the calling code passed in, a '+' number matches every region
 * sharing its code, and input that can't be parsed keeps its raw text and has no region.
 */
package com.elvavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The keypad and the rate lookup read a typed number through PhoneNumberInfo: without '+' it
 * belongs to the selected calling code.
 */
public class PhoneNumberInfoTest {

    @Test
    public void numberWithoutPrefixTakesTheSelectedCallingCode() {
        // Traced: "9123 4567" with 852 gives region HK and formatted "+85291234567", the space
        // dropped and "+852" put in front.
        PhoneNumberInfo info = new PhoneNumberInfo("9123 4567", 852);
        info.parseNumber();

        assertEquals("HK", info.getRegionCode());
        assertEquals("+85291234567", info.getFormattedNumber());
        assertEquals(852, info.getCallCode());
    }

    @Test
    public void regionsSharingACallingCodeMatch() {
        PhoneNumberInfo info = new PhoneNumberInfo("+1 416 555 0100");
        info.parseNumber();

        assertTrue(info.belongsToRegion("CA"));
        // Calling code 1 is shared by CA and US, so both match, and the region code is compared
        // without regard to case.
        assertTrue(info.belongsToRegion("us"));
        assertFalse(info.belongsToRegion("HK"));
    }

    @Test
    public void unparsableNumberHasNoRegion() {
        PhoneNumberInfo info = new PhoneNumberInfo("+", 0);
        info.parseNumber();

        assertNull(info.getRegionCode());
        // On failure the formatted number is the input exactly as given.
        assertEquals("+", info.getFormattedNumber());
    }
}
