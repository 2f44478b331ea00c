package com.elvavo.database;

import android.text.TextUtils;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ManagedObjectFactory$ChatParticipant
{
    /**
     * Get participant by jid and room ID. Role etc not counted.
     *
     * @param jid Participant JID
     * @param roomId Room ID
     * @return DBChatParticipant
     */
    public static DBChatParticipant getParticipant(final String jid, final String roomId)
    {
        // Looks up the NATIVE identity type with no identity id filter.
        return getParticipantByIdentity(jid, roomId, null, ElvavoChatType.NATIVE.name());
    }

    /**
     * Get participant by jid, roomID and identity etc. Role not counted
     *
     * @param jid Participant JID
     * @param roomId Room ID
     * @param identityId Identity Id
     * @param identityType Chat type
     * @return DBChatParticipant
     */
    public static DBChatParticipant getParticipantByIdentity(final String jid, final String roomId, final String identityId, final String identityType)
    {
        // Queries through a fresh context, so the result does not belong to any caller's context.
        final ManagedObjectContext context = new ManagedObjectContext();

        StringBuilder selection = new StringBuilder();
        List<String> selectionArgsList = new ArrayList<>();

        selection.append("jid").append("=? AND ");
        selectionArgsList.add(jid);

        selection.append("roomId").append("=?");
        selectionArgsList.add(roomId);

        // A null identityId or identityType omits that condition; it does not match NULL. With
        // several matches, the first row is returned.
        if (identityId != null)
        {
            selection.append(" AND ").append("identity_id").append("=?");
            selectionArgsList.add(identityId);
        }

        if (identityType != null)
        {
            selection.append(" AND ").append("identity_type").append("=?");
            selectionArgsList.add(identityType);
        }

        List<DBChatParticipant> participants = context.query(ElvavoTable.ChatParticipant,
            selection.toString(),
            selectionArgsList.toArray(new String[selectionArgsList.size()]));

        if (participants.isEmpty())
        {
            return null;
        }
        else
        {
            return participants.get(0);
        }
    }

    /**
     * Delete all participants of a room.
     *
     * @param roomId Room ID
     * @return Number of deleted participants for the given room ID.
     */
    public static int countParticipants(String roomId)
    {
        // This deletes every participant row of the room and returns the deleted count. It does
        // not only count.
        return ManagedObjectContext.delete(ElvavoTable.ChatParticipant,
            "roomId=?",
            new String[] {roomId});
    }

    public static DBChatParticipant getOrCreateParticipant(String jid, ElvavoChatType chatType, boolean create)
    {
        // Works on a fresh context.
        return getOrCreateParticipant(jid, chatType, create, new ManagedObjectContext());
    }

    /**
     * Create or create a participant, {@link ManagedObjectContext#save()} must be called to save this new instance.
     *
     * @param jid Participant jid
     * @param chatType Chat type
     * @param create If it is false, return null if participant does not found in database, otherwise, create a new instance.
     * @return DBChatParticipant
     */
    public static DBChatParticipant getOrCreateParticipant(String jid, ElvavoChatType chatType, boolean create, ManagedObjectContext context)
    {
        // The room id is derived from the jid and chat type.
        return getOrCreateParticipant(jid, chatType, ElvavoChatMember.describeJid(jid, chatType), create, context);
    }

    /**
     * Create or create a participant, {@link ManagedObjectContext#save()} must be called to save this new instance.
     *
     * @param jid Participant jid
     * @param chatType Chat type
     * @param roomId Chat room id
     * @param create If it is false, return null if participant does not found in database, otherwise, create a new instance.
     * @return DBChatParticipant
     */
    public static DBChatParticipant getOrCreateParticipant(String jid, ElvavoChatType chatType, String roomId, boolean create, ManagedObjectContext context)
    {
        // Excludes Creator rows but keeps rows with a NULL or empty role. Roles are stored as enum
        // ordinals, so reordering ElvavoChatMember.Role changes what stored values mean.
        List<DBChatParticipant> participants = context.query(ElvavoTable.ChatParticipant,
            "jid=? AND identity_type=? AND roomId=? AND (role!=? OR role IS NULL OR role=?)",
            new String[]{jid, chatType.name(), chatType == ElvavoChatType.CHANNEL ? roomId.toLowerCase() : roomId, String.valueOf(ElvavoChatMember.Role.Creator.ordinal()), ""});

        if (participants.isEmpty())
        {
            if (create)
            {
                // A new row gets jid, type and room but no role, so the "role IS NULL" branch
                // above matches it later.
                DBChatParticipant template = (DBChatParticipant) context.create(ElvavoTable.ChatParticipant);
                template.setJid(jid);
                template.setIdentityType(chatType);
                // For Channel Participant, please always use lower case room id.
                template.setRoomId(chatType == ElvavoChatType.CHANNEL ? roomId.toLowerCase() : roomId);
                return template;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return participants.get(0);
        }
    }

    /**
     * Create or create a participant, {@link ManagedObjectContext#save()} must be called to save this new instance.
     *
     * @param jid Participant jid
     * @param chatType Chat type
     * @param role Participant's role
     * @param roomId Chat room id
     * @param create If it is false, return null if participant does not found in database, otherwise, create a new instance.
     * @return DBChatParticipant
     */
    public static DBChatParticipant getOrCreateParticipantWithRole(String jid, ElvavoChatType chatType, ElvavoChatMember.Role role, String roomId, boolean create, ManagedObjectContext context)
    {
        // A null role is treated as Member for both the lookup and the created row.
        ElvavoChatMember.Role participantRole = role != null ? role : ElvavoChatMember.Role.Member;

        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();

        selection.append("jid").append("=?");
        selectionArgs.add(jid);

        selection.append(" AND ").append("identity_type").append("=?");
        selectionArgs.add(chatType.name());

        selection.append(" AND ").append("roomId").append("=?");
        selectionArgs.add(chatType == ElvavoChatType.CHANNEL ? roomId.toLowerCase() : roomId);

        selection.append(" AND ").append("role").append("=?");
        // Role is matched by ordinal string, for example "0" for the first constant.
        selectionArgs.add(String.valueOf(participantRole.ordinal()));

        List<DBChatParticipant> participants = context.query(ElvavoTable.ChatParticipant, selection.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));

        if (participants.isEmpty())
        {
            if (create)
            {
                DBChatParticipant template = (DBChatParticipant) context.create(ElvavoTable.ChatParticipant);
                template.setJid(jid);
                template.setIdentityType(chatType);
                // For Channel Participant, please always use lower case room id.
                template.setRoomId(chatType == ElvavoChatType.CHANNEL ? roomId.toLowerCase() : roomId);
                template.setRole(participantRole.ordinal());
                return template;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return participants.get(0);
        }
    }

    /**
     * Get non-Creator participant by jid and room ID.
     *
     * @param jid Participant JID
     * @param roomId Room ID
     * @return DBChatParticipant
     */
    public static DBChatParticipant getNonCreatorParticipant(final String jid, final String roomId)
    {
        final ManagedObjectContext context = new ManagedObjectContext();
        // "role!=?" is never true for a NULL role in SQL, so participants without a role are not
        // returned here, unlike getOrCreateParticipant.
        List<DBChatParticipant> participants = context.query(ElvavoTable.ChatParticipant,
            "jid=? AND roomId=? AND role!=?",
            new String[]{jid, roomId, String.valueOf(ElvavoChatMember.Role.Creator.ordinal())});

        if (participants.isEmpty())
        {
            return null;
        }
        else
        {
            return participants.get(0);
        }
    }

    /**
     * Get participants by jid and room ID.
     *
     * @param jids Participant JIDs
     * @param roomId Room ID
     * @return List of DBChatParticipant
     */
    public static List<DBChatParticipant> getParticipantsByJids(final Collection<String> jids, final String roomId) {
        final ManagedObjectContext context = new ManagedObjectContext();
        // One placeholder per jid, followed by the room id
        List<String> args = new ArrayList<>(jids);
        args.add(roomId);
        // For example, two jids give "jid IN (?,?) AND roomId=?" with args [j1, j2, roomId]. An
        // empty collection gives "IN ()", which matches no row.
        String placeholders = TextUtils.join(",", Collections.nCopies(jids.size(), "?"));
        return context.query(ElvavoTable.ChatParticipant,
                         "jid IN (" + placeholders + ") AND roomId=?",
                         args.toArray(new String[args.size()]));
    }

    /**
     * Create or create a participant, and commit to the DB immediately.
     *
     * @param jid Participant jid
     * @param chatType Chat type
     * @param roomId Chat room id
     * @param create If it is false, return null if participant does not found in database, otherwise, create a new instance.
     * @return DBChatParticipant
     */
    public static DBChatParticipant getOrCreateParticipantAndCommit(String jid, ElvavoChatType chatType, String roomId, boolean create)
    {
        ManagedObjectContext context = new ManagedObjectContext();
        DBChatParticipant participant = null;

        try
        {
            participant = getOrCreateParticipant(jid, chatType, roomId, create, context);
        }
        finally
        {
            // Saves only a newly created participant. If the lookup throws, participant stays null
            // and nothing is saved.
            if (create && participant != null && participant.isNew())
            {
                context.save();
            }
        }
        return participant;
    }

    /**
     * Get all participants of a room.
     */
    public static List<DBChatParticipant> getParticipants(String roomId, ManagedObjectContext context)
    {
        List<DBChatParticipant> participants = context.query(ElvavoTable.ChatParticipant,
                "roomId=?",
                new String[]{roomId});

        // An empty result becomes an immutable empty list, so callers must not add to it.
        if (participants.isEmpty())
            return Collections.emptyList();
        else
            return participants;
    }

    /**
     * Get participants by role
     *
     * @param roomId Room ID
     * @param role ElvavoChatMember.Role
     * @return List of participants
     */
    public static List<DBChatParticipant> getParticipantsByRole(final String roomId, final ElvavoChatMember.Role role, ManagedObjectContext context) {
        return getParticipantsByRole(roomId, role, null, context);
    }

    /**
     * Get participants by room ID and role, this version supports providing activation status filter as well
     *
     * @param roomId Room ID
     * @param role ElvavoChatMember.Role
     * @param isActive whether to filter on the participant that is active
     * @return List of participants
     */
    public static List<DBChatParticipant> getParticipantsByRole(final String roomId, final ElvavoChatMember.Role role, final Boolean isActive, ManagedObjectContext context) {
        List<DBChatParticipant> participants = null;
        // A missing room id, context or role returns a new, mutable, empty list without querying.
        if (!TextUtils.isEmpty(roomId) && context != null && role != null) {
            StringBuilder sb = new StringBuilder();
            String[] argsArray;
            sb.append("roomId").append("=? AND ")
                    .append("role").append("=?");
            if (isActive != null) {
                sb.append(" AND ")
                        .append("status").append("=?");
                // isActive maps to "1" or "0" on the status column. A null isActive skips the
                // status filter.
                argsArray = new String[]{roomId, String.valueOf(role.ordinal()), isActive ? "1" : "0"};
            } else {
                argsArray = new String[]{roomId, String.valueOf(role.ordinal())};
            }

            participants = context.query(ElvavoTable.ChatParticipant, sb.toString(), argsArray);
        }

        return participants != null ? participants : new ArrayList<DBChatParticipant>();
    }
}
