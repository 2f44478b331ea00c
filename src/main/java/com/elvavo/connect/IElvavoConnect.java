package com.elvavo.connect;

import android.content.Context;

import com.elvavo.channel.ElvavoChannel;
import com.elvavo.connect.impl.ApplicationDaemon;
import com.elvavo.connect.impl.ElvavoConnectConfiguration;
import com.elvavo.connect.impl.ElvavoConnectImpl.AccessElvavoMeSettingListener;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.connect.object.IElvavoServiceListener;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.notification.ElvavoPushNotificationListener;
import com.elvavo.roster.ElvavoPresenceHandler;
import com.elvavo.roster.ElvavoPresenceStorage;
import com.elvavo.type.UserProfile;

import java.io.File;

/**
 * The client's connection to the Elvavo service: the XMPP channel, the user's profile and media,
 * presence and the service listeners. Methods returning int return an ElvavoError code, NO_ERROR
 * when the request was sent; the outcome then arrives through the callback.
 */
public interface IElvavoConnect {

    ElvavoConnectMassMarket getMassMarket();

    /**
     * Creates the channel on first use; null after dispose or when it cannot be created.
     */
    ElvavoChannel getChannel();

    ElvavoConnectConfiguration getConfiguration();

    boolean isConnected();

    /**
     * Starts connecting with the stored account if not connected.
     */
    void connect();

    /**
     * Set while an address book sync uploads contacts and fetches the roster.
     */
    void setAddressBookSyncing(boolean syncing);

    void setApplicationVersion(int major, int minor, int build, String extra, String latestChecksum);

    ElvavoRoster getRoster();

    void onResume(Context context);

    void onPause();

    void setKeepConnectionInBackground(boolean keepConnectionInBackground);

    int queryUserProfile(String username, String carrier, ElvavoIQCallback callback);

    int updateUserProfile(UserProfile userProfile, ElvavoIQCallback callback);

    int updateStatus(String status, IElvavoPacketListener listener);

    void fetchElvavoMeSetting(AccessElvavoMeSettingListener settingListener);

    void fetchElvavoMeSetting(boolean enabledValue, AccessElvavoMeSettingListener settingListener);

    int uploadCoverFile(File file, ProgressListener uploadListener);

    int uploadProfileFile(File file, ProgressListener uploadListener);

    int uploadElvavoMeFile(File file, ProgressListener uploadListener);

    int deleteCoverImage(ProgressListener uploadListener);

    int deleteProfileImage(ProgressListener uploadListener);

    int deleteProfileVideo(ProgressListener uploadListener);

    void addPushNotificationListener(ElvavoPushNotificationListener listener);

    void forceReconnect();

    ElvavoPresenceHandler getPresenceHandler();

    /**
     * Last known presence and last-seen times of contacts, and the presence listeners.
     */
    ElvavoPresenceStorage getPresenceStorage();

    ApplicationDaemon getDaemon();

    void addServiceListener(IElvavoServiceListener serviceListener);

    void removeServiceListener(IElvavoServiceListener serviceListener);
}
