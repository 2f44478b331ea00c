/*
 * Each constant names one channel or message operation, in a fixed order. That order also sets
 * each constant's ordinal() and the order in which values() returns the constants.
 */
package com.elvavo.elvavo.debug;

/** API operations offered by ChannelApiDemoActivity */
/*default*/ enum ChannelApiDemoActivity$ApiItem {
    /**
     * Insert new constants at the end. Inserting or reordering them changes the ordinal of every
     * constant that follows, which breaks any code that relies on those positions.
     */
    CreateChannel, RetrieveChannel_Local, RetrieveSpecificChannel,
    RetrieveSubscribedChannel_local, RetrieveSubscribedChannel,
    DeleteChannel, UpdateChannelTitle, UpdateChannelDescription,
    UpdateChannelTheme, UploadChannelIcon, InviteSubscribersAsMember,
    PromoteAdmin, DemoteAdmin, RemoveSubscribers, Subscribe, Unsubscribe,
    SetMuteMode, SetAlertMode, SetSmartNotification,
    RetrieveRecentMessages, RetrieveNextMessages,
    RetrievePrevousMessages, RetrieveMessages,
    RetrieveChannelsUnreadDetail, SuspendChannel,
    ActiveChannel, ReportChannel, PublishTextMessage,
    PublishImageMessage, PublishVideoMessage, PublishAudioMessage,
    PublishYouTubeMessage, PublishITuneMessage, PublishStickerMessage,
    PublishAnimationMessage, PublishVoiceStickerMessage,
    RetrieveRecentMsgAndSave, SyncSubscribedChannel
}
