package com.elvavo.json;

import android.text.Spanned;

/**
 * Lets the screen showing a JSON message decide how its text and links look.
 */
public interface ElvavoMessageReplacer {
    /**
     * The message text as shown, for example with emoticon codes turned into images.
     */
    Spanned toEmoticonSpanned(String message);

    /**
     * The text shown for a link in place of its raw URL.
     */
    String toReadableString(String url);
}
