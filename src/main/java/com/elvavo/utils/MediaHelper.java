package com.elvavo.utils;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvavo.Log;

import java.io.File;

public class MediaHelper {
	
	private final static String LOG_TAG = ImageHelper.class.getSimpleName();
	
	/**
	 * Util method for retrieve Video metadata information.
	 * <p>
	 * This method is an expensive operation and should not be called in UI
	 * thread.
	 * </p>
	 * 
	 * @param video file to read the metadata from
	 * @return MediaMetaData
	 */
	public static MediaMetaData getMediaMetaData(File video) {
		Bundle extractedMetadata = new Bundle();

		if (video != null && video.exists() && video.isFile()) {
			// Read video meta data information from original file path.
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			try {
				mediaMetadataRetriever.setDataSource(video.getPath());
				extractedMetadata = extractMetadataBundle(mediaMetadataRetriever);
			} catch (Exception e) {
				Log.error(LOG_TAG, e.toString(), e);
			}
			try {
				mediaMetadataRetriever.release();
			} catch (Exception e) {
				Log.error(LOG_TAG, e.toString(), e);
			}
		}

		return new MediaMetaData(extractedMetadata);
	}
	
	/**
	 * Helper method for extract metadata information into Bundle
	 * 
	 * @param mediaMetadataRetriever retriever to read the metadata from
	 * @return bundle with the non-empty values, keyed by field name
	 */
	private static Bundle extractMetadataBundle(
			MediaMetadataRetriever mediaMetadataRetriever) {
		Bundle metadata = new Bundle();
		if (mediaMetadataRetriever != null) {
			try {
				for (int i = 0; i < MediaMetaDataField.values().length; i++) {
					MediaMetaDataField mediaMetaDataField = MediaMetaDataField
							.values()[i];
					String extratedData = mediaMetadataRetriever
							.extractMetadata(mediaMetaDataField.getKey());
					if (!TextUtils.isEmpty(extratedData)) {
						metadata.putString(mediaMetaDataField.name(),
								extratedData);
					}
				}
			} catch (Exception e) {
				Log.error(LOG_TAG, e.toString(), e);
			}
		}
		return metadata;
	}
	
    /**
     * Crop the given dimensions to the desired aspect ratio, keeping the width when the
     * desired ratio is wider and the height otherwise.
     *
     * @return size[] int[] array of size, width is at size[0], heights is at size[1];
     * both are 0 if the input is invalid.
     */
    public static int[] scaleDimensions(int width, int height, float desiredAspectRatio) {

        int scaledWidth = 0;
        int scaleHeight = 0;

        if (desiredAspectRatio > 0) {
            float aspectRatio = aspectRatio(width, height);
            if (aspectRatio > 0) {
                if (desiredAspectRatio > aspectRatio) {
                    scaledWidth = width;
                    scaleHeight = (int) (scaledWidth / desiredAspectRatio);
                }
                else {
                    scaledWidth = (int) (desiredAspectRatio * height);
                    scaleHeight = height;
                }
            }
        }

        int[] reSize = new int[2];
        reSize[0] = scaledWidth;
        reSize[1] = scaleHeight;
        return reSize;

    }

    /**
     * Return the aspect ratio of the media, default to return <code><=0</code> if it failed to compute this value due to invalid input.
     * @param width width of the media
     * @param height height of the media
     * @return aspect ratio of the media and default to <code><=0</code> if failed to compute.
	 */
    public static float aspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            return 0;
        }

        float aspectRatio =  ((float) width)/height;
        return aspectRatio;
    }

	/**
	 * Data class for retrieve extracted video metadata information.
	 * 
	 */
	public static class MediaMetaData {
		
		private Bundle metadata;
		
		public MediaMetaData(Bundle metadata) {
			this.metadata = metadata;
		}
		
		public int getVideoWidth() {
			return getIntField(MediaMetaDataField.VIDEO_WIDTH, -1);
		}
		
		public int getVideoHeight() {
			return getIntField(MediaMetaDataField.VIDEO_HEIGHT, -1);
		}
		
		public long getDuration() {
			return getLongField(MediaMetaDataField.DURATION, -1);
		}
		
		private int getIntField(MediaMetaDataField field, int defaultValue) {
			int result = defaultValue;
			if (field != null) {
				try {
					if (metadata != null && metadata.containsKey(field.name())) {
						String valueInString = metadata.getString(field.name());
						int resultInt = Integer.parseInt(valueInString);
						result = resultInt;
					}
				} catch(Exception e) {}
			}
			return result;
		}
		
		private long getLongField(MediaMetaDataField field, long defaultValue) {
			long result = defaultValue;
			if (field != null) {
				try {
					if (metadata != null && metadata.containsKey(field.name())) {
						String valueInString = metadata.getString(field.name());
						long resultLong = Long.parseLong(valueInString);
						result = resultLong;
					}
				} catch(Exception e) {}
			}
			return result;
		}
	}
	
	/**
	 * The metadata information that needs to extracted from
	 * {@link MediaMetadataRetriever} should define in this enum.
	 * 
	 */
	enum MediaMetaDataField {
		VIDEO_WIDTH(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
		VIDEO_HEIGHT(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
	    MIME_TYPE(MediaMetadataRetriever.METADATA_KEY_MIMETYPE),
		DURATION(MediaMetadataRetriever.METADATA_KEY_DURATION);
		
		int key;
		
		private MediaMetaDataField(int key) {
			this.key = key;
		}
		
		public int getKey() {
			return key;
		}
		
	};
}
