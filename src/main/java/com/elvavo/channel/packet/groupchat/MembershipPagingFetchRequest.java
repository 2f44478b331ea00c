package com.elvavo.channel.packet.groupchat;

import org.jivesoftware.smack.packet.ResultSetPacket;

/**
 * One page of the membership: at most max groups after the group lastGroupId (the first page
 * when it is null), asked with a result set (XEP-0059).
 */
public class MembershipPagingFetchRequest extends MembershipRequest {

    private final ResultSetPacket page = new ResultSetPacket();

    public MembershipPagingFetchRequest(int max, String lastGroupId) {
        super();
        page.setMax(max);
        page.setAfter(lastGroupId);
    }

    @Override
    protected CharSequence getMembershipContent() {
        return page.toXML();
    }
}
