/*
 * Turns UI choices into analytics events. Each nested class groups static lookups that map one
 * screen-specific input to a constant from EventCategories: a chat room style position, a post
 * content type, an emoticon or tab index, a share panel type, a menu row id, or an attachment
 * event code. Apart from fromChatRoomStyle, which reads a resource array and rebuilds the shared
 * enabledStyles list on each call, the lookups keep no state. Inputs without a mapping raise
 * IllegalArgumentException, except out-of-range style positions, which fall back to the first chat
 * room style.
 */
package com.elvavo.elvavo.utils.analytics;

import android.content.Context;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.welvetra.wispiapp.R;
import java.util.ArrayList;
import java.util.List;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;

public final class EventFactory {

    public static final class ChatRoom {
        /**
         * Static, so it is shared by all callers and replaced on every call that has a context; it
         * holds only the list built by the latest such call.
         */
        private static List<EventCategories.Navigation.Single> enabledStyles;

        /**
         * Resolves a position within the enabled styles only. Example: flags [true, false, true]
         * give [chatRoomStyles[0], chatRoomStyles[2]]; position 1 returns chatRoomStyles[2], while
         * position 2 or -1 is out of range and returns chatRoomStyles[0], whether or not that
         * style is enabled.
         */
        public static IAnalyticsEvent fromChatRoomStyle(Context context, int position) {
            if (context != null) {
                // Only the styles flagged as enabled count towards the position
                enabledStyles = new ArrayList<>();
                // Entry pos of this array pairs with chatRoomStyles[pos], so the array must be no
                // longer than chatRoomStyles for the indexing below to stay in bounds.
                String[] enabledStylesValues = context.getResources().getStringArray(R.array.chat_room_styles_enabled);
                for (int pos = 0; pos < enabledStylesValues.length; pos++) {
                    // Boolean.valueOf yields true only for the text "true" in any letter case; any
                    // other value, null included, leaves that style out.
                    if (Boolean.valueOf(enabledStylesValues[pos]))
                        enabledStyles.add(EventCategories.Navigation.Single.chatRoomStyles[pos]);
                }
                if (position >= 0 && position < enabledStyles.size())
                    return enabledStyles.get(position);
                else
                    return EventCategories.Navigation.Single.chatRoomStyles[0];
            } else {
                // The enabled flags come from the context's resources, so without a context no
                // position can be resolved.
                throw new IllegalArgumentException("Context is null. Can't log event.");
            }
        }

        /**
         * A null postData fails with NullPointerException on the first getContentType call; a null
         * content type is rejected with IllegalArgumentException before the switch.
         */
        public static IAnalyticsEvent fromContentType(PostData postData) {
            if (postData.getContentType() == null) {
                throw new IllegalArgumentException("ContentType is null. Can't log event.");
            } else {
                return switch (postData.getContentType()) {
                    case normal -> EventCategories.EditMode.Single.editButtonPost;
                    case sticker -> EventCategories.EditMode.Single.editButtonStickers;
                    case animation -> EventCategories.EditMode.Single.editButtonAnimations;
                    case voice_sticker -> EventCategories.EditMode.Single.editButtonVoiceEffects;
                    case image -> EventCategories.EditMode.Single.editButtonImage;
                    case audio -> EventCategories.EditMode.Single.editButtonAudio;
                    case video -> EventCategories.EditMode.Single.editButtonVideo;
                    case ephemeral -> EventCategories.EditMode.Single.editButtonEphemeral;
                    case youtube -> EventCategories.EditMode.Single.editButtonYoutube;
                    case itunes -> EventCategories.EditMode.Single.editButtonItunes;
                    case file -> EventCategories.EditMode.Single.editButtonFile;
                    case zalnomex -> EventCategories.EditMode.Single.editButtonZalnomex;
                    case location -> EventCategories.EditMode.Single.editButtonLocation;
                    // Reached by any content type constant not listed above.
                    default ->
                            throw new IllegalArgumentException("ContentType is unknown. Can't log event.");
                };
            }
        }
    }

