/*
 * Keeps the app's Android notification channels in line with the settings held by
 * NotificationChannelType, using a numeric suffix per base channel id that is stored in PrefStore.
 * A channel's sound, vibration, light and importance can't be changed by the app once it exists,
 * so every change deletes the current channel and creates a copy under the base id plus the next
 * suffix, then stores that suffix. resolveChannelId rebuilds the current id from the same stored
 * number, so every lookup follows the latest copy. createAllChannels makes any missing channels,
 * refreshChannels later recreates channels whose settings no longer match their type, and
 * getChannelId picks between a type's normal and in-app channel when a notification is posted.
 */
package com.elvavo.elvavo.notification.strategy;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationChannelUpdateParam;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.NotificationsPrefStore.VibrateOptions;
import com.elvavo.elvavo.utils.PrefStore;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Creates and updates the app's notification channels (API 26+).
 */
@TargetApi(Build.VERSION_CODES.O)
final class NotificationChannelManager {

    private static final String tag = "NotificationChannelManager";

    private Context context;
    /**
     * Fetched once in the constructor; every channel read, create and delete in this class goes
     * through it.
     */
    private NotificationManager notificationManager;

    NotificationChannelManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates all channels that don't exist yet
     */
    public void createAllChannels() {
        List<NotificationChannel> channels = Lists.newArrayList();
        for (NotificationChannelType channelType : NotificationChannelType.values()) {
            // Uses the suffixed id, so after updates this checks the latest copy; for example, a
            // stored suffix of 2 checks the base id with "2" appended.
            String channelId = resolveChannelId(channelType);
            // INVALID has no channel id and is never created.
            if (channelId != null && isChannelMissing(channelId)) {
                // createChannel already registers the channel with the system, so the list only
                // gathers channels that were just made.
                NotificationChannel channel = createChannel(channelId, channelType);
                if (channel != null) {
                    channels.add(channel);
                }
            }
        }
        notificationManager.createNotificationChannels(channels);
    }

    /**
     * Applies only the first field of the param that is set, checked in the order importance, LED
     * color, vibration pattern, sound. -1, a null pattern and Uri.EMPTY mark a field as unset, and
     * a param with nothing set throws IllegalArgumentException.
     */
    public void updateChannel(final NotificationChannelType type, final NotificationChannelUpdateParam notificationChannelParam) {
        if (notificationChannelParam.getImportance() != -1) {
            updateLightColor(type, notificationChannelParam.getImportance());
        } else if (notificationChannelParam.getLedColor() != -1) { // If LED is 0, then LED is shutoff. That is an acceptable logic.
            updateImportance(type, notificationChannelParam.getLedColor());
        } else if (notificationChannelParam.getVibratePattern() != null) {
            updateVibration(type, notificationChannelParam.getVibratePattern());
        } else if (notificationChannelParam.getSound() != Uri.EMPTY) { // Sound can be NULL. So we need to make sure to differentiate
            updateSound(type, notificationChannelParam.getSound());
        } else {
            throw new IllegalArgumentException("Trying to update unknown Notification Channel param!");
        }
    }

    /**
     * Compares the live channel with its type's values. If they differ, it replaces the channel
     * with a fresh one built from the type's values under the next suffix, so settings changed in
     * system settings are replaced by the type's values.
     */
    public void recreateChannelIfEdited(final NotificationChannelType channelType) {
        if (channelType == NotificationChannelType.INVALID) {
            return;
        }

        if (isChannelEdited(channelType)) {
            final String essentialChannelId = channelType.channelId;
            Log.debug(tag, "Channel with id: " + essentialChannelId + " has been edited in System Settings! Deleting and creating a new one.");
            // A suffix of 0 means the channel still uses the bare base id; for example, suffix 0
            // replaces "id" with "id1", and suffix 1 replaces "id1" with "id2".
            final int currentSuffix = PrefStore.getInt2(essentialChannelId);
            final String notificationChannelId = buildChannelId(essentialChannelId, currentSuffix);
            final int newSuffix = currentSuffix + 1;
            // The new channel is built from the type's values, not copied from the edited channel.
            // replaceChannel then deletes the old id and stores newSuffix so that later lookups
            // resolve to the new one.
            final NotificationChannel notificationChannel = createChannel(essentialChannelId + newSuffix, channelType);
            replaceChannel(newSuffix, essentialChannelId, notificationChannelId, notificationChannel);
        }
    }

