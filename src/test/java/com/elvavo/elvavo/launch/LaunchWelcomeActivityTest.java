package com.elvavo.elvavo.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchWelcomeActivityTest {

    // The welcome screen opens the terms and privacy pages, and Register opens the sign-up
    // screen the layout names.
    @Test
    public void welcomeOpensTermsAndRegisterOpensSignUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity welcome = Robolectric.buildActivity(LaunchWelcomeActivity.class).setup().get();

        assertEquals(welcome.getString(R.string.ss_terms_and_conditions), ((Button) welcome.findViewById(R.id.btn_terms)).getText().toString());
        assertEquals(welcome.getString(R.string.splash_start_chatting), ((Button) welcome.findViewById(R.id.btn_register)).getText().toString());
        assertPageShown(welcome, R.id.btn_terms, R.string.conf_tos_url);
        assertPageShown(welcome, R.id.btn_policy, R.string.conf_pp_url);

        welcome.findViewById(R.id.btn_register).performClick();
        assertEquals(LaunchElvavoSignupActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the button and checks that the page browser it opens loads the page at the URL setting. */
    private static void assertPageShown(Activity welcome, int button, int url) {
        welcome.findViewById(button).performClick();
        Intent page = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TermsAndPolicyBrowserFragmentActivity.class.getName(), page.getComponent().getClassName());
        Activity browser = Robolectric.buildActivity(TermsAndPolicyBrowserFragmentActivity.class, page).setup().get();
        WebView webView = ((ViewGroup) browser.findViewById(R.id.web_view_container)).findViewById(R.id.webView);
        assertEquals(welcome.getString(url), shadowOf(webView).getLastLoadedUrl());
        // The page takes the screen below the bar (the browser's placeholder views had taken it all)
        shadowOf(Looper.getMainLooper()).idle();
        View area = browser.findViewById(R.id.web_view_container);
        assertTrue(area.getHeight() + " px", area.getHeight() > 300);
    }
}
