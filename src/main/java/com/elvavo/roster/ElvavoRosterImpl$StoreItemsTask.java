package com.elvavo.roster;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPacketType;
import com.elvavo.database.ElvavoDatabase$Contact;
import com.elvavo.database.ElvavoDatabase$Social;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.type.UserProfile;

/**
 * Applies one roster packet to storage and the database on the executor thread. It then records
 * the new version and notifies completion.
 */
class ElvavoRosterImpl$StoreItemsTask implements Runnable {
    final ElvavoRosterImpl rosterImpl;
    private final ElvavoRosterPacket packet;

    public ElvavoRosterImpl$StoreItemsTask(ElvavoRosterImpl rosterImpl, ElvavoRosterPacket rosterPacket) {
        this.rosterImpl = rosterImpl;
        packet = rosterPacket;
    }

    @Override
    public void run() {
        Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask");

        final ElvavoPacketType packetType = packet.getPacketType();
        String versionCode = null;
        final String currentRosterVersion = ElvavoDatabase$Contact.rosterVersion.getString();
        String source = packet.getSource();
        ElvavoRosterSource rosterSource = ElvavoRosterSource.NATIVE;

        // Social rosters are not supported.
        if ("social".equalsIgnoreCase(source)) {
            throw new IllegalStateException("Unsupported roaster - social");
        } else {
            rosterSource = ElvavoRosterSource.NATIVE;
            versionCode = packet.getVersion();
        }

        // A missing version is accepted only for SET pushes, such as added friends or profile
        // updates. Anything else, or a version equal to the stored one, completes without writing.
        // Example: stored "12" and packet "12" means nothing changes.
        if (Strings.isNullOrEmpty(versionCode)) {
            Log.info(ElvavoRosterImpl.logTag, "Roster Version is null");
            if (ElvavoPacketType.SET.equals(packetType)) {
                Log.info(ElvavoRosterImpl.logTag, "Add friend packet or profile update.");
            } else {
                Log.info(ElvavoRosterImpl.logTag, "Ignore this packet");
                rosterImpl.notifyComplete(rosterSource, currentRosterVersion);
                return;
            }
        } else if (versionCode.equals(currentRosterVersion)) {
            Log.info(ElvavoRosterImpl.logTag, "Roster Version is the same:" + versionCode);
            rosterImpl.notifyComplete(rosterSource, currentRosterVersion);
            return;
        }

        // A versioned native RESULT is a full roster, so all users are deleted and the entries
        // below rebuild them. Example: stored "12" and result "13" rebuilds the users and stores
        // "13".
        if (ElvavoPacketType.RESULT.equals(packetType)) {
            if ("native".equalsIgnoreCase(packet.source) && versionCode != null) {
                Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask clear elvavo user");
                ManagedObjectFactory$ElvavoUser.deleteAll();
            } else if ("social".equalsIgnoreCase(packet.source)) {
                throw new IllegalStateException("Unsupported roaster - social");
            }
        }
        Log.debug("Roster Version:" + versionCode);
        Log.debug("Roster Saved Version:" + currentRosterVersion);

        String myJid = ElvavoDatabase$User.currentUser.getString();

        ManagedObjectContext moc = new ManagedObjectContext();
        // Storage is reset before the items and applied once after them.
        rosterImpl.storage.reset();
        for (ElvavoRosterItem rosterItem : packet.getItems()) {
            // The item for the current user carries that user's status in its name.
            if (rosterItem.jid != null && rosterItem.jid.equals(myJid)) {
                Log.debug(ElvavoRosterImpl.logTag, "Restored user status from ElvavoRosterImpl -- " + rosterItem.name);
                ElvavoDatabase$User.status.setString(rosterItem.name);
            }

            // none, from and remove delete the entry, while to and both add it. Any item with a
            // subscription skips the profile step.
            if (rosterItem.subscription != null) {
                if (ElvavoRosterItem.Subscription.none == rosterItem.subscription
                        || ElvavoRosterItem.Subscription.from == rosterItem.subscription
                        || ElvavoRosterItem.Subscription.remove == rosterItem.subscription) {
                    Log.debug(ElvavoRosterImpl.logTag,
                            "StoreItemsTask remove entry subscription " + rosterItem.subscription.toString());
                    Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask remove entry jid " + rosterItem.jid);

                    rosterImpl.storage.removeEntry(rosterItem, moc);
                } else if (ElvavoRosterItem.Subscription.to == rosterItem.subscription
                        || ElvavoRosterItem.Subscription.both == rosterItem.subscription) {
                    Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask add entry subscription " + rosterItem.subscription.toString());
                    Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask add entry jid " + rosterItem.jid);

                    // A null packet version falls back to the stored version.
                    final String storedVersion = versionCode == null ? ElvavoDatabase$Contact.rosterVersion.getString() : versionCode;

                    if (ElvavoRosterSource.SOCIAL.equals(rosterItem.source)) {
                        Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask add social entry");
                        throw new IllegalStateException("Unsupported roaster - social");
                    } else {
                        Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask add entry");
                        rosterImpl.storage.addEntry(rosterItem, storedVersion, moc);
                    }
                }
                // Items carrying a subscription skip the profile update.
                continue;
            }

            // A profile that does not convert is skipped. Profiles are keyed by the item jid.
            if (rosterItem.userProfile != null) {
                Log.debug(ElvavoRosterImpl.logTag, "StoreItemsTask save profile");
                UserProfile up = rosterItem.userProfile.toUserProfile();

                if (up == null) {
                    continue;
                }

                ManagedObjectFactory$UserProfile.updateUserProfile(rosterItem.jid, up, moc);
            }
        }

        rosterImpl.storage.applyBatch();
        moc.save();

        try {
            if (rosterSource == ElvavoRosterSource.NATIVE) {
                // The version is written only after the items are saved, so an earlier exception
                // leaves the previous version stored.
                if (versionCode != null) {
                    ElvavoDatabase$Contact.rosterVersion.setString(versionCode);
                } else {
                    Log.error("Native roster without newVersionCode!!!");
                }
            } else {
                ElvavoDatabase$Social.facebookSyncTime.setLong(System.currentTimeMillis());
            }
        } catch (IllegalArgumentException e) {
            Log.warn("ElvavoConnect", e.getMessage(), e);
        }

        // Completion carries the packet version, or the stored one when the packet had none.
        String resultVersion;
        if (versionCode != null) {
            resultVersion = versionCode;
        } else {
            resultVersion = currentRosterVersion;
        }
        rosterImpl.notifyComplete(rosterSource, resultVersion);
    }
}
