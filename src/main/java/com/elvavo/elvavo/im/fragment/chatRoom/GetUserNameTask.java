/*
 * Resolves a display name for a user id and hands it, possibly null, to a callback. run first
 * tries local sources in a fixed order: the signed-in user's own profile, the chat room's member
 * list, the stored user profile, then the suggested profile. It stops at the first non-empty name,
 * and only when all of them are empty does it send a profile request to the server. The callback,
 * room and connection are held weakly, so they can be garbage collected while the task is pending.
 * A collected callback makes the result be dropped, and a collected room or connection makes its
 * step be skipped.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBSuggestedProfile;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.management.messages.MUMSGetUserProfileResponse;
import com.elvavo.management.messages.dto.MUMSProfileQueryResponse;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoRunnable;
import com.elvavo.utils.ElvavoStringUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;

@Deprecated
class GetUserNameTask extends ElvavoRunnable {
    private static final String logTag = GetUserNameTask.class.getSimpleName();

    private final String userId;
    /**
     * Weak references: each use calls get() and must handle null, which every method below does.
     */
    private final WeakReference<GetUserNameCallback> callbackRef;
    private final WeakReference<ElvavoChatRoom> roomRef;
    private final WeakReference<IElvavoConnect> connectRef;

    GetUserNameTask(String userId, ElvavoChatRoom room, IElvavoConnect connect, GetUserNameCallback callback) {
        this.userId = userId;
        this.callbackRef = new WeakReference<>(callback);
        this.roomRef = new WeakReference<>(room);
        this.connectRef = new WeakReference<>(connect);
    }

    @Override
    public void run() {
        // A null or empty local result, per TextUtils.isEmpty, is what switches to the network
        // path.
        String userName = findLocalUserName();
        if (!TextUtils.isEmpty(userName)) {
            deliverResult(userName);
        } else {
            requestUserNameFromServer();
        }
    }

    /**
     * A callback that has already been collected makes the result be discarded silently.
     */
    private void deliverResult(String userName) {
        GetUserNameCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onUserNameReceived(userName);
        }
    }

    private String findLocalUserName() {
        String userName = null;

        // The user's own profile is consulted only when the requested id equals the current JID.
        if (ElvavoDatabase.User.currentJid.getValue().equals(userId)) {
            userName = ElvavoDatabase.User.getUserProfile().getName();
            Log.info(logTag, "User name received from ElvavoDatabase.User: " + userName);
        }

        // Each later source is tried only while the name is still null or empty, so an empty
        // string from one source falls through to the next.
        if (TextUtils.isEmpty(userName)) {
            ElvavoChatRoom room = roomRef.get();
            if (room != null) {
                ElvavoChatMember member = room.getMember(userId);
                if (member != null) {
                    userName = member.getDisplayName();
                    Log.info(logTag, "User name received from ElvavoChatMember: " + userName);
                }
            }
        }

        if (TextUtils.isEmpty(userName)) {
            DBUserProfile profile = ManagedObjectFactory.UserProfile.findByJid(userId);
            if (profile != null) {
                userName = profile.getName();
                Log.info(logTag, "User name received from DBUserProfile: " + userName);
            }
        }

        if (TextUtils.isEmpty(userName)) {
            // Each lookup builds a fresh ManagedObjectContext rather than sharing one.
            DBSuggestedProfile profile = ManagedObjectFactory.SuggestedProfile.findByJid(userId, new ManagedObjectContext());
            if (profile != null) {
                userName = profile.getName();
                Log.info(logTag, "User name received from DBSuggestedProfile: " + userName);
            }
        }

        return userName;
    }

    private void requestUserNameFromServer() {
        IElvavoConnect connect = connectRef.get();

        if (connect != null) {
            ElvavoIQCallback callback = new ElvavoIQCallback() {
                @Override
                public void onResponse(String callId, ElvavoIQ elvavoIQ) {
                    // Stays null when the payload or its query responses are missing or empty, and
                    // the callback then receives null.
                    String userName = null;
                    // The response is cast to ElvavoResponse. Only the MUMSGetUserProfileResponse
                    // payload is read.
                    MUMSGetUserProfileResponse mumsResponse = ((ElvavoResponse) elvavoIQ).getPayload(MUMSGetUserProfileResponse.class);

                    if (mumsResponse != null) {
                        Collection<MUMSProfileQueryResponse> queryResponses = mumsResponse.getQueryResponses();
                        if (queryResponses != null && !queryResponses.isEmpty()) {
                            // Only the first query response in the collection's iteration order is
                            // used.
                            MUMSProfileQueryResponse queryResponse = queryResponses.iterator().next();
                            UserProfile profile = new UserProfile();
                            // The name comes from applying the returned attribute set onto a fresh
                            // UserProfile and reading its name.
                            profile.applyAttributes(queryResponse.getAttributes());
                            userName = profile.getName();
                            Log.info(logTag, "User name received from IElvavoConnect.requestUserProfile: " + userName);
                        }
                    }

                    deliverResult(userName);
                }

                @Override
                public void onError(ElvavoIQ err) {
                    // A server error is reported to the callback as a null name.
                    deliverResult(null);
                }
            };

            // The JID-style user id is split into its local part and domain part for the request.
            int requestId = connect.requestUserProfile(ElvavoStringUtils.getLocalPart(userId), ElvavoStringUtils.getDomainPart(userId), callback);

            // Any return code other than NO_ERROR means the request was not issued, and null is
            // delivered right away.
            if (ElvavoError.NO_ERROR.getCode() != requestId) {
                Log.info(logTag, "Failed to receive user name from IElvavoConnect.requestUserProfile " + requestId);
                deliverResult(null);
            }
        } else {
            Log.info(logTag, "User name received IElvavoConnect is null");
            deliverResult(null);
        }
    }

    /**
     * Receives the resolved name, or null when every source and the server request failed.
     */
    interface GetUserNameCallback {
        void onUserNameReceived(String userName);
    }
}
