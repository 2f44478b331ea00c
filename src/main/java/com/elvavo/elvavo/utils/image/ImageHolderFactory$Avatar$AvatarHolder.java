package com.elvavo.elvavo.utils.image;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.welvetra.wispiapp.R;

/**
 * Image holder for avatar image, with the gradient serving as the fall-back drawable.
 */
class ImageHolderFactory$Avatar$AvatarHolder extends ImageHolderFactory$Holder {
    private final ImageHolderFactory$Avatar$Type type;
    private final AvatarGradient gradient;
    private Drawable drawable;
    /**
     * Used only for the SUGGESTED_FRIEND overlay. Stays null unless set through the four-argument
     * constructor.
     */
    private Integer gender; // User gender

    ImageHolderFactory$Avatar$AvatarHolder(ImageHolderFactory$Avatar$Type type, String avatarUrl, AvatarGradient gradient) {
        super(avatarUrl);
        this.type = type;
        this.gradient = gradient;
    }

    private ImageHolderFactory$Avatar$AvatarHolder(
            ImageHolderFactory$Avatar$Type type,
            String avatarUrl,
            AvatarGradient fallback,
            Integer gender
    ) {
        this(type, avatarUrl, fallback);
        this.gender = gender;
    }

    /**
     * CHANNEL and SYSTEM have their own placeholders. Every other type shares the default contact
     * icon.
     */
    public int getPlaceholderResId() {
        switch (type) {
            case CHANNEL:
                return R.drawable.ico_channel;
            case SYSTEM:
                return R.drawable.conf_system_chatroom_icon;
            default:
                return R.drawable.ic_contact_default;
        }
    }

    /**
     * The blocked overlay takes precedence over any destination overlay. It is skipped when the
     * destination is already a blocked one or the peer jid is null. The jid gets a domain appended
     * before the block lookup. Destinations with no overlay leave drawable unchanged, so a value
     * set by an earlier call stays.
     */
    void applyOverlay(ImageHolderFactory$Avatar$Destination destination, String peerJid) {
        ApplicationClass instance = ApplicationClass.getInstance();
        if (!isBlocked(destination) && peerJid != null &&
                ManagedObjectFactory.BlockedUser.isBlocked(ElvavoCallLogHelper.withDomain(peerJid))) {
            drawable = ContextCompat.getDrawable(instance, R.drawable.ic_profile_blocked);
        } else
            switch (destination) {
                case SUGGESTED_FRIEND:
                    // Only male and female map to an overlay. Any other gender index leaves
                    // drawable untouched.
                    switch (Gender.fromIndex(gender)) {
                        case MALE:
                            drawable = ContextCompat.getDrawable(instance, R.drawable.gender_user_overlay_male);
                            break;
                        case FEMALE:
                            drawable = ContextCompat.getDrawable(instance, R.drawable.gender_user_overlay_female);
                            break;
                        default:
                            // No overlay
                            break;
                    }
                    break;
                case FREE_HIGHLIGHTED_CALL:
                    drawable = ContextCompat.getDrawable(instance, R.drawable.blue_circle);
                    break;
                case ON_HOLD_AVATAR:
                    drawable = ContextCompat.getDrawable(instance, R.drawable.on_hold_user_black_circle);
                    break;
                default:
                    // No overlay
                    break;
            }
    }

    /**
     * Overlay drawable set by applyOverlay. It is null until an overlay applies.
     */
    Drawable getDrawable() {
        return drawable;
    }

    /**
     * May be null when createGradient got no color.
     */
    @Override
    Drawable getFallbackDrawable() {
        return gradient;
    }

    @Override
    public void display(ElvavoImageView imgView) {
        ImageManager.getInstance().showAvatarHolder(imgView, this);
    }

    /**
     * Destinations that already mean "blocked". A new blocked destination has to be added here, or
     * it will also get the blocked overlay.
     */
    private boolean isBlocked(ImageHolderFactory$Avatar$Destination destination) {
        switch (destination) {
            case BLOCKED_ELVAVO_CONTACT:
            case BLOCKED_SOCIAL_CONTACT:
            case BLOCKED_NATIVE_CONTACT:
                return true;
            default:
                return false;
        }
    }
}
