/*
 * Maps each kind of push notification to two identifiers, a short dotted name and a longer dotted
 * alias, and resolves an incoming string back to its kind. fromNameOrAlias first compares the
 * string, ignoring case, against every constant's name and alias in declaration order. It then
 * tries a prefix match on ElvavoUpdate and finally returns UNKNOWN. getQualifiedAlias prefixes the
 * alias with the app's package name when a Context is given.
 */
package com.elvavo.notification;

import android.content.Context;

import com.elvavo.Log;

public enum ElvavoPushNotificationType {
    NewJoiner("c.m.n.n.j", "com.elvavo.notification.new.joiner"),
    NewJoinerSocial("c.m.n.n.j.s", "com.elvavo.notification.new.joiner.social"),
    IncomingCall("c.m.n.i.c", "com.elvavo.notification.incoming.call"),
    IncomingCallSocial("c.m.n.i.s.c", "com.elvavo.notification.incoming.social.call"),
    MissedCall("c.m.n.m.c", "com.elvavo.notification.missed.call"),
    MisssedCallSocial("c.m.n.m.s.c", "com.elvavo.notification.missed.social.call"),
    IncomingMessage("c.m.n.i.m", "com.elvavo.notification.incoming.message"),
    IncomingMessageSoical("c.m.n.i.s.m", "com.elvavo.notification.incoming.social.message"),
    IncomingFile("c.m.n.i.f", "com.elvavo.notification.incoming.file"),
    IncomingFileSocial("c.m.n.i.s.f", "com.elvavo.notification.incoming.social.file"),
    BalanceInfo("c.m.n.b.i", "com.elvavo.notification.balance.info"),
    ProfileUpdate("c.m.n.p.u", "com.elvavo.notification.profile.update"),
    EarnCreditUpdate("c.m.n.p.m", "com.elvavo.notification.promotional.manualtopup"),
    PaymentActivationCode("c.m.n.p.p", "com.elvavo.notification.promotional.paymentactivationcode"),
    CustomMessage("c.m.n.c", "com.elvavo.notifications.custom"),

    SyncAddressBook("c.m.n.a.b.s.r", "com.elvavo.notification.address.book.sync.request"),
    // Gift
    GiftSent("c.m.n.s.g.s", "com.elvavo.notification.store.gift.sent"),
    SocialGiftSent("c.m.n.s.g.s.s", "com.elvavo.notification.store.gift.social.sent"),
    GiftReceived("c.m.n.s.g.r", "com.elvavo.notification.store.gift.received"),
    SocialGiftReceived("c.m.n.s.g.s.r", "com.elvavo.notification.store.gift.social.received"),
    CreditClaimed("c.m.n.p.v.c.c", "com.elvavo.notification.promotional.vsf.credit.claim"),

    SocialAlert("c.m.n.e.p.a", "com.elvavo.notification.external.page.alert"),

    //Channel
    IncomingChannelMessage("c.m.n.c.m", "com.elvavo.notification.channel.message"),
    IncomingChannelFile("c.m.n.c.f", "com.elvavo.notification.channel.file"),
    IncomingChannelImage("c.m.n.c.i.f", "com.elvavo.notification.channel.image.file"),
    IncomingChannelAudio("c.m.n.c.a.f", "com.elvavo.notification.channel.audio.file"),
    IncomingChannelVideo("c.m.n.c.v.f", "com.elvavo.notification.channel.video.file"),
    IncomingChannelImageEphemeral("c.m.n.c.i.e", "com.elvavo.notification.channel.image.ephemeral"),
    IncomingChannelSticker("c.m.n.c.s", "com.elvavo.notification.channel.sticker"),
    IncomingChannelVoiceSticker("c.m.n.c.v", "com.elvavo.notification.channel.voice_sticker"),
    IncomingChannelAnimation("c.m.n.c.a", "com.elvavo.notification.channel.animation"),
    IncomingChannelOnlineAudio("c.m.n.c.o.a", "com.elvavo.notification.channel.online.audio"),
    IncomingChannelOnlineVideo("c.m.n.c.o.v", "com.elvavo.notification.channel.online.video"),
    IncomingChannelInvite("c.m.n.c.i", "com.elvavo.notification.channel.invite"),
    IncomingChannelInviteAdmin("c.m.n.c.i.a", "com.elvavo.notification.channel.invite.admin"),
    IncomingChannelMuteMessage("c.m.n.c.n.m", "com.elvavo.notification.channel.notification.mute"),
    IncomingChannelPostEdited("c.m.n.c.p.e", "com.elvavo.notification.channel.post.edited"),
    IncomingChannelPostDeleted("c.m.n.c.p.d", "com.elvavo.notification.channel.post.deleted"),

    /**
     * Its name and alias also act as prefixes in fromNameOrAlias. For example,
     * "com.elvavo.notification.mmm.extra" has no exact match but starts with this alias, so it
     * resolves here.
     */
    ElvavoUpdate("c.m.n.m", "com.elvavo.notification.mmm"),

    /**
     * Returned by fromNameOrAlias when nothing matches. Its own name and alias also match exactly,
     * so "c.m.n.unknown" gives UNKNOWN without the error log.
     */
    UNKNOWN("c.m.n.unknown", "com.elvavo.notification.unknown");

    /**
     * Every constant passes non-null strings here, which fromNameOrAlias relies on when it calls
     * equalsIgnoreCase on these fields.
     */
    private String notificationName = null;
    private String alias = null;

    ElvavoPushNotificationType(String name, String alias) {
        this.notificationName = name;
        this.alias = alias;
    }

    public String getName() {
        return notificationName;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Prefixes the app's package name, e.g. package "com.example.app" gives
     * "com.example.app.com.elvavo.notification.incoming.call". A null context yields the bare
     * alias.
     */
    public String getQualifiedAlias(Context context) {
        if (context != null) {
            return context.getPackageName() + "." + alias;
        }

        return alias;
    }

    /**
     * The exact pass ignores case, but the ElvavoUpdate prefix pass is case-sensitive. A null
     * argument matches nothing in the loop, skips the prefix test, and yields UNKNOWN after
     * logging. No path returns null.
     */
    public static ElvavoPushNotificationType fromNameOrAlias(String nameOrAlias) {
        // The exact-match loop must run before the prefix check below. Many names start with
        // ElvavoUpdate's "c.m.n.m", such as MissedCall's "c.m.n.m.c", and would otherwise be taken
        // as ElvavoUpdate.
        for (ElvavoPushNotificationType notificationType : ElvavoPushNotificationType.values()) {
            // Either identifier is accepted, so "C.M.N.I.C" and
            // "com.elvavo.notification.incoming.call" both give IncomingCall.
            if (notificationType.notificationName.equalsIgnoreCase(nameOrAlias)
                    || notificationType.alias.equalsIgnoreCase(nameOrAlias)) {
                return notificationType;
            }
        }

        // Anything prefixed with ElvavoUpdate's name or alias is treated as ElvavoUpdate
        if (nameOrAlias != null && (nameOrAlias.startsWith(ElvavoUpdate.notificationName) || nameOrAlias.startsWith(ElvavoUpdate.alias))) {
            return ElvavoUpdate;
        }

        // Unmatched input is logged and mapped to UNKNOWN rather than rejected, so callers must
        // handle UNKNOWN themselves.
        Log.error("ElvavoPushNotificationType", "No such notification:" + nameOrAlias);
        return UNKNOWN;
    }
}