    public static final class Input {
        /**
         * Ids 0 to 3 each map to one emoticon event; any other id throws.
         */
        public static IAnalyticsEvent fromEmoticon(int id) {
            return switch (id) {
                case 0 -> EventCategories.Chat.Single.emoticonStandard;
                case 1 -> EventCategories.Chat.Single.emoticonJellyfish;
                case 2 -> EventCategories.Chat.Single.emoticonCat;
                case 3 -> EventCategories.Chat.Single.emoticonRabbit;
                default -> throw new IllegalArgumentException("Emoticon is unknown. Can't log event.");
            };
        }

        /**
         * The sticker, animation and voice sticker panels log featureButton events, not editButton
         * ones. Switching on a null type throws NullPointerException rather than reaching default.
         */
        public static IAnalyticsEvent fromSharePanel(final SharePanelType type) {
            return switch (type) {
                case emoticon -> EventCategories.EditMode.Single.editButtonEmoticon;
                case recent -> EventCategories.EditMode.Single.editButtonRecent;
                case sticker -> EventCategories.EditMode.Single.featureButtonStickers;
                case animation -> EventCategories.EditMode.Single.featureButtonAnimations;
                case voice_sticker -> EventCategories.EditMode.Single.featureButtonVoiceEffects;
                default -> throw new IllegalArgumentException("SharePanelType is unknown. Can't log event.");
            };
        }
    }

    public static final class Main {
        public static IAnalyticsEvent fromMenuItem(int id) {
            return switch (id) {
                // Both the profile row and the user account row log the same account event.
                case R.id.profile_row, R.id.user_account_row -> EventCategories.Navigation.Single.account;
                case R.id.add_friends_row -> EventCategories.Navigation.Single.addFriends;
                case R.id.rates_table_row -> EventCategories.Navigation.Single.rates;
                case R.id.store_row -> EventCategories.Navigation.Single.store;
                case R.id.settings_row -> EventCategories.Navigation.Single.settings;
                case R.id.keypad_row -> EventCategories.Navigation.Single.keypad;
                default -> throw new IllegalArgumentException("MenuItemId is unknown. Can't log event.");
            };
        }
    }

    public static final class Room {
        // Maps the attachment event type codes of the chat room to their events
        public static IAnalyticsEvent fromEventType(final int type) {
            // Codes 3405 to 3412 map one to one onto attachment panel events; any other code
            // throws.
            return switch (type) {
                case 3405 -> EventCategories.AttachmentsPanel.Single.location;
                case 3406 -> EventCategories.AttachmentsPanel.Single.file;
                case 3407 -> EventCategories.AttachmentsPanel.Single.camera;
                case 3408 -> EventCategories.AttachmentsPanel.Single.gallery;
                case 3409 -> EventCategories.AttachmentsPanel.Single.music;
                case 3410 -> EventCategories.AttachmentsPanel.Single.shred;
                case 3411 -> EventCategories.AttachmentsPanel.Single.webVideo;
                case 3412 ->
                        EventCategories.AttachmentsPanel.Single.preview;
                default -> throw new IllegalArgumentException("EventType is unknown. Can't log event.");
            };
        }
    }

    public static final class Store {
        /**
         * Indexes 0 to 3 each map to one store icon event; any other index throws.
         */
        public static IAnalyticsEvent fromTab(int index) {
            return switch (index) {
                case 0 -> EventCategories.VirtualStore.Single.homeIconSelected;
                case 1 -> EventCategories.VirtualStore.Single.stickersIconSelected;
                case 2 -> EventCategories.VirtualStore.Single.animationsIconSelected;
                case 3 -> EventCategories.VirtualStore.Single.soundsStickerIconSelected;
                default -> throw new IllegalArgumentException("Tab is unknown. Can't log event.");
            };
        }
    }
}
