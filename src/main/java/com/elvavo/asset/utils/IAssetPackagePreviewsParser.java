package com.elvavo.asset.utils;

import com.elvavo.asset.IGetItemPreviewsListener;
import com.elvavo.asset.dto.IAssetPackagePreviews;

import java.io.File;

/**
 * Reads the previews of a store item from its extracted preview folder.
 */
public interface IAssetPackagePreviewsParser {

    /**
     * The previews in the folder, or null when the folder holds no complete previews.
     */
    IAssetPackagePreviews parse(File folder);

    /**
     * Extracts the downloaded archive into the folder, parses it and tells the listener.
     */
    void extractAndParse(File archive, File folder, IGetItemPreviewsListener listener);
}
