/*
 * Tests of the language step that ends sign-up and of the language default on first start. The
 * first test finds the Japanese row in the language list, then clicks it and the done menu item.
 * It then checks three places: the locale LanguageUtil reports, the language string PrefStore
 * holds and the next activity started. The second test runs LanguageUtil.initDefaultLanguage under
 * a device locale set by the Config qualifier.
 */
package com.elvavo.elvavo.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LaunchElvavoSetupCompleteActivityTest {

    // The language picked at the end of sign-up is stored and the main screen opens.
    @Test
    public void pickedLanguageIsStoredAndMainScreenOpens() {
        LaunchElvavoSetupCompleteActivity activity = Robolectric.buildActivity(LaunchElvavoSetupCompleteActivity.class).setup().get();
        // Runs the tasks queued on the main looper before the list's rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.language_list);
        View japanese = null;
        // Only rows attached as children of the RecyclerView are searched. If the Japanese row is
        // not among them, japanese stays null and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("日本語".contentEquals(((TextView) row.findViewById(R.id.language_name)).getText())) {
                japanese = row;
            }
        }
        japanese.performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_done);

        assertEquals(LanguageUtil.AVAILABLE_LOCALE.ja, LanguageUtil.getCurrentLocale());
        // The language is checked twice: once as the locale LanguageUtil now reports, and once as
        // the string stored under the language key.
        assertEquals("ja", PrefStore.getStringOrDefault("com.elvavo.application.language.string", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows that the activity called finish, so back from the main screen does not
        // return to the language step.
        assertTrue(activity.isFinishing());
    }

    // On a first start the language comes from the device; an Indonesian device gets Indonesian.
    @Test
    @Config(qualifiers = "in-rID")
    public void firstStartOnIndonesianDeviceStoresIndonesian() {
        // The qualifier in-rID gives the device the language code in, and the stored value must be
        // id. This checks how the device language is turned into the stored string.
        LanguageUtil.initDefaultLanguage();

        assertEquals("id", PrefStore.getStringOrDefault("com.elvavo.application.language.string", null));
    }
}
