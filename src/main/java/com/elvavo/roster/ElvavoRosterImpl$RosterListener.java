package com.elvavo.roster;

import com.elvavo.channel.packet.ElvavoBlockIQ;
import com.elvavo.database.DBBlockedUser;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * Handles pushed roster and block packets. Roster packets are stored in the order they arrive
 * (pushes for one contact, such as "none" then "to", must not overtake each other).
 */
public class ElvavoRosterImpl$RosterListener implements PacketListener {

    final ElvavoRosterImpl rosterImpl;

    ElvavoRosterImpl$RosterListener(ElvavoRosterImpl rosterImpl) {
        this.rosterImpl = rosterImpl;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof ElvavoRosterPacket) {
            ElvavoRosterPacket rosterPacket = (ElvavoRosterPacket) packet;
            new ElvavoRosterImpl$StoreItemsTask(rosterImpl, rosterPacket).run();
        } else if (packet instanceof ElvavoBlockIQ) {
            ElvavoBlockIQ elvavoBlockIQ = (ElvavoBlockIQ) packet;
            switch (elvavoBlockIQ.getBlockType()) {
                case unblock:
                    // Unblock deletes the stored block entry for each listed jid.
                    for (String jid : elvavoBlockIQ.getJids()) {
                        ManagedObjectFactory.BlockedUser.removeBlockedUser(jid);
                    }
                    break;
                // Block and blocklist both insert one blocked-user row per jid and save them in a
                // single context. Only a blocklist marks the block list as synced. Other block
                // types are ignored.
                case block:
                case blocklist:
                    if (ElvavoBlockIQ.BlockType.blocklist == elvavoBlockIQ.getBlockType()) {
                        ElvavoDatabase$User.blockedSynced.setBoolean(true);
                    }
                    ManagedObjectContext ctx = new ManagedObjectContext();
                    for (String jid : elvavoBlockIQ.getJids()) {
                        DBBlockedUser blkd = ManagedObjectFactory.newBlockedUser();
                        blkd.setJid(jid);
                        ctx.attach(blkd);
                    }
                    ctx.save();
                    break;
            }
        }
    }
}
