package com.elvavo.elvavo.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.ActionBar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ConnectSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EditUserNameFragmentTest {

    /**
     * The current user's id in user@host form, used both to query the server and to look up the
     * cached profile.
     */
    private static final String ME = "+85291234567@127.0.0.1";

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
        main = MainSupport.launchMain();
    }

    @After
    public void tearDown() {
        // If signing up threw, server is still null, and stopping it unguarded would hide the
        // first failure behind a NullPointerException.
        if (server != null) {
            server.stop();
        }
    }

    // My profile shows my name; a new name saved from the edit screen is accepted by the server and shown;
    // a status saved with the bar's Save and an email saved with Done reach the server, with no error;
    // a gender chosen in its dialog reads back as chosen on the reopened account screen, whose rows say what they hold
    @Test
    public void editedNameIsSavedAndShown() {
        Fragment profile = MainSupport.openFromDrawer(main, R.id.profile_row);
        assertTrue(profile instanceof AccountFragment);
        TextView name = profile.getView().findViewById(R.id.username_tv);
        assertEquals("Alice", name.getText().toString());
        shadowOf(main).clickMenuItem(R.id.menu_edit_name);
        // Idling the main looper runs the fragment transaction that the menu item starts, so
        // getCurrentFragment sees the edit screen.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment edit = main.getCurrentFragment();
        assertTrue(edit instanceof EditUserNameFragment);
        ActionBar bar = main.getSupportActionBar();
        // The title must match and DISPLAY_SHOW_TITLE must be set, since a title set while that
        // flag is off is not shown.
        assertTrue(StandIn.waitFor(() -> main.getString(R.string.username_edit).equals(String.valueOf(bar.getTitle()))
                && (bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0, 5000));
        ((EditText) edit.getView().findViewById(R.id.edit_name)).setText("Alice Wong");
        shadowOf(main).clickMenuItem(R.id.menu_save);
        // Saving waits for the server, so the return to the account screen is polled for up to ten
        // seconds.
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof AccountFragment, 10_000));
        TextView shown = main.getCurrentFragment().getView().findViewById(R.id.username_tv);
        assertTrue(StandIn.waitFor(() -> "Alice Wong".equals(shown.getText().toString()), 5000));
        AccountFragment account = (AccountFragment) main.getCurrentFragment();
        EditText status = account.statusLayout.getMainInfoEditText();
        // The row is tapped before the text is set, so the text is typed as a user would after
        // entering the row.
        MainSupport.tap(status);
        status.setText("Dim sum at noon");
        // Tapping the toolbar's save view, rather than calling clickMenuItem, drives the save
        // through the view the user would press.
        MainSupport.tap(main.findViewById(R.id.menu_save));
        // The client stores the status once the server answered it without an error.
        assertTrue(StandIn.waitFor(() -> "Dim sum at noon".equals(ElvavoDatabase$User.getUserStatus()), 10_000));
        EditText email = account.emailLayout.getMainInfoEditText();
        MainSupport.tap(email);
        email.setText("alice@example.com");
        // The Done editor action stands in for the keyboard's Done key, which is how the email row
        // saves.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(StandIn.waitFor(() -> "alice@example.com".equals(ElvavoDatabase$User.getUserProfile().getEmail()), 10_000));
        ConnectSupport.Answer query = new ConnectSupport.Answer();
        StandIn.client().queryUserProfiles(new String[] {ME}, query);
        // take waits for the query's answer, so the cached profile read next holds the server's
        // copy and not only the local edit.
        query.take();
        assertEquals("alice@example.com", ManagedObjectFactory$UserProfile.findByJid(ME).getEmail());
        // A null latest dialog means no dialog has been shown yet in this test.
        assertTrue("no error dialog", ShadowDialog.getLatestDialog() == null);
        AlertDialog dialog = genderDialog(account);
        MainSupport.tap(MainSupport.shown(dialog.getListView(), "Female"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> "Female".equalsIgnoreCase(account.genderLayout.getMainText()), 10_000));
        // Leaving for settings and reopening the profile builds a new account screen, so gender is
        // read back from stored data.
        MainSupport.openFromDrawer(main, R.id.settings_row);
        AccountFragment reopened = (AccountFragment) MainSupport.openFromDrawer(main, R.id.profile_row);
        assertTrue(StandIn.waitFor(() -> "Female".equalsIgnoreCase(reopened.genderLayout.getMainText()), 5000));
        assertEquals("Female", reopened.genderLayout.getMainText());
        View[] rows = {reopened.statusLayout, reopened.emailLayout, reopened.genderLayout, reopened.birthdayLayout};
        String[] labels = {"Status", "Email", "Gender", "Birthday"};
        for (int i = 0; i < rows.length; i++) {
            assertTrue("row " + i + " shows " + labels[i], MainSupport.shown(rows[i], labels[i]) != null);
        }
        View female = MainSupport.shown(genderDialog(reopened).getListView(), "Female");
        // The radio button sits in the same row as the Female label, so checking it shows the
        // dialog preselects the stored choice.
        assertTrue(((RadioButton) ((View) female.getParent()).findViewById(R.id.radiobutton)).isChecked());
    }

    /**
     * Asserts that the edit button is visible, taps it, and returns the dialog the tap opened.
     */
    private static AlertDialog genderDialog(AccountFragment profile) {
        View edit = profile.genderLayout.getEditInfoButton();
        assertTrue(edit.isShown());
        MainSupport.tap(edit);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
