package com.elvavo.elvavo.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchWelcomeActivityTest {

    // Job 7: the welcome screen opens the terms page, and Register opens the sign-up screen the layout names.
    @Test
    public void welcomeOpensTermsAndRegisterOpensSignUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity welcome = Robolectric.buildActivity(LaunchWelcomeActivity.class).setup().get();

        assertEquals(welcome.getString(R.string.ss_terms_and_conditions), ((Button) welcome.findViewById(R.id.btn_terms)).getText().toString());
        assertEquals(welcome.getString(R.string.splash_start_chatting), ((Button) welcome.findViewById(R.id.btn_register)).getText().toString());
        welcome.findViewById(R.id.btn_terms).performClick();
        Intent terms = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TermsAndPolicyBrowserFragmentActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("Terms", terms.getStringExtra("fragment"));

        welcome.findViewById(R.id.btn_register).performClick();
        assertEquals(LaunchElvavoSignupActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
