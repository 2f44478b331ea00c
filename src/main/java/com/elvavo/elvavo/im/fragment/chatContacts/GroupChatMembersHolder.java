/*
 * Groups the members of one contact-list chat row with its contact type and a weak reference to
 * that row's checkbox. equals compares only chatId and contactType, so
 * MemberSelectBase.findGroupMembersHolder can find a holder in a list using a probe whose members
 * and checkbox are null.
 */
package com.elvavo.elvavo.im.fragment.chatContacts;

import android.widget.CheckBox;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.elvavo.ui.contacts.ContactType;

import java.lang.ref.WeakReference;
import java.util.List;

public final class GroupChatMembersHolder {

    public final long chatId;
    public final List<ElvavoChatMember> members;
    public final ContactType contactType;

    /**
     * Checkbox for updating direct from UI
     */
    public WeakReference<CheckBox> checkBoxRef;

    /**
     * The member list is stored as given, and the checkbox is held weakly, so its get() can return
     * null once the view is collected.
     */
    public GroupChatMembersHolder(long id, List<ElvavoChatMember> elvavoMembers, ContactType contactType, WeakReference<CheckBox> checkBoxRef) {
        this.chatId = id;
        this.members = elvavoMembers;
        this.contactType = contactType;
        this.checkBoxRef = checkBoxRef;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null
                && obj instanceof GroupChatMembersHolder
                && this.chatId == (((GroupChatMembersHolder) obj).chatId)
                && this.contactType == ((GroupChatMembersHolder) obj).contactType;
    }
}
