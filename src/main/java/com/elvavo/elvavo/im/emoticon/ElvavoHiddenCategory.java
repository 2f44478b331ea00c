/*
 * Offers four extra bracketed emojis that are listed only while a configuration flag allows it.
 * Otherwise the category appears with no entries.
 */
package com.elvavo.elvavo.im.emoticon;

import com.elvavo.elvavo.utils.ConfigUtils;
import com.welvetra.wispiapp.R;
import com.vanniktech.emoji.emoji.Emoji;

public class ElvavoHiddenCategory extends ElvavoCategory {

    private static final Emoji[] hiddenEmojis = new Emoji[] {

            new Emoji(toCharCodes("[stare]"), R.drawable.emoji_stare),
            new Emoji(toCharCodes("[mock]"), R.drawable.emoji_mock),
            new Emoji(toCharCodes("[sick]"), R.drawable.emoji_sick_2),
            new Emoji(toCharCodes("[dead]"), R.drawable.emoji_dead),
    };

    @Override
    public Emoji[] getEmojis() {
        // The flag is read on every call rather than once, so a change to the setting shows the
        // next time the library asks for emojis. The hidden case returns an empty array, not null.
        if (!ConfigUtils.isHiddenEmojiShown())
        {
            return new Emoji[] {};
        }
        else
        {
            return hiddenEmojis;
        }
    }
}
