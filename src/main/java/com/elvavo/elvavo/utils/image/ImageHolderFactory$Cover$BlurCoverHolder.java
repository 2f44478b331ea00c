package com.elvavo.elvavo.utils.image;

import com.elvavo.elvavo.widget.ElvavoImageView;

class ImageHolderFactory$Cover$BlurCoverHolder extends ImageHolderFactory$Holder {
    /**
     * One shared instance for every blurred cover: radius 3, applied in 4 passes.
     */
    private static final ImageOptions blurOptions;

    private final ImageHolderFactory$Cover$CoverHolder coverHolder;

    static {
        blurOptions = new ImageOptions();
        blurOptions.blur = ImageOptions.createBlur(3, 4);
    }

    ImageHolderFactory$Cover$BlurCoverHolder(ImageHolderFactory$Cover$CoverHolder coverHolder) {
        // Shares the wrapped holder's uri, so both display the same image.
        super(coverHolder);
        this.coverHolder = coverHolder;
    }

    @Override
    public void display(ElvavoImageView imageView) {
        // Passes the wrapped holder, so the placeholder follows its cover type.
        ImageManager.getInstance().showCoverHolderWithOptions(imageView, coverHolder, blurOptions);
    }
}
