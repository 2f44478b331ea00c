/*
 * Maps short ASCII emoticons onto drawables already used by the parent category. Typed text such
 * as ":D" or "<3" then shows the same image as its bracketed code. getIcon is inherited, so this
 * category also shows the happy drawable as its icon.
 */
package com.elvavo.elvavo.im.emoticon;

import com.welvetra.wispiapp.R;
import com.vanniktech.emoji.emoji.Emoji;

public class ShortcutCategory extends ElvavoCategory {

    private static final Emoji[] shortcutEmojis = new Emoji[] {
            new Emoji(toCharCodes(":)"), R.drawable.emoji_happy),
            new Emoji(toCharCodes(":))"), R.drawable.emoji_tears_of_joy),
            new Emoji(toCharCodes(":D"), R.drawable.emoji_big_grin),
            new Emoji(toCharCodes(":p"), R.drawable.emoji_tongue),
            new Emoji(toCharCodes(":("), R.drawable.emoji_sad),
            new Emoji(toCharCodes(";("), R.drawable.emoji_crying),
            new Emoji(toCharCodes(":|"), R.drawable.emoji_disappointed),
            new Emoji(toCharCodes(":o"), R.drawable.emoji_shocked),
            new Emoji(toCharCodes(";)"), R.drawable.emoji_wink),
            new Emoji(toCharCodes("<3"), R.drawable.emoji_heart_eyes),
            new Emoji(toCharCodes(":*"), R.drawable.emoji_kissing_heart),
            new Emoji(toCharCodes(":-*"), R.drawable.emoji_kissing_heart),
    };

    @Override
    public Emoji[] getEmojis() {
        return shortcutEmojis;
    }
}
