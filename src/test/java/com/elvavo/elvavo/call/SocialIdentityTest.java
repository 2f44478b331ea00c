package com.elvavo.elvavo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An incoming call from a social contact carries the caller's social identity in the call's info
 * map; the call screen and the call log show it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialIdentityTest {

    @Test
    public void incomingCallInfoGivesTheCallersSocialIdentity() {
        Map<String, String> info = new HashMap<>();
        info.put("X-Social-Identity", "socialName=Ann Lee; socialId=fb:42=x; socialType=FACEBOOK; ");

        SocialIdentity social = SocialIdentity.fromInfoMap(info);

        assertTrue(social.isValid());
        assertEquals("Ann Lee", social.getSocialName());
        // Only the first '=' separates key from value.
        assertEquals("fb:42=x", social.getSocialId());
        assertEquals("FACEBOOK", social.getField("socialType"));

        // A call without the header has no social identity; a header without pairs is not valid.
        assertNull(SocialIdentity.fromInfoMap(new HashMap<String, String>()));
        assertFalse(SocialIdentity.fromInfoMap(Collections.singletonMap("X-Social-Identity", "garbage")).isValid());
    }
}
