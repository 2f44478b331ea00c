/*
 * Checks the intro tutorial: building it stores the app's version code under the last-version key,
 * and its skip button starts MainActivity and finishes the intro.
 */
package com.elvavo.elvavo.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.PrefStore;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchIntroForUserActivityTest {

    // The intro tutorial records the seen version and its skip button enters the main screen.
    @Test
    public void introSkipEntersMainScreen() {
        Activity intro = Robolectric.buildActivity(LaunchIntroForUserActivity.class).setup().get();
        // Right after the intro is created, before any click, PrefStore.getInt2 must return the
        // version code that ApplicationClass reports.
        assertEquals(ApplicationClass.getInstance().getVersionCode(), PrefStore.getInt2("com.elvavo.application.lastversion"));

        intro.findViewById(R.id.btn_skip).performClick();

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The intro finishes, so back from the main screen does not return to it.
        assertTrue(intro.isFinishing());
    }
}
