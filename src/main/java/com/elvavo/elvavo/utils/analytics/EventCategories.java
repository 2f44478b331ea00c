/*
 * Defines fixed analytics events grouped by category. Each category is a nested class extending
 * SingleEvent: usually a Single class inside an empty holder, or IM directly. Its getCategory
 * override returns the category name, and its public static final constants each pass a short
 * event key and a readable label to the SingleEvent constructor. Callers pick a constant such as
 * Chat.Single.photoShare and use it wherever a SingleEvent is expected. Categories share no state
 * and need no call order; each group's constants are built when its class is first initialized.
 */
package com.elvavo.elvavo.utils.analytics;

/**
 * Final and holding only nested types, so it acts as a namespace. Each group's category string
 * lives in that group's getCategory override, not in the constants themselves.
 */
public final class EventCategories {

    /**
     * Empty holder; the Account events are declared in Account.Single.
     */
    public static class Account {

        /**
         * Account events. The constructor has package access, so new Account events can only be
         * created by code in com.elvavo.elvavo.utils.analytics.
         */
        public static final class Single extends SingleEvent {
            /**
             * Passes the event key (first argument) and the readable label (second) straight to
             * SingleEvent. Single declares no instance fields, so the category is not stored per
             * event but comes from the override below.
             */
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                // Fixed per class rather than per instance, so every Account.Single reports
                // "Account" whatever key it was built with.
                return "Account";
            }

