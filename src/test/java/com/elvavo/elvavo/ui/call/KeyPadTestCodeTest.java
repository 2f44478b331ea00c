package com.elvavo.elvavo.ui.call;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KeyPadTestCodeTest {

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    // At the debug level the manifest's meta-data sets (com.elvavo.sdk.debug.level other
    // than 100), a test code typed on the keypad and called dumps its table (+4: the settings)
    @Test
    public void testCodeDumpsItsTableAtTheDebugLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("com.elvavo.sdk.debug.level", 3);
        String dump = dial("+4");
        assertTrue(dump, dump.contains(">>>>> Dumping cursor") && dump.contains("com.elvavo.sdk.debug.level"));
    }

    // Rule: at the release level the manifest ships (100) the keypad runs no test code
    @Test
    public void releaseLevelRunsNoTestCode() throws Exception {
        assertFalse(dial("+4").contains(">>>>> Dumping cursor"));
    }

    /** Types the code on the keypad of the app started signed up, calls it and returns what the device logged meanwhile. */
    private String dial(String code) throws Exception {
        server = MainSupport.signedUp();
        MainActivity main = MainSupport.launchMain();
        KeyPadFragment keypad = (KeyPadFragment) MainSupport.openFromDrawer(main, R.id.keypad_row);
        // The keypad has restored the last number typed and checked it; the user clears it (long
        // press on delete).
        assertTrue(StandIn.waitFor(() -> keypad.checkNumberTask != null, 5_000));
        keypad.getView().findViewById(R.id.keyPad_back).performLongClick();
        Object restored = keypad.checkNumberTask;
        CallsSupport.dial(main, code);
        // The keypad checks the typed number (debounced) before it can call it.
        assertTrue(StandIn.waitFor(() -> keypad.checkNumberTask != restored && code.equals(keypad.inputNumber.get()), 5_000));
        PrintStream out = System.out;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setOut(new PrintStream(logged, true));
        try {
            // The call button stays disabled below five digits and every test code is shorter, so
            // no tap reaches it: the code runs from the button's click case.
            keypad.onClick(keypad.getView().findViewById(R.id.keyPad_call));
        } finally {
            System.setOut(out);
        }
        return logged.toString();
    }
}
