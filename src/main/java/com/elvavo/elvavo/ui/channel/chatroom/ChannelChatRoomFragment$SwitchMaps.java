/*
 * Holds int tables that turn enum constants into small case numbers for switch statements, with
 * one table per enum. Each table is sized to its enum's values().length, indexed by a constant's
 * ordinal, and filled in the static initializer when the class is first used. Constants that are
 * not listed keep 0, which matches no case, so a switch on them goes to its default. Each
 * assignment sits in its own try, so a constant that is missing from the enum at run time only
 * leaves its slot at 0.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelActionType;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.elvavo.elvavo.utils.asset.AssetUtils.AssetType;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.type.ElvavoError;

// Ordinal lookup tables for the enum switches of ChannelChatRoomFragment.
class ChannelChatRoomFragment$SwitchMaps {
    /**
     * MediaType table with PHOTO as 1 and VIDEO as 2. It is the only table allocated at its
     * declaration; the others are allocated in the static block just before they are filled.
     */
    static final int[] $SwitchMap$com$elvavo$elvavo$multiplemediaselect$multimediafolder$MediaType = new int[MediaType.values().length];
    /**
     * AssetType table with Animation as 1 and VoiceSticker as 2.
     */
    static final int[] $SwitchMap$com$elvavo$elvavo$utils$asset$AssetUtils$AssetType;
    /**
     * SharePanelActionType table with SendMessage as 1, PlayAsset as 2 and DeleteAsset as 3.
     */
    static final int[] $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelActionType;
    /**
     * SharePanelType table with emoticon, voice_sticker, animation, sticker and recent numbered 1
     * to 5 in that order.
     */
    static final int[] $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelType;
    /**
     * Its three numbered constants are the same three that the switch in EditPostCallback names.
     * GROUPCHAT_ITEM_NOT_FOUND, for one, reads 0 here.
     */
    static final int[] $SwitchMap$com$elvavo$type$ElvavoError;
    /**
     * Role table with Creator as 1 and Admin as 2. Every other role reads 0.
     */
    static final int[] $SwitchMap$com$elvavo$chat$ElvavoChatMember$Role;
    /**
     * MessageContentType table numbering image, video, normal, audio, ephemeral, itunes,
     * voice_sticker, file and zalnomex from 1 to 9.
     */
    static final int[] $SwitchMap$com$m800$sdk$IM800Message$MessageContentType;

    static {
        try {
            // Example: if PHOTO has ordinal 0, slot 0 becomes 1, and a switch on PHOTO looks up 1
            // and runs the case numbered 1.
            $SwitchMap$com$elvavo$elvavo$multiplemediaselect$multimediafolder$MediaType[MediaType.PHOTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$multiplemediaselect$multimediafolder$MediaType[MediaType.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Each table is created before its entries are written, so the try blocks below index an
        // allocated array. Case numbers start again at 1 in each table.
        $SwitchMap$com$elvavo$elvavo$utils$asset$AssetUtils$AssetType = new int[AssetUtils.AssetType.values().length];
        try {
            $SwitchMap$com$elvavo$elvavo$utils$asset$AssetUtils$AssetType[AssetUtils.AssetType.Animation.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$utils$asset$AssetUtils$AssetType[AssetUtils.AssetType.VoiceSticker.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelActionType = new int[SharePanelActionType.values().length];
        try {
            $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelActionType[SharePanelActionType.SendMessage.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelActionType[SharePanelActionType.PlayAsset.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelActionType[SharePanelActionType.DeleteAsset.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelType = new int[SharePanelType.values().length];
        try {
            $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelType[SharePanelType.emoticon.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelType[SharePanelType.voice_sticker.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelType[SharePanelType.animation.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelType[SharePanelType.sticker.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$elvavo$im$ui$sharepanel$SharePanelType[SharePanelType.recent.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // Only three errors get case numbers. Every other ElvavoError value reads 0 in this table
        // and matches no case.
        $SwitchMap$com$elvavo$type$ElvavoError = new int[ElvavoError.values().length];
        try {
            $SwitchMap$com$elvavo$type$ElvavoError[ElvavoError.NO_ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$type$ElvavoError[ElvavoError.NETWORK_NOT_AVAILABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$type$ElvavoError[ElvavoError.ITEM_NOT_FOUND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$elvavo$chat$ElvavoChatMember$Role = new int[ElvavoChatMember.Role.values().length];
        try {
            $SwitchMap$com$elvavo$chat$ElvavoChatMember$Role[ElvavoChatMember.Role.Creator.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$elvavo$chat$ElvavoChatMember$Role[ElvavoChatMember.Role.Admin.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$m800$sdk$IM800Message$MessageContentType = new int[IM800Message.MessageContentType.values().length];
        try {
            $SwitchMap$com$m800$sdk$IM800Message$MessageContentType[IM800Message.MessageContentType.image.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$m800$sdk$IM800Message$MessageContentType[IM800Message.MessageContentType.video.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$m800$sdk$IM800Message$MessageContentType[IM800Message.MessageContentType.normal.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$m800$sdk$IM800Message$MessageContentType[IM800Message.MessageContentType.audio.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$m800$sdk$IM800Message$MessageContentType[IM800Message.MessageContentType.ephemeral.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$m800$sdk$IM800Message$MessageContentType[IM800Message.MessageContentType.itunes.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$m800$sdk$IM800Message$MessageContentType[IM800Message.MessageContentType.voice_sticker.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$m800$sdk$IM800Message$MessageContentType[IM800Message.MessageContentType.file.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        // This is the last entry and the highest case number in this table. Any MessageContentType
        // constant not named above keeps slot value 0.
        try {
            $SwitchMap$com$m800$sdk$IM800Message$MessageContentType[IM800Message.MessageContentType.zalnomex.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
    }
}
