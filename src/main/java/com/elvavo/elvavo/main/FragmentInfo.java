/*
 * Maps each navigable screen of the main activity to its Fragment class and to how that screen is
 * presented: bottom-menu visibility, drawer or bottom-tab membership, transition animations, back
 * arrow, back-stack handling and keyboard soft-input mode. Each constant is built through one of
 * several shorthand constructors. These fill in defaults and all lead to a single full
 * constructor, so most settings are derived from whether the bottom menu is hidden. Static lookups
 * turn a Fragment class or a saved name back into its entry, checking the secondary class before
 * the main one. Some answers also consult ConfigUtils and the active MainActivity at the moment
 * they are asked.
 */
package com.elvavo.elvavo.main;

import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.channel.createchannel.CreateChannelFragment;
import com.elvavo.elvavo.im.fragment.channel.createchannel.CreateChannelLinkFragment;
import com.elvavo.elvavo.im.fragment.channel.createchannel.CreateChannelMembersFragment;
import com.elvavo.elvavo.im.fragment.chatContacts.InviteChatRoomFragment;
import com.elvavo.elvavo.im.fragment.chatRoom.ChatRoomInfoFragment;
import com.elvavo.elvavo.im.fragment.chatRoom.EditGroupNameFragment;
import com.elvavo.elvavo.im.fragment.chatRoom.base.RoomFragment;
import com.elvavo.elvavo.im.fragment.create.CreateGroupChatFragment;
import com.elvavo.elvavo.im.fragment.create.CreateGroupNameFragment;
import com.elvavo.elvavo.im.share.zalnomex.ZalnomexShareFragment;
import com.elvavo.elvavo.im.share.itunes.ITunesPagerFragment;
import com.elvavo.elvavo.im.share.location.PreviewLocationFragment;
import com.elvavo.elvavo.im.share.location.ShareLocationFragment;
import com.elvavo.elvavo.im.share.youku.YouKuSearchResultFragment;
import com.elvavo.elvavo.im.share.youku.YouKuShareFragment;
import com.elvavo.elvavo.im.share.youtube.YoutubeSearchResultFragment;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareFragment;
import com.elvavo.elvavo.rateTable.RateTableFragment;
import com.elvavo.elvavo.social.SocialFragment;
import com.elvavo.elvavo.store.StoreMainFragment;
import com.elvavo.elvavo.store.preview.StorePackFragment;
import com.elvavo.elvavo.store.preview.StorePackStandAloneFragment;
import com.elvavo.elvavo.store.share.SendGiftFragment;
import com.elvavo.elvavo.ui.addfriends.AddFriendsFragment;
import com.elvavo.elvavo.ui.addfriends.qr.PreviewQrCodeFragment;
import com.elvavo.elvavo.ui.addfriends.qr.ScanQrCodeFragment;
import com.elvavo.elvavo.ui.addfriends.qr.ShowQrCodeFragment;
import com.elvavo.elvavo.ui.call.KeyPadFragment;
import com.elvavo.elvavo.ui.call.addcall.AddContactToCallFragment;
import com.elvavo.elvavo.ui.call.voip.VideoCallFragment;
import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;
import com.elvavo.elvavo.ui.calllog.CallLogPagerFragment;
import com.elvavo.elvavo.ui.channel.channelsettings.admin.ChannelAdminFragment;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.AddChannelAdminFragment;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.AddChannelMemberFragment;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.ChannelSettingsFragment;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.EditChannelSettingsFragment;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.ui.channel.createpost.CreatePostFragment;
import com.elvavo.elvavo.ui.channel.forward.controller.ForwardMainFragment;
import com.elvavo.elvavo.ui.chatlist.ChatCreationFragment;
import com.elvavo.elvavo.ui.chatlist.ChatsAndChannelsPagerFragment;
import com.elvavo.elvavo.ui.contacts.ContactsSliderFragment;
import com.elvavo.elvavo.ui.contacts.InviteContactFriendsFragment;
import com.elvavo.elvavo.ui.contacts.InviteFriendsFragment;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.ui.contacts.blocklist.BlockedContactsFragment;
import com.elvavo.elvavo.ui.profile.AccountFragment;
import com.elvavo.elvavo.ui.profile.AccountVerificationFragment;
import com.elvavo.elvavo.ui.profile.EditNameFragment;
import com.elvavo.elvavo.ui.profile.EditUserNameFragment;
import com.elvavo.elvavo.ui.select.SelectElvavoContactFragment;
import com.elvavo.elvavo.ui.setting.LicenseFragment;
import com.elvavo.elvavo.ui.setting.SettingAboutElvavoFragment;
import com.elvavo.elvavo.ui.setting.SettingCacheFragment;
import com.elvavo.elvavo.ui.setting.SettingChatBackupFragment;
import com.elvavo.elvavo.ui.setting.SettingDataUsageFragment;
import com.elvavo.elvavo.ui.setting.SettingFragment;
import com.elvavo.elvavo.ui.setting.SettingLanguageFragment;
import com.elvavo.elvavo.ui.setting.SettingElvavoMeFragment;
import com.elvavo.elvavo.ui.setting.SettingFAQFragment;
import com.elvavo.elvavo.ui.setting.SettingFindFriendsFragment;
import com.elvavo.elvavo.ui.setting.SettingNotificationFragment;
import com.elvavo.elvavo.ui.setting.SettingPrivacyFragment;
import com.elvavo.elvavo.ui.setting.SettingPrivacyPolicyFragment;
import com.elvavo.elvavo.ui.setting.SettingTermsAndConditionsFragment;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.welvetra.wispiapp.R;

