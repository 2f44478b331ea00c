/*
 * Jackson-bound preview list for a package, where each preview is a string map read by key
 * "resource" for the asset id and "image" for the icon path. After setIconFolder resolves each
 * image path against a folder, getPreviewIconPath returns those absolute paths instead of the raw
 * JSON values. The JsonIgnore marks keep the derived members out of JSON binding.
 */
package com.elvavo.asset.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
public class ElvavoAssetPackagePreviews implements IAssetPackagePreviews {
    private String type = null;
    private List<Map<String, String>> previews = null;
    /**
     * Filled only by setIconFolder; until then it is empty and the raw "image" values are
     * returned.
     */
    @JsonIgnore
    private final List<String> iconPaths = Lists.newArrayList();

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Map<String, String>> getPreviews() {
        return previews;
    }

    public void setPreviews(List<Map<String, String>> previews) {
        this.previews = previews;
    }

    @Override
    @JsonIgnore
    public String getAssetId(int index) throws IndexOutOfBoundsException {
        // A null previews list gives null, but a non-null list with an out-of-range index throws
        // from get.
        if (this.previews != null) {
            Map<String, String> previewItem = this.previews.get(index);

            if (previewItem != null)
                return previewItem.get("resource");
        }

        return null;
    }

    @Override
    @JsonIgnore
    public String getPreviewIconPath(int index) throws IndexOutOfBoundsException {

        // Resolved paths take priority; any index past the resolved ones falls back to the raw
        // "image" value.
        if (index >= 0 && index < iconPaths.size())
            return iconPaths.get(index);

        if (this.previews != null) {
            Map<String, String> previewItem = this.previews.get(index);

            if (previewItem != null)
                return previewItem.get("image");
        }

        return null;
    }

    @Override
    @JsonIgnore
    public int size() {
        return this.previews == null ? 0 : this.previews.size();
    }

    @JsonIgnore
    public void setIconFolder(final File assetFolder) throws IOException {
        // Cleared first, so a throw partway leaves only the earlier paths: with 3 previews and the
        // second file missing, index 0 is resolved while 1 and 2 return raw values.
        iconPaths.clear();

        for (int i = 0; i < size(); i++) {
            // While the loop runs, iconPaths holds exactly i entries, so this call falls through
            // to the raw "image" value; a preview with no "image" makes the File constructor throw
            // NullPointerException.
            File file = new File(assetFolder, getPreviewIconPath(i));

            if (file.isFile())
                iconPaths.add(file.getAbsolutePath());
            else
                throw new IOException(file + " cannot be found");
        }
    }
}
