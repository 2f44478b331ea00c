package com.elvavo.elvavo.utils.asset;

public class VoiceSticker extends Asset {

    /**
     * Throws if the attribute is missing (toString on null) or not numeric.
     */
    public Double getAudioDuration() {
        return Double.valueOf(getAttribute("audioDuration").toString());
    }

    /**
     * Plain concatenation with no separator added.
     */
    public String getRawAudioFileUrl() {
        return getBasePath() + getAttribute("rawAudioFile");
    }

    /**
     * The key the sticker's audio plays under when no other is chosen: its asset id.
     */
    public String getDefaultAudioKey() {
        return getAssetId();
    }
}
