/*
 * Runs the app against the server from StandIn.startServer with a signed-up, credited account,
 * places a VoIP call from the keypad, then has a Bluetooth headset connect mid-call. It checks
 * that SCO audio is turned on and the call screen's audio route checkbox becomes checked.
 * Robolectric's BluetoothHeadset never connects, so the audio director's private profileListener
 * is fetched by reflection and handed a shadow headset profile, after which the ACL-connected and
 * SCO-state broadcasts are sent by hand. UI and call-engine changes happen asynchronously, so each
 * check polls with a timeout.
 */
package com.m800.msme.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.elvavo.elvavo.ui.call.voip.action.AudioRouteCallAction;
import com.welvetra.wispiapp.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScoStateReceiverTest {

    /**
     * One server per test: started in setUp, stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        server.setCredit(StandIn.signUp(server, "+85291230171", "Alice", "HK").username, 5.0);
    }

    @After
    public void tearDown() {
        // Calls are ended first, while the server they talk to is still running.
        CallsSupport.endCalls();
        server.stop();
    }

    /**
     * Depth-first search of the view tree for the first CheckBox whose click listener is an
     * AudioRouteCallAction; returns null if there is none. Only ViewGroups are descended into,
     * because the loop condition fails at once for any other view.
     */
    private static CheckBox routeButton(View view) {
        if (view instanceof CheckBox && shadowOf(view).getOnClickListener() instanceof AudioRouteCallAction) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = routeButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // In a call, a Bluetooth headset connecting (the device's ACL and SCO broadcasts) takes
    // the call's sound: SCO is started and the call screen's route button shows the sound off the earpiece
    @Test
    public void headsetConnectingInACallTakesTheSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device grants the manifest's Bluetooth permission at install and supports SCO.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        MainActivity main = CallsSupport.launchMain();
        CallsSupport.awaitCallEngine(server);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Makes isBluetoothScoAvailableOffCall return true on this device's AudioManager.
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);

        MainSupport.openFromDrawer(main, R.id.keypad_row);
        // The rates container turning visible is taken as the keypad screen being ready to dial.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.rates_container).getVisibility() == View.VISIBLE, 10_000));
        CallsSupport.dial(main, "+85221234567");
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.keyPad_call).isEnabled(), 10_000));
        MainSupport.tap(main.findViewById(R.id.keyPad_call));
        // Both conditions are polled together because the route button can appear after the call
        // fragment does.
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof VoipCallFragment
                && routeButton(main.getWindow().getDecorView()) != null, 10_000));
        CheckBox route = routeButton(main.getWindow().getDecorView());
        // With no headset yet the sound stays on the earpiece, shown as unchecked.
        assertFalse(route.isChecked());

        // The phone's Bluetooth service answers the app's headset profile request (Robolectric's
        // never connects), no headset connected yet; then a headset's link comes up.
        BluetoothHeadset profile = Shadow.newInstanceOf(BluetoothHeadset.class);
        // Found by the name "profileListener"; renaming that field in M800AndroidAudioDirectorImpl
        // breaks this lookup with NoSuchFieldException.
        Field listener = M800AndroidAudioDirectorImpl.class.getDeclaredField("profileListener");
        listener.setAccessible(true);
        ((BluetoothProfile.ServiceListener) listener.get(M800AndroidAudioDirectorImpl.getInstance()))
                .onServiceConnected(BluetoothProfile.HEADSET, profile);
        // Connecting the profile while no headset is listed must not start SCO.
        assertFalse(audio.isBluetoothScoOn());
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The headset is listed on the profile before the ACL broadcast, so it is already
        // connected there when that broadcast arrives.
        shadowOf(profile).addConnectedDevice(headset);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        assertTrue("SCO started", StandIn.waitFor(audio::isBluetoothScoOn, 5_000));
        // The SCO state broadcast comes only after SCO is seen on, in the order start request
        // first, then the connected state.
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        assertTrue("route button follows", StandIn.waitFor(route::isChecked, 5_000));
    }
}
