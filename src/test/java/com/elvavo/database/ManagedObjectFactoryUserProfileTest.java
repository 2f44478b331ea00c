/*
 * Checks how ManagedObjectFactory$UserProfile turns a saved profile's picture fields into URLs.
 * The test provisions one file-server allocation, saves a profile for the current user, then asks
 * for three picture types. The expected values show three outcomes: a stored path such as
 * files/thumb1 goes straight after the server's protocol, host and port; a bare name such as
 * cover1.jpg is placed under profile/<jid>/cover/ on that server; a type with nothing stored gives
 * null.
 */
package com.elvavo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elvavo.connect.impl.ElvavoConnectConfiguration;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.type.UserProfile;
import com.elvavo.type.UserProfile.ProfileImageType;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the pictures of a stored profile are fetched from. */
@RunWith(RobolectricTestRunner.class)
public class ManagedObjectFactoryUserProfileTest {

    /**
     * Destroys the ElvavoConnectImpl created at the start of the test, so it does not carry into
     * the next test run in the same process.
     */
    @After
    public void tearDown() {
        ElvavoConnectImpl.destroy();
    }

    @Test
    public void storedPathsResolveOnTheFileServerAndBareNamesInTheUsersFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // The database is reopened for this application and the executor initialised before the
        // connect object is built and before either save below writes anything.
        ElvavoDB.reopen(app);
        ElvavoServiceExecutor.init(app);
        new ElvavoConnectImpl(new ElvavoConnectConfiguration(app));

        MUMSAttribute main = new MUMSAttribute();
        main.setName("com.elvavo.resource.priority");
        main.setValue("MAIN");
        MUMSInstanceAllocation fileServer = new MUMSInstanceAllocation();
        fileServer.setType(MUMSInstanceAllocation.Type.FS.getName());
        fileServer.setProtocol("http");
        fileServer.setHost("files.carrier.test");
        fileServer.setPort("8080");
        fileServer.setAttributes(Collections.singletonList(main));
        MUMSApplicationProvisionalInformation provision = new MUMSApplicationProvisionalInformation();
        provision.setAllocations(Collections.singletonList(fileServer));
        ElvavoDatabase$System.saveProvisionalInformation(provision);

        String jid = "alice@carrier.test";
        // The current user is set before the save, so the profile belongs to this jid, the same
        // one passed to getProfileImageUrl below.
        ElvavoDatabase$User.currentUser.setString(jid);
        UserProfile profile = new UserProfile();
        profile.setImageUrl("files/img1");
        profile.setImageThumbnailUrl("files/thumb1");
        profile.setCoverUrl("cover1.jpg");
        ElvavoDatabase$User.saveUserProfile(profile);

        // Traced: http + :// + files.carrier.test + :8080 + / + the stored thumbnail path
        // files/thumb1 gives the expected string. The full image path files/img1 is saved but
        // never asked for.
        assertEquals("http://files.carrier.test:8080/files/thumb1",
                ManagedObjectFactory$UserProfile.getProfileImageUrl(jid, ProfileImageType.profile_thumbnail));
        assertEquals("http://files.carrier.test:8080/profile/alice@carrier.test/cover/cover1.jpg",
                ManagedObjectFactory$UserProfile.getProfileImageUrl(jid, ProfileImageType.profile_cover));
        // No video was set on the profile, so this type must resolve to null.
        assertNull(ManagedObjectFactory$UserProfile.getProfileImageUrl(jid, ProfileImageType.maaiime_video));
    }
}
