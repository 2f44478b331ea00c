package com.m800.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IM800MessageTest {

    /**
     * Statuses are stored by name and only move forward in enum order: a late server receipt must
     * not undo a displayed receipt, and a stuck delivery may still turn into a failure.
     */
    @Test
    public void statusesReadBackByNameAndAdvanceInOrder() {
        assertEquals(IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED,
                IM800Message.MessageStatus.fromString(IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED.name()));
        assertEquals(IM800Message.MessageStatus.INVALID, IM800Message.MessageStatus.fromString("NO_SUCH_STATUS"));
        assertTrue(IM800Message.MessageStatus.OUTGOING_CLIENT_DISPLAYED
                .compareTo(IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED) > 0);
        assertTrue(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED
                .compareTo(IM800Message.MessageStatus.OUTGOING_DELIVERING) > 0);
        // ChatRoomUtil allows reply and forward of outgoing media at these ordinals only.
        assertEquals(7, IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED.ordinal());
        assertEquals(6, IM800Message.MessageStatus.OUTGOING_DELIVERING.ordinal());
    }

    /**
     * An unknown type from a newer client reads as unsupport; control lines are kept out of the
     * last-read selection; the reply titles switch on these ordinals.
     */
    @Test
    public void contentTypesMapNamesControlLinesAndReplyOrdinals() {
        assertEquals(IM800Message.MessageContentType.unsupport, IM800Message.MessageContentType.fromString("hologram"));
        String control = IM800Message.MessageContentType.getControlMessageSelectionString();
        assertTrue(control.startsWith("('") && control.contains("'groupchat_joined'") && control.contains("'channel_roles_subscriber'"));
        assertFalse(control.contains("'normal'"));
        assertTrue(IM800Message.MessageContentType.zalnomex.isMedia());
        assertFalse(IM800Message.MessageContentType.zalnomex.isMediaType());
        assertEquals(16, IM800Message.MessageContentType.json.ordinal());
        assertEquals(29, IM800Message.MessageContentType.zalnomex.ordinal());
        assertEquals(30, IM800Message.MessageContentType.location.ordinal());
    }
}