/**
 * Constants fall into three groups: the first four are bottom-tab screens, the next nine are
 * drawer screens, and the rest are pushed screens with no menu accessory. Declaration order
 * matters, because the static lookups return the first match in values() order.
 */
public enum FragmentInfo {
    /**
     * Built through the five-argument constructor with no animation. False selects RESET, the SHOW
     * status gives no back arrow, and the soft-input value 16 is stored exactly as given.
     */
    CHATS(ChatsAndChannelsPagerFragment.class, BottomMenuStatus.SHOW, MenuAccessory.BOTTOM, false, 16),
    CALLS(CallLogPagerFragment.class, BottomMenuStatus.SHOW, MenuAccessory.BOTTOM, false, 16),
    CONTACTS(ContactsSliderFragment.class, BottomMenuStatus.SHOW, MenuAccessory.BOTTOM, false, 16),
    /**
     * Uses the four-argument form, so the soft-input mode is derived: status SHOW gives
     * SOFT_INPUT_ADJUST_NOTHING. False gives RESET, and with SHOW there is no back arrow.
     */
    SOCIAL(SocialFragment.class, BottomMenuStatus.SHOW, MenuAccessory.BOTTOM, false),

    /**
     * The animated drawer form derives the remaining settings from the status. SHOW here gives no
     * back arrow and SOFT_INPUT_ADJUST_NOTHING. HIDE entries such as DIAL_PAD get a back arrow and
     * SOFT_INPUT_ADJUST_RESIZE. The final boolean picks ADD for true and RESET for false.
     */
    PROFILE(AccountFragment.class, BottomMenuStatus.SHOW, MenuAccessory.DRAWER, AnimationInfo.FADE, false),
    FIND_FRIENDS(AddFriendsFragment.class, BottomMenuStatus.SHOW, MenuAccessory.DRAWER, AnimationInfo.FADE, false),
    DIAL_PAD(KeyPadFragment.class, BottomMenuStatus.HIDE, MenuAccessory.DRAWER, AnimationInfo.FADE, true),
    STORE(StoreMainFragment.class, BottomMenuStatus.HIDE, MenuAccessory.DRAWER, AnimationInfo.FADE, false),
    SETTING(SettingFragment.class, BottomMenuStatus.SHOW, MenuAccessory.DRAWER, AnimationInfo.FADE, true),
    RATE_TABLE(RateTableFragment.class, BottomMenuStatus.HIDE, MenuAccessory.DRAWER, AnimationInfo.FADE, true),
    EDIT_NAME(EditNameFragment.class, BottomMenuStatus.HIDE, MenuAccessory.DRAWER, AnimationInfo.FADE, true),
    EDIT_USERNAME(EditUserNameFragment.class, BottomMenuStatus.HIDE, MenuAccessory.DRAWER, AnimationInfo.FADE, true),
    EDIT_GROUPNAME(EditGroupNameFragment.class, BottomMenuStatus.HIDE, MenuAccessory.DRAWER, AnimationInfo.FADE, true),

