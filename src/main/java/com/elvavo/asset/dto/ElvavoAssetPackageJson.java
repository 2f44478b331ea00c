/*
 * Mirrors the JSON that describes an asset package (localized names, product id, icon, type and a
 * list of resources) so Jackson can bind it through the plain getters and setters.
 */
package com.elvavo.asset.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import proguard.annotation.KeepPublicClassMembers;

/**
 * Keeps the public accessors under ProGuard shrinking so Jackson can still find them by name.
 */
@KeepPublicClassMembers
public class ElvavoAssetPackageJson {
    /**
     * Snake-case JSON keys map to these fields; the unannotated fields bind by their accessor
     * names, so "icon" maps through getIcon and setIcon.
     */
    @JsonProperty("localized_name")
    private Map<String, String> localizedName;

    @JsonProperty("product_id")
    private String productId;

    private String icon;

    private String type;

    /**
     * Each resource is a free-form string map whose keys this class does not define.
     */
    private List<Map<String, String>> resources;

    public Map<String, String> getLocalizedName() {
        return localizedName;
    }

    public void setLocalizedName(Map<String, String> localizedName) {
        this.localizedName = localizedName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Map<String, String>> getResources() {
        return resources;
    }

    public void setResources(List<Map<String, String>> resources) {
        this.resources = resources;
    }
}
