/*
 * Combines the Callback interfaces of five composers into one type, so the layout's Callback,
 * which extends it, can be used as the Callback of any of them through getComposerCallback.
 */
package com.elvavo.elvavo.ui.channel.createpost;

import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelAnimationComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelAudioComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelImageComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelVideoComposer;
import com.elvavo.elvavo.ui.channel.createpost.composer.ChannelVoiceStickerComposer;

public interface ComposersCallback extends ChannelAudioComposer.Callback,
                                           ChannelVoiceStickerComposer.Callback,
                                           ChannelImageComposer.Callback,
                                           ChannelVideoComposer.Callback,
                                           ChannelAnimationComposer.Callback {
}
