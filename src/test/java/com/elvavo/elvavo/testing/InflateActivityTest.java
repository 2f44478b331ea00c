/*
 * Checks with Robolectric that InflateActivity shows the layout named by the layout_id extra of
 * the intent that starts it. Here that is the settings layout, and the check is that its
 * setting_menu_items_view can be found.
 */
package com.elvavo.elvavo.testing;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InflateActivityTest {

    // The harness inflates the layout named in its intent
    @Test
    public void inflatesNamedLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InflateActivity.class)
                .putExtra("layout_id", R.layout.settings);
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before findViewById runs.
        InflateActivity activity = Robolectric.buildActivity(InflateActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(R.id.setting_menu_items_view));
    }
}
