/*
 * Enumerates the composer kinds a compose menu item can name, plus NO_COMPOSER.
 */
package com.elvavo.elvavo.ui.channel.createpost;

public enum ChannelComposerType {
    TEXT,
    STICKER,
    ANIMATION,
    VOICE_STICKER,
    IMAGE,
    VIDEO,
    MUSIC,
    AUDIO,
    WEB_VIDEO,

    NO_COMPOSER,
}
