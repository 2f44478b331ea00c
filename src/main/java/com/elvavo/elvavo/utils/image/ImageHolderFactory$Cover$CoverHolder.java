package com.elvavo.elvavo.utils.image;

import com.facebook.drawee.drawable.ScalingUtils;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

class ImageHolderFactory$Cover$CoverHolder extends ImageHolderFactory$Holder {

    private final ImageHolderFactory$Cover$Type type;

    ImageHolderFactory$Cover$CoverHolder(ImageHolderFactory$Cover$Type type, String coverUrl) {
        super(coverUrl);
        this.type = type;
    }

    /**
     * MY, ELVAVO and SUGGESTED_PROFILE use the Elvavo cover. SOCIAL, NATIVE and GROUP use the
     * phonebook cover.
     */
    public int getPlaceholderResId() {
        switch (type) {
            case MY:
            case ELVAVO:
            case SUGGESTED_PROFILE:
                return R.drawable.cover_elvavo;
            default:
                return R.drawable.cover_phonebook;
        }
    }

    @Override
    public void display(ElvavoImageView imgView) {
        // Group covers skip the cover placeholder path and show the uri scaled. The uri is null
        // when no cached file exists.
        switch (type) {
            case GROUP:
                ImageManager.getInstance().displayScaledImage(imgView, uri, ScalingUtils.ScaleType.CENTER_CROP);
                break;
            default:
                ImageManager.getInstance().showCoverHolder(imgView, this);
                break;
        }
    }
}