            /**
             * Keys are lower snake case and labels are title case; for example, balanceSelection
             * carries key balance_selection and label Balance Selection.
             */
            public static final Single balanceSelection = new Single("balance_selection", "Balance Selection");
            public static final Single verifyUser = new Single("verify_user", "Verify User");
            public static final Single status = new Single("status", "Status");
            public static final Single gender = new Single("gender", "Gender");
            public static final Single age = new Single("age", "Age");
            public static final Single email = new Single("email", "Email");
            public static final Single mobileNumber = new Single("mobile_number", "Mobile Number");
            /**
             * ageOk and ageDelete have their own keys, separate from the age key, so each is a
             * distinct event under the same category.
             */
            public static final Single ageOk = new Single("age_ok", "Age OK");
            public static final Single ageDelete = new Single("age_delete", "Age Delete");
        }
    }

    /**
     * Empty holder; the Application events are declared in Application.Single.
     */
    public static class Application {

        /**
         * Events reported under "Application". These constants are created when this nested class
         * is first initialized, independently of the other categories' Single classes.
         */
        public static final class Single extends SingleEvent {
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                return "Application";
            }

            public static final Single appBackground = new Single("app_background", "Application background");
            public static final Single appForeground = new Single("app_foreground", "Application foreground");
            /**
             * appLaunched and appLaunchedFirst carry different keys, so a first launch is a
             * separate event from a regular launch; which one is used is up to the caller.
             */
            public static final Single appLaunched = new Single("app_launched", "Application launched");
            /**
             * Keys here are abbreviated (cntn_btn_splash_page, regist_process) while labels spell
             * the meaning out. Editing the first string changes the eventName passed to
             * SingleEvent; editing the second changes only the label.
             */
            public static final Single continueButtonSplash = new Single("cntn_btn_splash_page", "Continue button on Main Splash page");
            public static final Single registrationProcess = new Single("regist_process", "Registration Process");
            public static final Single appLaunchedFirst = new Single("app_launched_first", "Application Launched (1st time)");
        }
    }

    /**
     * Empty holder; the panel events are declared in AttachmentsPanel.Single.
     */
    public static class AttachmentsPanel {

        /**
         * Attachments panel events, with category "Attachments Panel", which contains a space,
         * unlike "ElvavoMe" or "VoiceCall".
         */
        public static final class Single extends SingleEvent {
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                return "Attachments Panel";
            }


            /**
             * Every key in this group starts with attch_panel_ while the labels drop that prefix;
             * webVideo's key ends in _video, not _web_video.
             */
            public static final Single preview = new Single("attch_panel_preview", "Preview");
            public static final Single camera = new Single("attch_panel_camera", "Camera");
            public static final Single gallery = new Single("attch_panel_gallery", "Gallery");
            public static final Single file = new Single("attch_panel_file", "File");
            public static final Single shred = new Single("attch_panel_shred", "Shred");
            public static final Single location = new Single("attch_panel_location", "Location");
            public static final Single webVideo = new Single("attch_panel_video", "Web Video");
            public static final Single music = new Single("attch_panel_music", "Music");
        }
    }

    /**
     * Empty holder; the Chat events are declared in Chat.Single.
     */
    public static class Chat {

        /**
         * Chat events under "Chat"; the constants cover emoticons, media sharing, location sharing
         * and a contact chat count.
         */
        public static final class Single extends SingleEvent {
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                return "Chat";
            }

            public static final Single emoticon = new Single("emoticon", "Emoticon");
            /**
             * The emoticon variants share the emoticon_ prefix: the plain emoticon key is the
             * generic event, and emoticon_standard, emoticon_jellyfish, emoticon_cat and
             * emoticon_rabbit name specific sets.
             */
            public static final Single emoticonStandard = new Single("emoticon_standard", "Emoticon - Standard");
            public static final Single multiMediaShare = new Single("multi_media_share", "Multi media share");
            public static final Single contactChatCount = new Single("contact_chat_count", "Contact chat count");
            /**
             * photoShare, photoShareGallery and photoShareCamera are three distinct keys, so the
             * caller chooses between the generic event and the source-specific ones.
             */
            public static final Single photoShareGallery = new Single("photo_share_gallery", "Photo share (Gallery)");
            public static final Single photoShareCamera = new Single("photo_share_camera", "Photo share (Camera)");
            public static final Single emoticonJellyfish = new Single("emoticon_jellyfish", "Emoticon - Jellyfish");
            public static final Single locationSharing = new Single("location_sharing", "Location sharing");
            public static final Single emoticonCat = new Single("emoticon_cat", "Emoticon - Cat");
            public static final Single emoticonRabbit = new Single("emoticon_rabbit", "Emoticon - Rabbit");
            public static final Single photoShare = new Single("photo_share", "Photo share");
            /**
             * videoShare has no gallery or camera variants, unlike photoShare, and multiMediaShare
             * is a separate key again.
             */
            public static final Single videoShare = new Single("video_share", "Video share");
        }
    }

    /**
     * Empty holder; the invite events are declared in EarnCredit.Single.
     */
    public static class EarnCredit {

        /**
         * Invite events under "Earn Credit"; only the SMS and email channels are declared.
         */
        public static final class Single extends SingleEvent {
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                return "Earn Credit";
            }

            /**
             * The labels here start in lower case ("invite by SMS"), unlike those of the other
             * categories; the text is passed as written.
             */
            public static final Single inviteBySms = new Single("invite_by_sms", "invite by SMS");
            public static final Single inviteByEmail = new Single("invite_by_email", "invite by Email");
        }
    }

    /**
     * Empty holder; the edit-mode events are declared in EditMode.Single.
     */
    public static class EditMode {

        /**
         * Edit-mode events under "Edit Mode", covering edit buttons, feature buttons and the
         * media-type edit buttons.
         */
        public static final class Single extends SingleEvent {
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                return "Edit Mode";
            }

            public static final Single editButtonPost = new Single("edit_btn_emoticon", "Edit Button - Post");
            public static final Single editButtonEmoticon = new Single("edit_btn_emoticon", "Edit Button - Emoticon");
            public static final Single editButtonStickers = new Single("edit_btn_stickers", "Edit Button - Stickers");
            public static final Single editButtonRecent = new Single("edit_btn_stickers", "Edit Button - Recent");
            /**
             * The featureButton constants use the feature_btn_ prefix and each has an editButton
             * counterpart by name, for stickers, animations and voice effects.
             */
            public static final Single featureButtonStickers = new Single("feature_btn_stickers", "Features button - Stickers");
            public static final Single editButtonAnimations = new Single("", "Edit Button - Animations");
            public static final Single featureButtonAnimations = new Single("feature_btn_animations", "Features button - Animations");
            public static final Single editButtonVoiceEffects = new Single("edit_btn_voice_effects", "Edit Button - VoiceEffects");
            public static final Single featureButtonVoiceEffects = new Single("feature_btn_voice_effects", "Features button - VoiceEffects");
            /**
             * Media-type edit buttons, one per kind of content; each key is edit_btn_ plus the
             * type in lower case, for example edit_btn_image.
             */
            public static final Single editButtonImage = new Single("edit_btn_image", "Edit button - Image");
            public static final Single editButtonAudio = new Single("edit_btn_audio", "Edit button - Audio");
            public static final Single editButtonVideo = new Single("edit_btn_video", "Edit button - Video");
            public static final Single editButtonEphemeral = new Single("edit_btn_ephemeral", "Edit button - Ephemeral");
            public static final Single editButtonYoutube = new Single("edit_btn_youtube", "Edit button - Youtube");
            public static final Single editButtonItunes = new Single("edit_btn_itunes", "Edit button - Itunes");
            public static final Single editButtonFile = new Single("edit_btn_file", "Edit button - File");
            public static final Single editButtonZalnomex = new Single("edit_btn_zalnomex", "Edit button - Zalnomex");
            public static final Single editButtonLocation = new Single("edit_btn_location", "Edit button - Location");
        }
    }

    /**
     * Empty holder; the ElvavoMe events are declared in ElvavoMe.Single.
     */
    public static class ElvavoMe {

        /**
         * ElvavoMe events, all reported under "ElvavoMe".
         */
        public static final class Single extends SingleEvent {
            /**
             * Package-access constructor, as in the other groups, so ElvavoMe events can only be
             * added from within this package.
             */
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                // Every constant below reports this category, including those whose keys start
                // with maaiime_.
                return "ElvavoMe";
            }

            /**
             * Keys here use elvavo_me_, maaiime_ or no prefix at all (save), so look events up by the exact
             * key, not the field name.
             */
            public static final Single elvavoMeView = new Single("elvavo_me_view", "ElvavoMe View");
            public static final Single save = new Single("save", "Save");
            /**
             * cancel, delete and create share the maaiime_ prefix, and recordButton's key is
             * maaiime_record, without the _button that its field name and label carry.
             */
            public static final Single cancel = new Single("maaiime_cancel", "Cancel");
            public static final Single delete = new Single("maaiime_delete", "Delete");
            public static final Single create = new Single("maaiime_create", "Create");
            public static final Single recordButton = new Single("maaiime_record", "Record Button");
            /**
             * retake and done use the elvavo_me_ prefix, like elvavoMeView, rather than maaiime_.
             */
            public static final Single retake = new Single("elvavo_me_retake", "Retake");
            public static final Single done = new Single("elvavo_me_done", "Done");
        }
    }

    /**
     * Empty holder; the failure events are declared in FileSharing.Single.
     */
    public static class FileSharing {

        /**
         * Failure events under "File sharing", with a lower-case s, unlike the title-case
         * categories.
         */
        public static final class Single extends SingleEvent {
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                return "File sharing";
            }

            /**
             * Upload and download failures are separate keys, so each direction is its own event.
             */
            public static final Single fileUploadFailure = new Single("file_upload_failure", "File upload failure");
            public static final Single fileDownloadFailure = new Single("file_download_failure", "File download failure");
        }
    }

    /**
     * Unlike the other categories, IM extends SingleEvent directly instead of nesting a Single
     * class, so callers write EventCategories.IM.reconnection rather than going through a Single
     * class.
     */
    public static final class IM extends SingleEvent {
        /**
         * Protected, but IM is final so no subclass can use it; in Java, protected also grants
         * package access, so only code in this package can create new IM events.
         */
        protected IM(String eventName, String params) {
            super(eventName, params);
        }

        @Override
        public String getCategory() {
            // Category name for the three connection and messaging events below.
            return "IM";
        }

        /**
         * Keys are im_ plus a short code (reconn, conn_failover, msg_failure), while the labels
         * write the words out in full.
         */
        public static final IM reconnection = new IM("im_reconn", "IM reconnection");
        public static final IM connectionFailover = new IM("im_conn_failover", "IM connection failover");
        public static final IM messageSendingFailure = new IM("im_msg_failure", "IM message sending failure");
    }

    /**
     * Empty holder; the navigation events are declared in Navigation.Single.
     */
    public static class Navigation {

        /**
         * Navigation events under "Navigation", including the two indexed arrays of theme and
         * style events.
         */
        public static final class Single extends SingleEvent {
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                return "Navigation";
            }

            /**
             * Several keys here (account, settings, contacts, store) equal their field names.
             * Navigation.Single.account is a single event under "Navigation" and is unrelated to
             * the Account category.
             */
            public static final Single account = new Single("account", "Account");
            public static final Single addFriends = new Single("add_friends", "Add Friends");
            public static final Single settings = new Single("settings", "Settings");
            public static final Single chatsAdd = new Single("chats_add", "Chats - Add");
            public static final Single channelsAdd = new Single("channels_add", "Channels - Add");
            public static final Single keypad = new Single("keypad", "Keypad");
            public static final Single store = new Single("store", "Store");
            public static final Single earnCredit = new Single("earn_credit", "Earn Credit");
            public static final Single rates = new Single("rates", "Rates");
            /**
             * The key sel_gr_info_chat is abbreviated and orders its words differently from the
             * field name selectGroupInfoPage.
             */
            public static final Single selectGroupInfoPage = new Single("sel_gr_info_chat", "Select info page in Group chatroom");
            /**
             * The key writes "and" as and, while the label uses an ampersand.
             */
            public static final Single leaveAndDelete = new Single("leave_and_del", "Leave & Delete");
            public static final Single contacts = new Single("contacts", "Contacts");
            /**
             * Nine entries indexed by theme number: index 0 is the unknown theme, and indices 1 to
             * 8 give sel_gr_chat_theme_1 to sel_gr_chat_theme_8, so groupChatThemes[3] is the
             * theme 3 event. An index below 0 or above 8 throws ArrayIndexOutOfBoundsException;
             * the array does not fall back to index 0 by itself.
             */
            public static final Single[] groupChatThemes = new Single[] {
                    new Single("sel_gr_chat_theme_unkn", "Select group chat theme unknown"),
                    new Single("sel_gr_chat_theme_1", "Select group chat theme 1"),
                    new Single("sel_gr_chat_theme_2", "Select group chat theme 2"),
                    new Single("sel_gr_chat_theme_3", "Select group chat theme 3"),
                    new Single("sel_gr_chat_theme_4", "Select group chat theme 4"),
                    new Single("sel_gr_chat_theme_5", "Select group chat theme 5"),
                    new Single("sel_gr_chat_theme_6", "Select group chat theme 6"),
                    new Single("sel_gr_chat_theme_7", "Select group chat theme 7"),
                    new Single("sel_gr_chat_theme_8", "Select group chat theme 8")
            };

            /**
             * One per entry of R.array.chat_room_styles (classic, ocean, night), in the same order.
             */
            public static final Single[] chatRoomStyles = new Single[] {
                    new Single("sel_chat_style_classic", "Select chat room style classic"),
                    new Single("sel_chat_style_ocean", "Select chat room style ocean"),
                    new Single("sel_chat_style_night", "Select chat room style night")
            };
        }
    }

    /**
     * Empty holder; the share events are declared in Share.Single.
     */
    public static class Share {

        /**
         * Share events under "Share".
         */
        public static final class Single extends SingleEvent {
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                return "Share";
            }

            /**
             * share is the generic event; externalApps, forward and cancel use share_-prefixed
             * keys for the specific actions.
             */
            public static final Single share = new Single("share", "Share");
            public static final Single externalApps = new Single("share_external_apps", "External Apps");
            public static final Single forward = new Single("share_forward", "Forward");
            /**
             * Has a different key and category from ElvavoMe's cancel ("maaiime_cancel"), so the two are
             * recorded separately.
             */
            public static final Single cancel = new Single("share_cancel", "Cancel");
            /**
             * These keys start with maaiime_ but are reported under "Share", not "ElvavoMe".
             */
            public static final Single forwardSuccess = new Single("maaiime_forward_success", "ElvavoMe Forward Success");
            /**
             * forwardFailed pairs with forwardSuccess, so each outcome of a forward is its own key
             * rather than one key with a result.
             */
            public static final Single forwardFailed = new Single("maaiime_forward_failed", "ElvavoMe Forward Failed");
        }
    }

    /**
     * Empty holder; the store events are declared in VirtualStore.Single.
     */
    public static class VirtualStore {

        /**
         * Store icon selections under "Virtual Store"; each key ends in _icn_sel.
         */
        public static final class Single extends SingleEvent {
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                return "Virtual Store";
            }

            /**
             * homeIconSelected's key starts with elvavo_credits rather than home, so here the key
             * and the field name differ.
             */
            public static final Single homeIconSelected = new Single("elvavo_credits_icn_sel", "Home Icon Selected");
            public static final Single stickersIconSelected = new Single("stickers_icn_sel", "Stickers Icon Selected");
            /**
             * animationsIconSelected uses the abbreviation anim in its key, while
             * soundsStickerIconSelected spells its name out.
             */
            public static final Single animationsIconSelected = new Single("anim_icn_sel", "Animations Icon Selected");
            public static final Single soundsStickerIconSelected = new Single("sounds_sticker_icn_sel", "Sounds sticker Icon Selected");
        }
    }

    /**
     * Empty holder; the call events are declared in VoiceCall.Single.
     */
    public static class VoiceCall {

        /**
         * Call events under "VoiceCall", which has no space, unlike "Virtual Store" or "Edit
         * Mode"; the string must match exactly wherever categories are compared.
         */
        public static final class Single extends SingleEvent {
            Single(String eventName, String params) {
                super(eventName, params);
            }

            @Override
            public String getCategory() {
                return "VoiceCall";
            }

            /**
             * dialCallCount and recentCallCount differ only in their prefix (dial_ or recent_),
             * and both are reported under this category.
             */
            public static final Single dialCallCount = new Single("dial_call_count", "Dial calling count");
            public static final Single recentCallCount = new Single("recent_call_count", "Recent calling count");
        }
    }
}
