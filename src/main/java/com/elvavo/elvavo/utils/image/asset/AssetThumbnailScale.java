/*
 * Maps a screen density value to a thumbnail scale factor, with a separate step table for each
 * asset type. Densities below 320 give 1 in both tables. VOICE_STICKER keeps the base method and
 * returns 0.
 */
package com.elvavo.elvavo.utils.image.asset;

public enum AssetThumbnailScale {

	ANIMATION() {
		@Override
		public double getScale(int dpi) {
			double scale = 1;
			if (dpi >= 320 && dpi < 480) {
				scale = 0.5;
			} else if (dpi >= 480 && dpi < 720) {
				//No scaling
			} else if (dpi >= 720 && dpi < 1080) {
				scale = 1.3;
			} else if (dpi >= 1080) {
				scale = 2.0;
			}
			return scale;
		}
	},

	STICKER() {
	    @Override
		public double getScale(int dpi) {
	    	// Bands are half-open, so dpi 480 falls in the 0.7 band and 540 in the unscaled one;
	    	// dpi 500 gives 0.7 here but 1 for ANIMATION.
	    	double scale = 1;
            if (dpi >= 320 && dpi < 480) {
                scale = 0.5;
            } else if (dpi >= 480 && dpi < 540) {
                scale = 0.7;
            } else if (dpi >= 540 && dpi < 720) {
            	//No scaling
            } else if (dpi >= 720 && dpi < 1080) {
        		scale = 1.2;
	    	} else if (dpi >= 1080 && dpi < 1440) {
    	    	scale = 1.6;
            } else if (dpi >= 1440) {
        		scale = 2.0;
	    	}

            return scale;
		}
	},

	VOICE_STICKER;

	public double getScale(int dpi) {
		return 0;
	}
}
