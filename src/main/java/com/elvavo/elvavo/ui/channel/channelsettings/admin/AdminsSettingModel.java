/*
 * Supplies the data for four admin-settings use cases from the local database and ElvavoCCC. Two
 * methods block their caller. loadAdminItem waits on latches kept in pendingLatches, and a
 * profile-update broadcast counts down all of them and replaces the list, so each wait ends at the
 * next update. removeAdmin waits up to 20 seconds for the demote callback. The constructor
 * registers the broadcast receiver, and release unregisters it and wakes any waiting loader.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$NativeContact;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase.GetAdminItemUseCase;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase.GetAdminListUseCase;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase.GetUserInfoUseCase;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase.RemoveAdminUseCase;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoStringUtils;
import com.elvavo.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.chat.ElvavoCCC$ChannelDemoteAdministratorResponseCallBack;

public class AdminsSettingModel implements GetAdminItemUseCase.Model, GetAdminListUseCase.Model, GetUserInfoUseCase.Model, RemoveAdminUseCase.Model{

    private Context context;
    /**
     * Shared by loader threads and the broadcast receiver; every access is inside synchronized on
     * this model instance, which is also the lock that AdminsSettingModel.this names in the
     * receiver.
     */
    List<CountDownLatch> pendingLatches = new ArrayList<>();

    public AdminsSettingModel(Context context) {
        this.context = context;
        // Field initializers run before the constructor body, so profileUpdateReceiver is already
        // set here even though it is declared below.
        LocalBroadcastManager.getInstance(context).registerReceiver(profileUpdateReceiver, new IntentFilter("com.elvavo.elvavo.event.user_profile.patch_update"));
    }

    private BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (AdminsSettingModel.this) {
                for (CountDownLatch latch : pendingLatches) {
                    latch.countDown();
                }

                // A fresh list means each latch is counted down only once; waiters that register
                // after this broadcast wait for the next one.
                pendingLatches = new ArrayList<>();
            }
        }
    };

    public void release() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(profileUpdateReceiver);

        // Releases threads blocked in loadAdminItem so they can re-check and continue their loop
        // instead of sitting out their current 20-second wait.
        synchronized (this) {
            for (CountDownLatch latch : pendingLatches) {
                latch.countDown();
            }
        }
    }

    @Override
    public boolean isItemCached(String id) {
        // An id counts as cached when it is a known Elvavo user or a native contact.
        return isElvavoUser(id) || isNativeContact(id);
    }

    public static boolean isNativeContact(String id) {
        boolean exist = false;

        try {
            // The id is passed through parseName and used as a phone number; any exception is
            // logged and reported as "not a contact".
            DBNativeContact contact = ManagedObjectFactory$NativeContact.findByPhone(ElvavoStringUtils.parseName(id));
            exist = contact!=null;
        } catch (Exception e) {
            Log.error("Cannot check Person Contact!", e);
        }

        return exist;
    }

    public static boolean isElvavoUser(String id) {
        // An empty or null id is never treated as a user, and no database lookup is made for it.
        return !TextUtils.isEmpty(id) && ManagedObjectFactory$ElvavoUser.findByJid(id) != null;
    }

    @Override
    public AdminSettingItem loadAdminItem(String channelId, String jid) {
        // Asks for a high-priority profile fetch keyed by channelId, then waits for the resulting
        // update broadcasts.
        UserProfileManager.getInstance().enqueue(channelId, UserProfileManager.Priority.HIGH);
        AdminSettingItem adminSettingItem = null;
        long startTime = System.currentTimeMillis();

        // Wait for profile updates until the item can be built or the time is up
        while(adminSettingItem == null && System.currentTimeMillis() - startTime < 20* DateUtils.SECOND_IN_MILLIS) {
            try {
                CountDownLatch latch = new CountDownLatch(1);
                synchronized (this) {
                    // The latch is added under the same lock the receiver uses, so a broadcast
                    // sees either the old list with this latch or a fresh list after it.
                    pendingLatches.add(latch);
                }
                latch.await(20, TimeUnit.SECONDS);
                // An interrupt ends the wait early with null rather than starting another round.
                if(Thread.currentThread().isInterrupted()) {
                    return null;
                }
                adminSettingItem = findAdminItem(channelId, jid);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restoring the interrupt flag lets the caller see that the thread was
                // interrupted.
                Thread.currentThread().interrupt();
                return null;
            }
        }

        return adminSettingItem;
    }

    @Override
    public AdminSettingItem findAdminItem(String channelId, String jid) {
        if(TextUtils.isEmpty(jid)) {
            return null;
        }

        AdminSettingItem adminSettingItem = null;
        String displayName = null;
        // Name, image and alias are looked up by channelId; a native contact's display name is
        // preferred over the stored profile name.
        DBNativeContact contact = findContact(channelId);

        if(contact == null) {
            DBUserProfile userProfile = ManagedObjectFactory$UserProfile.findByJid(channelId);
            if(userProfile!=null) {
                displayName = userProfile.getName();
            }
        } else {
            displayName = contact.getDisplayName();
        }

        // No display name means no item is built; loadAdminItem then keeps waiting for another
        // profile update.
        if(!TextUtils.isEmpty(displayName)) {
            // The profile's source image, not its thumbnail.
            DBUserProfile imageProfile = ManagedObjectFactory$UserProfile.findByJid(channelId);
            String url = imageProfile != null ? imageProfile.getImage() : null;
            ManagedObjectContext objectContext = new ManagedObjectContext();
            final ElvavoChatMember.Role role = ElvavoCCC.getChannelMemberRole(objectContext, jid, channelId);
            /**
             * anyone other than the creator is treated as admin role
             */
            AdminSettingItem.Role adminRole = AdminSettingItem.Role.Admin;
            // For example, a member with channel role Creator becomes Role.Creator, and a member
            // with any other role becomes Role.Admin.
            if(role == ElvavoChatMember.Role.Creator) {
                adminRole = AdminSettingItem.Role.Creator;
            }
            // For the current user the alias comes from getUserStatus. Other users get their Elvavo
            // id.
            String userElvavoId = ElvavoDatabase$User.currentUser.getString().equals(channelId) ? ElvavoDatabase$User.getUserStatus() : ManagedObjectFactory$ElvavoUser.getUserStatus(channelId);
            adminSettingItem = new AdminSettingItem(channelId, displayName, adminRole, url, userElvavoId);
        }

        return adminSettingItem;
    }

    @Override
    public String getOwnerName(String jid) {
        final DBChannelChatRoom chatRoom = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), jid);
        // Returns the owner of the chat room found for jid in a fresh ManagedObjectContext.
        return chatRoom.getOwner();
    }

    @Override
    public String[] getAdminIds(String jid) {
        ElvavoChatMember[] members = ElvavoCCC.getChannelAdmins(new ManagedObjectContext(), jid);
        // The ids keep the order in which getChannelAdmins returned the members; an empty member
        // array gives an empty result.
        String[] result = new String[members.length];
        for(int i=0; i<members.length; i++) {
            result[i] =  members[i].getJid();
        }
        return result;
    }

    @Override
    public void removeAdmin(String adminId, String jid) throws RemoveAdminUseCase.RemoveAdminException {
        String[] adminIds = {adminId};
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the callback, which runs on another thread, hand its error back
        // to the thread waiting below.
        final RemoveAdminUseCase.RemoveAdminException[] removeAdminExceptions = new RemoveAdminUseCase.RemoveAdminException[1];

        ElvavoCCC.demoteChannelAdministrators(jid, adminIds, new ElvavoCCC$ChannelDemoteAdministratorResponseCallBack() {
            @Override
            public void onDemoteAdministratorSuccess(String jid, String[] resultList) {
                latch.countDown();
            }

            @Override
            public void onDemoteAdministratorResult(String jid, String[] resultList, ElvavoError error, String errorMessage) {
                // The message is built as "[error] message"; for example, ITEM_NOT_FOUND with
                // "gone" becomes "[ITEM_NOT_FOUND] gone".
                RemoveAdminUseCase.RemoveAdminException exception = new RemoveAdminUseCase.RemoveAdminException(
                        new StringBuilder().append("[").append(error).append("] ").append(errorMessage).toString());
                removeAdminExceptions[0] = exception;
                latch.countDown();
            }
        });

        try {
            boolean result = latch.await(20 * DateUtils.SECOND_IN_MILLIS, TimeUnit.MILLISECONDS);

            // A reported error is thrown before the timeout check, so a failing callback always
            // surfaces its own message; only a silent 20,000 ms wait gives "timeout!".
            if(removeAdminExceptions[0]!=null) {
                throw removeAdminExceptions[0];
            }
            if(!result) {
                throw new RemoveAdminUseCase.RemoveAdminException("timeout!");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new RemoveAdminUseCase.RemoveAdminException("interrupted!");
        }
    }

    @Override
    public DBNativeContact findContact(String adminId) {
        // The email domain is stripped from the id, and the rest is used as a phone number to look
        // up a native contact.
        return ManagedObjectFactory$NativeContact.findByPhone(StringUtil.stripEmailDomain(adminId));
    }

    @Override
    public boolean isItemPending(String channelId) {
        // Only the current user's own id counts as pending.
        return ElvavoDatabase$User.currentUser.getString().equals(channelId);
    }

}
