package com.elvavo.elvavo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.SettingUtil;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElvavoPopupActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    // Job 15: the 'verify now' popup leads to account verification in the main screen; the SMS code marks the account verified.
    @Test
    public void verifyNowPopupVerifiesAccountWithSmsCode() throws Exception {
        server = MainSupport.signedUp();
        ElvavoDatabase$User.verified.setBoolean(false);
        MainActivity main = MainSupport.launchMain();
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 15000));

        ElvavoPopupActivity.launchWithMessage(RuntimeEnvironment.getApplication(), null);
        Intent popupIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(ElvavoPopupActivity.class, popupIntent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_verifyNow).performClick();
        Intent toMain = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // MainActivity is single-top: the running one receives the intent.
        int smsLeft = SettingUtil.getRemainingSmsRequests();
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(main, toMain);
        assertTrue(StandIn.waitFor(() -> SettingUtil.getRemainingSmsRequests() < smsLeft, 15000));
        assertFalse(ElvavoDatabase$User.isVerified());

        ((EditText) main.findViewById(R.id.edit_input_code)).setText(server.validationCode("+85291234567"));
        assertTrue(StandIn.waitFor(() -> ElvavoDatabase$User.verified.getBoolean(), 15000));
    }
}