    /**
     * Returns the in-app variant only while both in-app channels exist, an activity is visible and
     * the type counts as private. Otherwise it returns the type's current suffixed id. A null id,
     * as for INVALID, throws NullPointerException instead of being returned.
     */
    public String getChannelId(NotificationChannelType channelType) {
        final String channelId;
        if (shouldUseInAppChannel(channelType)) {
            channelId = getInAppChannelId(channelType);
        } else {
            channelId = resolveChannelId(channelType);
        }
        Objects.requireNonNull(channelId, "channelId for type: " + channelType + " is null!");
        return channelId;
    }

    public void refreshChannels() {
        checkAllChannels();
    }

    /**
     * Reads the live settings of the type's current channel. A channel that doesn't exist throws
     * NullPointerException, so its channel must already have been created.
     */
    public NotificationChannelUpdateParam getChannelParam(NotificationChannelType channel) {
        final String channelId = resolveChannelId(channel);

        NotificationChannel channelForId = notificationManager.getNotificationChannel(channelId);
        Objects.requireNonNull(channelForId);

        return toUpdateParam(channelForId);
    }

    /**
     * Returns the id the type's channel currently lives under: the bare id while the stored suffix
     * is 0, otherwise the id with the suffix appended (suffix 3 gives id + "3"). Returns null for
     * INVALID.
     */
    public String resolveChannelId(NotificationChannelType channelType) {
        if (channelType == NotificationChannelType.INVALID) {
            return null;
        }
        String baseChannelId = getBaseChannelId(channelType);
        int currentSuffix = PrefStore.getInt2(baseChannelId);
        return currentSuffix == 0 ? channelType.channelId : channelType.channelId + currentSuffix;
    }

    /**
     * Visits every type, INVALID included; recreateChannelIfEdited returns early for INVALID.
     */
    private void checkAllChannels() {
        for (NotificationChannelType channelType : NotificationChannelType.values()) {
            recreateChannelIfEdited(channelType);
        }
    }

    /**
     * Maps PRIVATE and GROUPS to the current ids of their in-app counterparts; any other type gets
     * INVALID's channelId.
     */
    private String getInAppChannelId(final NotificationChannelType channelType) {
        final String channelId;
        switch (channelType) {
            case PRIVATE:
                channelId = resolveChannelId(NotificationChannelType.IN_APP_PRIVATE);
                break;
            case GROUPS:
                channelId = resolveChannelId(NotificationChannelType.IN_APP_GROUPS);
                break;
            default:
                channelId = NotificationChannelType.INVALID.channelId;
        }
        return channelId;
    }

    /**
     * Treats the channel as edited when its importance, light color, vibration pattern or sound
     * differs from the type's values. Patterns are compared by content, and sounds with
     * Objects.equals, so two null sounds count as equal. The channel must exist, or the null
     * result fails on the first getter.
     */
    private boolean isChannelEdited(NotificationChannelType channelType) {
        final String channelId = resolveChannelId(channelType);
        NotificationChannel existingChannel = notificationManager.getNotificationChannel(channelId);

        return existingChannel.getImportance() != channelType.importance ||
            existingChannel.getLightColor() != channelType.ledColor ||
            !Arrays.equals(channelType.vibratePattern, existingChannel.getVibrationPattern()) ||
            !Objects.equals(channelType.sound, existingChannel.getSound());
    }

    /**
     * Recreates the channel with the given importance; the other settings are copied from the existing channel.
     */
    private void updateLightColor(final NotificationChannelType channelType, int ledColor) {
        final String baseChannelId = channelType.channelId;
        final int currentSuffix = PrefStore.getInt2(baseChannelId);
        // With a stored suffix of 0 this is the bare base id, otherwise the id of the latest copy.
        final String notificationChannelId = buildChannelId(baseChannelId, currentSuffix);
        // A missing channel is not recreated here; the update is dropped after logging.
        if (isChannelMissing(notificationChannelId)) {
            Log.debug(tag, "Can't update led. Channel with id: " + notificationChannelId + " does not exist!");
            return;
        }

        NotificationChannel existingChannel = notificationManager.getNotificationChannel(notificationChannelId);
        // The new suffix is one above the stored one; it is written to PrefStore only inside
        // replaceChannel, after the new channel exists.
        final int newSuffix = currentSuffix + 1;
        NotificationChannel newChannel = newChannel(baseChannelId + newSuffix, existingChannel.getName(), ledColor, existingChannel.canShowBadge(), existingChannel.getSound(), existingChannel.getLightColor(), existingChannel.getVibrationPattern());
        replaceChannel(newSuffix, baseChannelId, notificationChannelId, newChannel);
    }

