/*
 * Checks ChatRoomThemeManager against the Robolectric application: the enabled styles are classic
 * and ocean, index 1 displays as Ocean, ocean's preview resolves to a real resource, and night's
 * preview falls back to the given default.
 */
package com.elvavo.elvavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomThemeManagerTest {

    @After
    public void tearDown() {
        // The styles are static state on ChatRoomThemeManager, and clearing them keeps the list
        // read here from carrying into later tests.
        ChatRoomThemeManager.clearStyles();
    }

    @Test
    public void keepsOnlyEnabledStylesAndFallsBackForMissingArt() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList("classic", "ocean"), ChatRoomThemeManager.getStyles(context));
        assertEquals("Ocean", ChatRoomThemeManager.getStyleDisplayName(context, 1));

        int preview = ChatRoomThemeManager.getThemeResourceId(context, "ocean",
                ChatRoomThemeManager.ThemeResourceType.PREVIEW, android.R.color.transparent);
        assertNotEquals(android.R.color.transparent, preview);
        // When a style has no preview art, the caller's fallback, here transparent, comes back
        // unchanged.
        assertEquals(android.R.color.transparent, ChatRoomThemeManager.getThemeResourceId(context, "night",
                ChatRoomThemeManager.ThemeResourceType.PREVIEW, android.R.color.transparent));
    }
}
