package com.elvavo.elvavo.im.emoticon;

import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.EmojiCategory;

/**
 * The app's emoji set for the emoji library (installed once by ApplicationClass): the bracketed
 * codes such as "[happy]", the hidden codes (empty unless the config shows them) and the text
 * shortcuts such as ":)". The library replaces each code in text with the code's drawable.
 */
public class ElvavoEmojiProvider implements EmojiProvider {

    private final EmojiCategory[] categories = new EmojiCategory[] {
            new ElvavoCategory(),
            new ElvavoHiddenCategory(),
            new ShortcutCategory()
    };

    @Override
    public EmojiCategory[] getCategories() {
        return categories;
    }
}
