package com.elvavo.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class ElvavoErrorTest {

    @Test
    public void serverCodesMapBackAndUnknownCodesGiveUnknown() {
        Set<Integer> codes = new HashSet<>();
        for (ElvavoError error : ElvavoError.values()) {
            assertTrue("duplicate code " + error.getCode(), codes.add(error.getCode()));
            assertEquals(error, ElvavoError.fromCode(error.getCode()));
        }
        assertEquals(ElvavoError.UNKNOWN, ElvavoError.fromCode(-1));
        assertEquals(ElvavoError.UNKNOWN, ElvavoError.fromCode(900));
        assertEquals(ElvavoError.DC_41003_SUBSCRIBER_NOT_FOUND, ElvavoError.fromCode(41003));
    }
}
