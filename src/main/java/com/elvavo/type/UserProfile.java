package com.elvavo.type;

import com.elvavo.management.messages.dto.MUMSAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's profile as the management server carries it: name/value attributes under the
 * com.elvavo.user.profile.* keys. The getters read the attributes, so a profile filled from a
 * server response and one filled through the setters look the same.
 */
public class UserProfile {

    /**
     * Which of the profile's media a request or a stored URL is about.
     */
    public enum ProfileImageType {
        source,
        profile_thumbnail,
        profile_cover,
        maaiime_thumbnail,
        maaiime_video
    }

    static final String KEY_NAME = "com.elvavo.user.profile.name";
    static final String KEY_SEX = "com.elvavo.user.profile.sex";
    static final String KEY_IMAGE = "com.elvavo.user.profile.image";
    static final String KEY_IMAGE_THUMB = "com.elvavo.user.profile.image.thumb.url";
    static final String KEY_COVER = "com.elvavo.user.profile.cover";
    static final String KEY_VIDEO = "com.elvavo.user.profile.video";
    static final String KEY_VIDEO_THUMB = "com.elvavo.user.profile.video.thumb.url";
    static final String KEY_BIRTHDAY = "com.elvavo.user.profile.birthday";
    static final String KEY_PLATFORM = "com.elvavo.user.profile.platform";
    static final String KEY_VERSION = "com.elvavo.user.profile.version";
    static final String KEY_EMAIL = "com.elvavo.user.profile.email";

    /**
     * Keeps insertion order, so getAttributes sends the attributes in the order they were set.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    /**
     * Adds or replaces each attribute by name. A null collection and attributes without a name are
     * skipped.
     */
    public void putAttributes(Collection<? extends MUMSAttribute> newAttributes) {
        if (newAttributes == null) {
            return;
        }
        for (MUMSAttribute attribute : newAttributes) {
            if (attribute != null) {
                setProfileValue(attribute.getName(), attribute.getValue());
            }
        }
    }

    /**
     * A value of null keeps the key, so the attribute is still sent (as a cleared value).
     */
    public void setProfileValue(String name, String value) {
        if (name != null) {
            attributes.put(name, value);
        }
    }

    /**
     * A new list of new attribute objects; changing it does not change this profile.
     */
    public List<MUMSAttribute> getAttributes() {
        List<MUMSAttribute> result = new ArrayList<MUMSAttribute>(attributes.size());
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            MUMSAttribute attribute = new MUMSAttribute();
            attribute.setName(entry.getKey());
            attribute.setValue(entry.getValue());
            result.add(attribute);
        }
        return result;
    }

    public boolean isEmpty() {
        return attributes.isEmpty();
    }

    public String getName() {
        return attributes.get(KEY_NAME);
    }

    public void setName(String name) {
        setProfileValue(KEY_NAME, name);
    }

    /**
     * "Male", "Female" (the values the gender dialog sends) or whatever the server stored.
     */
    public String getSex() {
        return attributes.get(KEY_SEX);
    }

    public void setSex(String sex) {
        setProfileValue(KEY_SEX, sex);
    }

    /**
     * Sets the sex from the stored gender number: 0 is "Male", 1 is "Female", anything else (or
     * null) clears it.
     */
    public void setSexCode(Integer code) {
        String sex = null;
        if (code != null) {
            if (code.intValue() == 0) {
                sex = "Male";
            } else if (code.intValue() == 1) {
                sex = "Female";
            }
        }
        setSex(sex);
    }

    public String getBirthday() {
        return attributes.get(KEY_BIRTHDAY);
    }

    public void setBirthday(String birthday) {
        setProfileValue(KEY_BIRTHDAY, birthday);
    }

    public String getEmail() {
        return attributes.get(KEY_EMAIL);
    }

    public void setEmail(String email) {
        setProfileValue(KEY_EMAIL, email);
    }

    public String getPlatform() {
        return attributes.get(KEY_PLATFORM);
    }

    public void setPlatform(String platform) {
        setProfileValue(KEY_PLATFORM, platform);
    }

    public String getApplicationVersion() {
        return attributes.get(KEY_VERSION);
    }

    public void setApplicationVersion(String version) {
        setProfileValue(KEY_VERSION, version);
    }

    public String getImageUrl() {
        return attributes.get(KEY_IMAGE);
    }

    public void setImageUrl(String url) {
        setProfileValue(KEY_IMAGE, url);
    }

    public String getImageThumbnailUrl() {
        return attributes.get(KEY_IMAGE_THUMB);
    }

    public void setImageThumbnailUrl(String url) {
        setProfileValue(KEY_IMAGE_THUMB, url);
    }

    public String getCoverUrl() {
        return attributes.get(KEY_COVER);
    }

    public void setCoverUrl(String url) {
        setProfileValue(KEY_COVER, url);
    }

    public String getVideoUrl() {
        return attributes.get(KEY_VIDEO);
    }

    public void setVideoUrl(String url) {
        setProfileValue(KEY_VIDEO, url);
    }

    public String getVideoThumbUrl() {
        return attributes.get(KEY_VIDEO_THUMB);
    }

    public void setVideoThumbUrl(String url) {
        setProfileValue(KEY_VIDEO_THUMB, url);
    }

    @Override
    public String toString() {
        return "UserProfile" + attributes;
    }
}