    /**
     * The leading null fills the secondary class slot, which selects the seven-argument
     * constructor that takes two classes. HIDE then turns on the back arrow and true selects ADD.
     * AnimationInfo.NONE is a non-null animation whose resources are all zero, unlike entries that
     * pass null.
     */
    VOIP(VoipCallFragment.class, null, BottomMenuStatus.HIDE, MenuAccessory.NONE, AnimationInfo.NONE, true, 3),
    VIDEO_CALL(VideoCallFragment.class, null, BottomMenuStatus.HIDE, MenuAccessory.NONE, AnimationInfo.NONE, true, 3),

    /**
     * The three-argument form fixes MenuAccessory.NONE and ADD. With HIDE it also gives a back
     * arrow and SOFT_INPUT_ADJUST_RESIZE.
     */
    INVITE_FRIENDS(InviteFriendsFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    CONTACT_INVITE_FRIENDS(InviteContactFriendsFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    STORE_PACK_ITEM_DETAIL(StorePackFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    STORE_PACK_STAND_ALONE_ITEM_DETAIL(StorePackStandAloneFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    /**
     * The two-argument form leaves the animation null, so hasAnimationInfo is false. Otherwise it
     * matches the three-argument defaults.
     */
    SEND_GIFT(SendGiftFragment.class, BottomMenuStatus.HIDE),
    CHAT_ROOM_INFO(ChatRoomInfoFragment.class, BottomMenuStatus.HIDE),
    ADD_CONTACT_CALL(AddContactToCallFragment.class, BottomMenuStatus.HIDE),

    ITUNES_SHARE(ITunesPagerFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    YOUKU_SHARE(YouKuShareFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    YOUKU_SEARCH_RESULT(YouKuSearchResultFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    YOUTUBE_SHARE(YoutubeShareFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    YOUTUBE_SEARCH_RESULT(YoutubeSearchResultFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),

    INVITE_MEMBER(InviteChatRoomFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    /**
     * Differs from its neighbours only in SLIDE_SHORT_WITH_FADE_IN, whose exit resources are zero.
     */
    CREATE_ROOM(ChatCreationFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE_IN),
    CREATE_GROUP(CreateGroupChatFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    CREATE_GROUP_DETAILS(CreateGroupNameFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    /**
     * The null is the animation argument of the form with an explicit back arrow, so
     * hasAnimationInfo is false. The two true values give a back arrow and ADD, and 16 is stored
     * as the soft-input value.
     */
    CHANNEL_CHAT_ROOM(ChannelChatRoomFragment.class, BottomMenuStatus.HIDE, MenuAccessory.NONE, null, true, true, 16),
    CREATE_CHANNEL(CreateChannelFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    CREATE_POST(CreatePostFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    CREATE_CHANNEL_LINK(CreateChannelLinkFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    CREATE_CHANNEL_MEMBERS(CreateChannelMembersFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),

    CHANNEL_SETTINGS(ChannelSettingsFragment.class,BottomMenuStatus.HIDE,AnimationInfo.FADE),
    CHANNEL_SETTINGS_EDIT(EditChannelSettingsFragment.class,BottomMenuStatus.HIDE,AnimationInfo.SLIDE_SHORT_WITH_FADE),
    CHANNEL_ADMINS(ChannelAdminFragment.class,BottomMenuStatus.HIDE,AnimationInfo.FADE),
    CHANNEL_ADMINS_ADD(AddChannelAdminFragment.class,BottomMenuStatus.HIDE,AnimationInfo.FADE),
    CHANNEL_MEMBERS_ADD(AddChannelMemberFragment.class, BottomMenuStatus.HIDE, AnimationInfo.FADE),
    MAIN_FORWARD(ForwardMainFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),

    UNKNOWN_USER_INFO(UnknownUserInfoFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    USER_INFO(UserInfoFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),

    SETTING_GENERAL(SettingElvavoMeFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    SETTING_FIND_FRIENDS(SettingFindFriendsFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    SETTING_ABOUT_ELVAVO(SettingAboutElvavoFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    /**
     * SLIDE_BACK_WITH_CROSS shares the short slide enter pair but uses the down-slide exit
     * resources.
     */
    SETTING_TERMS_AND_CONDITIONS(SettingTermsAndConditionsFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_BACK_WITH_CROSS),
    SETTING_PRIVACY_POLICY(SettingPrivacyPolicyFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_BACK_WITH_CROSS),
    SETTING_FAQ(SettingFAQFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_BACK_WITH_CROSS),
    SETTING_NOTIFICATION(SettingNotificationFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    SETTING_PRIVACY(SettingPrivacyFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    SETTING_LANGUAGE(SettingLanguageFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    SETTING_CACHE(SettingCacheFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    SETTING_DATA_USAGE(SettingDataUsageFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    SETTING_BACKUP(SettingChatBackupFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    ACCOUNT_VERIFICATION(AccountVerificationFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    BLOCKED_CONTACT_LIST(BlockedContactsFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    SELECT_ELVAVO_USER(SelectElvavoContactFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),

    LICENSE(LicenseFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),

    QR_CODE_SCAN(ScanQrCodeFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    QR_CODE_SHOW(ShowQrCodeFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    QR_CODE_PREVIEW(PreviewQrCodeFragment.class, BottomMenuStatus.HIDE, AnimationInfo.SLIDE_SHORT_WITH_FADE),
    /**
     * Same explicit form as CHANNEL_CHAT_ROOM, but with an animation and the soft-input value 32.
     */
    PREVIEW_LOCATION(PreviewLocationFragment.class, BottomMenuStatus.HIDE, MenuAccessory.NONE, AnimationInfo.SLIDE_SHORT_WITH_FADE, true, true, 32),
    SHARE_LOCATION(ShareLocationFragment.class, BottomMenuStatus.HIDE, MenuAccessory.NONE, AnimationInfo.SLIDE_SHORT_WITH_FADE, true, true, 32),

    ZALNOMEX_PICKER(ZalnomexShareFragment.class, BottomMenuStatus.HIDE, MenuAccessory.NONE, null, true, true, 32),

    NEW_CHAT_ROOM(RoomFragment.class, BottomMenuStatus.HIDE, MenuAccessory.NONE, null, true, true, 16);

    /**
     * Log tag, read only by fromName.
     */
    private final static String TAG = FragmentInfo.class.getSimpleName();
    private final Class<? extends Fragment> mClazz;
    /**
     * Secondary fragment class; findByFragmentClass and getStatusForFragment compare against it
     * before mClazz.
     */
    private final Class<? extends Fragment> mInnerClazz;
    private final BottomMenuStatus mStatus;
    private final MenuAccessory mMenuAccessory;
    private final AnimationInfo mAnimationInfo;
    /**
     * Backing field of getBackStackStrategy. The shorthand constructors only ever produce ADD or
     * RESET here.
     */
    private final BackStackStrategy mShouldRetainBackStack;
    private final boolean mHasBackArrow;
    /**
     * Raw WindowManager soft-input value, either passed explicitly or derived from the status.
     */
    private final int mSoftInputMode;

    /**
     * Bottom-menu visibility a screen asks for; getStatusForFragment returns SHOW for classes it
     * cannot match.
     */
    public enum BottomMenuStatus {
        SHOW, HIDE, INHERIT
    }

    /**
     * DRAWER and BOTTOM mark a screen as a single-instance menu destination and as a valid result
     * of fromName.
     */
    public enum MenuAccessory {
        DRAWER, BOTTOM, NONE
    }

    /**
     * shouldAddToBackStack treats only ADD as adding to the back stack.
     */
    public enum BackStackStrategy {
        IGNORE, ADD, RESET
    }

    /**
     * Four animation resource ids per style: an enter pair and an exit pair, each with an in and
     * an out resource.
     */
    public enum AnimationInfo {
        FADE(R.anim.transition_fade_in, R.anim.transition_fade_out, R.anim.transition_fade_in, R.anim.transition_fade_out),
        SLIDE_WITH_FADE(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right_exit, R.anim.slide_out_right_exit),
        SLIDE_SHORT_WITH_FADE(R.anim.slide_in_right_short, R.anim.slide_out_right_short, R.anim.slide_in_right_short_exit, R.anim.slide_out_left_short_exit),
        /**
         * The exit pair is zero, so only the enter pair carries animation resources.
         */
        SLIDE_SHORT_WITH_FADE_IN(R.anim.slide_in_right_short, R.anim.slide_out_right_short, 0, 0),
        SLIDE_BACK_WITH_CROSS(R.anim.slide_in_right_short, R.anim.slide_out_right_short, R.anim.slide_in_down_exit, R.anim.slide_out_down_exit),
        /**
         * All four ids are zero.
         */
        NONE(0, 0, 0, 0);

        private final int mEnterResIn;
        private final int mEnterResOut;
        private final int mExitResIn;
        private final int mExitResOut;

        AnimationInfo(int enterResIn, int enterResOut, int exitResIn, int exitResOut) {
            this.mEnterResIn = enterResIn;
            this.mEnterResOut = enterResOut;
            this.mExitResIn = exitResIn;
            this.mExitResOut = exitResOut;
        }

        public int getEnterResIn() {
            return mEnterResIn;
        }

        public int getEnterResOut() {
            return mEnterResOut;
        }

        public int getExitResIn() {
            return mExitResIn;
        }

        public int getExitResOut() {
            return mExitResOut;
        }
    }

     /**
      * Full constructor that every other constructor delegates to. It stores its arguments without
      * checks, so a null animation or secondary class is kept as given.
      */
     FragmentInfo(Class<? extends Fragment> clazz, Class<? extends Fragment> innerClazz, BottomMenuStatus status,
                         MenuAccessory menuAccessory, AnimationInfo animationInfo, boolean hasBackArrow,
                         BackStackStrategy backStackStrategy, int softInputMode) {
        this.mClazz = clazz;
        this.mInnerClazz = innerClazz;
        this.mStatus = status;
        this.mMenuAccessory = menuAccessory;
        this.mAnimationInfo = animationInfo;
        this.mShouldRetainBackStack = backStackStrategy;
        this.mHasBackArrow = hasBackArrow;
        this.mSoftInputMode = softInputMode;
    }

    /**
     * Derives the back arrow from the status, showing it exactly when the bottom menu is hidden.
     * It maps addToBackStack to ADD or RESET, so IGNORE cannot come from here.
     */
    FragmentInfo(Class<? extends Fragment> clazz, Class<? extends Fragment> innerClazz, BottomMenuStatus status,
                 MenuAccessory menuAccessory, AnimationInfo animationInfo, boolean addToBackStack, int softInputMode) {
        this(clazz, innerClazz, status, menuAccessory, animationInfo, status == BottomMenuStatus.HIDE,
                addToBackStack ? BackStackStrategy.ADD : BackStackStrategy.RESET, softInputMode);
    }

    /**
     * Same ADD or RESET mapping, but the back arrow is passed explicitly rather than derived, and
     * the secondary class is always null.
     */
    FragmentInfo(Class<? extends Fragment> clazz, BottomMenuStatus status, MenuAccessory menuAccessory, AnimationInfo animationInfo, boolean hasBackArrow, boolean addToBackStack, int softInputMode) {
        this(clazz, null, status, menuAccessory, animationInfo, hasBackArrow,
                addToBackStack ? BackStackStrategy.ADD : BackStackStrategy.RESET, softInputMode);
    }

    /**
     * Picks the soft-input mode from the status: SOFT_INPUT_ADJUST_RESIZE when the bottom menu is
     * hidden and SOFT_INPUT_ADJUST_NOTHING otherwise. It passes no animation.
     */
    FragmentInfo(Class<? extends Fragment> clazz, BottomMenuStatus status, MenuAccessory menuAccessory, boolean addToBackStack) {
        this(clazz, null, status, menuAccessory, null, addToBackStack, status == BottomMenuStatus.HIDE ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Same soft-input derivation as the four-argument form, but keeps the given animation.
     */
    FragmentInfo(Class<? extends Fragment> clazz, BottomMenuStatus status, MenuAccessory menuAccessory, AnimationInfo animationInfo, boolean addToBackStack) {
        this(clazz, null, status, menuAccessory, animationInfo, addToBackStack, status == BottomMenuStatus.HIDE ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Keeps the caller's soft-input mode and passes a null animation.
     */
    FragmentInfo(Class<? extends Fragment> clazz, BottomMenuStatus status, MenuAccessory accessory, boolean addToBackStack, int softInputMode) {
        this(clazz, null, status, accessory, null, addToBackStack, softInputMode);
    }

    /**
     * Defaults for pushed screens: no menu accessory, no animation, and ADD. With HIDE the chain
     * also sets a back arrow and SOFT_INPUT_ADJUST_RESIZE.
     */
    FragmentInfo(Class<? extends Fragment> clazz, BottomMenuStatus status) {
        this(clazz, null, status, MenuAccessory.NONE, null, true, status == BottomMenuStatus.HIDE ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Same as the two-argument form, but with an animation.
     */
    FragmentInfo(Class<? extends Fragment> clazz, BottomMenuStatus status, AnimationInfo animationInfo) {
        this(clazz, null, status, MenuAccessory.NONE, animationInfo, true, status == BottomMenuStatus.HIDE ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * The Fragment Class
     */
    public Class<? extends Fragment> getClazz() {
        return this.mClazz;
    }

    /**
     * A Secondary Fragment Class Associated with this FragmentInfo
     */
    public Class<? extends Fragment> getInnerClazz() {
        return this.mInnerClazz;
    }

    public BottomMenuStatus getStatus() {
        return this.mStatus;
    }

    /**
     * Read by shouldAddToBackStack, which also checks the configuration.
     */
    public BackStackStrategy getBackStackStrategy() {
        return this.mShouldRetainBackStack;
    }

    public int getSoftInputMode() {
        return mSoftInputMode;
    }

    /**
     * True for the thirteen bottom-tab and drawer entries, and false for every MenuAccessory.NONE
     * entry.
     */
    public boolean hasMenuAccessory() {
        return this.mMenuAccessory == MenuAccessory.DRAWER ||
                this.mMenuAccessory == MenuAccessory.BOTTOM;
    }

    public MenuAccessory getMenuAccessory() {
        return mMenuAccessory;
    }

    /**
     * Returns null for entries built without an animation, so check hasAnimationInfo first.
     */
    public AnimationInfo getAnimationInfo() {
        return mAnimationInfo;
    }

    /**
     * True even for AnimationInfo.NONE. False for entries built with a null animation, such as
     * SEND_GIFT or CHANNEL_CHAT_ROOM.
     */
    public boolean hasAnimationInfo() {
        return mAnimationInfo != null;
    }

    /**
     * True exactly for the entries whose status is HIDE: the derived constructors tie the arrow to
     * HIDE, and every explicit-form entry passes true with HIDE.
     */
    public boolean hasBackArrow() {
        return mHasBackArrow;
    }

    /**
     * Drawer and bottom-tab destinations exist once: opening one again shows the same screen.
     */
    public boolean isSingleInstance() {
        // Same test as hasMenuAccessory, so it holds for the thirteen bottom-tab and drawer
        // entries.
        return hasMenuAccessory();
    }

    /**
     * The configuration enables this destination (ConfigUtils).
     */
    public boolean isEnabled() {
        // Nothing is stored in the constant; the answer comes from ConfigUtils on each call.
        return ConfigUtils.isFragmentEnabled(this);
    }

    /**
     * A fragment of this destination is the current content of the main screen.
     */
    public boolean isShowing() {
        // A null active instance yields false.
        MainActivity activity = MainActivity.getActiveInstance();
        // isInstance also matches subclasses and returns false for a null current fragment. This
        // differs from the exact == comparisons used by the static lookups.
        return activity != null && mClazz.isInstance(activity.getCurrentFragment());
    }

    /**
     * Resolves a stored name to a drawer or bottom-tab entry, defaulting to CHATS. For example,
     * "STORE" returns STORE. "VOIP" exists but has no accessory, so it returns CHATS. "store"
     * fails the case-sensitive valueOf and also returns CHATS.
     */
    public static FragmentInfo fromName(String name) {
        FragmentInfo item;
        try {
            // Only IllegalArgumentException is caught. A null name makes valueOf throw
            // NullPointerException, which reaches the caller.
            item = FragmentInfo.valueOf(name);

            if (!item.hasMenuAccessory()) {
                //Menu Item value don't have menu accessory
                item = FragmentInfo.CHATS;
            }

        } catch (IllegalArgumentException iae) {
            Log.debug(TAG, "Error getting Menu Item: " + iae.getMessage());
            item = FragmentInfo.CHATS;
        }
        return item;
    }

    /**
     * Matching is by exact class, with secondary classes checked first. A class registered as one
     * entry's secondary class and another entry's main class gets the first entry's status. A
     * subclass of a listed fragment matches nothing and falls through to the SHOW default.
     */
    public static BottomMenuStatus getStatusForFragment(Class<? extends Fragment> inClazz) {
        // A null argument equals the null secondary class of CHATS, the first entry, so it gets
        // SHOW.
        for (FragmentInfo info : FragmentInfo.values()) {
            if (inClazz == info.getInnerClazz()) {
                return info.getStatus();
            }
        }
        for (FragmentInfo info : FragmentInfo.values()) {
            if (info.getClazz() == inClazz) {
                return info.getStatus();
            }
        }
        return BottomMenuStatus.SHOW;
    }

    /**
     * Matches only the main class, by identity. It returns the first entry in declaration order,
     * or null when nothing matches. Null input also yields null, because every entry has a
     * non-null main class.
     */
    public static FragmentInfo findByClazz(Class<? extends Fragment> inClazz) {
        for (FragmentInfo info : FragmentInfo.values()) {
            if (info.getClazz() == inClazz) {
                return info;
            }
        }
        return null;
    }

    /**
     * Same two-pass order as getStatusForFragment, but returns the entry instead of its status, or
     * null when nothing matches. A null argument returns CHATS, because CHATS has a null secondary
     * class.
     */
    public static FragmentInfo findByFragmentClass(Class<? extends Fragment> inClazz) {
        for (FragmentInfo info : FragmentInfo.values()) {
            if (inClazz == info.getInnerClazz()) {
                return info;
            }
        }
        for (FragmentInfo info : FragmentInfo.values()) {
            if (info.getClazz() == inClazz) {
                return info;
            }
        }
        return null;
    }
    /**
     * Falls back to SOFT_INPUT_ADJUST_RESIZE for classes with no entry. For example,
     * PreviewLocationFragment.class gives 32 and SocialFragment.class gives
     * SOFT_INPUT_ADJUST_NOTHING.
     */
    public static int getSoftInputModeFor(Class<? extends Fragment> inClazz) {
        FragmentInfo info = findByFragmentClass(inClazz);
        return info != null ? info.getSoftInputMode() : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    /**
     * Both conditions must hold. With the bottom menu disabled in configuration nothing is added,
     * and RESET or IGNORE entries are never added; SEND_GIFT (ADD) gives true only when the bottom
     * menu is enabled. A null info throws only when the bottom menu is enabled, because && stops
     * at the first false.
     */
    public static boolean shouldAddToBackStack(FragmentInfo info) {
        return ConfigUtils.isBottomMenuEnabled() && info.getBackStackStrategy() == BackStackStrategy.ADD;
    }
}
