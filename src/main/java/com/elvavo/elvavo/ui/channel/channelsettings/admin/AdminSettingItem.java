/*
 * Holds one channel admin entry: user id, display name, role, image URL and alias, all set once in
 * the constructor. Equality and hash code take all five fields into account, so two items built
 * from the same data compare equal. AdminsSettingModel builds these items and picks the Role by
 * comparing the member's channel role with Creator.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.admin;

import com.google.common.base.Objects;

public class AdminSettingItem {
    public final String userId;
    public final String displayName;
    public final Role role;
    public final String imageUrl;
    public final String alias;

    public AdminSettingItem(String userId, String displayName, Role role, String imageUrl, String alias) {
        this.userId = userId;
        this.displayName = displayName;
        this.role = role;
        this.imageUrl = imageUrl;
        this.alias = alias;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdminSettingItem)) return false;
        AdminSettingItem that = (AdminSettingItem) o;
        // Guava's Objects.equal is null-safe, so two items with null in the same field still count
        // as equal on that field.
        return Objects.equal(userId, that.userId) &&
                Objects.equal(displayName, that.displayName) &&
                Objects.equal(role, that.role) &&
                Objects.equal(imageUrl, that.imageUrl) &&
                Objects.equal(alias, that.alias);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(userId, displayName, role, imageUrl, alias);
    }

    /**
     * AdminsSettingModel maps only a channel Creator to Creator; every other member becomes Admin.
     */
    public enum Role {
        Creator,
        Admin
    }
}
