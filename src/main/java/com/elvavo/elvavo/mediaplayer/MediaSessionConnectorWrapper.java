/*
 * Publishes the current queue item's details to a media session as metadata, alongside an
 * ExoPlayer MediaSessionConnector that it creates and configures. updateMediaMetadata runs on
 * ElvavoServiceExecutor: it finds the queue item whose id matches the navigator's active id,
 * copies that item's extras, then its description fields, into one builder, and sets the result on
 * the session. Artwork from an http or https icon URI loads later and is written into the same
 * builder, then published again. Each write to the session happens while holding the session's
 * monitor, so the first publish and the later artwork update run one at a time.
 */
package com.elvavo.elvavo.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.webkit.URLUtil;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MediaSessionConnectorWrapper {
    /**
     * Also used as the lock object for every metadata write made from this class.
     */
    private final MediaSessionCompat session;
    private final MediaSessionConnector connector;

    public MediaSessionConnectorWrapper(MediaSessionCompat mediaSession,
                                 MediaSessionConnector.PlaybackController controller) {
        session = mediaSession;
        // The connector takes the session and the playback controller; the metadata itself is
        // built and set by updateMediaMetadata in this class.
        connector = new MediaSessionConnector(mediaSession, controller,false, null);
    }

    public void setQueueNavigator(MediaSessionConnector.QueueNavigator requestedQueueNavigator) {
        connector.setQueueNavigator(requestedQueueNavigator);
    }

    public void setPlayer(com.google.android.exoplayer2.Player player,
                          MediaSessionConnector.PlaybackPreparer playbackPreparer,
                          MediaSessionConnector.CustomActionProvider... customActionProviders) {
        connector.setPlayer(player, playbackPreparer, customActionProviders);
    }

    /**
     * Update the metadata on the current position of exoPlayer.
     */
    public void updateMediaMetadata(final com.google.android.exoplayer2.Player player,
                                    final ShuffleSingleItemQueueNavigator queueNavigator) {
        // All work runs on the service executor, so the caller returns before the session metadata
        // changes.
        ElvavoServiceExecutor.submit(() -> {
            synchronized (session) {
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

                if (player != null && player.isPlayingAd()) {
                    builder.putLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT, 1);
                }

                // A null player gives 0, an unknown duration (C.TIME_UNSET) gives -1, and any
                // other value passes through in milliseconds; for example 180000 stays 180000.
                builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player == null ? 0 : player.getDuration() == C.TIME_UNSET
                                ? -1 : player.getDuration());
                // With no navigator, or no queue item whose id equals the active id, the published
                // metadata holds only the duration and any advertisement flag.
                if (queueNavigator != null) {
                    long queueItemId = queueNavigator.getActiveQueueItemId(player);
                    List<MediaSessionCompat.QueueItem> queue = queueNavigator.getQueue();

                    for (int index = 0; (queue != null) && (index < queue.size()); index++) {

                        final MediaSessionCompat.QueueItem item = queue.get(index);

                        if (item.getQueueId() == queueItemId) {
                            MediaDescriptionCompat description = item.getDescription();

                            // Copy the description extras into the metadata when present.
                            Bundle bundle = description.getExtras();
                            if (bundle != null) {
                                // Extras go in first so that description fields written next
                                // replace any extra stored under the same key, such as a title
                                // extra.
                                copyExtrasToMetadata(bundle, builder);
                            }

                            populateMetadataFromDescription(description, builder);

                            break;
                        }
                    }
                }
                // Runs even when no item matched, which replaces the previous metadata with the
                // reduced set.
                session.setMetadata(builder.build());
            }
        });
    }

    /**
     * Maps each non-null description field onto metadata keys; null fields leave their keys unset.
     * Title fills both the display title and the title, the subtitle fills both the display
     * subtitle and the artist, and the icon URI fills three URI keys plus, when it loads, three
     * bitmap keys.
     */
    private void populateMetadataFromDescription(MediaDescriptionCompat description,
                                                 MediaMetadataCompat.Builder builder) {

        String displayTitle = null;
        String displaySubtitle = null;
        String displayDescription = null;

        final CharSequence title = description.getTitle();
        if (title != null) {
            displayTitle = String.valueOf(title);
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, displayTitle);
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, displayTitle);
        }

        final CharSequence subtitle = description.getSubtitle();
        if (subtitle != null) {
            displaySubtitle = String.valueOf(subtitle);
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, displaySubtitle);
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, displaySubtitle);
        }

        final CharSequence descriptionText = description.getDescription();
        if (descriptionText != null) {
            displayDescription = String.valueOf(descriptionText);
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, displayDescription);
        }

        final String mediaId = description.getMediaId();
        if (mediaId != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId);
        }

        final Uri mediaUri = description.getMediaUri();
        if (mediaUri != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, String.valueOf(mediaUri));
        }

        Uri iconUri = description.getIconUri();
        if (iconUri != null) {
            String iconUriString = String.valueOf(iconUri);
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, iconUriString);
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, iconUriString);
            builder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, iconUriString);

            Bitmap bitmap = null;
            // Remote icons load asynchronously; any other URI string is passed to
            // BitmapFactory.decodeFile as a path and decoded on this thread.
            if (URLUtil.isHttpsUrl(iconUriString) || URLUtil.isHttpUrl(iconUriString)) {
                ElvavoServiceExecutor.submit(() -> {
                    final Uri requestedUri = iconUri;
                    ImageManager.getInstance().loadBitmapWithSize(
                            requestedUri,
                            loadedBitmap -> {
                                // Only apply the artwork if the item is still the current one.
                                if (loadedBitmap != null) {
                                    synchronized (session) {
                                        // Compares the requested URI with the icon URI in the
                                        // metadata the session holds now. If another item has been
                                        // published in the meantime, the late bitmap is dropped.
                                        // If it still matches, the captured builder, which still
                                        // holds every field from the first publish, is rebuilt
                                        // with the artwork added.
                                        if (requestedUri.equals(session.getController().getMetadata().getDescription().getIconUri())) {
                                            putArtworkBitmaps(builder, loadedBitmap);
                                            session.setMetadata(builder.build());
                                        }
                                    }
                                }
                            },
                            null
                    );
                });
            } else {
                // When the file cannot be decoded, bitmap stays null and putArtworkBitmaps adds
                // nothing.
                bitmap = BitmapFactory.decodeFile(iconUriString);
                putArtworkBitmaps(builder, bitmap);
            }
        }
    }

    /**
     * Copies each extra whose value is a String, another CharSequence, Long, Integer (widened to a
     * long), Bitmap or RatingCompat; values of any other type are skipped. String is tested before
     * CharSequence, so plain strings are stored with putString rather than putText.
     */
    private void copyExtrasToMetadata(Bundle extras,
                                      MediaMetadataCompat.Builder builder) {
        Set<String> keys = extras.keySet();

        Iterator iterator = keys.iterator();

        while(true) {
            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                Object value = extras.get(key);
                if (value instanceof String) {
                    builder.putString(key, (String)value);
                } else if (value instanceof CharSequence) {
                    builder.putText(key, (CharSequence)value);
                } else if (value instanceof Long) {
                    builder.putLong(key, (Long)value);
                } else if (value instanceof Integer) {
                    builder.putLong(key, (Integer)value);
                } else if (value instanceof Bitmap) {
                    builder.putBitmap(key, (Bitmap)value);
                } else if (value instanceof RatingCompat) {
                    builder.putRating(key, (RatingCompat)value);
                }
            }

            return;
        }
    }

    /**
     * The same bitmap is stored under the album art, art and display icon keys; a null bitmap
     * leaves all three unset.
     */
    private void putArtworkBitmaps(MediaMetadataCompat.Builder builder,
                                   Bitmap bitmap) {
        if (bitmap != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        }
    }
}
