package com.elvavo.elvavo.utils.analytics;

import android.content.Context;

import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

public final class EventFactory$ChatRoom {
    /**
     * Rebuilt on every fromChatRoomStyle call, so it holds only the last computed list.
     */
    private static List<EventCategories$Navigation$Single> enabledStyles;

    /**
     * The position counts only enabled styles. A null context throws instead of logging.
     */
    public static IAnalyticsEvent fromChatRoomStyle(Context context, int position) {
        if (context != null) {
            // Only the styles flagged as enabled count towards the position
            enabledStyles = new ArrayList<>();
            String[] enabledStylesValues = context.getResources().getStringArray(R.array.chat_room_styles_enabled);
            // chatRoomStyles needs at least as many entries as this resource array, or indexing it
            // throws.
            for (int pos = 0; pos < enabledStylesValues.length; pos++) {
                // Boolean.valueOf is true only for "true", ignoring case. Values
                // ["true","false","true"] with position 1 give chatRoomStyles[2].
                if (Boolean.valueOf(enabledStylesValues[pos]))
                    enabledStyles.add(EventCategories$Navigation$Single.chatRoomStyles[pos]);
            }
            // Negative or too-large positions fall back to the first style, even when that style
            // is disabled.
            if (position >= 0 && position < enabledStyles.size())
                return enabledStyles.get(position);
            else
                return EventCategories$Navigation$Single.chatRoomStyles[0];
        } else {
            throw new IllegalArgumentException("Context is null. Can't log event.");
        }
    }

    /**
     * postData itself must not be null.
     */
    public static IAnalyticsEvent fromContentType(PostData postData) {
        if (postData.getContentType() == null) {
            throw new IllegalArgumentException("ContentType is null. Can't log event.");
        } else {
            return switch (postData.getContentType()) {
                case normal -> EventCategories$EditMode$Single.editButtonPost;
                case sticker -> EventCategories$EditMode$Single.editButtonStickers;
                case animation -> EventCategories$EditMode$Single.editButtonAnimations;
                case voice_sticker -> EventCategories$EditMode$Single.editButtonVoiceEffects;
                case image -> EventCategories$EditMode$Single.editButtonImage;
                case audio -> EventCategories$EditMode$Single.editButtonAudio;
                case video -> EventCategories$EditMode$Single.editButtonVideo;
                case ephemeral -> EventCategories$EditMode$Single.editButtonEphemeral;
                case youtube -> EventCategories$EditMode$Single.editButtonYoutube;
                case itunes -> EventCategories$EditMode$Single.editButtonItunes;
                case file -> EventCategories$EditMode$Single.editButtonFile;
                case zalnomex -> EventCategories$EditMode$Single.editButtonZalnomex;
                case location -> EventCategories$EditMode$Single.editButtonLocation;
                // Content types without a case here throw rather than log.
                default ->
                        throw new IllegalArgumentException("ContentType is unknown. Can't log event.");
            };
        }
    }
}