    /**
     * Recreates the channel with the given light color; the other settings are copied from the existing channel.
     */
    private void updateImportance(final NotificationChannelType channelType, int importance) {
        final String baseChannelId = channelType.channelId;
        final int currentSuffix = PrefStore.getInt2(baseChannelId);
        final String notificationChannelId = buildChannelId(baseChannelId, currentSuffix);
        if (isChannelMissing(notificationChannelId)) {
            Log.debug(tag, "Can't update led. Channel with id: " + notificationChannelId + " does not exist!");
            return;
        }
        NotificationChannel existingChannel = notificationManager.getNotificationChannel(notificationChannelId);
        final int newSuffix = currentSuffix + 1;
        NotificationChannel newChannel = newChannel(baseChannelId + newSuffix, existingChannel.getName(), existingChannel.getImportance(), existingChannel.canShowBadge(), existingChannel.getSound(), importance, existingChannel.getVibrationPattern());
        replaceChannel(newSuffix, baseChannelId, notificationChannelId, newChannel);
    }

    /**
     * Recreates the channel with only the vibration pattern replaced. For example, at stored
     * suffix 1 the channel id + "1" is deleted, and id + "2" is created with the new pattern and
     * the old name, importance, badge, sound and light. A pattern that is the same array object as
     * ONLY_IF_SILENT's pattern becomes the DISABLED pattern in newChannel's vibration step.
     */
    private void updateVibration(final NotificationChannelType channelType, long[] vibratePattern) {
        final String baseChannelId = channelType.channelId;
        final int currentSuffix = PrefStore.getInt2(baseChannelId);
        final String notificationChannelId = buildChannelId(baseChannelId, currentSuffix);
        if (isChannelMissing(notificationChannelId)) {
            Log.debug(tag, "Can't update vibration. Channel with id: " + notificationChannelId + " does not exist!");
            return;
        }
        NotificationChannel existingChannel = notificationManager.getNotificationChannel(notificationChannelId);
        final int newSuffix = currentSuffix + 1;
        NotificationChannel newChannel = newChannel(baseChannelId + newSuffix, existingChannel.getName(), existingChannel.getImportance(), existingChannel.canShowBadge(), existingChannel.getSound(), existingChannel.getLightColor(), vibratePattern);
        replaceChannel(newSuffix, baseChannelId, notificationChannelId, newChannel);
    }

    /**
     * Recreates the channel with only the sound replaced, following the same delete-and-recreate
     * steps. A null soundUri is passed on as is and gives a channel with no sound.
     */
    private void updateSound(final NotificationChannelType channelType, Uri soundUri) {
        final String baseChannelId = channelType.channelId;
        final int currentSuffix = PrefStore.getInt2(baseChannelId);
        final String notificationChannelId = buildChannelId(baseChannelId, currentSuffix);
        if (isChannelMissing(notificationChannelId)) {
            Log.debug(tag, "Can't update sound. Channel with id: " + notificationChannelId + " does not exist!");
            return;
        }
        NotificationChannel existingChannel = notificationManager.getNotificationChannel(notificationChannelId);
        final int newSuffix = currentSuffix + 1;
        NotificationChannel newChannel = newChannel(baseChannelId + newSuffix, existingChannel.getName(), existingChannel.getImportance(), existingChannel.canShowBadge(), soundUri, existingChannel.getLightColor(), existingChannel.getVibrationPattern());
        replaceChannel(newSuffix, baseChannelId, notificationChannelId, newChannel);
    }

    /**
     * Deletes the old channel, creates the new one and stores the new suffix for the base channel id.
     */
    private void replaceChannel(final int newSuffix, final String baseChannelId, final String notificationChannelId, NotificationChannel newChannel) {
        Log.debug(tag, "Deleting Notification Channel with id: " + notificationChannelId);
        // A new id is used because Android restores a deleted channel's old settings when the same
        // id is created again.
        notificationManager.deleteNotificationChannel(notificationChannelId);

        Log.debug(tag, "Creating Notification Channel with id: " + newChannel.getId());
        notificationManager.createNotificationChannel(newChannel);

        // Written last; until it is stored, resolveChannelId still returns the id that was just
        // deleted.
        PrefStore.putInt(baseChannelId, newSuffix);
    }

    /**
     * Same id rule as resolveChannelId, but with a suffix the caller has already read, so the id
     * and the next suffix come from one PrefStore read.
     */
    private String buildChannelId(String baseChannelId, int currentSuffix) {
        if (currentSuffix == 0) {
            return baseChannelId;
        } else {
            return baseChannelId + currentSuffix;
        }
    }

