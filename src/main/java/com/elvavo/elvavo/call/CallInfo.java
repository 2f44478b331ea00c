/*
 * Parses the key/value extras of a call push notification, held in an Android Bundle, into an
 * immutable call record. Each field is read under a short key first, and under a long key when the
 * short one is empty. fromBundle rejects bundles without a call id or remote jid, splits the jid
 * into number and domain, and collects the media set through getCallMedia. The notification type
 * and call id readers can also be used on their own, before a record is built.
 */
package com.elvavo.elvavo.call;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.internal.Sets;
import com.elvavo.notification.ElvavoPushNotificationType;

import java.util.Set;

public class CallInfo {
    private static final String logTag = CallInfo.class.getSimpleName();

    private final String callId;
    private final String remoteJid;
    private final String socialId;
    private final String displayName;
    private final String phoneNumber;
    private final String domain;
    private final boolean offnet;

    /**
     * Never empty, because getCallMedia falls back to AUDIO.
     */
    private final Set<ICallSession.Media> mediaTypes;

    /**
     * Each piece between '|' separators is mapped by Media.fromString. Only AUDIO and VIDEO are
     * kept; other values are logged and dropped. The HashSet folds duplicates, so a repeated piece
     * yields one entry. If nothing usable remains, or neither key is present, the result is just
     * AUDIO.
     */
    public static Set<ICallSession.Media> getCallMedia(Bundle data) {
        // Payload data format will be '<n>|<n+1>|...|<n+N>'
        String media = data.getString("m");

        if (TextUtils.isEmpty(media)) {
            media = data.getString("media");
        }

        final Set<ICallSession.Media> mediaTypes = Sets.newHashSet();

        if (!TextUtils.isEmpty(media)) {
            final String[] mediaStrings = TextUtils.split(media, "\\|");
            for (final String mediaString : mediaStrings) {
                final ICallSession.Media mediaType = ICallSession.Media.fromString(mediaString);
                switch (mediaType) {
                    case AUDIO:
                    case VIDEO:
                        mediaTypes.add(mediaType);
                        break;
                    default:
                        Log.w(logTag, "getCallMedia: unhandled media type = " + mediaType);
                }
            }
        }

        if (mediaTypes.isEmpty()) {
            mediaTypes.add(ICallSession.Media.AUDIO);
        }

        return mediaTypes;
    }

    private CallInfo(String callId, String remoteJid, String displayName, String socialId,
                     String phoneNumber, String domain, boolean isOffNet, Set<ICallSession.Media> mediaTypes) {
        this.callId = callId;
        this.remoteJid = remoteJid;
        this.socialId = socialId;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        this.domain = domain;
        this.offnet = isOffNet;
        this.mediaTypes = mediaTypes;
    }

    /**
     * Returns null when either the call id or the remote jid is missing or empty. The offnet flag
     * is always false for records built here.
     */
    static CallInfo fromBundle(final Bundle data) {
        final String callId = getCallId(data);

        if (TextUtils.isEmpty(callId)) {
            return null;
        }

        final String remoteJid = getRemoteJid(data);

        if (TextUtils.isEmpty(remoteJid)) {
            return null;
        }

        // Spaces around '@' are dropped, so "123 @ host" gives number "123" and domain "host".
        // With no '@' the whole jid becomes the number and the domain is null. Any text after a
        // second '@' is not kept.
        final String [] split = remoteJid.split("\\s*@\\s*"); // toSplit@domain

        return new CallInfo(
                callId,
                remoteJid,
                getDisplayName(data),
                getSocialId(data),
                split[0],
                (split.length > 1) ? split[1] : null,
                false,
                getCallMedia(data)
        );
    }

    private static String getRemoteJid(Bundle data) {
        String value = data.getString("f");
        if (TextUtils.isEmpty(value))
            value = data.getString("from");
        return value;
    }

    private static String getDisplayName(Bundle data) {
        return data.getString("n");
    }

    private static String getSocialId(Bundle data) {
        return data.getString("sI");
    }

    /**
     * Falls back from "t" to "type". The resulting string, possibly null, is resolved by
     * ElvavoPushNotificationType.fromNameOrAlias.
     */
    static ElvavoPushNotificationType getNotificationType(Bundle data) {
        String value = data.getString("t");
        if (TextUtils.isEmpty(value))
            value = data.getString("type");
        return ElvavoPushNotificationType.fromNameOrAlias(value);
    }

    static String getCallId(Bundle data) {
        String callId = data.getString("c");
        if (TextUtils.isEmpty(callId))
            callId = data.getString("callId");
        return callId;
    }

    public String getCallId() {
        return callId;
    }

    public String getRemoteJid() {
        return remoteJid;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getDisplayName() {
        return displayName;
    }

    String getPhoneNumber() {
        return phoneNumber;
    }

    String getDomain() {
        return domain;
    }

    boolean isOffnet() {
        return offnet;
    }

    Set<ICallSession.Media> getMediaTypes() {
        return mediaTypes;
    }

    boolean hasMedia(ICallSession.Media media) {
        return mediaTypes.contains(media);
    }
}
