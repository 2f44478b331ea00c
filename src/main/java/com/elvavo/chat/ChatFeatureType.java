/*
 * Enumerates chat features, pairing each constant with a dotted string identifier and an integer
 * code, both fixed at declaration and read back through getName and getValue.
 */
package com.elvavo.chat;

public enum ChatFeatureType {
    CALL_AUDIO("com.elvavo.feature.call.audio", 1),
    CALL_VIDEO("com.elvavo.feature.call.video", 2),
    TEXT("com.elvavo.feature.text", 3),
    SHARING_IMAGE("com.elvavo.feature.sharing.image", 4),
    SHARING_AUDIO("com.elvavo.feature.sharing.audio", 5),
    SHARING_VIDEO("com.elvavo.feature.sharing.video", 6),
    SHARING_STICKER("com.elvavo.feature.sharing.sticker", 7),
    SHARING_ANIMATION("com.elvavo.feature.sharing.animation", 8),
    EPHEMERAL("com.elvavo.feature.ephemeral", 9),
    MUC_TEXT("com.elvavo.feature.muc.text", 10),
    MUC_AUDIO("com.elvavo.feature.muc.audio", 11),
    SHARING_ITUNES("com.elvavo.feature.sharing.itunes", 12),
    SHARING_YOUTUBE("com.elvavo.feature.sharing.youtube", 13),
    SHARING_VOICESTICKER("com.elvavo.feature.sharing.sound.effect", 14),
    SHARING_YOUKU("com.elvavo.feature.sharing.youku", 15),
    /**
     * Codes are assigned explicitly rather than by position, so NONE has 0 despite following code
     * 15, the last two jump to 28 and 29, and ordinal() never matches getValue().
     */
    NONE("com.elvavo.feature.none", 0),
    SHARING_LOCATION("com.elvavo.feature.sharing.location", 28),
    SHARING_ZALNOMEX("com.elvavo.feature.sharing.zalnomex", 29)

    ;
    
    /**
     * The dotted identifier, which differs from the constant's own name(); SHARING_VOICESTICKER,
     * for instance, maps to the sound.effect identifier.
     */
    private String name;
    private int value;

    ChatFeatureType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }
    public int getValue() { return value; }
}