    // true when both in-app channels exist under their current ids
    private boolean hasInAppChannels() {
        return !isChannelMissing(resolveChannelId(NotificationChannelType.IN_APP_PRIVATE)) && !isChannelMissing(resolveChannelId(NotificationChannelType.IN_APP_GROUPS));
    }

    /**
     * All three conditions must hold. hasInAppChannels runs first and queries the system for two
     * channels on every call.
     */
    private boolean shouldUseInAppChannel(NotificationChannelType channelType) {
        return hasInAppChannels() && ApplicationClass.getInstance().hasVisibleActivity() && NotificationChannelType.isPrivateChannel(channelType);
    }

    /**
     * Builds a channel from the type's values and its localized name, registers it right away and
     * returns it so callers can collect or replace it. Returns null for INVALID.
     */
    private NotificationChannel createChannel(String channelId, NotificationChannelType channelType) {
        if (channelType == NotificationChannelType.INVALID){
            return null;
        }

        final String name = context.getString(channelType.nameRes);
        NotificationChannel notificationChannel = newChannelForType(channelId, channelType, name);
        registerChannel(notificationChannel);
        return notificationChannel;
    }

    private boolean isChannelMissing(String channelId) {
        return notificationManager.getNotificationChannel(channelId) == null;
    }

    private String getBaseChannelId(final NotificationChannelType channelType) {
        return channelType.channelId;
    }

    private void registerChannel(NotificationChannel notificationChannel) {
        Log.debug(tag, "Creating of notificationChannel with id: " + notificationChannel.getId());
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private NotificationChannel newChannelForType(String channelId, NotificationChannelType channelType, String name) {
        // Badges are turned off only for PLAYBACK; every other type can show one.
        boolean showBadge = channelType != NotificationChannelType.PLAYBACK;
        return newChannel(channelId, name, channelType.importance, showBadge, channelType.sound, channelType.ledColor, channelType.vibratePattern);
    }

    private NotificationChannel newChannel(String channelId, CharSequence name, int importance, boolean canShowBadge, Uri sound, int lightColor, long[] vibratePattern) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
        notificationChannel.setShowBadge(canShowBadge);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // The sound is always set with notification audio attributes; a null sound gives a silent
        // channel.
        notificationChannel.setSound(sound, createAudioAttributes());

        // A light color of 0 means no light, so lights are enabled only for a non-zero color.
        if (lightColor != 0) {
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(lightColor);
        }

        applyVibration(notificationChannel, vibratePattern);
        return notificationChannel;
    }

    /**
     * Starts with vibration disabled and turns it on only for an ordinary pattern. The test uses
     * ==, so it matches only when the caller passes the same array object that ONLY_IF_SILENT's
     * getPattern returns.
     */
    private void applyVibration(NotificationChannel notificationChannel, long[] vibratePattern) {
        notificationChannel.enableVibration(false);

        if (vibratePattern == VibrateOptions.ONLY_IF_SILENT.getPattern()) {
            // vibrating only in silent mode can't be set on a channel, so vibration stays disabled
            if (!DeviceInfoUtil.RingerMode.isSilentMode()) {
                notificationChannel.setVibrationPattern(VibrateOptions.DISABLED.getPattern());
            } else {
                notificationChannel.setVibrationPattern(VibrateOptions.DISABLED.getPattern());
            }
        } else {
            // Any other pattern, null included, is set as is and vibration is enabled.
            notificationChannel.setVibrationPattern(vibratePattern);
            notificationChannel.enableVibration(true);
        }
    }

    /**
     * Notification usage and the notification legacy stream, the same attributes the Nougat and
     * pre-Nougat strategies put on individual notifications.
     */
    private AudioAttributes createAudioAttributes() {
        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
        audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        audioAttributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
        audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
        return audioAttributesBuilder.build();
    }

    /**
     * Turns a live channel into a param with every field filled in. Disabled lights become 0 and
     * disabled vibration becomes the DISABLED pattern, so the result shows what the channel
     * actually does rather than only what it stores.
     */
    private NotificationChannelUpdateParam toUpdateParam(NotificationChannel channel) {
        final NotificationChannelUpdateParam updateParam = new NotificationChannelUpdateParam();
        updateParam.setImportance(channel.getImportance());
        updateParam.setLedColor(channel.shouldShowLights() ? channel.getLightColor() : 0);
        updateParam.setSound(channel.getSound());
        updateParam.setVibratePattern(channel.shouldVibrate() ? channel.getVibrationPattern() : VibrateOptions.DISABLED.getPattern());
        return updateParam;
    }
}
